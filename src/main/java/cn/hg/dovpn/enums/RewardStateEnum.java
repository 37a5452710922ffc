/*
 * Turns the integer reward states sent by the server back into constants through a lookup table
 * built once when the class loads.
 */
package cn.hg.dovpn.enums;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Lottery state of the reward screen (RewardResponse.rewardState).
 */
public enum RewardStateEnum {
    NO(1, "no draw available"),
    WAIT(2, "draw available"),
    YES(3, "drawn");

    /**
     * Filled in the static block from each constant's type, then replaced by an unmodifiable view,
     * so later puts throw.
     */
    private static Map<Integer, RewardStateEnum> VALUE_MAP = new HashMap<>();

    static {
        for (RewardStateEnum rse : RewardStateEnum.values()) {
            VALUE_MAP.put(rse.getType(), rse);
        }

        VALUE_MAP = Collections.unmodifiableMap(VALUE_MAP);
    }

    private Integer type;
    private String description;

    RewardStateEnum(Integer type, String description) {
        this.type = type;
        this.description = description;
    }

    public Integer getType() {
        return type;
    }

    /**
     * Returns null for a null or unknown type.
     */
    public static RewardStateEnum get(Integer type) {
        // Example: get(2) returns WAIT, while get(0) or get(null) returns null, so callers must
        // check before use.
        return VALUE_MAP.get(type);
    }
}

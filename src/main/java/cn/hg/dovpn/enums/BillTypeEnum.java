package cn.hg.dovpn.enums;

import androidx.annotation.StringRes;

import cn.hg.dovpn.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Bill types (Bill.type). The bill screen lists them in declaration order and selects them by
 * index, so the order matters: 0 is consumption, 3 is the lottery.
 */
public enum BillTypeEnum {
    CONSUME(1, R.string.bill_type_consume),
    SIGN(2, R.string.bill_type_sign),
    VIDEO(3, R.string.bill_type_video),
    LOTTERY(4, R.string.bill_type_lottery),
    INVITE(5, R.string.bill_type_invite),
    OTHER(6, R.string.bill_type_other);

    private static Map<Integer, BillTypeEnum> VALUE_MAP = new HashMap<>();

    static {
        for (BillTypeEnum bte : BillTypeEnum.values()) {
            VALUE_MAP.put(bte.getType(), bte);
        }

        VALUE_MAP = Collections.unmodifiableMap(VALUE_MAP);
    }

    private Integer type;
    @StringRes
    private int description;

    BillTypeEnum(Integer type, @StringRes int description) {
        this.type = type;
        this.description = description;
    }

    public Integer getType() {
        return type;
    }

    @StringRes
    public int getDescription() {
        return description;
    }

    /**
     * Returns null for a null or unknown type.
     */
    public static BillTypeEnum get(Integer type) {
        return VALUE_MAP.get(type);
    }
}

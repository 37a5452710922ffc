/*
 * Mirrors VipIconEnum with grey drawables for the same seven levels, using the same lookup table
 * keyed by level and built when the class loads.
 */
package cn.hg.dovpn.enums;

import cn.hg.dovpn.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Grey badges for the levels not reached yet, levels 1 to 7.
 */
public enum VipIconGreyEnum {
    VIP1(1, R.mipmap.icon_vip1_grey),
    VIP2(2, R.mipmap.icon_vip2_grey),
    VIP3(3, R.mipmap.icon_vip3_grey),
    VIP4(4, R.mipmap.icon_vip4_grey),
    VIP5(5, R.mipmap.icon_vip5_grey),
    VIP6(6, R.mipmap.icon_vip6_grey),
    VIP7(7, R.mipmap.icon_vip7_grey);

    /**
     * Wrapped as an unmodifiable view after the static block fills it, so it is read-only
     * afterwards.
     */
    private static Map<Integer, VipIconGreyEnum> VALUE_MAP = new HashMap<>();

    static {
        for (VipIconGreyEnum vie : VipIconGreyEnum.values()) {
            VALUE_MAP.put(vie.level, vie);
        }

        VALUE_MAP = Collections.unmodifiableMap(VALUE_MAP);
    }

    private Integer level;
    private int iconRes;

    VipIconGreyEnum(Integer level, int iconRes) {
        this.level = level;
        this.iconRes = iconRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    /**
     * Returns null for a null or unknown level.
     */
    public static VipIconGreyEnum get(Integer level) {
        // Example: get(3) returns VIP3 and its grey badge; get(8) returns null, so check the
        // result before calling getIconRes.
        return VALUE_MAP.get(level);
    }
}

/*
 * Maps a user level to its colour badge drawable through a table keyed by level, built once when
 * the class loads; isContain lets a caller test a level before calling get.
 */
package cn.hg.dovpn.enums;

import cn.hg.dovpn.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * User level badges, levels 1 to 7.
 */
public enum VipIconEnum {
    VIP1(1, R.mipmap.icon_vip1),
    VIP2(2, R.mipmap.icon_vip2),
    VIP3(3, R.mipmap.icon_vip3),
    VIP4(4, R.mipmap.icon_vip4),
    VIP5(5, R.mipmap.icon_vip5),
    VIP6(6, R.mipmap.icon_vip6),
    VIP7(7, R.mipmap.icon_vip7);

    /**
     * Keyed by level and wrapped as unmodifiable once the static block has filled it.
     */
    private static Map<Integer, VipIconEnum> VALUE_MAP = new HashMap<>();

    static {
        for (VipIconEnum vie : VipIconEnum.values()) {
            VALUE_MAP.put(vie.level, vie);
        }

        VALUE_MAP = Collections.unmodifiableMap(VALUE_MAP);
    }

    private Integer level;
    private int iconRes;

    VipIconEnum(Integer level, int iconRes) {
        this.level = level;
        this.iconRes = iconRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    /**
     * True only for levels 1 to 7; a null level, or one out of range such as 0 or 8, gives false.
     */
    public static boolean isContain(Integer level) {
        return VALUE_MAP.containsKey(level);
    }

    /**
     * Returns null for a null or unknown level.
     */
    public static VipIconEnum get(Integer level) {
        return VALUE_MAP.get(level);
    }
}

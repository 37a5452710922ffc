package cn.hg.dovpn.enums;

import cn.hg.dovpn.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Node group icons, keyed by the icon string the server sends for a group (VpnGroup.icon).
 */
public enum ProductIconEnum {
    GENERAL("general", R.mipmap.icon_product_general),
    STREAMING("streaming", R.mipmap.icon_product_streaming),
    GAME("game", R.mipmap.icon_product_game);

    private static Map<String, ProductIconEnum> VALUE_MAP = new HashMap<>();

    static {
        for (ProductIconEnum pie : ProductIconEnum.values()) {
            VALUE_MAP.put(pie.icon, pie);
        }

        VALUE_MAP = Collections.unmodifiableMap(VALUE_MAP);
    }

    private String icon;
    private int iconRes;

    ProductIconEnum(String icon, int iconRes) {
        this.icon = icon;
        this.iconRes = iconRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    /**
     * Returns null for a null or unknown icon.
     */
    public static ProductIconEnum get(String icon) {
        return VALUE_MAP.get(icon);
    }
}

package cn.hg.dovpn.enums;

import cn.hg.dovpn.R;

/**
 * Node icons, looked up with iconRes: each constant's name is an icon string the server sends for
 * a node (Node.icon).
 */
public enum NodeIconEnum {
    US(R.mipmap.icon_node_us),
    GB(R.mipmap.icon_node_gb),
    JP(R.mipmap.icon_node_jp),
    SG(R.mipmap.icon_node_sg),
    DE(R.mipmap.icon_node_de);

    private int iconRes;

    NodeIconEnum(int iconRes) {
        this.iconRes = iconRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    /**
     * The icon of a node's icon string, or null (no icon) for a string that names no constant.
     */
    public static Integer iconRes(String icon) {
        for (NodeIconEnum nodeIcon : values()) {
            if (nodeIcon.name().equals(icon)) {
                return nodeIcon.iconRes;
            }
        }
        return null;
    }
}

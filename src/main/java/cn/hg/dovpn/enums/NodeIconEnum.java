package cn.hg.dovpn.enums;

import cn.hg.dovpn.R;

/**
 * Node icons, looked up with valueOf: each constant's name is an icon string the server sends for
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
}

package cn.hg.dovpn.enums;

/**
 * Behaviour types of the logs sent through DotSender.dotLog.
 */
public enum DotLogBehaviorEnum {
    PING(1, "node ping");

    private Integer type;
    private String description;

    DotLogBehaviorEnum(Integer type, String description) {
        this.type = type;
        this.description = description;
    }

    public Integer getType() {
        return type;
    }
}

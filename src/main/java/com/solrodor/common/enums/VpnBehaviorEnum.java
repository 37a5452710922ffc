/*
 * VPN behavior codes with labels, read through getState and getDesc.
 */
package com.solrodor.common.enums;

public enum VpnBehaviorEnum {
	// 连接
	CONNECT(1, "连接"),
	// 断开连接（主动）
	CLOSE(2, "断开连接（主动）"),
	// 断开连接（被动）
	PASSIVE_CLOSE(3, "断开连接（被动）"),
	// 连接成功（主动）
	CONNECTED(5, "连接成功（主动）"),
	PASSIVE_CONNECTED(6, "连接成功（被动）"),
	// 打点（消耗）
	USE(8, "打点（消耗）"),
	// 连接失败
	ERROR(9, "连接失败");

	private Integer state;
	private String description;

	VpnBehaviorEnum(Integer state, String description) {
		this.state = state;
		this.description = description;
	}

	/**
	 * Unboxes state, so after setState(null) this call throws NullPointerException; the setters
	 * change the shared constant for the whole process.
	 */
	public int getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public String getDesc() {
		return description;
	}

	public void setDesc(String description) {
		this.description = description;
	}
}

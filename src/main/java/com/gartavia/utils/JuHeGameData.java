/*
 * Role data for one submission: server id, role id, name and level. Only the server id can be read
 * back. The other three have setters alone, filled by ShiHeYiSdk.StaticsReport from the page's
 * statistics parameters.
 */
package com.gartavia.utils;

/**
 * 游戏数据: the role data the game submits to the channel.
 */
public class JuHeGameData {

	private String serverId;
	private String roleId;
	private String roleName;
	private int roleLevel;

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setRoleLevel(int roleLevel) {
		this.roleLevel = roleLevel;
	}
}

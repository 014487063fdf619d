/*
 * Immutable record of the server and role the player entered; tracking turns it into serverId,
 * roleId and roleName parameters.
 */
package com.lanrato.riversdk.core.model;

/**
 * 进入的游戏服务器以及角色
 */
public class ServerInfo {

    /**
     * All three fields are final but may hold null.
     */
    private final String serverId;
    private final String roleId;
    private final String roleName;

    public ServerInfo(String serverId, String roleId, String roleName) {
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleName = roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }
}

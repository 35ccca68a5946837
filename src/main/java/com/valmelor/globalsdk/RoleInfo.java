/*
 * Mutable holder for a player's role data, filled through setters and handed to
 * XKGlobalSDK.reportRoleInfo. Unset string fields stay null and unset int fields stay 0. toMap
 * re-keys the fields into a flat map, and toString lists every field.
 */
package com.valmelor.globalsdk;

import androidx.annotation.Keep;

import java.util.HashMap;
import java.util.Map;

@Keep
public final class RoleInfo {
    /**
     * Sent under the key dataType by toMap; no range is checked here.
     */
    private int behavior;

    private String cpUid;
    private String roleId;
    private String roleName;
    /**
     * Reported as an Integer under rolelevel; any int, including a negative one, is accepted.
     */
    private int roleLevel;
    private String serverId;
    private String serverName;
    /**
     * The explicit 0 equals the int default, so an unset coin count reports 0.
     */
    private int coinNum = 0;

    /**
     * @return 事件类型
     */
    public int getBehavior() {
        return behavior;
    }

    /**
     * @param behavior 事件类型
     */
    public void setBehavior(int behavior) {
        this.behavior = behavior;
    }

    /**
     * 获取CP方用户ID
     */
    public String getCpUid() {
        return cpUid;
    }

    /**
     * 设置CP方用户ID
     */
    public void setCpUid(String cpUid) {
        this.cpUid = cpUid;
    }

    /**
     * 获取游戏角色ID
     */
    public String getRoleId() {
        return roleId;
    }

    /**
     * 设置游戏角色ID
     */
    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    /**
     * 获取游戏角色名字
     */
    public String getRoleName() {
        return roleName;
    }

    /**
     * 设置游戏角色名字
     */
    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    /**
     * 获取游戏角色等级
     */
    public int getRoleLevel() {
        return roleLevel;
    }

    /**
     * 设置游戏角色等级
     */
    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    /**
     * 获取游戏区服ID
     */
    public String getServerId() {
        return serverId;
    }

    /**
     * 设置游戏区服ID
     */
    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    /**
     * 获取游戏区服名字
     */
    public String getServerName() {
        return serverName;
    }

    /**
     * 设置游戏区服名字
     */
    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /**
     * 获取游戏币
     */
    public int getCoinNum() {
        return coinNum;
    }

    /**
     * 设置游戏币
     */
    public void setCoinNum(int coinNum) {
        this.coinNum = coinNum;
    }

    @Override
    public String toString() {
        return "RoleInfo{" +
                "behavior=" + behavior +
                ", cpUid='" + cpUid + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel=" + roleLevel +
                ", serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", coinNum=" + coinNum +
                '}';
    }

    /**
     * Builds a new HashMap on each call, so callers may change it freely. Keys differ from field
     * names, e.g. cpUid goes under game_uid and roleLevel under rolelevel. The int fields are
     * boxed to Integer, and unset strings are stored as null values, which HashMap accepts.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("dataType", behavior);
        map.put("game_uid", cpUid);
        map.put("roleid", roleId);
        map.put("rolename", roleName);
        map.put("rolelevel", roleLevel);
        map.put("serverid", serverId);
        map.put("servername", serverName);
        map.put("coin_num", coinNum);
        return map;
    }
}

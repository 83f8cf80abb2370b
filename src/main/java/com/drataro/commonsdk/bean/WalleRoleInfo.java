/*
 * Holds a game role's details as plain strings, all null by default. A static field tracks one
 * shared instance. The no-arg constructor registers each new object as that instance, setInstance
 * replaces it, and getInstance returns it, building an empty one on first use. The ten-argument
 * constructor never registers, so the shared instance is whichever no-arg object was built last or
 * was passed to setInstance last.
 */
package com.drataro.commonsdk.bean;

import java.io.Serializable;

public class WalleRoleInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Replaced by every no-arg construction and by setInstance; getInstance only fills it when it
     * is null.
     */
    private static WalleRoleInfo walleRoleInfo;

    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String vipLevel;
    private String balance;
    private String partyId;
    private String partyName;
    private String roleCreateTime;

    public WalleRoleInfo() {
        // Because of this assignment, any code that creates an empty role, even as a temporary,
        // quietly becomes what getInstance returns afterwards. Java deserialization does not run
        // this constructor, so deserialized roles do not register.
        walleRoleInfo = this;
    }

    /**
     * Accepts null, in which case the next getInstance call builds and registers a fresh empty
     * instance.
     */
    public static void setInstance(WalleRoleInfo info) {
        walleRoleInfo = info;
    }

    /**
     * If the field is null, the new WalleRoleInfo() call registers itself through the constructor,
     * and the assignment here sets the same object again.
     */
    public static WalleRoleInfo getInstance() {
        if (walleRoleInfo == null) {
            walleRoleInfo = new WalleRoleInfo();
        }
        return walleRoleInfo;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setRoleCreateTime(String roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public String getBalance() {
        return balance;
    }

    public String getPartyId() {
        return partyId;
    }

    public String getPartyName() {
        return partyName;
    }

    public String getRoleCreateTime() {
        return roleCreateTime;
    }

    /**
     * Does not touch the shared instance, so a role built this way has to be passed to setInstance
     * before getInstance will return it.
     */
    public WalleRoleInfo(String serverId, String serverName, String roleId, String roleName, String roleLevel, String vipLevel, String balance, String partyId, String partyName, String roleCreateTime) {
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.vipLevel = vipLevel;
        this.balance = balance;
        this.partyId = partyId;
        this.partyName = partyName;
        this.roleCreateTime = roleCreateTime;
    }

    @Override
    public String toString() {
        // Labels the output GameRoleInfo, and unset fields print as 'null' inside the quotes.
        return "GameRoleInfo{" +
                "serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", vipLevel='" + vipLevel + '\'' +
                ", balance='" + balance + '\'' +
                ", partyId='" + partyId + '\'' +
                ", partyName='" + partyName + '\'' +
                ", roleCreateTime='" + roleCreateTime + '\'' +
                '}';
    }
}

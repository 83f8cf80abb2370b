/*
 * The game's player (role) as enterGame hands it over: ids, name, levels and creation time.
 */
package com.dalmevia.kds.core;

/**
 * Mutable holder of the role: every String field starts as "" and createTime as 0, so the new
 * FFPlayer that BasePlatform hands out before enterGame gives empty values rather than null.
 */
public class FFPlayer {

    private String playerId = "";
    private String playerName = "";
    private String serverId = "";
    /**
     * level and vipLevel are held as text, not numbers. Each setter stores whatever it is given,
     * null included, so the "" default holds only until a setter is called.
     */
    private String level = "";
    private String vipLevel = "";
    private long createTime;

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public String toString() {
        // Quotes each String field but not createTime, and a null field prints as null.
        return "FFPlayer{playerId='" + playerId + "', playerName='" + playerName + "', serverId='" + serverId
                + "', level='" + level + "', vipLevel='" + vipLevel + "', createTime=" + createTime + "}";
    }
}

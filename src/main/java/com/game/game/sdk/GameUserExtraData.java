/*
 * The player's role data submitted by the game, filled by Gson and stored as JSON.
 */
package com.game.game.sdk;

public class GameUserExtraData {
    private String roleId;
    private String roleName;
    private String serverId;
}

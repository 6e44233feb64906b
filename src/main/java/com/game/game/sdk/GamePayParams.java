/*
 * The game's payment order (price, product, role and server), filled by Gson from the page's JSON.
 */
package com.game.game.sdk;

import java.io.Serializable;

public class GamePayParams implements Serializable {
    private float price;
    private String productName;
    private String extension;
    private String serverId;
    private String roleId;
    private String roleName;

    public float getPrice() {
        return price;
    }

    public String getProductName() {
        return productName;
    }

    public String getExtension() {
        return extension;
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

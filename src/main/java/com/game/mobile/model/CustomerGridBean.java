/*
 * One entry of the customer-service grid: its text, icon drawable id and action id.
 */
package com.game.mobile.model;

public class CustomerGridBean {
    private String name;
    private int icon;
    private int id;

    public CustomerGridBean(String name, int icon, int id) {
        this.name = name;
        this.icon = icon;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }
}

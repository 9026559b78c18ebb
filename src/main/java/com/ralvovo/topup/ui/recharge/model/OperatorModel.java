/*
 * Immutable value for one operator: a numeric id, a display name and a logo resource id, all set
 * once by the constructor.
 */
package com.ralvovo.topup.ui.recharge.model;

public class OperatorModel {
    private final int id;
    private final String name;
    private final int logoResId;

    public OperatorModel(int id, String name, int logoResId) {
        this.id = id;
        this.name = name;
        this.logoResId = logoResId;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public int getLogoResId() { return logoResId; }
}

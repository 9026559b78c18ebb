/*
 * Holds the fixed id, name and logo of one bank, as BankingActivity fills them from the
 * "/api/banks" reply.
 */
package com.ralvovo.topup.ui.banking.model;

public class BankModel {
    private final int id;
    private final String name;
    private final String logo;

    public BankModel(int id, String name, String logo) {
        this.id = id;
        this.name = name;
        this.logo = logo;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public String getLogo() { return logo; }
}

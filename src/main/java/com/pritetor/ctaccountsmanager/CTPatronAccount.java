package com.pritetor.ctaccountsmanager;

/**
 * A patron account as the library reports it; the password is the one the patron typed, kept so
 * that later calls can sign in again. homeLibrary is the branch code ("3" to "6").
 */
public class CTPatronAccount {
    /**
     * Gson saves these by name in preferences, so a renamed field reads back unset from accounts
     * already saved.
     */
    public String name;
    public String barcode;
    public String password;
    public String expirationDate;
    public String homeLibrary;
    public double totalFines;
}

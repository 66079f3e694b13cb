/*
 * Public string fields with no behaviour holding one account's values.
 */
package com.pritetor.ccplmobile;

public class ObjUserAccounts {
    public String accountBarcode;
    public String accountName;
    public String accountPassword;
    public String accountPType;
}

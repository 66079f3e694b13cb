package com.pritetor.ctaccountsmanager;

/**
 * One checked-out item; status is the text shown for it, such as its due date.
 */
public class CTCheckoutItem {
    /**
     * Gson fills these by name, so they must match the answer's keys.
     */
    public String recordId;
    public String title;
    public String dueDate;
    public String status;
    public boolean isOverdue;
}

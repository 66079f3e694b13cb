package com.pritetor.ctaccountsmanager;

/**
 * One hold; status is the text shown for it, such as its place in the queue.
 */
public class CTHoldItem {
    /**
     * Field names are the JSON keys Gson reads; a renamed one stays unset.
     */
    public String recordId;
    public String title;
    public String status;
    public String pickupLocation;
    public boolean isReady;
    public boolean isFrozen;
}

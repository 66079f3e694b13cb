package com.pritetor.cteventsmanager;

/**
 * One library event. iCalStart and iCalEnd are local times in the form yyyyMMdd'T'HHmmss; an
 * event without an end time has an empty iCalEnd.
 */
public class CTEvent {
    public String title;
    public String agegroup;
    public String date;
    public String time;
    public String library;
    public String location;
    public String summary;
    public boolean allowsSignup;
    public String link;
    /**
     * These strings have a fixed width, so comparing two as text orders them the same way as the
     * times they hold.
     */
    public String iCalStart;
    public String iCalEnd;
}

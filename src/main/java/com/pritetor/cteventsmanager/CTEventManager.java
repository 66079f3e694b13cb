/*
 * Searches the events endpoint under the base URL that setAPIVersion sets, so setAPIVersion must
 * be called first. Each search is a GET whose events array is parsed into CTEvent objects that
 * replace the contents of cachedEvents, and the listener receives that same list object. Failures,
 * including unreadable answers that callService reports with status 0, go to didFailWithError.
 */
package com.pritetor.cteventsmanager;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;

import ctutilities.CTConfigurationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls the library's events API; answers arrive asynchronously, on the main thread, through
 * eventsListener.
 */
public class CTEventManager {

    public interface CTEventsListener {
        void didReceiveEvents(List<CTEvent> events);

        void didFailWithError(String errorMessageForDisplay, int statusCode);
    }

    public CTEventsListener eventsListener;

    private final Context context;
    /**
     * Never replaced, only cleared and refilled, so a list obtained earlier from getCachedEvents
     * stays current; when searches overlap, the last answer to arrive wins.
     */
    private final List<CTEvent> cachedEvents = new ArrayList<>();
    private String apiBaseUrl;

    public CTEventManager(Context context) {
        this.context = context;
    }

    public void setAPIVersion(String version, String libraryCode) {
        this.apiBaseUrl = CTConfigurationManager.apiBaseUrl(version, libraryCode);
    }

    /** The live list of the last search's events, refilled in place by each search. */
    public List<CTEvent> getCachedEvents() {
        return cachedEvents;
    }

    /** Finds events matching the terms at the library; empty terms or library limit nothing. */
    public void executeWithQueryAndLibrary(String terms, String library) {
        // Uri.Builder encodes each value, so terms "story time" with an empty library gives
        // events?terms=story%20time&library=.
        String url = Uri.parse(apiBaseUrl + "events").buildUpon()
                .appendQueryParameter("terms", terms)
                .appendQueryParameter("library", library)
                .build().toString();
        CTConfigurationManager.callService(context, url, null, new CTConfigurationManager.CTServiceListener() {
            @Override
            public void onResponse(String body) throws JSONException {
                // A missing events key throws JSONException before the cache is cleared, so the
                // previous events stay.
                CTEvent[] events = new Gson().fromJson(new JSONObject(body).getJSONArray("events").toString(), CTEvent[].class);
                cachedEvents.clear();
                cachedEvents.addAll(Arrays.asList(events));
                if (eventsListener != null) {
                    eventsListener.didReceiveEvents(cachedEvents);
                }
            }

            @Override
            public void onFailure(String message, int statusCode) {
                if (eventsListener != null) {
                    eventsListener.didFailWithError(message, statusCode);
                }
            }
        });
    }
}

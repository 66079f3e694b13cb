/*
 * Sends three independent catalog requests (search, ISBN lookup and item details), each a GET
 * under the base URL that setAPIVersion sets. Each reports to its own public listener field, read
 * when the answer comes back, and a null listener drops the answer. Only search results are kept,
 * in cachedSearchResults; the other two hand their result straight to the listener.
 */
package ctsearchmanager;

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
 * Calls the library's catalog API: searches, ISBN lookups and item details. Each call answers
 * asynchronously, on the main thread, through its listener.
 */
public class CTCatalogServices {

    public interface CTCatalogServicesSearchListener {
        void didReceiveResults(List<CTSearchResult> results);

        void didFailWithError(String errorMessage, int statusCode);
    }

    public interface CTCatalogServicesISBNLookupListener {
        void didReceiveISBNResult(CTSearchResult result);

        void lookupError(String error);

        void didFailWithError(String errorMessage, int statusCode);
    }

    public interface CTCatalogServicesItemDetailsListener {
        void didReceiveItemDetails(String details);

        void didFailWithError(String errorMessage, int statusCode);
    }

    public CTCatalogServicesSearchListener catalogServicesSearchListener;
    public CTCatalogServicesISBNLookupListener catalogServicesISBNLookupListener;
    public CTCatalogServicesItemDetailsListener catalogServicesItemDetailsListener;

    private final Context context;
    private final Gson gson = new Gson();
    /**
     * Cleared and refilled in place by each search, never replaced, so earlier references from
     * getCachedSearchResults see the newest results.
     */
    private final List<CTSearchResult> cachedSearchResults = new ArrayList<>();
    private String apiBaseUrl;

    public CTCatalogServices(Context context) {
        this.context = context;
    }

    public void setAPIVersion(String version, String libraryCode) {
        this.apiBaseUrl = CTConfigurationManager.apiBaseUrl(version, libraryCode);
    }

    /** The live list of the last search's results, refilled in place by each search. */
    public List<CTSearchResult> getCachedSearchResults() {
        return cachedSearchResults;
    }

    /** Searches the catalog; an empty material searches every material. */
    public void executeWithSearchQuery(String terms, String material, String searchType) {
        // A null material becomes an empty value so the parameter is always sent: terms "owls",
        // material null and type "t" give catalog/search?terms=owls&material=&type=t.
        String url = Uri.parse(apiBaseUrl + "catalog/search").buildUpon()
                .appendQueryParameter("terms", terms)
                .appendQueryParameter("material", material == null ? "" : material)
                .appendQueryParameter("type", searchType)
                .build().toString();
        CTConfigurationManager.callService(context, url, null, new CTConfigurationManager.CTServiceListener() {
            @Override
            public void onResponse(String body) throws JSONException {
                // Each search replaces the previous results, even with an empty array; a missing
                // results key throws JSONException first and keeps the old results.
                CTSearchResult[] results = gson.fromJson(new JSONObject(body).getJSONArray("results").toString(), CTSearchResult[].class);
                cachedSearchResults.clear();
                cachedSearchResults.addAll(Arrays.asList(results));
                if (catalogServicesSearchListener != null) {
                    catalogServicesSearchListener.didReceiveResults(cachedSearchResults);
                }
            }

            @Override
            public void onFailure(String message, int statusCode) {
                if (catalogServicesSearchListener != null) {
                    catalogServicesSearchListener.didFailWithError(message, statusCode);
                }
            }
        });
    }

    public void lookupISBN(String isbn) {
        // Uri.encode keeps the ISBN inside one path segment, so a space or slash in it becomes %20
        // or %2F.
        CTConfigurationManager.callService(context, apiBaseUrl + "catalog/isbn/" + Uri.encode(isbn), null, new CTConfigurationManager.CTServiceListener() {
            @Override
            public void onResponse(String body) throws JSONException {
                JSONObject json = new JSONObject(body);
                if (catalogServicesISBNLookupListener == null) {
                    return;
                }
                // A found flag of false is an answer, not a failure: the server's message goes to
                // lookupError, while didFailWithError is kept for transport and parsing failures.
                if (json.getBoolean("found")) {
                    catalogServicesISBNLookupListener.didReceiveISBNResult(gson.fromJson(json.getJSONObject("result").toString(), CTSearchResult.class));
                } else {
                    catalogServicesISBNLookupListener.lookupError(json.getString("message"));
                }
            }

            @Override
            public void onFailure(String message, int statusCode) {
                if (catalogServicesISBNLookupListener != null) {
                    catalogServicesISBNLookupListener.didFailWithError(message, statusCode);
                }
            }
        });
    }

    /** Fetches the record's details as an HTML page. */
    public void retrieveItemDetails(String recordId) {
        // The record id is encoded the same way as the ISBN.
        CTConfigurationManager.callService(context, apiBaseUrl + "catalog/details/" + Uri.encode(recordId), null, new CTConfigurationManager.CTServiceListener() {
            @Override
            public void onResponse(String body) {
                if (catalogServicesItemDetailsListener != null) {
                    catalogServicesItemDetailsListener.didReceiveItemDetails(body);
                }
            }

            @Override
            public void onFailure(String message, int statusCode) {
                if (catalogServicesItemDetailsListener != null) {
                    catalogServicesItemDetailsListener.didFailWithError(message, statusCode);
                }
            }
        });
    }
}

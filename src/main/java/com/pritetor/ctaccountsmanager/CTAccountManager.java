/*
 * Keeps the device's patron accounts in one in-memory list and sends patron API requests through
 * CTConfigurationManager.callService. The list is loaded from shared preferences when the manager
 * is built and rewritten there as Gson JSON after every add or remove. sharedInstance hands out
 * one manager per application context, and setAPIVersion has to run before any request because
 * every request URL starts with apiBaseUrl. Each request posts the patron's barcode and password
 * as form fields. Its answer goes to the listener field for its kind, read when the answer
 * arrives; with that field null the answer is dropped, though getItems still records the patron's
 * fines.
 */
package com.pritetor.ctaccountsmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ctutilities.CTConfigurationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the patron accounts stored on this device and calls the library's patron API for them.
 * Every call answers asynchronously, on the main thread, through the listener set at that time.
 */
public class CTAccountManager {

    /**
     * Answers to validateCredentials: onAccountValidated carries the parsed patron,
     * validationFailed means the server reported the credentials as not valid, and
     * didFailWithError covers unreachable servers, error statuses and unreadable answers.
     */
    public interface CTAccountValidationListener {
        void onAccountValidated(CTPatronAccount account);

        void onAccountInvalidated(CTPatronAccount account);

        void validationFailed();

        void didFailWithError(String error, int code);
    }

    /**
     * Answers to getCheckouts, getHolds and manageItems; didFailWithError is reached for all three
     * through ItemsServiceListener.
     */
    public interface CTAccountItemsListener {
        void didReceiveCheckouts(List<CTCheckoutItem> checkouts, CTPatronAccount patronAccount);

        void didReceiveHolds(List<CTHoldItem> holds, CTPatronAccount patronAccount);

        void itemActionSuccessful(boolean successful, String message, AccountItemAction action);

        void didFailWithError(String errorMessage, int statusCode);
    }

    public interface CTAccountRequestListener {
        void itemRequestSuccessful(boolean successful, String message, CTPatronAccount patronAccount);

        void didFailWithError(String errorMessage, int statusCode);
    }

    /**
     * apiName is the value manageItems sends as the action form field, for example "renew" for
     * kAccountItemActionRenew.
     */
    public enum AccountItemAction {
        kAccountItemActionRenew("renew"),
        kAccountItemActionCancel("cancel"),
        kAccountItemActionFreeze("freeze"),
        kAccountItemActionUnfreeze("unfreeze");

        final String apiName;

        AccountItemAction(String apiName) {
            this.apiName = apiName;
        }
    }

    private static final String PREFERENCES = "CTAccountManager";
    private static final String ACCOUNTS_KEY = "accounts";
    private static CTAccountManager instance;

    /**
     * Plain public fields, not registrations: a request answers to whatever listener is in the
     * field when its response arrives, so replacing a field redirects answers already in flight.
     */
    public CTAccountValidationListener validationListener;
    public CTAccountItemsListener accountItemsListener;
    public CTAccountRequestListener itemRequestListener;

    private final Context context;
    private final Gson gson = new Gson();
    /**
     * Stored accounts in the order they were added; addAccount keeps at most one per barcode.
     */
    private final List<CTPatronAccount> accounts = new ArrayList<>();
    private String apiBaseUrl;

    private CTAccountManager(Context context) {
        this.context = context;
        // With no saved JSON, as on first run, the list stays empty.
        String json = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(ACCOUNTS_KEY, null);
        if (json != null) {
            // The TypeToken carries the element type, which a plain List class would lose to
            // erasure, so Gson builds CTPatronAccount objects.
            List<CTPatronAccount> stored = gson.fromJson(json, new TypeToken<List<CTPatronAccount>>(){}.getType());
            accounts.addAll(stored);
        }
    }

    public static synchronized CTAccountManager sharedInstance(Context context) {
        Context application = context.getApplicationContext();
        // Compares by identity with the application context; a different one builds a new manager
        // that reloads the saved accounts and starts with no listeners set.
        if (instance == null || instance.context != application) {
            instance = new CTAccountManager(application);
        }
        return instance;
    }

    public void setAPIVersion(String version, String libraryCode) {
        this.apiBaseUrl = CTConfigurationManager.apiBaseUrl(version, libraryCode);
    }

    /** The live list of stored accounts: adding and removing change this same list. */
    public List<CTPatronAccount> getAllStoredAccounts() {
        return accounts;
    }

    public int numberOfAccounts() {
        return accounts.size();
    }

    /** Stores the account, in place of a stored one with the same barcode. */
    public void addAccount(CTPatronAccount account) {
        // Example: adding an account whose barcode is already stored removes the old entry and
        // appends the new one, so the count stays the same and that account moves to the end.
        removeStored(account.barcode);
        accounts.add(account);
        save();
    }

    public void removeAccountWithBarcode(String barcode) {
        removeStored(barcode);
        save();
    }

    private void removeStored(String barcode) {
        // Removing through the iterator avoids a ConcurrentModificationException and drops every
        // entry with the barcode; each stored account must have a non-null barcode, since equals
        // is called on it.
        for (Iterator<CTPatronAccount> it = accounts.iterator(); it.hasNext(); ) {
            if (it.next().barcode.equals(barcode)) {
                it.remove();
            }
        }
    }

    private void save() {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        // The whole list is written under one key each time; apply stores it in the background.
        editor.putString(ACCOUNTS_KEY, gson.toJson(accounts)).apply();
    }

    private Map<String, String> credentials(String barcode, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("barcode", barcode);
        params.put("password", password);
        return params;
    }

    /**
     * The typed password is set on the parsed account so that later item and request calls, which
     * send patron.password, can sign in.
     */
    public void validateCredentials(String barcode, final String password) {
        CTConfigurationManager.callService(context, apiBaseUrl + "patron/validate", credentials(barcode, password), new CTConfigurationManager.CTServiceListener() {
            @Override
            public void onResponse(String body) throws JSONException {
                JSONObject json = new JSONObject(body);
                if (validationListener == null) {
                    return;
                }
                // getBoolean throws JSONException when valid is missing, and callService reports
                // that to onFailure with status 0.
                if (json.getBoolean("valid")) {
                    CTPatronAccount patron = gson.fromJson(json.getJSONObject("patron").toString(), CTPatronAccount.class);
                    patron.password = password;
                    validationListener.onAccountValidated(patron);
                } else {
                    validationListener.validationFailed();
                }
            }

            @Override
            public void onFailure(String message, int statusCode) {
                if (validationListener != null) {
                    validationListener.didFailWithError(message, statusCode);
                }
            }
        });
    }

    public void getCheckouts(CTPatronAccount patron) {
        getItems(patron, "checkouts");
    }

    public void getHolds(CTPatronAccount patron) {
        getItems(patron, "holds");
    }

    /** Fetches the patron's checkouts or holds, with the patron's fines. */
    private void getItems(final CTPatronAccount patron, final String kind) {
        // The endpoint path and the response array both use kind, so "holds" reads the holds array
        // from patron/holds.
        CTConfigurationManager.callService(context, apiBaseUrl + "patron/" + kind, credentials(patron.barcode, patron.password), new ItemsServiceListener() {
            @Override
            public void onResponse(String body) throws JSONException {
                JSONObject json = new JSONObject(body);
                // Fines are written to the patron before the listener check, so the passed object
                // is updated even when nobody listens.
                patron.totalFines = json.getDouble("fines");
                if (accountItemsListener == null) {
                    return;
                }
                String items = json.getJSONArray(kind).toString();
                if (kind.equals("checkouts")) {
                    accountItemsListener.didReceiveCheckouts(Arrays.asList(gson.fromJson(items, CTCheckoutItem[].class)), patron);
                } else {
                    accountItemsListener.didReceiveHolds(Arrays.asList(gson.fromJson(items, CTHoldItem[].class)), patron);
                }
            }
        });
    }

    /** Renews, cancels, freezes or unfreezes the items with these record ids. */
    public void manageItems(ArrayList<String> recordIds, CTPatronAccount patron, final AccountItemAction action) {
        Map<String, String> params = credentials(patron.barcode, patron.password);
        params.put("action", action.apiName);
        // Record ids are joined with commas: ["a", "b"] becomes "a,b", and an empty list sends an
        // empty string.
        params.put("records", TextUtils.join(",", recordIds));
        CTConfigurationManager.callService(context, apiBaseUrl + "patron/items", params, new ItemsServiceListener() {
            @Override
            public void onResponse(String body) throws JSONException {
                JSONObject json = new JSONObject(body);
                if (accountItemsListener != null) {
                    accountItemsListener.itemActionSuccessful(json.getBoolean("success"), json.getString("message"), action);
                }
            }
        });
    }

    /** Places a hold on the record for the patron, to be picked up at the location. */
    public void requestItem(String recordId, final CTPatronAccount patron, String pickupLocation, String volume) {
        Map<String, String> params = credentials(patron.barcode, patron.password);
        params.put("record", recordId);
        params.put("location", pickupLocation);
        params.put("volume", volume);
        CTConfigurationManager.callService(context, apiBaseUrl + "patron/request", params, new CTConfigurationManager.CTServiceListener() {
            @Override
            public void onResponse(String body) throws JSONException {
                JSONObject json = new JSONObject(body);
                if (itemRequestListener != null) {
                    itemRequestListener.itemRequestSuccessful(json.getBoolean("success"), json.getString("message"), patron);
                }
            }

            @Override
            public void onFailure(String message, int statusCode) {
                if (itemRequestListener != null) {
                    itemRequestListener.didFailWithError(message, statusCode);
                }
            }
        });
    }

    /**
     * Shared failure handling for the items requests; it is an inner class so it can read
     * accountItemsListener, and each subclass supplies onResponse.
     */
    private abstract class ItemsServiceListener implements CTConfigurationManager.CTServiceListener {
        @Override
        public void onFailure(String message, int statusCode) {
            if (accountItemsListener != null) {
                accountItemsListener.didFailWithError(message, statusCode);
            }
        }
    }
}

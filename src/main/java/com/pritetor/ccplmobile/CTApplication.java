/*
 * Sets up process-wide services at app start: an analytics tracker, a configuration manager that
 * downloads two JSON configuration files, and the account manager. It then migrates accounts saved
 * as JSON under the "UsersArray" preference. When such users exist and the manager holds none,
 * each barcode and password pair is sent for validation, and the listener adds each account that
 * validates. The old preference is removed only once the manager holds at least one account, and
 * any exception during migration is logged without stopping startup.
 */
package com.pritetor.ccplmobile;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ctutilities.CTConfigurationManager;

import java.util.ArrayList;
import java.util.List;

public class CTApplication extends Application {

    private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

    GoogleAnalytics analytics;
    Tracker tracker;
    CTConfigurationManager configurationManager;
    ArrayList<ObjUserAccounts> userAccounts = new ArrayList<>();

    /**
     * Returns the tracker created in onCreate, so the value is null if this is called before
     * onCreate has run.
     */
    public synchronized Tracker getTracker() {
        return tracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        analytics = GoogleAnalytics.getInstance(this);
        tracker = analytics.newTracker(PROPERTY_ID);

        configurationManager = new CTConfigurationManager(this);

        configurationManager.downloadConfigurationFromUrl("library.json","https://webservices.provider.example/configurations/site/");
        configurationManager.downloadConfigurationFromUrl("androidinterface.json","https://webservices.provider.example/configurations/site/");

        try {
            CTAccountManager accountManager = CTAccountManager.sharedInstance(this);
            accountManager.setAPIVersion("v1", "ccplky");

            userAccounts = loadUsers();

            // Re-validate users stored under the old "UsersArray" preference when no accounts exist yet
            if (userAccounts.size() > 0) {
                if (accountManager.numberOfAccounts() == 0) {

                    try {
                        // Only a successful validation has any effect; rejected, failed and
                        // errored users are silently dropped.
                        accountManager.validationListener = new CTAccountManager.CTAccountValidationListener() {
                            @Override
                            public void onAccountValidated(CTPatronAccount account) {
                                CTAccountManager.sharedInstance(CTApplication.this).addAccount(account);
                            }

                            @Override
                            public void onAccountInvalidated(CTPatronAccount account) {

                            }

                            @Override
                            public void validationFailed() {

                            }

                            @Override
                            public void didFailWithError(String error, int code) {

                            }
                        };
                        // Each stored user is validated on its own, and any results come back
                        // through the listener above.
                        for (ObjUserAccounts user : userAccounts) {
                            String barcode = user.accountBarcode;
                            String password = user.accountPassword;

                            Log.e("Creds", barcode);

                            accountManager.validateCredentials(barcode, password);

                            Log.e("Checking", "Check");
                        }
                    } catch (Exception ex) {
                        // Only the line number from the top stack frame is logged, not the
                        // exception message.
                        Log.e("COULD NOT MIGRATE", Integer.toString(ex.getStackTrace()[0].getLineNumber()));
                    }
                }
            }

            // The count is checked right after the requests are sent. If no account is present
            // yet, "UsersArray" is kept and migration is tried again on the next start.
            if (accountManager.numberOfAccounts() > 0) {
                PreferenceManager.getDefaultSharedPreferences(this).edit().remove("UsersArray").commit();
            }
        } catch (Exception ex) {
            Log.e("COULD NOT MIGRATE", ex.toString());
        }
    }

    /**
     * Reads the "UsersArray" JSON with Gson as a list of ObjUserAccounts and returns an empty list
     * when the key is absent. If the stored string is null, Gson returns null, and the later
     * size() call then throws inside onCreate's outer try.
     */
    protected ArrayList loadUsers() {
        ArrayList userList;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        if (prefs.contains("UsersArray")) {
            String json = prefs.getString("UsersArray", null);
            Gson gson = new Gson();
            java.lang.reflect.Type type = new TypeToken<List<ObjUserAccounts>>(){}.getType();

            userList = gson.fromJson(json, type);
            Log.e("Found users", "USERS FOUND");
        } else {
            Log.e("No users", "NO USERS");
            userList = new ArrayList();
        }
        return userList;
    }
}

/*
 * Request form for one catalog item. onCreate decodes the item from the ITEM JSON extra. It fills
 * the account spinner with stored patron names and the pickup spinner with names from
 * configLibraryInformation's pickupLocations object, putting each name's code into
 * pickupLocationCodes at the same index. onRequestItem registers this activity as the manager's
 * request listener and sends requestItem. The outcome comes back through didFailWithError or
 * itemRequestSuccessful, each of which closes the progress dialog and shows a result dialog;
 * onDestroy unregisters the listener.
 */
package com.pritetor.ccplmobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import ctsearchmanager.CTSearchResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CTRequestItemActivity extends CTBaseActivity implements CTAccountManager.CTAccountRequestListener {

    // Data
    CTSearchResult displayItem = null;

    // Views
    Spinner spnrAccounts;
    Spinner spnrLocation;
    Spinner spnrVolumes;
    Button btnRequest;
    TextView txtTitle;
    WebView webView;

    SharedPreferences preferences;

    /**
     * Pickup codes parallel to the spinner's location names: the code at index i belongs to the
     * name at index i.
     */
    ArrayList<String> pickupLocationCodes = new ArrayList<>();
    JSONArray jsonItems = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_main);
        this.screenName = "REQUEST ITEM";
        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.dialog_requestitem);
        stub.inflate();

        super.onCreate(savedInstanceState);

        // Google Analytics
        gaTracker.setScreenName("Request Item");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Spinners
        this.spnrAccounts = (Spinner) findViewById(R.id.accountSpinner);
        this.spnrLocation = (Spinner) findViewById(R.id.pickupSpinner);
        this.spnrVolumes = (Spinner) findViewById(R.id.volumeSpinner);

        // Get item data
        Bundle bundle = getIntent().getExtras();
        String jsonItem = bundle.getString("ITEM");
        this.displayItem = new Gson().fromJson(jsonItem, CTSearchResult.class);

        ArrayList<String> pickupLocations = new ArrayList<>();
        ArrayList<String> patronAccounts = new ArrayList<>();

        // Account names are listed in getAllStoredAccounts order, which onRequestItem relies on
        // when it maps the spinner position back to an account.
        for (CTPatronAccount patron : accountManager.getAllStoredAccounts()) {
            patronAccounts.add(patron.name);
        }

        try {
            // Each key of pickupLocations is the shown name and its string value is the code; e.g.
            // key "Main" with value "M" puts "Main" at index i of pickupLocations and "M" at index
            // i of pickupLocationCodes.
            for (int i = 0; i < this.configLibraryInformation.getJSONObject("pickupLocations").names().length(); i++) {
                pickupLocations.add(this.configLibraryInformation.getJSONObject("pickupLocations").names().getString(i));
                pickupLocationCodes.add(this.configLibraryInformation.getJSONObject("pickupLocations").getString(pickupLocations.get(i)));
            }
        } catch (JSONException e) {
            // A missing or malformed pickupLocations object is only logged; any pairs read before
            // the error stay in both lists.
            e.printStackTrace();
        }

        try {
            // The screen is locked to portrait; if that fails the error is logged and the form
            // still loads.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Populate Spinners
        ArrayAdapter<String> accountAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, patronAccounts);
        // The adapters wrap the lists built above, so spinner positions line up with the stored
        // accounts and with pickupLocationCodes.
        accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.spnrAccounts.setAdapter(accountAdapter);
        ArrayAdapter<String> locationAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, pickupLocations);
        locationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.spnrLocation.setAdapter(locationAdapter);

    }

    /*****************************************
     * EVENT HANDLERS
     *****************************************/

    public void onRequestItem(View v) {

        // Google Analytics
        gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User Interaction")
                .setAction("Request Items")
                .build());

        // Dialog
        this.pDialog = new ProgressDialog(this);
        // Shown before validation so the early exit through didFailWithError has a dialog to
        // cancel.
        this.pDialog.setMessage("Requesting...");
        this.pDialog.show();

        // Get selected data; the chosen account may have been removed since the screen opened.
        int accountPosition = this.spnrAccounts.getSelectedItemPosition();
        // getSelectedItemPosition returns -1 when the spinner has no selection, e.g. with no
        // stored accounts, and a position at or past numberOfAccounts means the stored list has
        // shrunk; both end here with an error dialog.
        if (accountPosition < 0 || accountPosition >= accountManager.numberOfAccounts()) {
            didFailWithError("You currently have no accounts configured.", 0);
            return;
        }
        CTPatronAccount selectedPatron = accountManager.getAllStoredAccounts().get(accountPosition);
        // The code is picked by the pickup spinner's position from the parallel
        // pickupLocationCodes list.
        String selectedLocationCode = this.pickupLocationCodes.get(this.spnrLocation.getSelectedItemPosition());

        // Firebase
        Bundle params = new Bundle();
        params.putString("item_id", this.displayItem.recordId);
        params.putString("pickup_location", selectedLocationCode);
        mFirebaseAnalytics.logEvent("item_request", params);

        // Registered just before the request so the response reaches this screen; onDestroy clears
        // it again.
        this.accountManager.itemRequestListener = this;
        Log.e("ITEM RECORD",this.displayItem.recordId);
        this.accountManager.requestItem(this.displayItem.recordId, selectedPatron, selectedLocationCode, "");

    }

    @Override
    protected void onDestroy() {
        // A response that arrives later is not delivered to this finished screen.
        if (accountManager.itemRequestListener == this) {
            accountManager.itemRequestListener = null;
        }
        super.onDestroy();
    }

    /*****************************************
     * CTAccountRequestListener
     *****************************************/

    @Override
    public void didFailWithError(String errorMessage, int statusCode) {
        this.pDialog.cancel();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Error Requesting Item")
                .setMessage(errorMessage)
                .setCancelable(true)
                .setPositiveButton("Close",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void itemRequestSuccessful(boolean successful, String message, CTPatronAccount patronAccount) {
        // The title reflects successful, while the message text comes from the manager in both
        // cases.
        this.pDialog.cancel();
        String title = "Unable to Request";
        if (successful) {
            title = "Request Successful";
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton("Close",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
	}

}

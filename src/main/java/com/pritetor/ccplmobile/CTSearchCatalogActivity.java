/*
 * Catalog search screen. The user types terms and starts onSearch, which the keyboard's Done key
 * also triggers. onSearch passes the terms and the material filter from the MATERIAL extra to a
 * CTCatalogServices instance, which reports back through this activity's listener methods. The
 * results adapter is built on the manager's getCachedSearchResults() list. A row tap reads the
 * same list by position, serialises that result to JSON and opens CTItemDetailsActivity with it.
 */
package com.pritetor.ccplmobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import ctsearchmanager.CTCatalogServices;
import ctsearchmanager.CTSearchResult;

import java.util.List;

public class CTSearchCatalogActivity extends CTBaseActivity implements CTCatalogServices.CTCatalogServicesSearchListener  {

    // Data
    protected String materialCode;

    // Views
    ListView listView;
    EditText txtSearchTerms;
    Button btnSearch;

    // Managers
    CTCatalogServices catalogServicesManager;

    // Adapters
    CTSearchResultsAdapter searchResultsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        this.screenName = "SEARCH THE CATALOG";
        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_search);
        stub.inflate();

        super.onCreate(savedInstanceState);

        // Google Analytics
        gaTracker.setScreenName("SEARCH MENU");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Views
        this.listView = (ListView)findViewById(R.id.listView);
        this.btnSearch = (Button)findViewById(R.id.btnSearch);
        this.txtSearchTerms = (EditText)findViewById(R.id.txtSearchTerms);

        this.txtSearchTerms.setOnEditorActionListener(
            new EditText.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the Done action starts a search; returning false leaves the event
                    // unconsumed, so the keyboard's default handling still runs.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        onSearch(v);
                    }
                    return false;
                }
            }
        );

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent,View v, int position, long id) {

                // The position indexes the manager's cached results, the same list the adapter
                // displays, so the tapped row and the chosen result match.
                CTSearchResult chosenResult = catalogServicesManager.getCachedSearchResults().get(position);
                Intent intent = new Intent(getApplicationContext(), CTItemDetailsActivity.class);
                // The whole result travels as a JSON string in the ITEM extra; the details screen
                // decodes it the same way the request screen does.
                String resultAsJSON = new Gson().toJson(chosenResult);
                intent.putExtra("ITEM",resultAsJSON);
                startActivity(intent);

            }
        });

        // Get filter info based on previous menu selection
        Bundle bundle = this.getIntent().getExtras();
        // With no extras at all the filter becomes an empty string; extras without a MATERIAL key
        // give null from getString.
        if(bundle!=null) {
            materialCode = bundle.getString("MATERIAL");
        } else {
            materialCode = "";
        }

        // The manager gets the API version and library code before any search, and this activity
        // is set to receive its callbacks.
        this.catalogServicesManager = new CTCatalogServices(this);
        this.catalogServicesManager.setAPIVersion(mApiVersion, currentLibrary.code);
        this.catalogServicesManager.catalogServicesSearchListener = this;

        // The adapter is given the manager's cached list itself, which the row-click handler also
        // reads, so both see the same entries.
        this.searchResultsAdapter = new CTSearchResultsAdapter(this, R.layout.cell_item, this.catalogServicesManager.getCachedSearchResults());
    }

    /*****************************************
     * EVENT HANDLERS
     *****************************************/

    public void onSearch(View v) {

        // Google Analytics
        gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User Interaction")
                .setAction("Start Search")
                .build());

        // Only an empty field is refused; terms made only of spaces, e.g. "  " with length 2, go
        // on to the search.
        if (this.txtSearchTerms.getText().toString().length() == 0) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("No Search Terms")
                    .setMessage("You must enter search terms.")
                    .setCancelable(true)
                    .setPositiveButton("Close",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            return;
        }

        // Shown before the request starts; each listener callback below cancels it.
        this.pDialog = new ProgressDialog(this);
        this.pDialog.setMessage("Searching");
        this.pDialog.show();

        // Firebase
        Bundle params = new Bundle();
        params.putString("search_type", this.materialCode);
        params.putString("search_query", this.txtSearchTerms.getText().toString());
        mFirebaseAnalytics.logEvent("catalog_search", params);

        // The outcome comes back through didReceiveResults, didFailWithError or
        // didFailWithoutResults.
        this.catalogServicesManager.executeWithSearchQuery(this.txtSearchTerms.getText().toString(), this.materialCode, "");

        this.hideKeyboard(CTSearchCatalogActivity.this);

    }

    /*****************************************
     * CTCatalogServicesSearchListener
     *****************************************/

    @Override
    public void didFailWithError(String errorMessage, int statusCode) {
        // Cancels the search's progress dialog and shows a fixed error text; errorMessage and
        // statusCode are not displayed.
        this.pDialog.cancel();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Error")
            .setMessage("There was an error retrieving events. Please try again later.")
            .setCancelable(true)
            .setPositiveButton("Close",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    dialog.cancel();
                }
            });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public void didFailWithoutResults() {
        // Also reached from didReceiveResults when the returned list is empty.
        this.pDialog.cancel();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("No Results")
                .setMessage("Your search query returned no results")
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
    public void didReceiveResults(List<CTSearchResult> results) {
        this.pDialog.cancel();
        // The list is rebound before the size check, so an empty result first updates the list
        // view and then shows the No Results dialog.
        this.searchResultsAdapter.notifyDataSetChanged();
        listView.setAdapter(this.searchResultsAdapter);
        this.searchResultsAdapter.notifyDataSetChanged();

        // Firebase
        Bundle params = new Bundle();
        // The query is read from the text field again when the reply arrives, so it reflects any
        // edits made while the search ran.
        params.putString("search_type", this.materialCode);
        params.putString("search_query", this.txtSearchTerms.getText().toString());
        mFirebaseAnalytics.logEvent("catalog_search", params);

        if (results.size() == 0) {
            didFailWithoutResults();
        }
    }

}

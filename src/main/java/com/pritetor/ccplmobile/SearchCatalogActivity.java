/*
 * Catalog results screen: reads the material type and an optional search term from the starting
 * Intent and sets the title and screenName from them. It runs a search at once when a non-empty
 * term was passed. onSearch checks the text field, shows a progress dialog, logs the query and
 * calls catalogServicesManager. didFailWithError closes that dialog and shows an error alert.
 */
package com.pritetor.ccplmobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;

public class SearchCatalogActivity extends CTSearchCatalogActivity {

    TextView lblMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // super.onCreate runs before any view lookup here; lblMessage starts hidden and is shown
        // only for the ebooks material.
        super.onCreate(savedInstanceState);
        lblMessage = findViewById(R.id.lblMessage);
        lblMessage.setVisibility(View.GONE);


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without a MATERIAL extra this is null, and equalsIgnoreCase throws.
            materialCode = extras.getString("MATERIAL");
            String strTitle = materialCode;

            // Example: MATERIAL "ebooks", in any case, shows lblMessage and gives the title
            // "SEARCH EBOOKS & EAUDIOBOOKS"; MATERIAL "" gives just SEARCH followed by a space.
            if(materialCode.equalsIgnoreCase("ebooks")) {
                lblMessage.setVisibility(View.VISIBLE);
                strTitle = "EBOOKS & EAUDIOBOOKS";
            }
            screenName = "Search " + strTitle.toUpperCase();

            lblTopTitle.setText("SEARCH " + strTitle.toUpperCase());

            // When searchterm is absent, getString gives null, value.length() throws, and the
            // empty catch skips the automatic search; an empty term also skips it. onSearch does
            // not use its View argument, so null is passed.
            try {
                String value = extras.getString("searchterm");
                txtSearchTerms.setText(value);
                if(value.length() > 0) {
                    this.onSearch(null);
                }


            } catch (Exception e) {
            }
        }

        gaTracker.setScreenName("SEARCH " + materialCode.toUpperCase());
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }


    @Override
    public void onSearch(View view) {

        hideKeyboard(this);
        lblMessage.setVisibility(View.GONE);
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("Search Catalog").build());

        // Only a zero-length string is rejected; text made only of spaces passes and is searched.
        if (txtSearchTerms.getText().toString().length() == 0) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("No Search Terms").setMessage("You must enter search terms.").setCancelable(true).setPositiveButton("Close",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                        }
                    });
            alertDialogBuilder.create().show();

            return;
        }

        // The dialog is kept in pDialog so that didFailWithError can cancel it.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Searching");
        pDialog.show();


        Bundle params = new Bundle();
        params.putString("search_type", materialCode);
        params.putString("search_query", txtSearchTerms.getText().toString());
        mFirebaseAnalytics.logEvent("catalog_search", params);

        catalogServicesManager.executeWithSearchQuery(txtSearchTerms.getText().toString(), materialCode, "");

    }

    /**
     * Relies on pDialog having been created by an earlier onSearch call. The alert text is fixed,
     * whatever message or error_type is passed.
     */
    @Override
    public void didFailWithError(String message, int error_type) {
        pDialog.cancel();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Error").setMessage("There was an error retrieving results. Please try again later.").setCancelable(true).setPositiveButton("Close",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                });
        alertDialogBuilder.create().show();
    }


}

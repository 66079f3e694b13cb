/*
 * Shows one catalog item passed in as JSON, loads its full HTML details from the catalog service
 * into a WebView, and offers a request or view action. onCreate decodes displayItem and starts
 * retrieveItemDetails behind a progress dialog. The listener callbacks close that dialog and, on
 * success, render the HTML. onTouchItemDetails toggles a collapsible details block and moves the
 * request bar, and onRequestItem branches on whether the item is digital and whether any account
 * is set up.
 */
package com.pritetor.ccplmobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import ctsearchmanager.CTCatalogServices;
import ctsearchmanager.CTSearchResult;

public class CTItemDetailsActivity extends CTBaseActivity implements CTCatalogServices.CTCatalogServicesItemDetailsListener {

    CTCatalogServices catalogServices;
    /**
     * Decoded from the "ITEM" extra. recordId drives the details lookup, and isDigital and link
     * decide what the request action does.
     */
    CTSearchResult displayItem;
    TextView lblActionTitle;
    Button btnRequest;
    LinearLayout layoutRequest;
    WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);

        screenName = "ITEM DETAILS";
        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_itemdetails);
        stub.inflate();

        super.onCreate(savedInstanceState);

        gaTracker.setScreenName("Item Details");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

        webView = (WebView) this.findViewById(R.id.webView);
        lblActionTitle = (TextView) this.findViewById(R.id.lblActionTitle);
        layoutRequest = (LinearLayout) this.findViewById(R.id.layoutRequest);

        Bundle extras = getIntent().getExtras();
        String jsonString = extras.getString("ITEM");
        Gson gson = new Gson();
        displayItem = gson.fromJson(jsonString, CTSearchResult.class);
        Log.e("ITEM RECORD", displayItem.recordId);
        // For digital items only the action title changes. For other items it keeps the layout's
        // own text.
        if ( displayItem.isDigital ) {
            lblActionTitle.setText("VIEW DETAILS");
        }

        catalogServices = new CTCatalogServices(this);
        catalogServices.setAPIVersion(mApiVersion, currentLibrary.code);
        // The listener is assigned before retrieveItemDetails so that request's callbacks reach
        // this activity.
        catalogServices.catalogServicesItemDetailsListener = this;
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.show();
        catalogServices.retrieveItemDetails(displayItem.recordId);

        // The view argument is never read, so null is fine. This one call flips the details block
        // from its layout-defined visibility: it opens if the layout starts GONE and collapses
        // otherwise.
        onTouchItemDetails(null);
    }

    public void onTouchItemDetails(View view) {
        RelativeLayout detailsLayout = (RelativeLayout) findViewById(R.id.layoutCellContent);
        ImageView imgArrow = (ImageView) findViewById(R.id.imgArrow);
        if ( detailsLayout.getVisibility() == View.GONE ) {
            imgArrow.setImageResource(R.drawable.cell_arrowup_dark);
            detailsLayout.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) layoutRequest.getLayoutParams();
            // When expanded, the request bar is pinned to the parent bottom. Passing 0 as the
            // BELOW anchor removes that rule so the two placements don't both apply.
            p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            p.addRule(RelativeLayout.BELOW, 0);
            layoutRequest.setLayoutParams(p);
        } else {
            imgArrow.setImageResource(R.drawable.cell_arrowdown_dark);
            detailsLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) layoutRequest.getLayoutParams();
            // When collapsed, the bar sits below the details block again and is no longer pinned.
            p.addRule(RelativeLayout.BELOW, R.id.layoutDetails);
            p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            layoutRequest.setLayoutParams(p);
        }
    }

    public void onRequestItem(View view) {
        gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User Interaction")
                .setAction("Request Item")
                .build());

        Bundle bundle = new Bundle();
        bundle.putString("name", "Request Item");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        // Digital items open their link through ACTION_VIEW in another app. Physical items need at
        // least one configured account before the request screen opens.
        if ( displayItem.isDigital ) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(displayItem.link));
            startActivity(i);
        } else {
            if ( accountManager.numberOfAccounts() > 0 ) {
                Intent newIntent = new Intent(this, CTRequestItemActivity.class);
                Gson gson = new Gson();
                String jsonString = gson.toJson(displayItem);
                // The item is passed on as JSON under the same "ITEM" key this screen reads.
                newIntent.putExtra("ITEM", jsonString);
                startActivity(newIntent);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("No Accounts Configured").setMessage("You currently have no accounts configured. Would you like to set one up now?")
                        .setCancelable(true)
                        .setPositiveButton("Configure",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // Uses the outer activity as context, because this code runs
                                // inside the anonymous listener.
                                Intent newIntent = new Intent(CTItemDetailsActivity.this, CTAccountSetupActivity.class);
                                startActivity(newIntent);
                            }
                        }).setNegativeButton("Close",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    public void didFailWithError(String errorMessageForDisplay, int statusCode) {
        // Only dismisses the progress dialog. The WebView stays empty and no message is shown.
        pDialog.cancel();
    }

    public void didReceiveItemDetails(String details) {
        pDialog.cancel();
        // The HTML string is rendered as UTF-8 with an empty base URL.
        webView.loadDataWithBaseURL("", details, "text/html", "UTF-8", "");
    }
}

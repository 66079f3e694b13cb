/*
 * Events screen: inflates the events layout into the main layout's stub and records a screen view.
 * A search logs the tap to gaTracker and Firebase Analytics, shows a loading dialog, then hands
 * the typed text and chosenLibrary to eventManager. The layout is inflated and screenName set
 * before super.onCreate runs.
 */
package com.pritetor.ccplmobile;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;

import com.google.android.gms.analytics.HitBuilders;

public class EventActivity extends CTEventsActivity {

    Button btnLimitSearch;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        screenName = "EVENTS";
        ViewStub stubLayout = findViewById(R.id.includeLayout);
        stubLayout.setLayoutResource(R.layout.layout_events);
        stubLayout.inflate();

        super.onCreate(savedInstanceState);

        gaTracker.setScreenName("EVENTS");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onSearch(View view) {
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("Event Seatch").build());

        Bundle params = new Bundle();
        params.putString("name", "Event Search");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        // A new ProgressDialog is made on every search and stored in pDialog, replacing any
        // earlier reference.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading");
        pDialog.show();

        // The query is passed as typed, even when empty, with the branch chosen by limitBranch.
        eventManager.executeWithQueryAndLibrary(txtSearchTerms.getText().toString(), chosenLibrary);

        hideKeyboard(this);
    }

}

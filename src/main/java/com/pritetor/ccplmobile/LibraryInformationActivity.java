/*
 * Library information screen: inflates its layout into the main layout's stub and records a screen
 * view. Each of the four click handlers sends a "Button Press" event to gaTracker and a
 * user_interaction event to Firebase Analytics. It then opens, through customTabsIntent, the page
 * that getWebsiteByKey returns for a fixed key.
 */
package com.pritetor.ccplmobile;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.google.android.gms.analytics.HitBuilders;

public class LibraryInformationActivity extends CTBaseActivity {


    /**
     * screenName and the layout are set before super.onCreate is called.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);

        screenName = "LIBRARY INFORMATION";
        ViewStub stubLayout = findViewById(R.id.includeLayout);
        stubLayout.setLayoutResource(R.layout.layout_libraryinformation);
        stubLayout.inflate();

        super.onCreate(savedInstanceState);

        gaTracker.setScreenName("Library Information");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void onPolicies(View view) {
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("Button Press").setAction("Policies").build());
        Bundle params = new Bundle();
        params.putString("name", "Policies");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        // Uri.parse is applied to whatever getWebsiteByKey returns, so the page opened depends
        // entirely on that lookup.
        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("policies")));
    }

    public void onFriendsOfTheLibrary(View view) {
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("Button Press").setAction("Friends of the Library").build());
        Bundle params = new Bundle();
        params.putString("name", "Friends of the Library");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("friendsofthelibrary")));
    }

    public void onEmployment(View view) {
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("Button Press").setAction("Employment").build());
        Bundle params = new Bundle();
        params.putString("name", "Employment");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("employment")));
    }

    /**
     * This key is camel-cased, unlike the all-lowercase keys of the other three handlers.
     */
    public void onGeneralInformation(View view) {
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("Button Press").setAction("General Information").build());
        Bundle params = new Bundle();
        params.putString("name", "General Information");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("generalInformation")));
    }
}

/*
 * Library services screen: inflates its layout into the main layout's stub and records a screen
 * view. Each click handler logs the tap, then opens via customTabsIntent the page that
 * getWebsiteByKey returns for a fixed key. Seven of the eight handlers send both a gaTracker
 * "Button Press" event and a Firebase user_interaction event; onReserveComputer sends only the
 * Firebase one.
 */
package com.pritetor.ccplmobile;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.google.android.gms.analytics.HitBuilders;

public class LibraryServicesActivity extends CTBaseActivity {

    /**
     * screenName and the stub's layout are set before super.onCreate runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);

        screenName = "LIBRARY SERVICES";
        ViewStub stubLayout = findViewById(R.id.includeLayout);
        stubLayout.setLayoutResource(R.layout.layout_libraryservices);
        stubLayout.inflate();

        super.onCreate(savedInstanceState);

        gaTracker.setScreenName("Library Services");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Each handler logs first and opens the page last, so the analytics events are already sent if
     * launching the page then fails.
     */
    public void onWifiHotspots(View view) {
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("Button Press").setAction("WiFi Hotspots").build());
        Bundle params = new Bundle();
        params.putString("name", "WiFi Hotspots");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("wifihotspots")));
    }

    /**
     * Labels are free text for analytics; only the key string decides which page opens, here
     * "meetingroom".
     */
    public void onMeetingRooms(View view) {
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("Button Press").setAction("Meeting & Study Rooms").build());
        Bundle params = new Bundle();
        params.putString("name", "Meeting & Study Rooms");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("meetingroom")));
    }

    /**
     * The Firebase name, "Request Items Link", differs from the gaTracker action, "Request Items",
     * so the two services record this tap under different labels.
     */
    public void onRequestItems(View view) {
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("Button Press").setAction("Request Items").build());
        Bundle params = new Bundle();
        params.putString("name", "Request Items Link");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("requestitems")));
    }

    public void onTechnologyTraining(View view) {
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("Button Press").setAction("Technology Training").build());
        Bundle params = new Bundle();
        params.putString("name", "Technology Training");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("technologytraining")));
    }

    /**
     * The tap is labelled "Outreach" in analytics, while the page key is "adultoutreach".
     */
    public void onOutreach(View view) {
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("Button Press").setAction("Outreach").build());
        Bundle params = new Bundle();
        params.putString("name", "Outreach");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("adultoutreach")));
    }

    public void onScanning(View view) {
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("Button Press").setAction("Scanning & Printing").build());
        Bundle params = new Bundle();
        params.putString("name", "Scanning & Printing");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("scanningprinting")));
    }

    public void onPublicComputers(View view) {
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("Button Press").setAction("Public Computer Services").build());
        Bundle params = new Bundle();
        params.putString("name", "Public Computer Services");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("publiccomputer")));
    }

    /**
     * Like the others, it builds a new Bundle per tap, so no event data carries over between
     * clicks.
     */
    public void onReserveComputer(View view) {

        Bundle params = new Bundle();
        params.putString("name", "Reserve Computer");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("reservecomputer")));
    }

}

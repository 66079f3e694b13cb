/*
 * Menu screen for account actions: showing the digital library card, setting up an account, and
 * paying fines online. onCreate inflates the menu layout into the shared activity_main frame
 * before the base class's onCreate runs, then reports a screen view. Each handler logs the tap to
 * Firebase Analytics before acting, and the first two also send an event to the Google Analytics
 * tracker.
 */
package com.pritetor.ccplmobile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.google.android.gms.analytics.HitBuilders;

public class AccountMenuActivity extends CTAccountMenuActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_accountmenu);
        stub.inflate();

        super.onCreate(savedInstanceState);

        gaTracker.setScreenName("Account Menu");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }



    



    @Override
    public void onDigitalLibraryCard(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("name", "Show Digital Library Card");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("Show Digital Library Card").build());

        // With no accounts the user gets the configuration message instead of the card screen. The
        // count is read again for the second test, and a negative count would match neither
        // branch, so nothing would happen.
        if (accountManager.numberOfAccounts() == 0) {
            showAccountConfigurationMessage();
        } else if (accountManager.numberOfAccounts() > 0) {
            Intent digitalLibraryIntent = new Intent(AccountMenuActivity.this, DigitalLibraryCardActivity.class);
            startActivity(digitalLibraryIntent);
        }

    }



    @Override
    public void onAccountSetup(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("name", "Add Account");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("Account Menu - Account Setup").build());
        Intent accountsPage = new Intent(AccountMenuActivity.this, AccountSetupActivity.class);
        startActivity(accountsPage);
    }

    public void onPayFines(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("name", "Pay Fines");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);
        // The payment portal opens through the inherited customTabsIntent, in a Custom Tab rather
        // than one of the app's activities.
        Uri paymentPortalUrl = Uri.parse("https://catalog.library.example/eCommerceWebModule/Home");
        customTabsIntent.launchUrl(this, paymentPortalUrl);

    }

}

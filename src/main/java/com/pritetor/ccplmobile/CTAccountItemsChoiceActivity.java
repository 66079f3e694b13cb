/*
 * Menu for one chosen patron account, offering its checkouts, its holds, or the online account
 * record. The account arrives as Gson JSON in the CHOSENACCOUNT extra and is decoded once in
 * onCreate. onCheckouts and onHolds encode it again and pass it, with a RequestType, to
 * CTManageAccountItemsActivity, which is started for either list. Each handler first logs the tap
 * to both the Google Analytics tracker and Firebase Analytics.
 */
package com.pritetor.ccplmobile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

public class CTAccountItemsChoiceActivity extends CTBaseActivity {
    TextView lblViewRecord;
    CTPatronAccount chosenPatron;
    TextView lblPatronName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);

        screenName = "VIEW MY RECORD";

        // The stub is inflated before super.onCreate, as in the other screens that share
        // activity_main, so its views exist when the base class's onCreate runs.
        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_accountchoice);
        stub.inflate();

        super.onCreate(savedInstanceState);

        gaTracker.setScreenName("ACCOUNT MENU");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

        lblPatronName = (TextView) findViewById(R.id.lblPatronName);
        lblViewRecord = (TextView) findViewById(R.id.lblViewRecord);

        String jsonPatron = getIntent().getStringExtra("CHOSENACCOUNT");

        Gson gson = new Gson();
        // The extra must be present and valid: Gson returns null for a null string, and the next
        // line reads the patron's fields.
        chosenPatron = gson.fromJson(jsonPatron, CTPatronAccount.class);

        lblPatronName.setText(chosenPatron.name + " - " + chosenPatron.barcode);

    }


    public void onCheckouts(View view) {
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("Show Checkouts").build());
        Bundle bundle = new Bundle();
        bundle.putString("name", "Show Checkouts");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);
        Intent checkouts = new Intent(CTAccountItemsChoiceActivity.this, CTManageAccountItemsActivity.class);
        Gson gson = new Gson();
        checkouts.putExtra("CHOSENACCOUNT", gson.toJson(chosenPatron));
        checkouts.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.CHECKOUTS);
        startActivity(checkouts);
    }

    public void onHolds(View view) {
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("Show Holds").build());

        Bundle bundle = new Bundle();
        bundle.putString("name", "Show Holds");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        Intent checkouts = new Intent(CTAccountItemsChoiceActivity.this, CTManageAccountItemsActivity.class);
        Gson gson = new Gson();
        checkouts.putExtra("CHOSENACCOUNT", gson.toJson(chosenPatron));
        // Same target as onCheckouts; only the RequestType value differs.
        checkouts.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.HOLDS);
        startActivity(checkouts);
    }

    public void onViewRecordOnline(View view) {
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("View Record Online").build());

        Bundle bundle = new Bundle();
        bundle.putString("name", "View Record Online");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        // The address comes from getWebsiteByKey with the opacAccount key and opens in whatever
        // app handles ACTION_VIEW, not in a Custom Tab.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getWebsiteByKey("opacAccount"))));
    }

}

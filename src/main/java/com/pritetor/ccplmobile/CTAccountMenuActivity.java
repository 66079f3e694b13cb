/*
 * Serves as the account menu. Each button handler first records the tap in both Google Analytics
 * and Firebase, then acts on how many accounts the account manager holds. Viewing the record with
 * no accounts offers setup. With one account it goes straight to the items-choice screen, and with
 * several it first asks which account to use in a list dialog. The chosen account travels as Gson
 * JSON in the "CHOSENACCOUNT" extra. The digital card needs at least one account, while setup and
 * the account listing open with no check.
 */
package com.pritetor.ccplmobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;

import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import java.util.List;

public class CTAccountMenuActivity extends CTBaseActivity {

    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);

        screenName = "MY ACCOUNT";

        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout) ;
        stub.setLayoutResource(R.layout.layout_accountmenu);
        stub.inflate();

        // The stub is inflated before the base onCreate runs, so the account-menu views are
        // already in the view tree by then.
        super.onCreate(savedInstanceState);

        gaTracker.setScreenName("ACCOUNT MENU");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void onViewRecord(View view) {
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("Show View My Record").build());

        Bundle params = new Bundle();
        params.putString("name", "Show View My Record");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        Log.e("viewrecord", "VIEW RECORD");

        // These are three separate checks rather than if/else, and each one reads the count again;
        // which of them acts depends on the count at that moment.
        if (accountManager.numberOfAccounts() == 0) {
            Log.e("viewrecord", "0 accounts");
            showAccountConfigurationMessage();
        }

        if (accountManager.numberOfAccounts() == 1) {
            Log.e("viewrecord", "More accounts");
            // With exactly one account, index 0 is that account, so no picker is shown.
            CTPatronAccount chosenAccount = accountManager.getAllStoredAccounts().get(0);
            Intent intent = new Intent(this, CTAccountItemsChoiceActivity.class);

            Gson gson = new Gson();
            String json = gson.toJson(chosenAccount);

            intent.putExtra("CHOSENACCOUNT", json);
            startActivity(intent);

        }

        if (accountManager.numberOfAccounts() > 1) {
            final List<CTPatronAccount> patrons = accountManager.getAllStoredAccounts();

            // The names are filled in the order getAllStoredAccounts returns them, so a tap at
            // dialog index n refers to the nth account.
            CharSequence patronNames[] = new CharSequence[patrons.size()];

            for (int i = 0; i < patrons.size(); i++) {
                patronNames[i] = patrons.get(i).name;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Pick an account");
            builder.setItems(patronNames, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Log.e("viewrecord", "More accounts");
                    // This reads the list from the manager again instead of using patrons. It maps
                    // to the tapped name only while the manager returns the accounts in the same
                    // order.
                    CTPatronAccount chosenAccount = accountManager.getAllStoredAccounts().get(which);
                    // Inside the anonymous listener, this is the listener, so the application
                    // context supplies the Context for the Intent.
                    Intent intent = new Intent(getApplicationContext(), CTAccountItemsChoiceActivity.class);

                    Gson gson = new Gson();
                    String json = gson.toJson(chosenAccount);

                    intent.putExtra("CHOSENACCOUNT", json);
                    startActivity(intent);
                }
            });
            builder.show();

        }

    }

    public void onDigitalLibraryCard(View view) {
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("Show Digital Library Card").build());

        Bundle params = new Bundle();
        params.putString("name", "Show Digital Library Card");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        if (accountManager.numberOfAccounts() == 0) {
            showAccountConfigurationMessage();
            return;
        }

        // This point is reached only after the zero-account return above. Unlike the record view,
        // the card screen gets no account extra.
        if (accountManager.numberOfAccounts() >=1) {
            Intent intent = new Intent(this, CTDigitalLibraryCardActivity.class);
            startActivity(intent);
        }
    }

    public void onAccountSetup(View view) {
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("Show Account Setup").build());

        Bundle params = new Bundle();
        params.putString("name", "Account Setup");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        Intent intent = new Intent(this, CTAccountSetupActivity.class);
        startActivity(intent);
    }

    /**
     * Builds a cancelable prompt. Configure closes it and opens the setup screen; Close only
     * dismisses it, leaving the user on the menu.
     */
    protected void showAccountConfigurationMessage() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("No Accounts Configured");

        alert.setTitle("No Accounts Configured")
                .setMessage("You currently have no accounts configured. Would you like to set one up now?")
                .setCancelable(true)
                .setPositiveButton("Configure", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // The qualified CTAccountMenuActivity.this is needed because the plain
                        // this here is the click listener.
                        startActivity(new Intent(CTAccountMenuActivity.this, CTAccountSetupActivity.class));
                    }
                })
                .setNegativeButton("Close",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Firebase records this tap as "Account Listing" while Google Analytics records "Add
     * Additional Account".
     */
    public void onAddAdditionalAccount(View view) {
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("Add Additional Account").build());

        Bundle params = new Bundle();
        params.putString("name", "Account Listing");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        Intent intent = new Intent(this, CTAccountListingActivity.class);
        startActivity(intent);
    }
}

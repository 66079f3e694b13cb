/*
 * Account setup screen that reacts to the result of validating a patron account. onCreate assigns
 * a listener to the inherited account manager's validationListener field, replacing whatever it
 * held before. Every callback first cancels the inherited progress dialog pDialog. A validated
 * account is then stored and a success dialog is shown, while a rejected one or a connection error
 * gets a dialog that leaves the user on the form. The screen is also locked to portrait.
 */
package com.pritetor.ccplmobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.google.android.gms.analytics.HitBuilders;

public class AccountSetupActivity extends CTAccountSetupActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gaTracker.setScreenName("ACCOUNT SETUP");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());


        accountManager.validationListener = new CTAccountManager.CTAccountValidationListener() {
            @Override
            public void onAccountValidated(CTPatronAccount patron) {
                pDialog.cancel();
                accountManager.addAccount(patron);
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        AccountSetupActivity.this);
                builder.setTitle("Success")
                        .setMessage("This account has been authenticated successfully and is now available for use.")
                        .setCancelable(true).setPositiveButton("Close",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int arg1) {
                                // Close finishes the activity, removing the setup screen once the
                                // account is stored.
                                dialogInterface.cancel();
                                finish();
                            }
                        });
                builder.create().show();

            }

            @Override
            public void validationFailed() {
                pDialog.cancel();
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        AccountSetupActivity.this);
                builder.setTitle("Invalid Information")
                        .setMessage("The information provided is incorrect. Please try again.")
                        .setCancelable(true).setPositiveButton("Close",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int arg1) {
                                dialogInterface.cancel();
                            }
                        });
                builder.create().show();

            }

            @Override
            public void onAccountInvalidated(CTPatronAccount account) {
                pDialog.cancel();
            }

            @Override
            public void didFailWithError(String errorMessage, int statusCode) {
                pDialog.cancel();
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        AccountSetupActivity.this);
                builder.setTitle("Error")
                        .setMessage("There was an error connecting to the system. Please try again later.")
                        .setCancelable(true).setPositiveButton("Close",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int arg1) {
                                dialogInterface.cancel();
                            }
                        });
                builder.create().show();
            }
        };

        // A failure to lock the orientation is printed and ignored, so setup continues in whatever
        // orientation the screen has.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}

/*
 * Collects a barcode and password, asks the account manager to check them, and reports the outcome
 * in dialogs. onCreate installs a validation listener on the account manager. onValidate starts
 * the check and shows a progress dialog, and each listener callback cancels that dialog before
 * showing its own alert. Only a validated account is added to the manager, and closing the success
 * alert finishes the activity.
 */
package com.pritetor.ccplmobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.google.android.gms.analytics.HitBuilders;

public class CTAccountSetupActivity extends CTBaseActivity {

    EditText txtBarcode;
    EditText txtPassword;

    public void onCreate(Bundle savedInstanceState) {
        // The setup dialog layout is set before the base onCreate runs.
        setContentView(R.layout.dialog_accountsetup);

        super.onCreate(savedInstanceState);

        gaTracker.setScreenName("ACCOUNT SETUP");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

        txtBarcode = (EditText) findViewById(R.id.txtBarcode);
        txtPassword = (EditText) findViewById(R.id.txtPassword);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        // Assigning the field replaces any listener installed earlier on this manager, so results
        // go to this activity from now on.
        accountManager.validationListener = new CTAccountManager.CTAccountValidationListener() {
            @Override
            public void onAccountValidated(CTPatronAccount account) {
                // The callbacks cancel the progress dialog that onValidate stored in pDialog; they
                // depend on onValidate having created it.
                pDialog.cancel();

                // The account is stored before the success alert is shown, so it is already saved
                // even if the user never closes the alert.
                accountManager.addAccount(account);

                AlertDialog.Builder alert = new AlertDialog.Builder(CTAccountSetupActivity.this);

                alert.setTitle("Success")
                        .setMessage("This account has been authenticated successfully and is now available for use.")
                        .setCancelable(true)
                        .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // Finishing returns the user to the screen that opened setup.
                                CTAccountSetupActivity.this.finish();
                            }
                        });
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            }

            @Override
            public void onAccountInvalidated(CTPatronAccount account) {
                // An account the server rejects gets the same message as wrong information.
                validationFailed();
            }

            @Override
            public void validationFailed() {
                pDialog.cancel();

                AlertDialog.Builder alert = new AlertDialog.Builder(CTAccountSetupActivity.this);

                alert.setTitle("Invalid Information")
                        .setMessage("The information provided is incorrect. Please try again.")
                        .setCancelable(true)
                        .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            }

            @Override
            public void didFailWithError(String error, int code) {
                // The error text and code are not shown; every connection failure gets the same
                // generic message.
                pDialog.cancel();

                AlertDialog.Builder alert = new AlertDialog.Builder(CTAccountSetupActivity.this);

                alert.setTitle("Error")
                        .setMessage("There was an error connecting to the system. Please try again later.")
                        .setCancelable(true)
                        .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            }
        };


        // A failure to lock portrait is only printed; the screen still works in any orientation.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onValidate(View view) {
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("Validate").build());

        Bundle params = new Bundle();
        params.putString("name", "Validate");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        // An empty barcode stops here, before the manager is called or a progress dialog appears.
        if (txtBarcode.getText().toString().length() == 0) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            alert.setTitle("No Barcode Provided")
                    .setMessage("You must provide a barcode.")
                    .setCancelable(true)
                    .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog = alert.create();
            alertDialog.show();
            return;
        }

        // An empty password does not block validation: it is still passed on as an empty string,
        // whatever currentLibrary.requiresPassword says.
        if (txtPassword.getText().toString().length() == 0) {
            if (currentLibrary.requiresPassword) {
                txtPassword.setText("");
            }
        }

        accountManager.validateCredentials(txtBarcode.getText().toString(), txtPassword.getText().toString());

        // The progress dialog is created after the request starts; the listener callbacks close
        // it.
        pDialog = new ProgressDialog(this);
        pDialog.setTitle("Checking...");
        pDialog.show();
    }
}

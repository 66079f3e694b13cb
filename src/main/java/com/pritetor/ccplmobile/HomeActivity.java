/*
 * Home screen: inflates the home layout into the main layout's stub, records a screen view, starts
 * a background device registration with an empty barcode and password, and checks the listed
 * permissions. Each on* handler is a click target. It logs a user_interaction event to Firebase
 * Analytics, the first two also to gaTracker, then starts the matching activity with an explicit
 * Intent.
 */
package com.pritetor.ccplmobile;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.analytics.HitBuilders;

public class HomeActivity extends CTBaseActivity {


    /**
     * Permissions checked by hasPermissions from onCreate; the check only reads grant state and
     * requests nothing.
     */
    String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.CALL_PHONE


    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);

        screenName = "WELCOME";
        ViewStub stubLayout = findViewById(R.id.includeLayout);
        stubLayout.setLayoutResource(R.layout.layout_home);
        stubLayout.inflate();

        // screenName is assigned and the home layout inflated before the base onCreate is called.
        super.onCreate(savedInstanceState);

        gaTracker.setScreenName("Welcome");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Register this device with the server in background
        FirebaseServerUtilities.sendRegistrationToServer(this, "", "");


        hasPermissions(this, PERMISSIONS);
    }

    /**
     * Returns false at the first permission not granted and true once all are granted. A null
     * context, a null array or an empty list also yields true. Example: if WRITE_EXTERNAL_STORAGE
     * is denied, the loop stops there and returns false without checking CAMERA.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Adds nothing beyond the base onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * This handler and onSearchCatalog send a gaTracker event before the Firebase event; the
     * handlers below log only to Firebase.
     */
    public void onMyAccount(View view) {
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("My Account").build());
        Bundle params = new Bundle();
        params.putString("name", "My Account");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        Intent intent = new Intent(this, AccountMenuActivity.class);
        startActivity(intent);
    }

    @Override
    public void onSearchCatalog(View view) {
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("Search Catalog").build());
        Bundle params = new Bundle();
        params.putString("name", "Search Catalog");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        Intent intent = new Intent(this, SearchMenuActivity.class);
        startActivity(intent);
    }

    /**
     * Each remaining handler builds a fresh Bundle whose only entry is the button label under
     * "name".
     */
    public void onDigitalDownloads(View view) {
        Bundle params = new Bundle();
        params.putString("name", "Digital Downloads");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        Intent intent = new Intent(this, DigitalDownloadsActivity.class);
        startActivity(intent);
    }

    public void onEvents(View view) {
        Bundle params = new Bundle();
        params.putString("name", "Events");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        Intent intent = new Intent(this, CTEventsActivity.class);
        startActivity(intent);
    }

    public void onLibraryServices(View view) {
        Bundle params = new Bundle();
        params.putString("name", "Library Services");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        Intent intent = new Intent(this, LibraryServicesActivity.class);
        startActivity(intent);
    }

    public void onLibraryInformation(View view) {
        Bundle params = new Bundle();
        params.putString("name", "Library Information");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        Intent intent = new Intent(this, LibraryInformationActivity.class);
        startActivity(intent);
    }

    public void onLibraryBlog(View view) {
        Bundle params = new Bundle();
        params.putString("name", "Library Blog");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        Intent intent = new Intent(this, BlogActivity.class);
        startActivity(intent);

	}

}

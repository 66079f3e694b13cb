/*
 * Base screen for the app's activities. onCreate reads library.json and androidinterface.json,
 * takes the first library as currentLibrary, sets up the shared account manager, styles the
 * banner, bars and title from the interface config, binds the custom tabs service and sets up
 * analytics. Subclasses must set their content view and screenName before calling super.onCreate.
 * The public on* methods are click handlers for the shared toolbar; each logs an analytics event
 * before opening directions, contact choices, a website or another screen. An ISBN lookup starts
 * from a camera scan (via onActivityResult) or from manual entry; both show pDialog, and the
 * listener callbacks here dismiss it.
 */
package com.pritetor.ccplmobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.core.content.ContextCompat;

import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import ctsearchmanager.CTCatalogServices;
import ctsearchmanager.CTSearchResult;

import ctutilities.CTConfigurationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own ISBN lookup listener, so every lookup started below reports back to
 * didReceiveISBNResult, didFailWithError or lookupError on this same instance.
 */
public class CTBaseActivity extends Activity implements CTCatalogServices.CTCatalogServicesISBNLookupListener {
    /**
     * Package passed to bindCustomTabsService in onCreate to pick the browser that provides the
     * custom tabs service.
     */
    protected static final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";

    protected ImageView imgBanner;
    protected LinearLayout bottomToolbar;
    protected LinearLayout topNavBar;
    protected TextView lblTopTitle;
    /**
     * Set by subclasses before super.onCreate; layoutUI shows it as the top title and onResume
     * reports it as the analytics screen name.
     */
    protected String screenName;

    protected Tracker gaTracker;

    protected CustomTabsClient mClient;
    protected CustomTabsServiceConnection mCustomTabsServiceConnection;
    protected CustomTabsSession mCustomTabsSession;
    protected CustomTabsIntent customTabsIntent;
    public FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Read from library.json's apiVersion and passed, with the library code, to the account
     * manager and to each CTCatalogServices created for a lookup.
     */
    protected String mApiVersion;

    /**
     * Built from element 0 of the libraries array, so any further libraries in the config are
     * ignored here.
     */
    protected CTLibrary currentLibrary;
    CTAccountManager accountManager;
    CTConfigurationManager configurationManager;
    JSONObject configInterface;
    JSONObject configLibraryInformation;
    JSONObject configExtra;

    /**
     * Shared between the method that starts a lookup and the callback that ends it; each lookup
     * replaces it with a new dialog, and the callbacks dismiss whichever one is current.
     */
    protected ProgressDialog pDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.configurationManager = new CTConfigurationManager(this);
        this.configLibraryInformation = this.configurationManager.JSONConfigurationFileAsObject("library.json");
        this.configInterface = this.configurationManager.JSONConfigurationFileAsObject("androidinterface.json");

        try {
            // A missing key throws before the next line runs, so currentLibrary is assigned only
            // after apiVersion has been read.
            this.mApiVersion = this.configLibraryInformation.getString("apiVersion");
            this.currentLibrary = new CTLibrary(this.configLibraryInformation.getJSONArray("libraries").getJSONObject(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The manager comes from sharedInstance, so its settings and validationListener are shared
        // with other activities that use it.
        this.accountManager = CTAccountManager.sharedInstance(this);
        this.accountManager.setAPIVersion(this.mApiVersion, this.currentLibrary.code);

        // These lookups find views in the layout the subclass already set, which is why
        // setContentView has to come before super.onCreate.
        imgBanner = (ImageView)findViewById(R.id.imgBanner);
        topNavBar = (LinearLayout)findViewById(R.id.topNavBar);
        bottomToolbar = (LinearLayout)findViewById(R.id.bottomToolbar);
        lblTopTitle = (TextView)findViewById(R.id.lblTopTitle);

        // permitAll turns off StrictMode detection for this thread, so disk or network work on the
        // main thread is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Obtain the shared Tracker instance.
        CTApplication application = (CTApplication) getApplication();
        gaTracker = application.getTracker();

        // When the service connects, the callback stores the client, warms up the browser and
        // opens a session; these fields stay empty until the asynchronous bind completes.
        mCustomTabsServiceConnection = new CustomTabsServiceConnection()
        {
            //called when the service is connected
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                mClient = client;
                //pre-warming
                mClient.warmup(0L);

                //initialize a session
                mCustomTabsSession = mClient.newSession(null);
            }
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the client is cleared on disconnect; mCustomTabsSession keeps its last
                // value.
                mClient = null;
            }
        };

        //binding the service
        CustomTabsClient.bindCustomTabsService(this, CUSTOM_TAB_PACKAGE_NAME, mCustomTabsServiceConnection);

        //creating an intent from a session

        customTabsIntent = new CustomTabsIntent.Builder(mCustomTabsSession)
                .setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setShowTitle(true)
                .build();

        // Runs after the view fields are found and screenName is set, because it styles those
        // views and shows that title.
        this.layoutUI();

        // Obtained last in onCreate; onResume and every click handler rely on it being set.
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes screenName as both the screen name and the class override, so analytics records
        // the subclass's label rather than its class name.
        this.mFirebaseAnalytics.setCurrentScreen(this, screenName, screenName);
    }

    @Override
    protected void onDestroy() {
        // Releases the custom tabs service bound in onCreate.
        unbindService(mCustomTabsServiceConnection);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Drops this activity as the shared account manager's validation listener, so validation
        // results are not delivered to it while it is stopped.
        this.accountManager.validationListener = null;

        super.onStop();
    }

    /**
     * Each section has its own try block, so a missing images, barColors or barFont entry skips
     * only that section and the rest are still applied.
     */
    protected void layoutUI() {
        // Banner
        try {
            JSONObject imgInterface = this.configInterface.getJSONObject("images");
            JSONObject handheldImages = imgInterface.getJSONObject("handheld");
            // Strips the extension so the name matches a drawable resource, e.g. "banner.png"
            // becomes "banner". getIdentifier returns 0 when no drawable has that name.
            String bannerImage = handheldImages.getString("bannerImage").replace(".png", "");

            this.imgBanner.setImageResource(this.getResources().getIdentifier(bannerImage, "drawable", this.getPackageName()));
            this.imgBanner.setAdjustViewBounds(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            JSONObject colorInterface = this.configInterface.getJSONObject("barColors");

            // The same RGB triple colours both bars. Each channel should be 0 to 255, e.g. red 0,
            // green 102, blue 204.
            this.topNavBar.setBackgroundColor(Color.rgb(colorInterface.getInt("red"), colorInterface.getInt("green"), colorInterface.getInt("blue")));
            this.bottomToolbar.setBackgroundColor(Color.rgb(colorInterface.getInt("red"), colorInterface.getInt("green"), colorInterface.getInt("blue")));
        } catch (Exception ex) {

            ex.printStackTrace();
        }

        // Both the title text and its colour sit inside this block, so if barFont is missing the
        // title is not set either, and the exception is ignored without logging.
        try {
            JSONObject colorInterface = this.configInterface.getJSONObject("barFont");

            // Screen Name
            this.lblTopTitle.setText(screenName);
            this.lblTopTitle.setTextColor(Color.rgb(colorInterface.getInt("red"), colorInterface.getInt("green"), colorInterface.getInt("blue")));
        } catch (Exception ex) {

        }

    }

    /**
     * Starts from the library's main website and replaces it with customWebsites[key] when that
     * key exists; a missing key is logged and the main website is returned.
     */
    protected String getWebsiteByKey(String key) {
        String website = this.currentLibrary.website;

        try {
            website = this.currentLibrary.customWebsites.getString(key);
        } catch (JSONException e) {
            Log.e("getWebsiteByKey", "Website Not Found: " + key);
        }
        return website;

    }

    /**
     * Collects the keys in the order the JSONObject iterator gives them and logs each one; an
     * empty object yields an empty list.
     */
    public ArrayList<String> returnStringKeys(JSONObject jsonobj)
    {
        ArrayList<String> keys = new ArrayList<>();

        Iterator<String> keysItr = jsonobj.keys();
        while(keysItr.hasNext())
        {
            String key = keysItr.next();
            Log.e("key", key);
            keys.add(key);
        }
        return keys;
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void showDirections(View view) {
        // Firebase Analytics.
        Bundle eventBundle = new Bundle();
        eventBundle.putString("name", "Library Directions");
        this.mFirebaseAnalytics.logEvent("user_interaction", eventBundle);

        JSONObject addresses = this.currentLibrary.addresses;

        // Two or more addresses open a picker labelled by key. Exactly one goes straight to maps.
        // With none, only the analytics event is logged.
        if (addresses.length() > 1) {
            final ArrayList<String> addressKeys = returnStringKeys(addresses);

            // The dialog rows use the same list as addressKeys, so the index passed to onClick
            // maps back to the matching key.
            CharSequence[] items = addressKeys.toArray(new CharSequence[addressKeys.size()]);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Select Address");
            final JSONObject addressObject = addresses;
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = null;
                    try {
                        String address = addressKeys.get(which);
                        // Uri.encode escapes the address for the query string, e.g. "1 Main St"
                        // becomes "1%20Main%20St".
                        String urlstring = "http://maps.google.com/maps?daddr=" + Uri.encode(addressObject.getString(address));
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlstring));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // If getString failed, intent is null when it reaches startActivity.
                    startActivity(intent);
                }
            });
            builder.show();
        } else if (addresses.length() == 1) {
            Intent intent = null;
            try {
                // With a single address, the key "main" is read whatever the object's only key is
                // actually called.
                String urlstring = "http://maps.google.com/maps?daddr=" + Uri.encode(addresses.getString("main"));
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlstring));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            startActivity(intent);
        }

    }

    public void showContactOptions(View view) {
        // Google Analytics.
        this.gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User Interaction")
                .setAction("Show Contact Options")
                .build());
        // Firebase Analytics.
        Bundle eventBundle = new Bundle();
        eventBundle.putString("name", "Show Contact Options");
        this.mFirebaseAnalytics.logEvent("user_interaction", eventBundle);


        // Declared final so the click listener below can read it to turn the tapped index into a
        // label.
        final ArrayList<String> contactOptions = new ArrayList<>();

        if (this.currentLibrary.phones.length() > 0) {
            contactOptions.add("Call Us");
        }
        if (this.currentLibrary.emails.length() > 0) {
            contactOptions.add("Email Us");
        }
        // Each option is added only when it has data, so the list order matches the labels checked
        // in onClick.
        if (this.currentLibrary.SMSEnabled()) {
            contactOptions.add("Text Us");
        }

        CharSequence[] items = contactOptions.toArray(new CharSequence[contactOptions.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Contact the Library");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The index counts only the options that were added. For example, with no emails
                // and SMS enabled the list is [Call Us, Text Us], so which = 1 means Text Us.
                String string = contactOptions.get(which);
                if (string.equalsIgnoreCase("Call Us")) {
                    // onDial does not use its View argument, so null is passed; it may open its
                    // own number picker.
                    onDial(null);
                }
                if (string.equalsIgnoreCase("Email Us")) {
                    onEmail(null);
                }
                if (string.equalsIgnoreCase("Text Us")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + currentLibrary.smsNumber));
                    // Pre-fills the message body with the library's smsTextCode through the
                    // sms_body extra.
                    intent.putExtra("sms_body", currentLibrary.smsTextCode);
                    startActivityOrToast(intent, "You have no messaging app installed or configured.");
                }

                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();

        alert.show();

    }

    public void onHomeWebsite(View v) {
        // Firebase Analytics.
        Bundle eventBundle = new Bundle();
        eventBundle.putString("name", "Home Website");
        this.mFirebaseAnalytics.logEvent("user_interaction", eventBundle);

        // Uses the customWebsites "website" entry if there is one, otherwise the library's main
        // website.
        String website = this.getWebsiteByKey("website");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(website));
        startActivity(intent);
    }

    public void onDial(View v) {
        String phoneString = "";

        // Firebase Analytics.
        Bundle eventBundle = new Bundle();
        eventBundle.putString("name", "Dial Phone");
        this.mFirebaseAnalytics.logEvent("user_interaction", eventBundle);

        final JSONObject phones = this.currentLibrary.phones;

        // Same branching as showDirections: several numbers open a picker, one dials the "main"
        // entry, and none only logs the event.
        if (phones.length() > 1) {
            final ArrayList<String> phoneKeys = returnStringKeys(phones);

            // Sorts the picker labels alphabetically ignoring case, e.g. "Branch", "main",
            // "Reference".
            Collections.sort(phoneKeys, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    return a.compareToIgnoreCase(b);
                }
            });

            CharSequence[] items = phoneKeys.toArray(new CharSequence[phoneKeys.size()]);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Select Phone Number");

            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String phoneString = "";
                    String phoneNumberName = phoneKeys.get(which);
                    try {
                        phoneString = "tel://" + phones.getString(phoneNumberName).replace("-","");
                        Log.e("Phone #", phoneString);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // ACTION_DIAL only opens the dialer with the number filled in; the call itself
                    // is left to the user.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(phoneString));
                    startActivityOrToast(intent, "You have no phone app installed or configured.");
                }
            });
            builder.show();
        } else if (phones.length() == 1) {
            try {
                phoneString = "tel://" + phones.getString("main").replace("-","");
                Log.e("Phone #", phoneString);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //This is the action that starts the phone app and fills in the number so all
            //the user needs to do is tap the "call" button.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(phoneString));
            startActivityOrToast(intent, "You have no phone app installed or configured.");

        }
    }

    /**
     * Starts the intent, or tells the user in a toast when no installed app can handle it.
     */
    private void startActivityOrToast(Intent intent, String noAppMessage) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException activityException) {
            Toast.makeText(this, noAppMessage, Toast.LENGTH_LONG).show();
        }
    }

    public void onEmail(View v) {
        String emailAddress = "";

        // Firebase Analytics.
        Bundle eventBundle = new Bundle();
        eventBundle.putString("name", "Email Library");
        this.mFirebaseAnalytics.logEvent("user_interaction", eventBundle);

        try {
            // Always reads the "main" email; if it is missing, the empty default is used for the
            // mailto URI.
            emailAddress = this.currentLibrary.emails.getString("main");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Uri.fromParts builds the mailto URI from the raw address, and EXTRA_EMAIL supplies the
        // same address as the recipient list.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto",emailAddress, null));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {emailAddress});

        // The chooser lets the user pick which mail app handles the intent.
        startActivity(Intent.createChooser(intent, "Send email"));
    }

    public static int densityPixelsToPixels(int densityPixels) {
        // Multiplies by the system display density and truncates, e.g. 260 dp at density 1.5 gives
        // 390 px and at 2.0 gives 520 px.
        return (int)(densityPixels * Resources.getSystem().getDisplayMetrics().density);
    }

    public void onHome(View v) {
        // Google Analytics.
        this.gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User Interaction")
                .setAction("Home")
                .build());

        // Firebase Analytics.
        Bundle eventBundle = new Bundle();
        eventBundle.putString("name", "Home");
        this.mFirebaseAnalytics.logEvent("user_interaction", eventBundle);


        Intent homeIntent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP makes the launch return to an existing HomeActivity in the task, closing the
        // activities above it instead of stacking another copy.
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(homeIntent);
    }


    public void onSearchCatalog(View v) {
        // Firebase Analytics.
        Bundle eventBundle = new Bundle();
        eventBundle.putString("name", "Search Catalog");
        this.mFirebaseAnalytics.logEvent("user_interaction", eventBundle);

        // Google Analytics.
        this.gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User Interaction")
                .setAction("Search Catalog")
                .build());

        Intent searchIntent = new Intent(this, SearchMenuActivity.class);
        startActivity(searchIntent);
    }

    public void onAccount(View v) {
        // Firebase Analytics.
        Bundle eventBundle = new Bundle();
        eventBundle.putString("name", "Account Menu");
        this.mFirebaseAnalytics.logEvent("user_interaction", eventBundle);

        // Google Analytics.
        this.gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User Interaction")
                .setAction("Account Menu")
                .build());

        Intent accountIntent = new Intent(this, AccountMenuActivity.class);
        startActivity(accountIntent);
    }

    public void onDigitalLibraryCard(View v) {
        // Google Analytics.
        this.gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User Interaction")
                .setAction("Show Library Card")
                .build());

        // Firebase Analytics.
        Bundle eventBundle = new Bundle();
        eventBundle.putString("name", "Show Digital Library Card");
        this.mFirebaseAnalytics.logEvent("user_interaction", eventBundle);


        // With no stored accounts, a dialog explains that the feature needs one; otherwise the
        // card screen opens.
        if (this.accountManager.numberOfAccounts() == 0) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("No Accounts Configured");
            alertDialogBuilder
                    .setMessage("You have no accounts configured. You must configure an account before you can access this feature.")
                    .setCancelable(true)
                    .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

// create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            alertDialog.show();
        } else if (this.accountManager.numberOfAccounts() >= 1) {
            Intent libraryCardIntent = new Intent(this, DigitalLibraryCardActivity.class);
            startActivity(libraryCardIntent);
        }
    }

    public void onScanISBN(View v) {
        // Google Analytics.
        this.gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User Interaction")
                .setAction("Scan ISBN")
                .build());

        // Firebase Analytics.
        Bundle eventBundle = new Bundle();
        eventBundle.putString("name", "Scan ISBN");
        this.mFirebaseAnalytics.logEvent("user_interaction", eventBundle);


        // Without a camera, the choice dialog is skipped and manual entry opens straight away.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("Scan ISBN");
            alertDialogBuilder
                    .setMessage("Would you like to scan an ISBN using your device camera, or enter it manually?")
                    .setPositiveButton("Use Camera", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Starts the barcode scanner; its result comes back through
                            // onActivityResult below.
                            IntentIntegrator integrator = new IntentIntegrator(CTBaseActivity.this);
                            integrator.initiateScan();
                        }
                    })
                    .setNegativeButton("Manually", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            enterManualISBN();
                        }
                    });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
            // show it
            alertDialog.show();

        } else {
            // no camera on this device
            enterManualISBN();
        }
    }

    /**
     * Builds a dialog with a numeric text field. Pressing Search starts a catalog lookup with
     * whatever was typed, which may be empty.
     */
    public void enterManualISBN() {
        // Google Analytics.
        this.gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User Interaction")
                .setAction("Enter ISBN")
                .build());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Enter ISBN");
        builder.setMessage("Enter the ISBN you want to search for below.");

// create a linear layout
        LinearLayout lay = new LinearLayout(this);
        lay.setGravity(Gravity.CENTER);
        lay.setOrientation(LinearLayout.VERTICAL);
// add an edit text
        final EditText etISBN = new EditText(this);
        etISBN.setHint("Enter ISBN Here");
        etISBN.setInputType(InputType.TYPE_CLASS_NUMBER);
        lay.addView(etISBN);
// set the linear layout as dialog view
        builder.setView(lay);

// handle no button presses here
        builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

// handle yes button presses here
        builder.setNegativeButton("Search", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // A new CTCatalogServices is created for each lookup, with the same API version
                // and library code as the account manager, and this activity is set as its
                // listener before lookupISBN runs.
                CTCatalogServices catalogServices = new CTCatalogServices(CTBaseActivity.this);
                catalogServices.setAPIVersion(CTBaseActivity.this.mApiVersion, CTBaseActivity.this.currentLibrary.code);
                catalogServices.catalogServicesISBNLookupListener = CTBaseActivity.this;

                // The progress dialog is shown before the lookup starts; one of the three listener
                // callbacks dismisses it.
                pDialog = new ProgressDialog(CTBaseActivity.this);
                pDialog.setMessage("Searching...");

                pDialog.show();


                catalogServices.lookupISBN(etISBN.getText().toString());
            }
        });

// create and show the alert dialog
        AlertDialog dialog = builder.show();

// center the message of the Alert Dialog
        TextView message = (TextView)dialog.findViewById(android.R.id.message);
        // The message view only exists once the dialog has been shown by builder.show(), so
        // centering has to happen after that call.
        message.setGravity(Gravity.CENTER_HORIZONTAL);

        dialog.show();
    }

    @Override
    public void didFailWithError(String content, int responseCode) {
        // Only closes the progress dialog; no message is shown for this failure path.
        pDialog.dismiss();
    }

    @Override
    public void didReceiveISBNResult(CTSearchResult result) {
        pDialog.dismiss();

        // The result is serialized to JSON with Gson under the "ITEM" extra, so the details screen
        // has to deserialize it into the same type.
        Intent itemIntent = new Intent(getApplicationContext(), CTItemDetailsActivity.class);
        Gson gson = new Gson();
        itemIntent.putExtra("ITEM", gson.toJson(result));

        startActivity(itemIntent);
    }

    @Override
    public void lookupError(String error) {
        // Closes the progress dialog, then shows the error text in an alert with a Close button.
        pDialog.dismiss();

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Unable to Find ISBN");
        alert.setMessage(error);
        alert.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        alert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that did not come from the scanner; those
        // are passed on to super.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            // handle scan result
            if (scanResult.getContents() != null) {
                CTCatalogServices catalogServices = new CTCatalogServices(this);
                catalogServices.setAPIVersion(this.mApiVersion, this.currentLibrary.code);
                catalogServices.catalogServicesISBNLookupListener = this;

                pDialog = new ProgressDialog(this);
                pDialog.setMessage("Searching...");

                pDialog.show();


                catalogServices.lookupISBN(scanResult.getContents());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }


}

/*
 * Hosts the digital library menu. Each button handler logs a "user_interaction" event, some also
 * log a Google Analytics event, and each then opens a destination. Three handlers ask
 * PackageManager whether a partner reading app is installed and launch it, or otherwise fall back
 * to a web page. The others open pages in the shared custom tab, start DatabaseActivity, or show a
 * list dialog that maps the chosen item index to a social page or to a phone call.
 */
package com.pritetor.ccplmobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.google.android.gms.analytics.HitBuilders;

public class DigitalDownloadsActivity extends CTBaseActivity {
    
    public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);
		screenName = "DIGITAL DOWNLOADS";
		ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
		stub.setLayoutResource(R.layout.layout_digitaldownloads);
		stub.inflate();
        super.onCreate(savedInstanceState);
		gaTracker.setScreenName("Digital Library");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());        
    }
    
    public void onCloudLibrary(View view) {
		gaTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("cloudLibrary").build());
		Bundle params = new Bundle();
		params.putString("name", "cloudLibrary");
		mFirebaseAnalytics.logEvent("user_interaction", params);
    	// getPackageInfo throws NameNotFoundException when the package is absent, so the catch
    	// doubles as the not-installed branch.
    	PackageManager pm = getPackageManager();
    	boolean app_installed;
    	try {
    	    pm.getPackageInfo("com.txtr.android.mmm", PackageManager.GET_ACTIVITIES);
    	    app_installed = true;
    	} catch (PackageManager.NameNotFoundException e) {
    	    app_installed = false;
    	}
    	if(app_installed){
            startActivity(this.getPackageManager().getLaunchIntentForPackage("com.txtr.android.mmm"));
    	}
		else {
            // Without the app, this page goes to whatever handles ACTION_VIEW, not to the custom
            // tab the other fallbacks use.
            startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://ebook.yourcloudlibrary.com/library/EXLIB/Featured")));
    	}
    }
    /**
     * Logs only the Firebase event; no Google Analytics event is sent for this button.
     */
    public void onMobilePrinting(View view){
		Bundle params = new Bundle();
		params.putString("name", "Mobile Printing");
		mFirebaseAnalytics.logEvent("user_interaction", params);
		customTabsIntent.launchUrl(this, Uri.parse("http://www.library.example/locations/Print-scan-fax-Main-Library"));
    }
    public void onGaleCourses(View view){
		Bundle params = new Bundle();
		params.putString("name", "Gale Courses");
		mFirebaseAnalytics.logEvent("user_interaction", params);
		customTabsIntent.launchUrl(this, Uri.parse("http://www.library.example/resources/Free-online-classes-from-Gale-Courses"));
    }
    public void onOverdrive(View view){
		gaTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("Overdrive").build());
		Bundle params = new Bundle();
		params.putString("name", "Overdrive");
		mFirebaseAnalytics.logEvent("user_interaction", params);
    	PackageManager pm = getPackageManager();
    	boolean app_installed;
    	try {
    	    pm.getPackageInfo("com.overdrive.mobile.android.libby", PackageManager.GET_ACTIVITIES);
    	    app_installed = true;
    	} catch (PackageManager.NameNotFoundException e) {
    	    app_installed = false;
    	}
    	if(app_installed){
            startActivity(this.getPackageManager().getLaunchIntentForPackage("com.overdrive.mobile.android.libby"));
    	}
		else {
			// Without Libby installed, the fallback address is looked up under the "overdrive" key
			// and shown in the custom tab.
			customTabsIntent.launchUrl(this, Uri.parse(this.getWebsiteByKey("overdrive")));
    	}
    }
    
    /**
     * Logs "Zinio", checks the Zinio reader package, and falls back to the "zinio" website key,
     * following the same installed-or-web pattern as onOverdrive.
     */
    public void onRBDigital(View view){
		gaTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("Zinio").build());
		Bundle params = new Bundle();
		params.putString("name", "Zinio");
		mFirebaseAnalytics.logEvent("user_interaction", params);
    	PackageManager pm = getPackageManager();
    	boolean app_installed;
    	try {
    	    pm.getPackageInfo("com.zinio.mobile.android.reader", PackageManager.GET_ACTIVITIES);
    	    app_installed = true;
    	} catch (PackageManager.NameNotFoundException e) {
    	    app_installed = false;
    	}
    	if(app_installed){
            startActivity(this.getPackageManager().getLaunchIntentForPackage("com.zinio.mobile.android.reader"));
    	}
		else {
			customTabsIntent.launchUrl(this, Uri.parse(this.getWebsiteByKey("zinio")));
		}
    }
    public void onDatabases(View view){
    	Bundle params = new Bundle();
		params.putString("name", "Databases");
		mFirebaseAnalytics.logEvent("user_interaction", params);
    	Intent databaseIntent = new Intent(this, DatabaseActivity.class);
        this.startActivity(databaseIntent);
    }
    public void onSocialMedia(View view){
    	Bundle params = new Bundle();
		params.putString("name", "Social Media");
		mFirebaseAnalytics.logEvent("user_interaction", params);
    	// The dialog reports the tapped index in items order: 0 Facebook, 1 Twitter, 2 Instagram.
    	final CharSequence[] items = {"Facebook","Twitter","Instagram"};
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("Our Social Media");
    	builder.setItems(items,new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int item) {
    	    	// Each index listed in items replaces this empty intent before startActivity runs.
    	    	Intent intent = new Intent();
    	    	switch(item){
    	    	case 0:
    	    		intent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.facebook.com/examplelibrary"));
    	    	break;
    	    	case 1:
    	    		intent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://twitter.com/examplelibrary"));
    	    	break;
    	    	case 2:
    	    		intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://instagram.com/examplelibrary"));
    	    	break;
    	    	}
                startActivity(intent);
    	    }
    	});
    	AlertDialog alert = builder.create();
    	alert.show();
    }
    public void onTouchToneTales(View view){
    	Bundle params = new Bundle();
		params.putString("name", "Touch Tone Tales");
		mFirebaseAnalytics.logEvent("user_interaction", params);
    	final CharSequence[] items = {"Program Listing","Dial"};
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("Would you like to call the Touch Tone Tales service or see a program listing?");
    	builder.setItems(items,new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int item) {
    	    	// Index 0 opens the program listing in the custom tab and leaves this intent
    	    	// empty. Index 1 builds an ACTION_CALL intent, which needs the call permission.
    	    	// The try around startActivity absorbs whatever exception either path raises.
    	    	Intent intent = new Intent();
    	    	switch(item){
    	    	case 0:
    	    		customTabsIntent.launchUrl(DigitalDownloadsActivity.this, Uri.parse(getWebsiteByKey("touchtonetales")));
    	    	break;
    	    	case 1:
    	    		intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:555-555-0100"));
    	    	break;
    	    	}
    	    	try{
                startActivity(intent);
    	    	}
    	    	catch (Exception e){
    	    	}
    	    	
    	    }
    	});
    	AlertDialog alert = builder.create();
    	alert.show();
    }
}

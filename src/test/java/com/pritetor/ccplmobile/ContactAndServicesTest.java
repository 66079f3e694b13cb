/*
 * Checks the home, services, information and downloads screens by tapping their buttons and
 * reading the intent each one started. These are view intents with a URL, dial, call or sendto
 * intents, or a wrapper around a mail intent. Links come from the library.json configuration that
 * the app keeps in its files directory. keepLibraryConfiguration edits that file before a screen
 * is launched, to reach the one-address and missing-page branches. Turning on checkActivities
 * makes unresolvable intents fail to start, which is how the no-dialer and no-messaging notices
 * are reached.
 */
package com.pritetor.ccplmobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import ctutilities.CTConfigurationManager;

/** Contact and directions, digital downloads, library services and information. */
public class ContactAndServicesTest extends AppTestCase {

    /**
     * Takes the last non-empty started intent and requires a plain view of exactly this URL; any
     * query string must match character for character.
     */
    private static void assertViews(Activity activity, String url) {
        Intent intent = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    /** Keeps a changed library configuration, as a download from the server would. */
    private static void keepLibraryConfiguration(String library, String key, Object value) throws Exception {
        // Waits until the app has written library.json to its files directory, because the edit
        // reads and rewrites that file.
        waitFor(() -> new File(app().getFilesDir(), "library.json").exists());
        JSONObject configuration = new CTConfigurationManager(app()).JSONConfigurationFileAsObject("library.json");
        // Only the first library entry is edited. A null value removes the key from the named
        // object; any other value replaces the named field whole, so addresses can become a single
        // main address.
        JSONObject first = configuration.getJSONArray("libraries").getJSONObject(0);
        if (value == null) {
            first.getJSONObject(library).remove(key);
        } else {
            first.put(library, value);
        }
        // Mode 0 is MODE_PRIVATE, which replaces the file's contents, so the whole edited
        // configuration is written back as UTF-8.
        try (FileOutputStream out = app().openFileOutput("library.json", 0)) {
            out.write(configuration.toString().getBytes("UTF-8"));
        }
    }

    @Test
    public void contactOptionsOpenDialerMailAndMessages() {
        // Each contact choice goes through the Contact the Library list dialog; Call Us starts a
        // dial intent with the configured number.
        HomeActivity home = launch(HomeActivity.class);
        tap(home, "Contact");
        choose(dialog("Contact the Library"), "Call Us");
        Intent dial = nextStarted(home);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel://5555550123", dial.getDataString());

        tap(home, "Contact");
        choose(dialog("Contact the Library"), "Email Us");
        // The started intent carries the mail intent in EXTRA_INTENT, so the sendto details are
        // read from there.
        Intent mail = nextStarted(home).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getScheme());
        assertEquals("info@library.example", mail.getData().getSchemeSpecificPart());

        tap(home, "Contact");
        choose(dialog("Contact the Library"), "Text Us");
        // Text Us starts a sendto intent with the smsto number and a preset sms_body.
        Intent text = nextStarted(home);
        assertEquals(Intent.ACTION_SENDTO, text.getAction());
        assertEquals("smsto:5555550150", text.getDataString());
        assertEquals("CCPL", text.getStringExtra("sms_body"));

        // Without a dialer, as on a tablet, calling shows a notice.
        shadowOf(app()).checkActivities(true);
        // With activity checks on, the dial and message intents no longer resolve, and the app
        // shows a toast instead.
        tap(home, "Contact");
        choose(dialog("Contact the Library"), "Call Us");
        assertEquals("You have no phone app installed or configured.", ShadowToast.getTextOfLatestToast());
        tap(home, "Contact");
        choose(dialog("Contact the Library"), "Text Us");
        assertEquals("You have no messaging app installed or configured.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void directionsPickAnAddressWhenThereAreSeveral() {
        HomeActivity home = launch(HomeActivity.class);
        tap(home, "Directions");
        // The configuration has several addresses, so a picker appears; the chosen address is
        // URL-encoded into the maps destination.
        choose(dialog("Select Address"), "Newport");
        assertViews(home, "http://maps.google.com/maps?daddr=" + Uri.encode("901 E 6th St, Newport, KY 41071"));

        // Website opens the configured home page directly.
        tap(home, "Website");
        assertViews(home, "https://www.library.example/");
    }

    @Test
    public void directionsGoStraightToTheOneAddress() throws Exception {
        // Replaces all addresses with one, so Directions skips the picker. The edit happens before
        // launch so that the home screen reads the changed file.
        keepLibraryConfiguration("addresses", null, new JSONObject().put("main", "1 Main St"));
        HomeActivity home = launch(HomeActivity.class);
        tap(home, "Directions");
        assertViews(home, "http://maps.google.com/maps?daddr=" + Uri.encode("1 Main St"));
    }

    @Test
    public void serviceAndInformationButtonsOpenTheirConfiguredPages() throws Exception {
        // Removes the policies page from customWebsites; the Policies tap at the end depends on
        // this.
        keepLibraryConfiguration("customWebsites", "policies", null);
        LibraryServicesActivity services = launch(LibraryServicesActivity.class);
        // Labels and page paths are paired by index, so the two arrays must keep the same length
        // and order.
        String[] labels = {"WiFi Hotspots", "Meeting & Study Rooms", "Request Items", "Technology Training", "Outreach",
                "Scanning & Printing", "Public Computer Services", "Reserve a Computer"};
        String[] pages = {"wifi-hotspots", "meeting-rooms", "request-items", "technology-training", "outreach",
                "scanning-printing", "public-computers", "reserve-computer"};
        for (int i = 0; i < labels.length; i++) {
            tap(services, labels[i]);
            assertViews(services, "https://www.library.example/" + pages[i]);
        }

        LibraryInformationActivity information = launch(LibraryInformationActivity.class);
        tap(information, "Friends of the Library");
        assertViews(information, "https://www.library.example/friends");
        tap(information, "Employment");
        assertViews(information, "https://www.library.example/employment");
        tap(information, "General Information");
        assertViews(information, "https://www.library.example/about");
        // The key is missing from the kept configuration, so the library's website opens.
        tap(information, "Policies");
        assertViews(information, "https://www.library.example/");
    }

    @Test
    public void digitalDownloadsOpenTheAppWhenInstalledElseItsPage() {
        ShadowPackageManager packages = shadowOf(app().getPackageManager());
        ComponentName libby = new ComponentName("com.overdrive.mobile.android.libby", "com.overdrive.mobile.android.libby.Main");
        // Registers a launcher activity for the app's package so the package manager finds a
        // launch intent for it. The button then starts that component rather than a web page.
        packages.addActivityIfNotPresent(libby);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(libby, launcher);

        DigitalDownloadsActivity downloads = launch(DigitalDownloadsActivity.class);
        tap(downloads, "OverDrive");
        assertEquals(libby, nextStarted(downloads).getComponent());
        // The other download buttons open their configured pages as view intents.
        tap(downloads, "cloudLibrary");
        assertViews(downloads, "https://ebook.yourcloudlibrary.com/library/EXLIB/Featured");
        tap(downloads, "Zinio");
        assertViews(downloads, "https://www.zinio.example/library");
        tap(downloads, "Mobile Printing");
        assertViews(downloads, "http://www.library.example/locations/Print-scan-fax-Main-Library");

        tap(downloads, "Social Media");
        // Social Media and Touch Tone Tales go through list dialogs. Dial starts ACTION_CALL
        // directly, unlike Call Us on the home screen, which uses ACTION_DIAL.
        choose(dialog("Our Social Media"), "Twitter");
        assertViews(downloads, "https://twitter.com/examplelibrary");
        tap(downloads, "Touch Tone Tales");
        choose(dialog("Would you like to call the Touch Tone Tales service or see a program listing?"), "Program Listing");
        assertViews(downloads, "https://www.library.example/touch-tone-tales");
        tap(downloads, "Touch Tone Tales");
        choose(dialog("Would you like to call the Touch Tone Tales service or see a program listing?"), "Dial");
        Intent call = nextStarted(downloads);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:555-555-0100", call.getDataString());

        tap(downloads, "Research Databases");
        // Research Databases stays inside the app, starting DatabaseActivity by class name.
        assertEquals(DatabaseActivity.class.getName(), nextStarted(downloads).getComponent().getClassName());
    }
}

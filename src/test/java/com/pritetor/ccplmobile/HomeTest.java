package com.pritetor.ccplmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.pritetor.ctaccountsmanager.CTAccountManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

/** The start, Home, its buttons and the bottom bar. */
public class HomeTest extends AppTestCase {

    @Test
    public void startRefreshesConfigurationAndHomeShowsIt() {
        HomeActivity home = launch(HomeActivity.class);

        assertEquals("WELCOME", text(home, R.id.lblTopTitle));
        assertEquals(Color.rgb(31, 78, 121), ((ColorDrawable) home.findViewById(R.id.topNavBar).getBackground()).getColor());
        assertEquals(Color.rgb(31, 78, 121), ((ColorDrawable) home.findViewById(R.id.bottomToolbar).getBackground()).getColor());
        assertNotNull(((ImageView) home.findViewById(R.id.imgBanner)).getDrawable());

        File files = app().getFilesDir();
        // The saved files and the registration below may arrive after the activity is shown, so
        // the test polls for them instead of checking once.
        waitFor(() -> new File(files, "library.json").exists() && new File(files, "androidinterface.json").exists());
        // Passes once any recorded registration has the library code ccplky and a token field; the
        // server records the form fields of each register call.
        waitFor(() -> server.registrations.stream().anyMatch(r -> "ccplky".equals(r.get("code")) && r.containsKey("token")));
    }

    @Test
    public void aBrokenKeptConfigurationFallsBackToTheBundledOne() throws Exception {
        File kept = new File(app().getFilesDir(), "library.json");
        // Waits for the start-up refresh to save the file first, so the truncated JSON written
        // next replaces it rather than being replaced by it.
        waitFor(kept::exists);
        try (FileOutputStream out = new FileOutputStream(kept)) {
            // An unfinished JSON object that cannot be parsed.
            out.write("{\"apiVersion\": ".getBytes("UTF-8"));
        }
        HomeActivity home = launch(HomeActivity.class);
        tap(home, "Website");
        // The Website link still opens its address, which shows that a usable configuration was
        // loaded despite the damaged file.
        assertEquals("https://www.library.example/", nextStarted(home).getDataString());
    }

    @Test
    public void legacyUsersAreValidatedMovedAndThenForgotten() {
        // Two legacy entries; the test expects the first barcode and password to validate and the
        // second, with the wrong password, not to.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("UsersArray",
                "[{\"accountBarcode\":\"21982000000001\",\"accountPassword\":\"1234\"},"
                        + "{\"accountBarcode\":\"21982000000002\",\"accountPassword\":\"wrong\"}]").commit();
        // Runs application start-up again so that it sees the list just written.
        app().onCreate();
        CTAccountManager accounts = CTAccountManager.sharedInstance(app());
        waitFor(() -> accounts.numberOfAccounts() == 1);
        assertEquals("Jane Reader", accounts.getAllStoredAccounts().get(0).name);
        assertEquals("1234", accounts.getAllStoredAccounts().get(0).password);
        // The first start keeps the legacy list even after moving the valid account.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).contains("UsersArray"));

        // The second start removes the list and does not add the account a second time.
        app().onCreate();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).contains("UsersArray"));
        assertEquals(1, accounts.numberOfAccounts());
    }

    @Test
    public void eachHomeButtonOpensItsScreenWhoseBottomBarWorks() {
        HomeActivity home = launch(HomeActivity.class);
        // Labels and screen classes are paired by index, so both arrays must keep the same length
        // and order.
        String[] buttons = {"My Account", "Search Catalog", "Digital Downloads", "Events", "Library Services", "Library Information", "Blog"};
        Class<?>[] screens = {AccountMenuActivity.class, SearchMenuActivity.class, DigitalDownloadsActivity.class, CTEventsActivity.class,
                LibraryServicesActivity.class, LibraryInformationActivity.class, BlogActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            tap(home, buttons[i]);
            // asSubclass narrows the Class<?> to an Activity class and throws if an entry is not
            // an Activity.
            Activity screen = follow(home, screens[i].asSubclass(Activity.class));

            tap(screen, "Home");
            Intent intent = nextStarted(screen);
            assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
            // FLAG_ACTIVITY_CLEAR_TOP brings back the existing Home and removes the screens above
            // it, instead of stacking a new Home.
            assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            tap(screen, "Catalog");
            assertEquals(SearchMenuActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
            tap(screen, "Account");
            assertEquals(AccountMenuActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        }
    }

    @Test
    public void libraryCardFromTheBarNeedsAnAccount() {
        HomeActivity home = launch(HomeActivity.class);
        tap(home, "Card");
        // With no stored account, the Card button must show this dialog, and the test fails if its
        // title or text changes.
        assertEquals("You have no accounts configured. You must configure an account before you can access this feature.",
                message(dialog("No Accounts Configured")));
    }
}

/*
 * Drives the account screens through Robolectric: setup and validation, the accounts list,
 * choosing an account for the record screen, listing and managing checkouts and holds, and the
 * digital library card. store places accounts directly in the shared CTAccountManager, bypassing
 * the setup screen, and the tests expect the manager to start with no accounts. Screens are
 * reached by tapping buttons and following the started activity. Asynchronous answers are awaited
 * with waitFor conditions before the tests assert on list rows, dialogs and labels.
 */
package com.pritetor.ccplmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTPatronAccount;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Account setup, the accounts list, my record, managing items and the library card. */
public class AccountsTest extends AppTestCase {
    /**
     * Two fixture barcodes; store pairs the first with password 1234 and the second with 5678, and
     * the first with 1234 is the pair the setup tests expect to pass.
     */
    private static final String JANE = "21982000000001";
    private static final String SAM = "21982000000002";

    /**
     * sharedInstance keys on the application context, so this is the same manager the app's
     * screens get from it.
     */
    private static CTAccountManager accounts() {
        return CTAccountManager.sharedInstance(app());
    }

    /**
     * Fills only the fields the screens show and stores through addAccount, which saves to
     * preferences and replaces any account with the same barcode.
     */
    private static void store(String name, String barcode, String password) {
        CTPatronAccount account = new CTPatronAccount();
        account.name = name;
        account.barcode = barcode;
        account.password = password;
        account.expirationDate = "2028-06-30";
        account.homeLibrary = "3";
        accounts().addAccount(account);
    }

    /**
     * Opens a fresh setup screen, submits the fields and returns the title of the first alert
     * shown, for example "No Barcode Provided" for an empty barcode.
     */
    private static String validate(String barcode, String password) {
        AccountSetupActivity setup = launch(AccountSetupActivity.class);
        type(setup, R.id.txtBarcode, barcode);
        type(setup, R.id.txtPassword, password);
        tap(setup, "Validate");
        waitFor(() -> dialogShowing() != null);
        return title(dialogShowing());
    }

    private static AlertDialog dialogShowing() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // ProgressDialog extends AlertDialog, so it is excluded explicitly; otherwise a progress
        // dialog on screen would count as the answer dialog.
        return dialog instanceof AlertDialog && !(dialog instanceof android.app.ProgressDialog) && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    private static int tint(ListView list, int position) {
        // populateItems lays the rows out so getChildAt returns them; the row background must be a
        // ColorDrawable or the cast fails.
        shadowOf(list).populateItems();
        return ((ColorDrawable) list.getChildAt(position).findViewById(R.id.mainLayout).getBackground()).getColor();
    }

    private static CTManageAccountItemsActivity openItems(String button) {
        // The account goes in as Gson JSON under CHOSENACCOUNT, the same form the menu sends in
        // viewRecordGoesStraightOnWithOneAccountAndAsksWithSeveral.
        CTAccountItemsChoiceActivity choice = Robolectric.buildActivity(CTAccountItemsChoiceActivity.class,
                new Intent().putExtra("CHOSENACCOUNT", new Gson().toJson(accounts().getAllStoredAccounts().get(0)))).setup().get();
        tap(choice, button);
        CTManageAccountItemsActivity items = follow(choice, CTManageAccountItemsActivity.class);
        // The fines label turning visible shows that the items request has answered and the list
        // is filled.
        waitFor(() -> items.findViewById(R.id.lblFines).getVisibility() == View.VISIBLE);
        return items;
    }

    @Test
    public void setupValidatesStoresAndListsTheAccount() {
        AccountMenuActivity menu = launch(AccountMenuActivity.class);
        tap(menu, "Account Setup");
        AccountSetupActivity setup = follow(menu, AccountSetupActivity.class);
        type(setup, R.id.txtBarcode, JANE);
        type(setup, R.id.txtPassword, "1234");
        tap(setup, "Validate");
        // Confirming the success dialog closes setup with exactly one account stored.
        press(dialog("Success"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(setup.isFinishing());
        assertEquals(1, accounts().numberOfAccounts());

        tap(menu, "My Accounts");
        CTAccountListingActivity listing = follow(menu, CTAccountListingActivity.class);
        ListView list = listing.findViewById(R.id.listView);
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        assertEquals("Jane Reader", ((TextView) row.findViewById(R.id.patronName)).getText().toString());
        assertEquals("Expires: 2028-06-30", ((TextView) row.findViewById(R.id.patronExpiration)).getText().toString());
        assertEquals("Barcode: " + JANE, ((TextView) row.findViewById(R.id.patronBarcode)).getText().toString());
        assertEquals("Home Library: Cold Spring", ((TextView) row.findViewById(R.id.patronHomeLibrary)).getText().toString());
    }

    @Test
    public void setupRefusesAnEmptyBarcodeWrongCredentialsAndAnUnreachableServer() throws Exception {
        assertEquals("No Barcode Provided", validate("", "1234"));
        assertEquals("Invalid Information", validate(JANE, "9999"));
        // None of the three refusals may leave an account behind.
        withServerDown(() -> assertEquals("Error", validate(JANE, "1234")));
        assertEquals(0, accounts().numberOfAccounts());
    }

    @Test
    public void listingRemovesAnAccountAndAddsAnother() {
        store("Jane Reader", JANE, "1234");
        store("Sam Patron", SAM, "5678");
        CTAccountListingActivity listing = launch(CTAccountListingActivity.class);
        ListView list = listing.findViewById(R.id.listView);
        shadowOf(list).populateItems();
        // Removing the first row updates the adapter and the store alike, and the second account
        // moving to index 0 shows that the order is kept.
        assertTrue(list.getChildAt(0).findViewById(R.id.btnRemove).performClick());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(SAM, accounts().getAllStoredAccounts().get(0).barcode);

        tap(listing, "Add Account");
        follow(listing, CTAccountSetupActivity.class);
    }

    @Test
    public void viewRecordGoesStraightOnWithOneAccountAndAsksWithSeveral() {
        AccountMenuActivity menu = launch(AccountMenuActivity.class);
        tap(menu, "View My Record");
        // With no accounts, confirming the dialog leads to setup instead of the record screen.
        press(dialog("No Accounts Configured"), AlertDialog.BUTTON_POSITIVE);
        follow(menu, CTAccountSetupActivity.class);

        store("Jane Reader", JANE, "1234");
        tap(menu, "View My Record");
        // With one account, the picker is skipped and the choice screen opens for that account.
        CTAccountItemsChoiceActivity choice = follow(menu, CTAccountItemsChoiceActivity.class);
        assertEquals("Jane Reader - " + JANE, text(choice, R.id.lblPatronName));
        tap(choice, "View Record Online");
        assertEquals("https://catalog.library.example/account", nextStarted(choice).getDataString());

        store("Sam Patron", SAM, "5678");
        tap(menu, "View My Record");
        // With two accounts a picker appears, and the chosen one is passed on as JSON, checked by
        // decoding its barcode.
        choose(dialog("Pick an account"), "Sam Patron");
        Intent intent = nextStarted(menu);
        assertEquals(SAM, new Gson().fromJson(intent.getStringExtra("CHOSENACCOUNT"), CTPatronAccount.class).barcode);
    }

    @Test
    public void checkoutsShowFinesAndOverdueAndRenewReloads() {
        store("Jane Reader", JANE, "1234");
        CTManageAccountItemsActivity items = openItems("Checkouts");
        ListView list = items.findViewById(R.id.listView);
        assertEquals("Fines: $2.50", text(items, R.id.lblFines));
        assertEquals(4, list.getAdapter().getCount());
        // Row 0 gets a highlight tint while row 2 stays white.
        assertEquals(Color.parseColor("#FFB2B2"), tint(list, 0));
        assertEquals(Color.WHITE, tint(list, 2));

        tap(items, "Manage Selected Items");
        dialog("No Items Selected");

        shadowOf(list).performItemClick(2);
        // The row stays marked when the list draws it again, as after a scroll.
        assertEquals(Color.parseColor("#CCCCCC"),
                ((ColorDrawable) list.getAdapter().getView(2, null, list).findViewById(R.id.mainLayout).getBackground()).getColor());
        tap(items, "Manage Selected Items");
        press(dialog("Manage Items"), AlertDialog.BUTTON_POSITIVE);
        AlertDialog answer = dialog("Manage Account");
        assertEquals("Renewed: Mystery at Pine Lake.", message(answer));
        press(answer, AlertDialog.BUTTON_POSITIVE);
        // Waits for the progress dialog to close after the reload; the expected due date is today
        // plus 21 days, so the check does not depend on the run date.
        waitFor(() -> !items.pDialog.isShowing());
        assertTrue(((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.lblStatus)).getText().toString()
                .startsWith("Due " + java.time.LocalDate.now().plusDays(21)));
    }

    @Test
    public void renewalsAtTheLimitOrHeldForOthersAreRefused() {
        store("Jane Reader", JANE, "1234");
        CTManageAccountItemsActivity items = openItems("Checkouts");
        ListView list = items.findViewById(R.id.listView);
        shadowOf(list).populateItems();
        // Rows 1 and 3 are both refused, each for its own reason, and one message lists them in
        // row order.
        shadowOf(list).performItemClick(1);
        shadowOf(list).performItemClick(3);
        tap(items, "Manage Selected Items");
        press(dialog("Manage Items"), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Not renewed: Gardening for Beginners (renewal limit reached), Bread Baking at Home (on hold for another patron).",
                message(dialog("Manage Account")));
    }

    @Test
    public void holdsShowReadyAndFrozenAndCancelReloads() {
        store("Jane Reader", JANE, "1234");
        CTManageAccountItemsActivity items = openItems("Holds");
        ListView list = items.findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        // Hold rows use their own tints, different from each other and from the checkout colours.
        assertEquals(Color.parseColor("#c6ffa1"), tint(list, 0));
        assertEquals(Color.parseColor("#cfdeff"), tint(list, 2));
        // A hold's status line is its queue text followed by "-- Pickup At: " and the pickup
        // location.
        assertEquals("Waiting, number 2 in line-- Pickup At: Newport",
                ((TextView) list.getChildAt(1).findViewById(R.id.lblStatus)).getText().toString());

        shadowOf(list).performItemClick(1);
        tap(items, "Manage Selected Items");
        // The cancel option is picked from the dialog's list rather than its positive button.
        choose(dialog("Manage Items"), "Cancel Holds");
        AlertDialog answer = dialog("Manage Account");
        assertEquals("Cancelled: The River Road.", message(answer));
        press(answer, AlertDialog.BUTTON_POSITIVE);
        // The reload after cancelling leaves two of the three holds.
        waitFor(() -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void itemsFailWithAnErrorWhenTheServerIsDown() throws Exception {
        store("Jane Reader", JANE, "1234");
        // The whole path from the choice screen runs with the server down, so the items request
        // fails and an error dialog appears.
        withServerDown(() -> {
            CTAccountItemsChoiceActivity choice = Robolectric.buildActivity(CTAccountItemsChoiceActivity.class,
                    new Intent().putExtra("CHOSENACCOUNT", new Gson().toJson(accounts().getAllStoredAccounts().get(0)))).setup().get();
            tap(choice, "Checkouts");
            follow(choice, CTManageAccountItemsActivity.class);
            assertEquals("There was an error retrieving account details. Please try again later.", message(dialog("Error")));
        });
    }

    @Test
    public void libraryCardShowsTheFirstAccountAndSwipesToTheNext() {
        AccountMenuActivity menu = launch(AccountMenuActivity.class);
        tap(menu, "Digital Library Card");
        dialog("No Accounts Configured");

        store("Jane Reader", JANE, "1234");
        store("Sam Patron", SAM, "5678");
        tap(menu, "Digital Library Card");
        DigitalLibraryCardActivity card = follow(menu, DigitalLibraryCardActivity.class);
        assertEquals("Jane Reader", text(card, R.id.lblName));
        assertEquals(JANE, text(card, R.id.lblBarcode));
        assertEquals("Expires: 2028-06-30", text(card, R.id.lblExpiration));
        // The card renders the barcode as a bitmap image.
        assertNotNull(((BitmapDrawable) ((ImageView) card.findViewById(R.id.imgBarcode)).getDrawable()).getBitmap());

        View swipeArea = card.findViewById(R.id.swipeArea);
        long start = SystemClock.uptimeMillis();
        // A left swipe: down at x 600, five moves 100 pixels apart every 10 ms, then up at x 50
        // after 60 ms, with y fixed at 300; the 550 pixel leftward move with no vertical change
        // passes OnSwipeTouchListener's distance check.
        swipeArea.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 600, 300, 0));
        for (int step = 1; step <= 5; step++) {
            swipeArea.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 10, MotionEvent.ACTION_MOVE, 600 - step * 100, 300, 0));
        }
        swipeArea.dispatchTouchEvent(MotionEvent.obtain(start, start + 60, MotionEvent.ACTION_UP, 50, 300, 0));
        assertEquals("Sam Patron", text(card, R.id.lblName));
        assertEquals(SAM, text(card, R.id.lblBarcode));
    }
}

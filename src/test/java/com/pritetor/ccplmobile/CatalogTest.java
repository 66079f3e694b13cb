/*
 * Drives the catalog screens through the shared helpers. Searches start from the search menu or
 * from a material button, then wait for the list adapter to fill from the server, and rows open
 * details through the intent the list started. Detail and request tests skip searching: they build
 * the details screen from a Gson-serialised search result passed as the ITEM extra. ISBN tests set
 * the camera feature in the package manager before launching, which decides whether the app shows
 * a typed-entry dialog or starts a scanner intent. The request test adds a patron account to the
 * shared account manager, then removes it to reach the no-accounts branch.
 */
package com.pritetor.ccplmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTPatronAccount;

import ctsearchmanager.CTSearchResult;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Catalog search, ISBN lookup, item details and the request. */
public class CatalogTest extends AppTestCase {

    /**
     * Reads the colour of the top-left pixel, which is enough to tell two single-colour covers
     * apart; it assumes the view holds a BitmapDrawable.
     */
    private static int pixel(ImageView image) {
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
    }

    /**
     * Types the terms and taps Search, then launches the SearchCatalogActivity the menu started,
     * carrying the same intent. follow fails if the menu started nothing or started another
     * activity.
     */
    private static SearchCatalogActivity searchFromMenu(String terms) {
        SearchMenuActivity menu = launch(SearchMenuActivity.class);
        type(menu, R.id.txtSearchTerms, terms);
        tap(menu, "Search");
        return follow(menu, SearchCatalogActivity.class);
    }

    /**
     * Builds the details screen without a search. The CTSearchResult has only a record id, a
     * digital flag and a link derived from the id, so r109 gives .../read/r109. It is serialised
     * into the ITEM extra, the same form the scanner test later parses back out of a started
     * intent.
     */
    private static CTItemDetailsActivity details(String recordId, boolean digital) {
        CTSearchResult item = new CTSearchResult();
        item.recordId = recordId;
        item.isDigital = digital;
        item.link = "https://ebooks.library.example/read/" + recordId;
        return Robolectric.buildActivity(CTItemDetailsActivity.class,
                new Intent().putExtra("ITEM", new Gson().toJson(item))).setup().get();
    }

    /**
     * Fills the first child of the ISBN dialog's custom view and presses the negative button,
     * which is the one that submits the number here. The dialog must be the latest one showing,
     * titled Enter ISBN, or the wait times out.
     */
    private static void enterIsbn(Activity activity, String isbn) {
        AlertDialog entry = dialog("Enter ISBN");
        ((EditText) ((ViewGroup) shadowOf(entry).getView()).getChildAt(0)).setText(isbn);
        press(entry, AlertDialog.BUTTON_NEGATIVE);
    }

    @Test
    public void searchShowsResultsWithCoversAndOpensDetails() {
        // Waiting for exactly three rows also gives the background search time to finish before
        // any row is read.
        SearchCatalogActivity catalog = searchFromMenu("river");
        ListView list = catalog.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("The Ohio River: A History", row(list, 0, R.id.lblTitle));
        assertEquals("Book", row(list, 0, R.id.lblMaterial));
        assertEquals("Martin Hale", row(list, 0, R.id.lblAuthor));
        assertEquals("River Press, 2019", row(list, 0, R.id.lblPublisher));
        ImageView cover = list.getChildAt(0).findViewById(R.id.coverImage);
        // The fetched cover is green; the bundled default cover is grey.
        waitFor(() -> pixel(cover) == Color.rgb(46, 139, 87));
        // The second row has no fetched cover and is checked without waiting, so the default image
        // must already be set once the row is populated.
        assertEquals(Color.rgb(150, 150, 150), pixel(list.getChildAt(1).findViewById(R.id.coverImage)));

        // Clicking row 0 makes the catalog start the details activity for that result; follow then
        // launches it from that intent.
        shadowOf(list).performItemClick(0);
        CTItemDetailsActivity details = follow(catalog, CTItemDetailsActivity.class);
        WebView page = details.findViewById(R.id.webView);
        // The details page is rendered as HTML through loadDataWithBaseURL, so the wait ends at
        // the first such load, and the heading is then looked for in its data.
        waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h2>The Ohio River: A History</h2>"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.layoutCellContent).getVisibility());
    }

    @Test
    public void materialButtonsLimitTheSearchAndEbooksShowTheNotice() {
        SearchMenuActivity menu = launch(SearchMenuActivity.class);
        tap(menu, "DVDs");
        SearchCatalogActivity dvds = follow(menu, SearchCatalogActivity.class);
        // A catalog started from a material button hides the message label; only the eBooks entry
        // shows it, as checked below.
        assertEquals(View.GONE, dvds.findViewById(R.id.lblMessage).getVisibility());
        type(dvds, R.id.txtSearchTerms, "nature");
        tap(dvds, "Search");
        ListView list = dvds.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("Nature's Wonders", row(list, 0, R.id.lblTitle));

        // The menu is still usable after the first follow, so tapping a second button starts a
        // second catalog limited to another material.
        tap(menu, "eBooks & eAudiobooks");
        SearchCatalogActivity ebooks = follow(menu, SearchCatalogActivity.class);
        assertEquals(View.VISIBLE, ebooks.findViewById(R.id.lblMessage).getVisibility());
        assertEquals("SEARCH EBOOKS & EAUDIOBOOKS", text(ebooks, R.id.lblTopTitle));
    }

    @Test
    public void emptyTermsNoResultsAndServerErrorsWarn() throws Exception {
        SearchMenuActivity menu = launch(SearchMenuActivity.class);
        // With empty terms the menu warns by itself, before any catalog is started.
        tap(menu, "Search");
        dialog("Invalid Search Terms");

        tap(menu, "Books");
        SearchCatalogActivity catalog = follow(menu, SearchCatalogActivity.class);
        // The catalog screen has its own warning title for empty terms, separate from the menu's.
        tap(catalog, "Search");
        dialog("No Search Terms");
        type(catalog, R.id.txtSearchTerms, "zzzz");
        tap(catalog, "Search");
        assertEquals("Your search query returned no results", message(dialog("No Results")));
        // The same search fails with the Error dialog while the server is stopped; withServerDown
        // starts the server again even if the dialog wait times out.
        withServerDown(() -> {
            tap(catalog, "Search");
            dialog("Error");
        });
    }

    @Test
    public void isbnTypedByHandOpensTheItemOrSaysItIsUnknown() {
        // Without a camera feature, Scan ISBN goes straight to the typed-entry dialog, with no
        // scan prompt.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        SearchMenuActivity menu = launch(SearchMenuActivity.class);
        tap(menu, "Scan ISBN");
        enterIsbn(menu, "9780000000000");
        // An ISBN the server does not know brings a message that repeats the number.
        assertEquals("No item in the catalog has the ISBN 9780000000000.", message(dialog("Unable to Find ISBN")));

        tap(menu, "Scan ISBN");
        enterIsbn(menu, "9780000000103");
        // The lookup runs in the background, so the test waits for a started activity before
        // reading its ITEM extra.
        waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);
        CTSearchResult item = new Gson().fromJson(nextStarted(menu).getStringExtra("ITEM"), CTSearchResult.class);
        assertEquals("r103", item.recordId);
    }

    @Test
    public void isbnFromTheScannerSearchesToo() {
        // With a camera present and an activity registered for the SCAN action, the app offers to
        // scan. The ResolveInfo lets the package manager resolve the SCAN intent.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
        Intent scan = new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(scan, scanner);

        SearchMenuActivity menu = launch(SearchMenuActivity.class);
        tap(menu, "Scan ISBN");
        press(dialog("Scan ISBN"), AlertDialog.BUTTON_POSITIVE);
        Intent started = nextStarted(menu);
        assertEquals("com.google.zxing.client.android.SCAN", started.getAction());
        // Hands the scanner's reply to the menu as a successful result, with the ISBN and its
        // format in the SCAN_RESULT extras.
        shadowOf(menu).receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "9780000000109").putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
        waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);
        CTSearchResult item = new Gson().fromJson(nextStarted(menu).getStringExtra("ITEM"), CTSearchResult.class);
        // The result for this ISBN is digital, and its link has the same shape that details()
        // builds.
        assertTrue(item.isDigital);
        assertEquals("https://ebooks.library.example/read/r109", item.link);
    }

    @Test
    public void digitalItemsOpenTheirLinkAndPhysicalOnesNeedAnAccount() {
        // A digital item labels its action VIEW DETAILS, and Continue opens its link in a view
        // intent.
        CTItemDetailsActivity ebook = details("r109", true);
        assertEquals("VIEW DETAILS", text(ebook, R.id.lblActionTitle));
        tap(ebook, "Continue");
        assertEquals("https://ebooks.library.example/read/r109", nextStarted(ebook).getDataString());

        // A physical item with no saved account asks for one to be set up; the positive button
        // leads to the account setup screen.
        CTItemDetailsActivity book = details("r103", false);
        tap(book, "Continue");
        press(dialog("No Accounts Configured"), AlertDialog.BUTTON_POSITIVE);
        follow(book, CTAccountSetupActivity.class);
    }

    @Test
    public void requestPlacesAHoldWithTheChosenAccountAndPickupLocation() {
        // Adds one account to the shared account manager, so the request screen opens with it
        // selected in the account spinner.
        CTPatronAccount patron = new CTPatronAccount();
        patron.name = "Alex Lee";
        patron.barcode = "21982000000003";
        patron.password = "0000";
        CTAccountManager.sharedInstance(app()).addAccount(patron);

        CTItemDetailsActivity book = details("r103", false);
        tap(book, "Continue");
        CTRequestItemActivity request = follow(book, CTRequestItemActivity.class);
        assertEquals("Alex Lee", ((Spinner) request.findViewById(R.id.accountSpinner)).getSelectedItem());
        Spinner pickup = request.findViewById(R.id.pickupSpinner);
        // The pickup spinner has four entries; selection 1 is the location that the success
        // message names as Newport.
        assertEquals(4, pickup.getCount());
        pickup.setSelection(1);
        tap(request, "Request");
        AlertDialog answer = dialog("Request Successful");
        assertEquals("Your hold on Mystery at Pine Lake has been placed for pickup at Newport.", message(answer));
        press(answer, AlertDialog.BUTTON_POSITIVE);

        // A second request for the same item is refused with a message that names the title.
        tap(request, "Request");
        assertEquals("You already have a hold on Mystery at Pine Lake.", message(dialog("Unable to Request")));

        // The account was removed meanwhile, so there is none to request for.
        CTAccountManager.sharedInstance(app()).removeAccountWithBarcode(patron.barcode);
        tap(request, "Request");
        assertEquals("You currently have no accounts configured.", message(dialog("Error Requesting Item")));
    }
}

package com.pritetor.ccplmobile;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import libraryservices.LibraryWebServices;

import androidx.browser.customtabs.CustomTabsService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app in Robolectric against the stand-in server, which each test class starts before
 * the application does, and gives the taps and waits that the tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Tests read this field each time rather than keeping a reference, because withServerDown
     * replaces it with a new server.
     */
    protected static LibraryWebServices server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        // Stops whichever server is current, including one that withServerDown started again.
        server.stop();
    }

    /** The host has no browser offering custom tabs, so the app's binding to one fails. */
    @Before
    public void noCustomTabsService() {
        shadowOf(app()).declareActionUnbindable(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time, 10000 ms from the first call.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // The looper is idled before each check, so a condition met by already-posted work
            // passes without any sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // This is checked only after the condition, so a condition that turns true on the last
            // pass still succeeds.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                // The pause lets work on other threads move on between passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        // setup() takes the activity through create, start and resume, so its views exist on
        // return.
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Launches the activity that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        // This removes the intent from the queue, so each call consumes one start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        // The class names must match exactly, so starting a subclass fails here.
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
        // The started intent is passed on, so the new activity sees the same extras.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The intent the activity started last; an empty intent, which starts nothing, is passed over. */
    protected static Intent nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Intents with neither an action nor a component are dropped; the loop ends when the queue
        // is empty.
        while (intent != null && intent.getAction() == null && intent.getComponent() == null) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("nothing started", intent);
        return intent;
    }

    /** Taps the button that shows this label on the activity's screen. */
    protected static void tap(Activity activity, String label) {
        View button = find(activity.getWindow().getDecorView(), label);
        assertNotNull("no button " + label, button);
        assertTrue(button.performClick());
    }

    private static View find(View view, String label) {
        // Buttons are searched depth first in child order, and the first one whose text matches
        // wins.
        if (view instanceof Button && label.contentEquals(((Button) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The dialog with this title, once it is the last one shown and still showing. */
    protected static AlertDialog dialog(String title) {
        // The latest dialog is read again on each pass, because an older dialog stays latest until
        // the new one is shown.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && title.equals(title((AlertDialog) ShadowDialog.getLatestDialog())));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String title(AlertDialog dialog) {
        // String.valueOf turns a missing title into "null", so a comparison fails instead of
        // throwing.
        return String.valueOf(shadowOf(dialog).getTitle());
    }

    protected static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Picks an entry of a dialog's list. */
    protected static void choose(AlertDialog dialog, String item) {
        CharSequence[] items = shadowOf(dialog).getItems();
        for (int i = 0; i < items.length; i++) {
            if (item.contentEquals(items[i])) {
                // The looper is idled after the click, so the item's handler has run before this
                // returns.
                shadowOf(dialog).clickOnItem(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    /** Presses one of a dialog's buttons (AlertDialog.BUTTON_POSITIVE and so on). */
    protected static void press(AlertDialog dialog, int which) {
        // performClick returns true only when the button has a click listener.
        assertTrue(dialog.getButton(which).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the steps with the server down, then starts it again with fresh data. */
    protected static void withServerDown(Runnable steps) throws Exception {
        // The server is always started again in finally, even when the steps fail, so later tests
        // and stopServer have a server.
        server.stop();
        try {
            steps.run();
        } finally {
            server = StandInServer.start();
        }
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The text of a view in the list's row, once the list shows it. */
    protected static String row(ListView list, int position, int id) {
        // populateItems lays out the rows. The position counts from the first visible row.
        shadowOf(list).populateItems();
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

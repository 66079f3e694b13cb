/*
 * Exercises the event list screens against the server's five events. The lists fill
 * asynchronously, searches and branch limits change them, and waitForCount polls each adapter
 * until the expected count appears. Rows open by item click, which starts the details activity
 * that follow launches. The details screen exposes the chosen event, and the calendar check parses
 * its iCalStart to compare with the start time sent to the calendar.
 */
package com.pritetor.ccplmobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.text.SimpleDateFormat;

import org.junit.Test;

/** Events, their details, registration and the calendar. */
public class EventsTest extends AppTestCase {

    /**
     * Polls until an adapter exists and holds exactly this many rows; a count of 0 still needs an
     * adapter to be set.
     */
    private static void waitForCount(ListView list, int count) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
    }

    /**
     * Rows must be populated before performItemClick can click one; the click starts the details
     * activity that follow launches.
     */
    private static CTEventDetailsActivity openEvent(CTEventsActivity events, ListView list, int position) {
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(position);
        return follow(events, CTEventDetailsActivity.class);
    }

    /**
     * Taps Add to Calendar and checks the edit intent, whose beginTime must equal iCalStart parsed
     * in the default time zone. Returns the event's length in whole minutes; a 5,400,000 ms gap
     * gives 90.
     */
    private static long calendarMinutes(CTEventDetailsActivity details) throws Exception {
        tap(details, "Add to Calendar");
        Intent intent = nextStarted(details);
        assertEquals(Intent.ACTION_EDIT, intent.getAction());
        assertEquals("vnd.android.cursor.item/event", intent.getType());
        String start = details.chosenEvent.iCalStart;
        assertEquals(new SimpleDateFormat("yyyyMMdd'T'HHmmss").parse(start).getTime(), intent.getLongExtra("beginTime", 0));
        return (intent.getLongExtra("endTime", 0) - intent.getLongExtra("beginTime", 0)) / 60000;
    }

    @Test
    public void listLoadsFiltersAndShowsDetails() throws Exception {
        CTEventsActivity events = launch(CTEventsActivity.class);
        ListView list = events.findViewById(R.id.listView);
        waitForCount(list, 5);
        assertEquals("Story Time (Kids)", row(list, 0, R.id.eventTitle));
        assertEquals("Monday, January 11 at 10:00 AM", row(list, 0, R.id.eventDateTime));
        assertEquals("Allentown", row(list, 0, R.id.eventLocationType));
        assertEquals("Book Club", row(list, 3, R.id.eventTitle));

        // Mixed-case terms still narrow the five events down to the one Chess Club.
        type(events, R.id.txtSearchTerms, "CHESS teens");
        tap(events, "Search");
        waitForCount(list, 1);
        CTEventDetailsActivity chess = openEvent(events, list, 0);
        assertEquals("Chess Club", text(chess, R.id.eventTitle));
        // The time field joins the time, the room and the audience with line breaks.
        assertEquals("4:00 PM\nTeen Space\nTeens", text(chess, R.id.eventTime));
        assertEquals("Register", text(chess, R.id.btnRegister));
        tap(chess, "Register");
        assertEquals("https://events.library.example/102", nextStarted(chess).getDataString());
        assertEquals(90, calendarMinutes(chess));

        // The terms are cleared first, so the branch limit alone decides the list: two Hazlet
        // events.
        type(events, R.id.txtSearchTerms, "");
        tap(events, "Limit by Branch");
        choose(dialog("Limit by Branch:"), "Hazlet");
        waitForCount(list, 2);
        assertEquals("Lego Builders (Kids)", row(list, 1, R.id.eventTitle));
        CTEventDetailsActivity lego = openEvent(events, list, 1);
        // Lego Builders has no registration, so its button is hidden.
        assertEquals(View.GONE, lego.findViewById(R.id.btnRegister).getVisibility());
    }

    @Test
    public void waitlistSignupAndAMissingEndTime() throws Exception {
        CTEventsActivity events = launch(CTEventsActivity.class);
        ListView list = events.findViewById(R.id.listView);
        waitForCount(list, 5);
        // Event 2 shows the waitlist label on its register button.
        assertEquals("Register on Waitlist", text(openEvent(events, list, 2), R.id.btnRegister));
        // The book club has no end time, so the calendar entry lasts 45 minutes.
        CTEventDetailsActivity bookClub = openEvent(events, list, 3);
        assertEquals(45, calendarMinutes(bookClub));

        // With activity checks on, the calendar intent cannot resolve, and the app shows a dialog
        // instead.
        shadowOf(app()).checkActivities(true);
        tap(bookClub, "Add to Calendar");
        dialog("Unable to Store Event. Do you have a calendar installed?");
    }

    @Test
    public void eventActivitySearchesTheSameWay() {
        EventActivity events = launch(EventActivity.class);
        ListView list = events.findViewById(R.id.listView);
        waitForCount(list, 5);
        tap(events, "Limit by Branch");
        choose(dialog("Limit by Branch:"), "Headquarters");
        // Headquarters leaves one event. The lego search afterwards finds none because the Lego
        // event is at Hazlet, which shows that the branch limit stays applied to searches.
        waitForCount(list, 1);
        assertEquals("Computer Basics (Adults)", row(list, 0, R.id.eventTitle));
        type(events, R.id.txtSearchTerms, "lego");
        tap(events, "Search");
        waitForCount(list, 0);
    }

    @Test
    public void anUnreachableServerShowsAnError() throws Exception {
        // The first load fails while the server is stopped; withServerDown starts the server again
        // afterwards.
        withServerDown(() -> {
            launch(CTEventsActivity.class);
            assertEquals("There was an error retrieving events. Please try again later.", message(dialog("Error")));
        });
    }
}

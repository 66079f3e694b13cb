/*
 * Shows one library event, passed in as JSON from the events list, and lets the user register
 * online or add it to the device calendar. onCreate inflates the details layout into the main
 * layout's stub, decodes the event into chosenEvent and fills the text views. The two click
 * handlers later read that same chosenEvent, so they rely on onCreate having run first. Each
 * handler logs the tap to both analytics trackers before it acts.
 */
package com.pritetor.ccplmobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.pritetor.cteventsmanager.CTEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CTEventDetailsActivity extends CTBaseActivity {

    /**
     * Decoded in onCreate from the "CHOSENEVENT" extra. onCreate then rewrites its time field to
     * hold time, location and age group on separate lines, so any later reader of time sees that
     * combined text.
     */
    CTEvent chosenEvent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The content view, stub layout and screenName are all set before super.onCreate, so they
        // are already in place when the base class's setup runs.
        setContentView(R.layout.activity_main);

        screenName = "EVENT DETAILS";
        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_eventdetails);
        stub.inflate();

        super.onCreate(savedInstanceState);

        gaTracker.setScreenName("Event Details");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

        Bundle extras = getIntent().getExtras();
        // The extra holds the Gson JSON written by the events list's item click. getExtras()
        // returns null when the intent carries no extras, and the getString call on it would then
        // throw.
        String jsonString = extras.getString("CHOSENEVENT");
        Gson gson = new Gson();
        chosenEvent = gson.fromJson(jsonString, CTEvent.class);

        TextView eventTitle = (TextView) this.findViewById(R.id.eventTitle);
        TextView eventDetails = (TextView) this.findViewById(R.id.eventDetails);
        TextView eventDate = (TextView) this.findViewById(R.id.eventDate);
        TextView eventTime = (TextView) this.findViewById(R.id.eventTime);
        // The one time view shows three lines, e.g. "7:00 PM", then the location, then the age
        // group. An empty age group leaves a trailing newline.
        chosenEvent.time = chosenEvent.time + "\n" + chosenEvent.location + "\n" + chosenEvent.agegroup;

        eventTitle.setText(chosenEvent.title);
        eventDetails.setText(chosenEvent.summary);
        eventDate.setText(chosenEvent.date);
        eventTime.setText(chosenEvent.time);

        Button btnRegister = (Button) this.findViewById(R.id.btnRegister);
        // The button shows only when signup is allowed. The label switches to the waitlist wording
        // when the summary contains "waitlist". contains is case-sensitive, so a capitalised
        // "Waitlist" keeps the plain "Register" label.
        if ( chosenEvent.allowsSignup ) {
            btnRegister.setVisibility(View.VISIBLE);

            if ( chosenEvent.summary.contains("waitlist")) {
                btnRegister.setText("Register on Waitlist");
            } else {
                btnRegister.setText("Register");
            }
        } else {
            btnRegister.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the event's link in the base class's customTabsIntent after logging the tap.
     */
    public void registerOnline(View view) {
        gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User Interaction")
                .setAction("Register Online")
                .build());

        Bundle bundle = new Bundle();
        bundle.putString("name", "Register Online");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        customTabsIntent.launchUrl(this, Uri.parse(chosenEvent.link));
    }

    /**
     * Builds an ACTION_EDIT intent for a calendar event item and gives begin and end times as
     * epoch milliseconds. Title, summary and "location - library" are added on both paths.
     */
    public void onAddToCalendar(View view) {
        gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User Interaction")
                .setAction("Add to Calendar")
                .build());

        Bundle bundle = new Bundle();
        bundle.putString("name", "Add to Calendar");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        // Expects iCal-style local timestamps: eight date digits, a literal T, then six time
        // digits. They are read in the device's default time zone.
        SimpleDateFormat input = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
        // Defaults to the current time, so an unparseable iCalStart makes the event start now
        // instead of aborting.
        Date startTimeObj = new Date();

        try {
            startTimeObj = input.parse(chosenEvent.iCalStart);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        intent.putExtra("beginTime", startTimeObj.getTime());
        intent.putExtra("allDay", false);
        // The outer catch also covers the fallback's startActivity, so a missing calendar app shows
        // the dialog either way.
        try {
            try {
                Date endTimeObj = input.parse(chosenEvent.iCalEnd);
                intent.putExtra("endTime", endTimeObj.getTime());
                intent.putExtra("title", chosenEvent.title);
                intent.putExtra("description", chosenEvent.summary);
                intent.putExtra("eventLocation", chosenEvent.location + " - " + chosenEvent.library);
                startActivity(intent);
            } catch (ParseException e) {
                e.printStackTrace();
                // No usable end time: assume a 45-minute event
                long endDate = startTimeObj.getTime() + 45 * 60 * 1000;
                intent.putExtra("endTime", endDate);
                intent.putExtra("title", chosenEvent.title);
                intent.putExtra("description", chosenEvent.summary);
                intent.putExtra("eventLocation", chosenEvent.location + " - " + chosenEvent.library);
                startActivity(intent);
            }
        } catch (Exception e) {
            // The single "Close" item has an empty handler. Tapping it only dismisses the list
            // dialog.
            CharSequence[] dialogCodes = {"Close"};
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Unable to Store Event. Do you have a calendar installed?");
            builder.setItems(dialogCodes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        }



    }
}

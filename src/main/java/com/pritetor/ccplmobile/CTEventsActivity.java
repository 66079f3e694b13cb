/*
 * Lists library events, runs text searches narrowed by branch, and opens a tapped event in the
 * details screen. onCreate creates a CTEventManager, registers this activity as its listener and
 * wraps the manager's cached event list in an adapter. Each search opens a progress dialog and
 * asks the manager for events, and the manager's callbacks, didReceiveEvents or didFailWithError,
 * close that dialog. The adapter and the item-click handler both index getCachedEvents(), so list
 * positions map directly onto that cached list.
 */
package com.pritetor.ccplmobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pritetor.cteventsmanager.CTEvent;
import com.pritetor.cteventsmanager.CTEventManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import java.util.List;

public class CTEventsActivity extends CTBaseActivity implements CTEventManager.CTEventsListener {
    ListView listView;
    Button btnSearch;
    EditText txtSearchTerms;

    CTEventManager eventManager;
    CTEventsAdapter eventsAdapter;
    /**
     * Branch name sent with every query. The empty string means all branches, and limitBranch
     * changes it.
     */
    String chosenLibrary = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);

        screenName = "EVENTS";
        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_events);
        stub.inflate();

        super.onCreate(savedInstanceState);

        gaTracker.setScreenName("Events");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

        listView = (ListView) this.findViewById(R.id.listView);
        btnSearch = (Button) this.findViewById(R.id.btnSearch);
        txtSearchTerms = (EditText) this.findViewById(R.id.txtSearchTerms);

        eventManager = new CTEventManager(this);
        // Configured with the API version and current library code from the base class. The
        // listener is assigned before the first search in this method, so that search's callbacks
        // reach this activity.
        eventManager.setAPIVersion(mApiVersion, currentLibrary.code);
        eventManager.eventsListener = this;

        // The adapter holds the list returned by getCachedEvents(). didReceiveEvents only notifies
        // it, so new results appear only if the manager updates that same list.
        eventsAdapter = new CTEventsAdapter(this, R.layout.cell_event, eventManager.getCachedEvents());

        txtSearchTerms.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME Done action triggers a search. Returning false leaves the event
                // unconsumed.
                if ( actionId == EditorInfo.IME_ACTION_DONE ) {
                    onSearch(v);
                }
                return false;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The row position is used directly as an index into the cached events. The event
                // travels to the details screen as Gson JSON under "CHOSENEVENT", the key that
                // screen reads.
                final CTEvent chosenEvent = eventManager.getCachedEvents().get(position);
                Intent newIntent = new Intent(getApplicationContext(), CTEventDetailsActivity.class);
                Gson gson = new Gson();
                String jsonString = gson.toJson(chosenEvent);
                newIntent.putExtra("CHOSENEVENT", jsonString);
                startActivity(newIntent);
            }
        });

        // The first load uses the empty search box and the initial all-branches value.
        onSearch(null);
    }

    public void onSearch(View view) {
        // A new dialog is created on every search. The callbacks cancel whichever dialog pDialog
        // refers to when they arrive.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading");
        pDialog.show();

        // The query is re-read from the text box on each call, so a branch change keeps the
        // current search text.
        eventManager.executeWithQueryAndLibrary(txtSearchTerms.getText().toString(), chosenLibrary);

        Bundle bundle = new Bundle();
        bundle.putString("event_query", txtSearchTerms.getText().toString());
        mFirebaseAnalytics.logEvent("event_search", bundle);

        // Dismiss soft keyboard when search button is pressed
        hideKeyboard(this);
    }

    public void limitBranch(View view) {
        // Label order must match the switch below. Index 0 clears the branch, and indices 1 to 13
        // set the same name as their label, e.g. tapping "Hazlet" gives which = 5 and
        // chosenLibrary = "Hazlet".
        CharSequence[] dialogCodes = {"All branches", "Allentown", "Atlantic Highlands", "Colts Neck", "Eastern Branch", "Hazlet", "Headquarters", "Holmdel", "Howell", "Marlboro", "Ocean Township", "Oceanport", "Wall Township", "West Long Branch"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Limit by Branch:");

        builder.setItems(dialogCodes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch(which) {
                    case 0:
                        chosenLibrary = "";
                        break;
                    case 1:
                        chosenLibrary = "Allentown";
                        break;
                    case 2:
                        chosenLibrary = "Atlantic Highlands";
                        break;
                    case 3:
                        chosenLibrary = "Colts Neck";
                        break;
                    case 4:
                        chosenLibrary = "Eastern Branch";
                        break;
                    case 5:
                        chosenLibrary = "Hazlet";
                        break;
                    case 6:
                        chosenLibrary = "Headquarters";
                        break;
                    case 7:
                        chosenLibrary = "Holmdel";
                        break;
                    case 8:
                        chosenLibrary = "Howell";
                        break;
                    case 9:
                        chosenLibrary = "Marlboro";
                        break;
                    case 10:
                        chosenLibrary = "Ocean Township";
                        break;
                    case 11:
                        chosenLibrary = "Oceanport";
                        break;
                    case 12:
                        chosenLibrary = "Wall Township";
                        break;
                    case 13:
                        chosenLibrary = "West Long Branch";
                        break;
                }

                // The search reruns after any choice, including "All branches".
                onSearch(null);
            }
        });
        builder.show();
    }

    /**
     * Shows a fixed generic message. The error string and status code are not included in it.
     */
    public void didFailWithError(String errorMessageForDisplay, int statusCode) {
        pDialog.cancel();

        // show alert dialog with error string message
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error").setMessage("There was an error retrieving events. Please try again later.")
                .setCancelable(true)
                .setPositiveButton("Close",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The adapter is attached to the ListView only here, not in onCreate, so the list shows
     * nothing until the first successful response. The events argument is not read, because rows
     * come from the adapter's list.
     */
    public void didReceiveEvents(List<CTEvent> events) {
        pDialog.cancel();
        // Refresh the list with the new events
        eventsAdapter.notifyDataSetChanged();
        listView.setAdapter(eventsAdapter);
        eventsAdapter.notifyDataSetChanged();
    }
}

/*
 * Turns each CTEvent into a list row. It either inflates the row layout into a new LinearLayout
 * wrapper or reuses a recycled row, then writes the title, "date at time" and the branch name.
 */
package com.pritetor.ccplmobile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritetor.cteventsmanager.CTEvent;

import java.util.List;

public class CTEventsAdapter extends ArrayAdapter<CTEvent> {
    Context context;
    int resource;
    String response;

    public CTEventsAdapter(Context context, int resource, List<CTEvent> events) {
        super(context, resource, events);
        this.resource = resource;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {

        LinearLayout eventView;
        // Get the data item for this position
        CTEvent event = getItem(position);
        // New rows wrap the inflated layout in an extra LinearLayout. Recycled rows are cast back
        // to LinearLayout, which holds because every row made here is such a wrapper.
        if (convertView == null) {
            // if it's not recycled, initialize some attributes
            eventView = new LinearLayout(getContext());
            LayoutInflater vi;
            vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi.inflate(resource, eventView, true);
        } else {
            eventView = (LinearLayout) convertView;
        }

        TextView eventTitle = (TextView) eventView.findViewById(R.id.eventTitle);
        TextView eventDateTime = (TextView) eventView.findViewById(R.id.eventDateTime);
        TextView eventLocation = (TextView) eventView.findViewById(R.id.eventLocationType);

        // When an age group is present it is added in parentheses, e.g. "Story Time" with "Kids"
        // gives "Story Time (Kids)". agegroup must be non-null here.
        if ( event.agegroup.length() > 0 ) {
            eventTitle.setText(event.title + " (" + event.agegroup + ")");
        } else {
            eventTitle.setText(event.title);
        }

        eventDateTime.setText(event.date + " at " + event.time);
        eventLocation.setText(event.library);

        // Return the completed view to render on screen
        return eventView;
    }
}

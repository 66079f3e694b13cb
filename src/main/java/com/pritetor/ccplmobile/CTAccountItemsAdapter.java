/*
 * Builds the rows for a patron's holds and checkouts, which share one list of plain Objects. The
 * cell layout is chosen by item type, hold or checkout, and each row is colored by the item's
 * state. The selection held by the hosting CTManageAccountItemsActivity is drawn on top. A new
 * cell is inflated on every call, recycled or not, so a color set for one item never carries over
 * to another.
 */
package com.pritetor.ccplmobile;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritetor.ctaccountsmanager.CTCheckoutItem;
import com.pritetor.ctaccountsmanager.CTHoldItem;

import java.util.List;

public class CTAccountItemsAdapter extends ArrayAdapter<Object> {

    Context context;
    int resource;
    String response;

    public CTAccountItemsAdapter(Context context, int resource, List<Object> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout itemCell;
        Object itemObject = getItem(position);

        if (convertView == null) {
            itemCell = new LinearLayout(getContext());

            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater li;
            li = (LayoutInflater) getContext().getSystemService(inflater);

            // An item of neither type inflates nothing, so the view lookups below find no views.
            // Every item must be one of the two types, since the else branch below casts anything
            // else to CTCheckoutItem.
            if (itemObject instanceof CTHoldItem) {

                li.inflate(R.layout.cell_hold, itemCell, true);

            } else if (itemObject instanceof CTCheckoutItem) {

                li.inflate(R.layout.cell_checkout, itemCell, true);

            }
        } else {
            itemCell = new LinearLayout(getContext());

            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater li;
            li = (LayoutInflater) getContext().getSystemService(inflater);

            if (itemObject instanceof CTHoldItem) {

                li.inflate(R.layout.cell_hold, itemCell, true);

            } else if (itemObject instanceof CTCheckoutItem) {

                li.inflate(R.layout.cell_checkout, itemCell, true);

            }
        }

        TextView title = (TextView) itemCell.findViewById(R.id.lblTitle);
        TextView status = (TextView) itemCell.findViewById(R.id.lblStatus);
        LinearLayout mainLayout = (LinearLayout) itemCell.findViewById(R.id.mainLayout);

        if (itemObject instanceof CTHoldItem) {

            CTHoldItem item = (CTHoldItem) itemObject;

            String titleString = item.title;

            // Titles over 150 characters are cut to 150 plus "...", 153 characters in all; a title
            // of exactly 150 stays whole.
            if (item.title.length() > 150) {
                titleString = item.title.substring(0, 150) + "...";
            }

            title.setText(titleString);
            status.setText(item.status + "-- Pickup At: " + item.pickupLocation);

            if (item.isReady) {
                mainLayout.setBackgroundColor(Color.parseColor("#c6ffa1"));
            }
            // Frozen is checked after ready, so a hold that is both shows the frozen color.
            if (item.isFrozen) {
                mainLayout.setBackgroundColor(Color.parseColor("#cfdeff"));
            }

        } else {

            CTCheckoutItem item = (CTCheckoutItem) itemObject;

            String titleString = item.title;

            if (item.title.length() > 150) {
                titleString = item.title.substring(0, 150) + "...";
            }

            title.setText(titleString);
            status.setText(item.status);

            if (item.isOverdue) {
                mainLayout.setBackgroundColor(Color.parseColor("#FFB2B2"));
            }

        }

        // The context must be a CTManageAccountItemsActivity. A selected row turns grey,
        // overriding any state color.
        if (((CTManageAccountItemsActivity) getContext()).selectedPositions.contains(position)) {
            mainLayout.setBackgroundColor(Color.parseColor("#CCCCCC"));
        }

        return itemCell;
    }


}

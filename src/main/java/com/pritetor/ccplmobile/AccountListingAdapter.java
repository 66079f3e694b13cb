/*
 * Builds one list row per stored patron account, showing name, expiry, barcode and home library,
 * plus a remove control. A recycled row is reused as it is. A new row is the cell layout inflated
 * inside a fresh LinearLayout, so both kinds of row have the same shape when cast. The remove
 * control's tag is set to the row position, which AccountListingActivity.removeAccount reads.
 */
package com.pritetor.ccplmobile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritetor.ctaccountsmanager.CTPatronAccount;

import java.util.List;

public class AccountListingAdapter extends CTAccountListingAdapter {

    Context context;
    int resource;
    String response;


    public AccountListingAdapter(Context context, int resource, List<CTPatronAccount> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout accountListingView;
        CTPatronAccount patron = getItem(position);

        if (convertView == null) {
            accountListingView = new LinearLayout(getContext());

            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater li;
            li = (LayoutInflater) getContext().getSystemService(inflater);
            li.inflate(resource, accountListingView, true);
        } else {
            accountListingView = (LinearLayout) convertView;
        }

        TextView patronName = (TextView) accountListingView.findViewById(R.id.patronName);
        TextView patronExpiration = (TextView) accountListingView.findViewById(R.id.patronExpiration);
        TextView patronBarcode = (TextView) accountListingView.findViewById(R.id.patronBarcode);
        TextView patronHomeLibrary = (TextView) accountListingView.findViewById(R.id.patronHomeLibrary);
        LinearLayout btnRemove = (LinearLayout) accountListingView.findViewById(R.id.btnRemove);

        // The home library code maps to a name: "4" gives North Branch, "5" gives South Branch,
        // and "3", any other code or null gives Main Library. For example, "7" shows Main Library,
        // and because equals is called on the literals, null matches no branch.
        String libraryName = "Main Library";

        if(!"3".equals(patron.homeLibrary))
        {
            if("4".equals(patron.homeLibrary)){
                libraryName = "North Branch";
            }
            else if("5".equals(patron.homeLibrary)){
                libraryName = "South Branch";
            }
        }

        patronName.setText(patron.name);
        patronExpiration.setText("Expires: " + patron.expirationDate);
        patronBarcode.setText("Barcode: " + patron.barcode);
        patronHomeLibrary.setText("Home Library: " + libraryName);
        // The position is stored on every bind, so a recycled row never keeps the index of the
        // patron it showed before.
        btnRemove.setTag(position);

        notifyDataSetChanged();

        return accountListingView;
    }



}

/*
 * Turns each patron account into a list row showing name, expiry, barcode and home library.
 * getView reuses a recycled row when the list offers one; otherwise it inflates the row layout
 * inside a new LinearLayout. It then fills the four text fields and tags the remove control with
 * the row position, which the listing activity's removeAccount reads back. Home library codes
 * become branch names through a fixed mapping.
 */
package com.pritetor.ccplmobile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritetor.ctaccountsmanager.CTPatronAccount;

import java.util.List;

public class CTAccountListingAdapter extends ArrayAdapter<CTPatronAccount> {

    Context context;
    int resource;
    String response;

    public CTAccountListingAdapter(Context context, int resource, List<CTPatronAccount> items) {
        super(context, resource, items);
        // Kept because getView inflates this layout itself instead of relying on the ArrayAdapter
        // default view.
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CTPatronAccount accountDetails = getItem(position);
        LinearLayout dataRow;

        // A recycled view can be cast to LinearLayout only because every new row is created here
        // as a LinearLayout wrapper.
        if (convertView == null) {
            dataRow = new LinearLayout(getContext());
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(resource, dataRow, true);
        } else {
            dataRow = (LinearLayout) convertView;
        }

        TextView patronName = (TextView) dataRow.findViewById(R.id.patronName);
        TextView patronExpiration = (TextView) dataRow.findViewById(R.id.patronExpiration);
        TextView patronBarcode = (TextView) dataRow.findViewById(R.id.patronBarcode);
        TextView patronHomeLibrary = (TextView) dataRow.findViewById(R.id.patronHomeLibrary);

        LinearLayout btnRemove = (LinearLayout) dataRow.findViewById(R.id.btnRemove);

        patronName.setText(accountDetails.name);
        patronExpiration.setText("Expires: " + accountDetails.expirationDate);
        patronBarcode.setText("Barcode: " + accountDetails.barcode);
        patronHomeLibrary.setText("Home Library: " + convertLibraryCode(accountDetails.homeLibrary));

        // Recycled rows get a fresh tag on each bind, so the tag always matches the position being
        // shown now.
        btnRemove.setTag(position);


        notifyDataSetChanged();
        return dataRow;
    }

    /**
     * Maps a home library code to a branch name: for example "5" gives "Fort Thomas-Carrico". Any
     * code outside "3" to "6" gives an empty string, so the row reads just "Home Library: ". A
     * null code throws NullPointerException, because Java's switch on a String requires a non-null
     * value.
     */
    private String convertLibraryCode(String code) {
        String codeName = "";
        switch (code) {
            case "3":
                codeName = "Cold Spring";
                break;
            case "4":
                codeName = "Newport";
                break;
            case "5":
                codeName = "Fort Thomas-Carrico";
                break;
            case "6":
                codeName = "Alexandria";
                break;

        }
        return codeName;
    }
}

/*
 * Shows the stored patron accounts in a list and lets the user open account setup or remove an
 * account. onCreate swaps the account-listing layout into the shared main layout's stub, calls the
 * base onCreate, and then builds the adapter from the account manager's stored accounts. Each
 * row's remove control carries its row position as a tag, and removeAccount uses that position to
 * find the account in patronAccounts, the same list handed to the adapter.
 */
package com.pritetor.ccplmobile;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ListView;

import com.pritetor.ctaccountsmanager.CTPatronAccount;

import java.util.List;

public class CTAccountListingActivity extends CTBaseActivity {

    ListView listView;
    Button btnAddAccount;
    CTAccountListingAdapter accountListingAdapter;
    List<CTPatronAccount> patronAccounts = null;

    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);

        // screenName is assigned before super.onCreate, so the base class already sees it when it
        // runs.
        screenName = "ACCOUNTS";

        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout) ;
        stub.setLayoutResource(R.layout.layout_accountlisting);
        stub.inflate();

        super.onCreate(savedInstanceState);

        listView = (ListView) findViewById(R.id.listView);
        btnAddAccount = (Button) findViewById(R.id.btnAddAccount);

        // Fetched once here; onResume and removeAccount only ask the adapter to redraw and never
        // read the list again.
        patronAccounts = accountManager.getAllStoredAccounts();
        Log.e("ACCOUNTS", patronAccounts.toString());

        accountListingAdapter = new CTAccountListingAdapter(this, R.layout.cell_account, patronAccounts);
        accountListingAdapter.notifyDataSetChanged();
        listView.setAdapter(accountListingAdapter);
        accountListingAdapter.notifyDataSetChanged();

    }

    public void onResume() {
        super.onResume();

        accountListingAdapter.notifyDataSetChanged();
    }

    public void onAddAccount(View view) {
        Bundle params = new Bundle();
        params.putString("name", "Add Account");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        Intent intent = new Intent(this, CTAccountSetupActivity.class);
        this.startActivity(intent);
    }

    public void removeAccount(View view) {
        Bundle params = new Bundle();
        params.putString("name", "Remove Account");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        // The tag is the Integer position set by CTAccountListingAdapter.getView, so position 2
        // selects the third entry of patronAccounts.
        CTPatronAccount patronAccount = patronAccounts.get((Integer)view.getTag());
        accountManager.removeAccountWithBarcode(patronAccount.barcode);
        accountListingAdapter.notifyDataSetChanged();
    }
}

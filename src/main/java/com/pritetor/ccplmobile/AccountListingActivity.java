/*
 * Shows the stored patron accounts in a list and lets the user add or remove one. onCreate fills
 * the shared activity_main frame with the listing layout, reads the accounts from the inherited
 * account manager, and hands that list to AccountListingAdapter. Each row's remove control carries
 * its position as a tag, and removeAccount uses that tag to find the patron in the same list.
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

public class AccountListingActivity extends CTAccountListingActivity {
    Button btnAddAccount;
    ListView listView;
    AccountListingAdapter accountListingAdapter;
    List<CTPatronAccount> patronAccounts = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);

        screenName = "ACCOUNTS";

        // The stub is inflated before super.onCreate so that the listing's views already exist
        // when the base class's onCreate runs.
        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_accountlisting);
        stub.inflate();

        super.onCreate(savedInstanceState);

        listView = (ListView) findViewById(R.id.listView);
        btnAddAccount = (Button) findViewById(R.id.btnAddAccount);

        patronAccounts  = accountManager.getAllStoredAccounts();

        // patronAccounts must not be null here, since toString is called on it.
        Log.e("ACCOUNTS", patronAccounts.toString());

        accountListingAdapter = new AccountListingAdapter(AccountListingActivity.this, R.layout.cell_account, patronAccounts);
        accountListingAdapter.notifyDataSetChanged();
        listView.setAdapter(accountListingAdapter);
        accountListingAdapter.notifyDataSetChanged();

    }





    @Override
    public void onResume() {
        super.onResume();
        accountListingAdapter.notifyDataSetChanged();
    }



    @Override
    public void onAddAccount(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("name", "Add Account");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);
        Intent accountSetup = new Intent(AccountListingActivity.this, AccountSetupActivity.class);
        startActivity(accountSetup);
    }

    @Override
    public void removeAccount(View view)
    {
        Bundle bundle = new Bundle();
        bundle.putString("name", "Remove Account");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);
        // The tag is the row position set by AccountListingAdapter.getView, so it indexes
        // patronAccounts, the list the adapter was built from.
        int i = (Integer) view.getTag();
        CTPatronAccount patron = patronAccounts.get(i);
        accountManager.removeAccountWithBarcode(patron.barcode);
        accountListingAdapter.notifyDataSetChanged();
    }
}

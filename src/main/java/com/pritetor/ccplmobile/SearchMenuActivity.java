/*
 * Catalog search menu: inflates its layout into the main layout's stub, records a screen view and
 * binds the search field and button. A typed search or a tapped material button starts
 * SearchCatalogActivity with the MATERIAL extra it reads; only typed searches also add searchterm.
 * onNewItemLists instead opens a fixed web page through customTabsIntent.
 */
package com.pritetor.ccplmobile;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.analytics.HitBuilders;

public class SearchMenuActivity extends CTSearchMenuActivity {


    EditText txtSearchTerms;
    Button btnSearch;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);

        screenName = "SEARCH THE CATALOG";
        ViewStub stubLayout = findViewById(R.id.includeLayout);
        stubLayout.setLayoutResource(R.layout.layout_searchmenu);
        stubLayout.inflate();

        super.onCreate(savedInstanceState);

        gaTracker.setScreenName("Search Catalog");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // These lookups run after super.onCreate, once the stub's layout has been inflated.
        txtSearchTerms = findViewById(R.id.txtSearchTerms);
        btnSearch = findViewById(R.id.btnSearch);

    }

    public void onSearch(View view) {
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("Start Search").build());
        // An empty field shows an alert and stops. Otherwise the term is sent with MATERIAL set to
        // an empty string, which the next screen uses as its material code.
        if (txtSearchTerms.getText().length() < 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Invalid Search Terms");
            builder.setMessage("You have not entered any terms to search for.");
            builder.setPositiveButton("Close", null);
            builder.show();
            return;
        }
        Intent intent = new Intent(this, SearchCatalogActivity.class);
        intent.putExtra("searchterm", txtSearchTerms.getText().toString());
        intent.putExtra("MATERIAL", "");


        Bundle params = new Bundle();
        params.putString("button_name", "Search Catalog");
        params.putString("search_type", "");
        params.putString("search_query", txtSearchTerms.getText().toString());
        mFirebaseAnalytics.logEvent("user_interaction", params);

        startActivity(intent);
    }

    public void onNewItemLists(View view) {
        Bundle params = new Bundle();
        params.putString("name", "New Items Lists");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        customTabsIntent.launchUrl(this, Uri.parse("https://books-portal.example/Mobile/Popular"));
    }

    @Override
    public void onStartSearch(View view) {
        // The material code comes from the tapped view's tag: a tag "ebooks" sends MATERIAL
        // "ebooks". A view with no tag throws NullPointerException on toString, which is caught,
        // leaving an empty code. No searchterm extra is sent, so the next screen waits for typed
        // input.
        String materialCode = "";
        try {
            materialCode  = view.getTag().toString();
        }
        catch(NullPointerException e) {

        }
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("Search Catalog " + materialCode).build());

        Intent intent = new Intent(this, SearchCatalogActivity.class);
        intent.putExtra("MATERIAL", materialCode);
        startActivity(intent);
    }


}

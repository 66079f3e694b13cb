/*
 * Builds the catalog search menu screen and turns a tapped menu entry into a catalog search.
 * onCreate fills the shared main layout's stub with the search menu before handing off to the base
 * activity. onStartSearch reads the tapped view's tag as a material filter, records the tap with
 * both analytics services, and opens CTSearchCatalogActivity with that value under the "MATERIAL"
 * extra.
 */
package com.pritetor.ccplmobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.google.android.gms.analytics.HitBuilders;

public class CTSearchMenuActivity extends CTBaseActivity {

	@Override
    public void onCreate(Bundle savedInstanceState) {
    	setContentView(R.layout.activity_main);
    	screenName = "SEARCH THE CATALOG";
		// The stub is replaced by the search menu layout before super.onCreate runs, so the menu
		// views already exist during the base activity's setup.
		ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
		stub.setLayoutResource(R.layout.layout_searchmenu);
		stub.inflate();
		super.onCreate(savedInstanceState);
		gaTracker.setScreenName("SEARCH THE CATALOG");
		gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
    
	public void onStartSearch(View view) {
		String materialName = "";
		try{
			// A view with no tag makes getTag() return null, so toString throws; materialName then
			// stays empty and is still passed along as the extra.
			materialName = view.getTag().toString();
		}
		catch (NullPointerException e){
			// no tag set: search without a material filter
		}
		gaTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("Start Search " + materialName).build());
		Bundle params = new Bundle();
		params.putString("name", "Start Search");
		mFirebaseAnalytics.logEvent("user_interaction", params);
		Intent catalogIntent = new Intent(this, CTSearchCatalogActivity.class);
		catalogIntent.putExtra("MATERIAL", materialName);
        this.startActivity(catalogIntent);
	}
}

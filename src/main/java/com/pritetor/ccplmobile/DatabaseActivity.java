/*
 * Lists research databases from a JSON array and filters them as the user types. onCreate inflates
 * the database layout into the main stub, reads an optional "QUERY" extra, loads the array through
 * getDatabases, and turns each entry into a CTDatabase. When the launching intent carries any
 * extras, only entries whose subjects string equals the query are kept. databases holds that
 * loaded set and sortedDatabases the filtered subset the adapter shows. Tapping a row opens that
 * entry's link through an ACTION_VIEW intent.
 */
package com.pritetor.ccplmobile;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseActivity extends CTBaseActivity {

    /**
     * sortedDatabases is the list object given to the adapter, so filtering clears and refills it
     * in place instead of replacing it.
     */
    ArrayList<CTDatabase> databases = null;
    ArrayList<CTDatabase> sortedDatabases = null;
    JSONArray databaseArray;
    DatabaseResultsAdapter databaseAdapter;
    ListView listView;
    Button btnSearch;
    EditText txtSearchTerms;
    protected String query;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);
		screenName = "RESEARCH";
		ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
		stub.setLayoutResource(R.layout.layout_database);
		stub.inflate();
		super.onCreate(savedInstanceState);
		listView = (ListView)findViewById(R.id.listView);
		btnSearch = (Button)findViewById(R.id.btnSearch);
		txtSearchTerms = (EditText)findViewById(R.id.txtSearchTerms);
		databases = new ArrayList<CTDatabase>();
		sortedDatabases = new ArrayList<CTDatabase>();
		if (getIntent().getExtras() != null){
			// query stays null when the intent has no extras; it is only compared when extras
			// exist.
			query = getIntent().getExtras().getString("QUERY");
		}
		txtSearchTerms.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE){
					CTBaseActivity.hideKeyboard(DatabaseActivity.this);
					return true;
				}
				return false;
			}
		});
		// The watcher calls databaseAdapter, which is only assigned at the end of onCreate, so it
		// must not fire before that point.
		txtSearchTerms.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Rebuilds the visible list on every change. An empty box restores every entry;
				// otherwise an entry is kept when the lowercased text is a substring of its
				// lowercased description, subject or name. For example, typing "GEN" keeps an
				// entry whose subject is "Genealogy".
				sortedDatabases.clear();
				if(s.length() == 0){
					sortedDatabases.addAll(databases);
					databaseAdapter.notifyDataSetChanged();
					return;
				}
				for(int i = 0;i<databases.size();i++){
					CTDatabase database = databases.get(i);
					if(database.databaseDescription.toLowerCase().contains(s.toString().toLowerCase()) || database.databaseSubject.toLowerCase().contains(s.toString().toLowerCase()) || database.databaseName.toLowerCase().contains(s.toString().toLowerCase())){
						sortedDatabases.add(database);
						Log.e("stext", s.toString().toLowerCase());
						Log.e("subject", database.databaseSubject.toLowerCase());
					}
					databaseAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				// position indexes sortedDatabases, the list the adapter shows, so a tap maps to
				// the filtered entry rather than to the full set.
				CTDatabase database = sortedDatabases.get(position);
				Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(database.databaseLink));
				DatabaseActivity.this.startActivity(intent);
			}
		});
		listView.requestFocus();
		try{
    		Resources resources = this.getResources();
    		databaseArray = this.getDatabases();
		    InputStream inputStream = resources.openRawResource(R.raw.databases);
		    byte[] b = new byte[inputStream.available()];
		    inputStream.read(b);
		    inputStream.close();
		    // Any extras at all switch loading to subject matching; if "QUERY" is absent, query is
		    // null, equals returns false for every entry, and the list stays empty.
		    Bundle extras = getIntent().getExtras();
		    if (databaseArray != null) {
		        for(int i = 0; i < databaseArray.length(); i++) {
		        	JSONObject obj = databaseArray.getJSONObject(i);
		        	CTDatabase database = new CTDatabase();
		        	// getString throws JSONException when a key is missing, which ends the whole
		        	// loop and keeps only the entries added before it.
		        	database.databaseName = obj.getString("title");
		        	database.databaseSubject = obj.getString("subjects");
		        	database.databaseDescription = obj.getString("description");
		        	database.databaseLink = obj.getString("link");
		        	if(extras == null){
		        		databases.add(database);
		        	}
		        	else if(database.databaseSubject.equals(query)){
		        		databases.add(database);
		        	}
		        }
		    }
		    
    	}
    	catch(IOException io){
    		Log.e("IOException",io.toString());
    	}
    	catch(JSONException je){
    		Log.e("JSONExcpetion",je.toString());
    	}
		// Runs after a caught exception too, so the screen shows whatever was parsed before the
		// failure, possibly nothing.
		sortedDatabases.addAll(databases);
		databaseAdapter = new DatabaseResultsAdapter(this,R.layout.cell_database,sortedDatabases);
		listView.setAdapter(databaseAdapter);
    }
	/**
	 * Returns the database array, preferring databases.json in the app's private file storage. It
	 * falls back to the bundled raw resource when opening, reading or parsing that file throws. If
	 * the fallback also throws, the initial empty array is returned, so the result is never null.
	 */
	protected JSONArray getDatabases(){

		JSONArray array = new JSONArray();
		
		try {
            InputStream inputStream = this.openFileInput("databases.json");
		
            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();
                
                // Lines are joined with no separator; the whole text is parsed only after the file
                // has been read to the end.
                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString);
                }
                
                inputStream.close();
                array = new JSONArray(stringBuilder.toString());
            }
        }
        catch (Exception e) {
            Log.e("Error", e.toString());
            // fall back to the copy bundled with the app
            try {
            	InputStream is = this.getResources().openRawResource(R.raw.databases);
    		    // The raw resource is read with a single call into a buffer sized by available(),
    		    // then decoded with the platform default charset.
    		    byte[] b = new byte[is.available()];
    		    is.read(b);
    		    is.close();
             	array = new JSONArray(new String(b));
            }
            catch(Exception ex){
            	
            }
        }
		return array;
		
	}
	
}

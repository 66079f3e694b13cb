/*
 * Binds CTDatabase entries to the rows of DatabaseActivity's list, showing each entry's name,
 * description and subjects. getView reuses a recycled row when one is given, otherwise inflates
 * the row resource into a new LinearLayout. It then looks up the three labels and sets their text
 * from the item at that position.
 */
package com.pritetor.ccplmobile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class DatabaseResultsAdapter extends ArrayAdapter<CTDatabase>{
	Context context;
    int resource;
    String response;
	public DatabaseResultsAdapter(Context context, int resource,List<CTDatabase> objects) {
		super(context,resource,objects);
		this.resource = resource;
	}
	@Override
	public View getView(int position,View convertView,ViewGroup parent){
		LinearLayout newView;
		CTDatabase database = getItem(position);
		// The cast on recycled views holds because every row this adapter creates is a
		// LinearLayout wrapper, and the cell layout must contain all three label ids for the
		// lookups below.
		if (convertView == null){
			newView = new LinearLayout(getContext());
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater li = (LayoutInflater) getContext().getSystemService(inflater);
			li.inflate(resource,newView,true);
		}
		else{
			newView = (LinearLayout)convertView;
		}
		
		TextView name = (TextView)newView.findViewById(R.id.databaseName);
		TextView description = (TextView)newView.findViewById(R.id.databaseDescription);
		TextView subjects = (TextView)newView.findViewById(R.id.databaseSubjects);
		name.setText(database.databaseName);
		description.setText(database.databaseDescription);
		subjects.setText(database.databaseSubject);
		
		return newView;
	}

}

/*
 * Binds CTSearchResult items to row views in a list of catalog results. getView reuses the
 * recycled row when one is given, otherwise wraps a fresh inflation of the row resource in a
 * LinearLayout. It then fills the title, material, author and publisher labels and starts a cover
 * fetch through FetchableImageView. The default cover drawable is shown for invalid URLs, failed
 * fetches, exceptions while starting the fetch, and fetched images narrower than five pixels.
 */
package com.pritetor.ccplmobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applidium.shutterbug.FetchableImageView;

import ctsearchmanager.CTSearchResult;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class CTSearchResultsAdapter extends ArrayAdapter<CTSearchResult> {
	
	Context context;
    int resource;
    String response;
	
	/**
	 * Keeps the row layout id so getView can inflate new rows from it.
	 */
	public CTSearchResultsAdapter(Context context, int resource,
			List<CTSearchResult> objects) {
		super(context,resource,objects);
		this.resource = resource;
	}
	@Override
	public View getView(int position,View convertView,ViewGroup parent){
		LinearLayout newView;
		CTSearchResult searchResult = getItem(position);
		
		// convertView is cast to LinearLayout, which holds because every row this adapter creates
		// is inflated into a new LinearLayout with attachToRoot set to true.
		if (convertView == null) {
			newView = new LinearLayout(getContext());
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater li = (LayoutInflater)getContext().getSystemService(inflater);
			li.inflate(resource,newView,true);
		}
		else {
			newView = (LinearLayout)convertView;
		}
		
		TextView lblTitle = (TextView)newView.findViewById(R.id.lblTitle);
		TextView lblMaterial = (TextView)newView.findViewById(R.id.lblMaterial);
		TextView lblAuthor = (TextView)newView.findViewById(R.id.lblAuthor);
		TextView lblPublisher = (TextView)newView.findViewById(R.id.lblPublisher);
		
		try {
			// Titles are URL-decoded as UTF-8, so "A%20Tale" shows as "A Tale" and '+' becomes a
			// space; if the caught exception is thrown, the label keeps whatever text the recycled
			// row had.
			lblTitle.setText(URLDecoder.decode(searchResult.title, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		lblMaterial.setText(searchResult.material);
		lblAuthor.setText(searchResult.author);
		lblPublisher.setText(searchResult.publisher);
		
		FetchableImageView image = (FetchableImageView)newView.findViewById(R.id.coverImage);
		// A null, empty or malformed coverImage fails isValidUrl and gets the default cover at
		// once, with no fetch started.
		if(URLUtil.isValidUrl(searchResult.coverImage)){
			try{
				// The listener is attached before setImage starts the request, so both its success
				// and failure callbacks apply to this row's cover.
				image.setListener(new FetchableImageView.FetchableImageViewListener() {
					@Override
					public void onImageFetched(Bitmap bitmap, String url) {
						// tiny images are placeholders returned by the cover service
						if(bitmap.getWidth() < 5){
							image.setImageResource(R.drawable.defaultcover);
						}
					}
					@Override
					public void onImageFailure(String url) {
						image.setImageResource(R.drawable.defaultcover);
						return;
					}
				});
				image.setImage(searchResult.coverImage,R.drawable.defaultcover);
			}
			catch(Exception e){
				e.printStackTrace();
				image.setImageResource(R.drawable.defaultcover);
			}
		}
		else {
			image.setImageResource(R.drawable.defaultcover);
		}
			
		return newView;
	}
}

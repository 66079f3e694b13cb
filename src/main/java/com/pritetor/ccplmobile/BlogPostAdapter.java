/*
 * Builds one row per blog post, with title, date and description text plus a cover image loaded
 * from the post's image link. A recycled row is reused as it is. A new one is the cell layout
 * inflated inside a fresh LinearLayout, which keeps the cast on recycled rows valid. Text is set
 * before the image, so the row still shows its text if starting the image load throws.
 */
package com.pritetor.ccplmobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applidium.shutterbug.FetchableImageView;

import java.util.List;

public class BlogPostAdapter extends ArrayAdapter<ObjBlogEntry> {
    Context context;
    int resource;
    String response;
    /**
     * Holds only the image view of the most recently bound row, since every getView call
     * overwrites it.
     */
    FetchableImageView image;


    public BlogPostAdapter(Context context, int resource, List<ObjBlogEntry> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout blogView;
        ObjBlogEntry onePost = getItem(position);

        if (convertView == null) {
            blogView = new LinearLayout(getContext());

            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater li;
            li = (LayoutInflater) getContext().getSystemService(inflater);
            li.inflate(resource, blogView, true);
        } else {
            blogView = (LinearLayout) convertView;
        }

        TextView lblTitle = (TextView) blogView.findViewById(R.id.lblTitle);
        TextView lblDate = (TextView) blogView.findViewById(R.id.lblDate);
        TextView lblDescription = (TextView) blogView.findViewById(R.id.lblDescription);

        lblTitle.setText(onePost.postTitle);
        lblDate.setText(onePost.postDate);
        lblDescription.setText(onePost.postDescription);
        image = (FetchableImageView) blogView.findViewById(R.id.coverImage);

        // Any exception from the image view is swallowed, so one bad link cannot stop the row from
        // being returned.
        try {
            // The callbacks do nothing with the result for this row.
            image.setListener(new FetchableImageView.FetchableImageViewListener() {
                @Override
                public void onImageFetched(Bitmap bitmap, String url) {
                    bitmap.getWidth();
                }

                @Override
                public void onImageFailure(String url) {
                }
            });

            image.setImage(onePost.postImage, null); //Loads it in ASync

        } catch (Exception err) {
        }

        return blogView;
    }


}

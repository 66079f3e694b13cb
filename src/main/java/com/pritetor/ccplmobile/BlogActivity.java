/*
 * Shows the library's articles feed as a list of posts and opens a tapped post in a Custom Tab.
 * onCreate binds an empty items list to a BlogPostAdapter, then queues one Volley GET for the RSS
 * feed with a 30-second timeout. The response is converted from XML to JSON. Each rss.channel.item
 * becomes an ObjBlogEntry holding a title, link, short description, image link and date, and is
 * appended to items before the adapter is told to redraw. A failed request is ignored, leaving the
 * list empty.
 */
package com.pritetor.ccplmobile;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import fr.arnaudguyon.xmltojsonlib.XmlToJson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogActivity extends CTBaseActivity {


    private static String url = "http://library.mobile.example/blog/";

    /** A four-digit year standing on its own in a post's date. */
    private static final Pattern YEAR_PATTERN = Pattern.compile("\\b\\d{4}\\b");

    ListView listView;

    BlogPostAdapter arrayAdapter;

    JSONArray blogPosts;

    ArrayList<ObjBlogEntry> items = null;

    private ProgressDialog pDialog;

    int totalResults = 0;

    JSONObject jsonResponse = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);

        screenName = "BLOG";

        // The stub is filled before super.onCreate so the blog layout's views exist when the base
        // class's onCreate runs.
        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_blog);
        stub.inflate();

        super.onCreate(savedInstanceState);


        listView = (ListView) findViewById(R.id.listView);
        items = new ArrayList<ObjBlogEntry>();
        arrayAdapter = new BlogPostAdapter(BlogActivity.this, R.layout.cell_blog, items);
        listView.setAdapter(arrayAdapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // ListView Clicked item value
                ObjBlogEntry currentEntry  = items.get(position);

                // position indexes items, the same list the adapter shows, so the tapped row's own
                // link is opened.
                Uri blogPostUrl = Uri.parse(currentEntry.postLink);
                customTabsIntent.launchUrl(BlogActivity.this, blogPostUrl);
            }

        });

        RequestQueue queue = Volley.newRequestQueue(this);
        int socketTimeout = 30000;// 30 seconds
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://www.library.example/articles/feed", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                JSONObject obj = new XmlToJson.Builder(response.trim()).build().toJson();
                try {

                    // A feed with a single item converts to an object rather than an array, so it
                    // is put in an array of one.
                    Object feedItems = obj.getJSONObject("rss").getJSONObject("channel").get("item");
                    blogPosts = feedItems instanceof JSONArray ? (JSONArray) feedItems : new JSONArray().put(feedItems);

                    for(int i = 0; i < blogPosts.length(); i++)
                    {
                        JSONObject thisPost = blogPosts.getJSONObject(i);
                        String imageLink = "";
                        String srcsetText = "";

                        // The image comes from the srcset in the description: take the text after
                        // the first srcset=", cut it at the next quote, split it on ", ", and use
                        // the URL of the second-to-last entry. For srcset="a.jpg 300w, b.jpg 768w,
                        // c.jpg 1024w" that gives b.jpg.
                        try {
                            srcsetText = thisPost.optString("description").split("srcset=\"")[1];
                            String[] srcsetParts = srcsetText.split("\"");
                            String[] srcsetEntries = srcsetParts[0].split(", ");
                            imageLink = srcsetEntries[srcsetEntries.length - 2].split(" ")[0];
                        }
                        catch(Exception err)
                        {
                            // A missing srcset makes index 1 throw, and a srcset with one entry
                            // makes index -1 throw. Both cases fall back to the first src=
                            // attribute, or to an empty link if there is none.
                            if(thisPost.optString("description").split("src=\"").length > 1)
                            {
                                imageLink = thisPost.optString("description").split("src=\"")[1].split("\"")[0];
                            }
                            else{
                                imageLink = "";
                            }

                            Log.e("Err", err.toString());

                        }


                        Log.e("ImageLink", imageLink);

                        // The date is cut at its own year, then the year is added back; a date
                        // without one is given the current year.
                        String pubDate = thisPost.optString("pubDate");
                        Matcher yearMatch = YEAR_PATTERN.matcher(pubDate);
                        String year = yearMatch.find() ? yearMatch.group() : String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
                        // When the current year is used because none was found, split returns the
                        // whole pubDate, so postDate becomes the full date followed by a space and
                        // the year. A found year keeps only the text before it. If the date puts a
                        // space before its year, the result has two spaces there.
                        String postDate = pubDate.split(year)[0];

                        ObjBlogEntry thisBlogEntry = new ObjBlogEntry();
                        thisBlogEntry.postTitle = thisPost.optString("title");
                        thisBlogEntry.postLink = thisPost.optString("link");
                        // removeHtml strips tags and turns &nbsp; and &amp; into spaces before
                        // Html.fromHtml decodes any other entities. The text is then cut to 150
                        // characters and "..." is always appended, so a 40-character description
                        // shows as 43 characters.
                        String description = Html.fromHtml(removeHtml(thisPost.optString("description"))).toString();
                        thisBlogEntry.postDescription = description.substring(0, Math.min(150, description.length())) + "...";
                        thisBlogEntry.postImage = imageLink;
                        thisBlogEntry.postDate = postDate + " " + year;
                        items.add(thisBlogEntry);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }



                // This runs even after a JSONException, so entries added before the failure are
                // still shown.
                arrayAdapter.notifyDataSetChanged();
                listView.setAdapter(arrayAdapter);


                arrayAdapter.notifyDataSetChanged();

                // Runs after the catch, so blogPosts is null if the first lookup failed.
                Log.d("JsonString", String.valueOf(blogPosts));

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // The 30-second socket timeout replaces Volley's default, while retries and backoff keep
        // their defaults.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        queue.add(stringRequest);

    }


    /**
     * Each complete tag becomes a space. Next, a < with no > before the end of its line is removed
     * up to and including the newline. Then the text from the start of the line holding the first
     * remaining > is removed up to that >, which covers a tag cut off at the front. For "a
     * <b>c</b>" the result is "a  c ".
     */
    private String removeHtml(String input)
    {
        return input
                .replaceAll("<(.*?)\\>", " ")//Removes all items in brackets
                .replaceAll("<(.*?)\\\n", " ")
                .replaceFirst("(.*?)\\>", " ")//Removes any leftover text up to a closing bracket
                .replaceAll("&nbsp;", " ")
                .replaceAll("&amp;", " ");//get rid of any amps;
    }



}

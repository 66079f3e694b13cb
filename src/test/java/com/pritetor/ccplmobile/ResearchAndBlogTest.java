package com.pritetor.ccplmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.FileOutputStream;

import org.junit.Test;

/** Research databases and the blog. */
public class ResearchAndBlogTest extends AppTestCase {

    @Test
    public void databasesFilterAsYouTypeAndOpenTheirLink() {
        DatabaseActivity research = launch(DatabaseActivity.class);
        // This layout must not contain any view with the id btnSearch.
        assertNull("no events button that ends the app", research.findViewById(R.id.btnSearch));
        ListView list = research.findViewById(R.id.listView);
        // Five is the count shown when no databases.json is saved.
        assertEquals(5, list.getAdapter().getCount());

        EditText terms = research.findViewById(R.id.txtSearchTerms);
        // Upper-case terms must still match, and the list updates on each text change with no
        // button pressed.
        terms.setText("LANGUAGE");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Mango Languages", row(list, 0, R.id.databaseName));
        shadowOf(list).performItemClick(0);
        Intent intent = nextStarted(research);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.library.example/databases/mango", intent.getDataString());

        terms.setText("no such database");
        assertEquals(0, list.getAdapter().getCount());
        // Clearing the text brings back the full list.
        terms.setText("");
        assertEquals(5, list.getAdapter().getCount());
    }

    @Test
    public void databasesKeptInAppStorageComeFirst() throws Exception {
        // Mode 0 is MODE_PRIVATE. The file is written before launch so the screen finds it when it
        // is created.
        try (FileOutputStream out = app().openFileOutput("databases.json", 0)) {
            out.write("[{\"title\":\"Local History\",\"subjects\":\"History\",\"description\":\"Photos\",\"link\":\"https://x.example/\"}]".getBytes("UTF-8"));
        }
        ListView list = launch(DatabaseActivity.class).findViewById(R.id.listView);
        // The single saved entry replaces the five defaults rather than being added to them.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Local History", row(list, 0, R.id.databaseName));
    }

    @Test
    public void blogShowsEachPostWithItsImageAndOpensIt() {
        Activity blog = launch(BlogActivity.class);
        ListView list = blog.findViewById(R.id.listView);
        // Rows appear only after the feed has been fetched, so the count is polled.
        waitFor(() -> list.getAdapter().getCount() == 2);

        assertEquals("New Hours at Cold Spring", row(list, 0, R.id.lblTitle));
        assertTrue(row(list, 0, R.id.lblDate).startsWith("Tue, 01 Dec"));
        String description = row(list, 0, R.id.lblDescription);
        assertTrue(description, description.contains("Starting in January the Cold Spring branch opens at 9 AM"));
        // At most 153 characters, which fits a cut text of up to 150 characters plus the three
        // dots.
        assertTrue(description, description.endsWith("...") && description.length() <= 153);
        assertEquals("Winter Reading Challenge", row(list, 1, R.id.lblTitle));
        ImageView image = list.getChildAt(0).findViewById(R.id.coverImage);
        // The row's image counts as loaded only once it holds a BitmapDrawable.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);

        shadowOf(list).performItemClick(1);
        assertEquals("https://www.library.example/articles/winter-reading", nextStarted(blog).getDataString());
    }

    @Test
    public void aFeedWithOnePostShowsIt() {
        String feed = server.feed;
        // Removes the first item element. (?s) lets .*? cross line breaks, and the lazy match
        // stops at the first closing tag, so only the second post is left.
        server.feed = feed.replaceFirst("(?s)<item>.*?</item>", "");
        try {
            ListView list = launch(BlogActivity.class).findViewById(R.id.listView);
            waitFor(() -> list.getAdapter().getCount() == 1);
            assertEquals("Winter Reading Challenge", row(list, 0, R.id.lblTitle));
        } finally {
            // Restored even when an assertion fails, so later requests to this server get the full
            // feed again.
            server.feed = feed;
        }
    }
}

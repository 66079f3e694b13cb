package com.pritetor.ccplmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;

import org.junit.Test;

/** Jobs 1 and 2: the start, Home, its buttons and the bottom bar. */
public class HomeTest extends AppTestCase {

    @Test
    public void startRefreshesConfigurationAndHomeShowsIt() {
        HomeActivity home = launch(HomeActivity.class);

        assertEquals("WELCOME", text(home, R.id.lblTopTitle));
        assertEquals(Color.rgb(31, 78, 121), ((ColorDrawable) home.findViewById(R.id.topNavBar).getBackground()).getColor());
        assertEquals(Color.rgb(31, 78, 121), ((ColorDrawable) home.findViewById(R.id.bottomToolbar).getBackground()).getColor());
        assertTrue(((ImageView) home.findViewById(R.id.imgBanner)).getDrawable() != null);

        File files = app().getFilesDir();
        waitFor(() -> new File(files, "library.json").exists() && new File(files, "androidinterface.json").exists());
        waitFor(() -> server.registrations.size() == 1);
        assertEquals("ccplky", server.registrations.get(0).get("code"));
    }
}

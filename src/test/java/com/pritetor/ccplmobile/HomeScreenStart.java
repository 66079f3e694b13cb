package com.pritetor.ccplmobile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;

/**
 * The start: launches the app in Robolectric as the host does (CTApplication, then HomeActivity)
 * against the stand-in server, and prints what the Home screen shows. Outside the default test
 * run; see the README for its command.
 */
public class HomeScreenStart extends AppTestCase {

    @Test
    public void start() {
        HomeActivity home = launch(HomeActivity.class);
        System.out.println("Application: " + app().getClass().getSimpleName());
        System.out.println("Screen title: " + text(home, R.id.lblTopTitle));
        printButtons(home.getWindow().getDecorView());
    }

    /**
     * Depth-first walk from the decor view, printing buttons in layout order; views that are
     * neither a Button nor a ViewGroup are skipped.
     */
    private static void printButtons(View view) {
        if (view instanceof Button) {
            System.out.println("Button: " + ((Button) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printButtons(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

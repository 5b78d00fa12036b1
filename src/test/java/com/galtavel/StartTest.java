package com.galtavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The README's start: opens the manifest's launcher screen against the backend stand-in and prints its texts. */
public class StartTest extends AppTest {
    @Test
    public void launcherShowsHomeTilesAndDrawerMenu() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.galtavel");
        Activity screen = open(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        StringBuilder texts = new StringBuilder();
        collect(screen.getWindow().getDecorView(), texts);
        Menu menu = ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) texts.append("[menu] ").append(menu.getItem(i).getTitle()).append('\n');
        }
        System.out.println("Screen " + screen.getClass().getSimpleName() + ":\n" + texts);
        assertEquals(Drawer.class, screen.getClass());
        for (String shown : new String[]{"Mobile Recharge", "Loan", "Products", "[menu] Home", "[menu] Support"}) {
            assertTrue(shown, texts.toString().contains(shown + "\n"));
        }
    }

    static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}

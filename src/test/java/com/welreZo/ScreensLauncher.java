package com.welreZo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentTabHost;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app in its host, Robolectric, through its launcher intent, opens each of the five
 * tabs and writes a PNG of each screen to target/screens/. Not part of the test run: the README
 * gives its command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensLauncher {
    private static final String[] TABS = { "notifications", "logo", "radar", "buttons", "settings" };

    @Test
    public void writeEachTabsScreen() throws IOException {
        MainActivity activity = TabScreen.open(0);
        FragmentTabHost tabHost = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
        File screens = new File("target/screens");
        screens.mkdirs();
        for (int tab = 0; tab < TABS.length; tab++) {
            tabHost.setCurrentTab(tab);
            activity.getSupportFragmentManager().executePendingTransactions();
            TabScreen.idle();
            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File(screens, (tab + 1) + "-" + TABS[tab] + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Wrote " + png.getAbsolutePath());
        }
    }
}

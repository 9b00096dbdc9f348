/*
 * Launches the app on its first tab and checks that the tab host has five tabs. It then checks
 * that selecting each tab, once pending fragment transactions have run, leaves a fragment with a
 * view under that tab's tag.
 */
package com.welreZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.app.FragmentTabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherStartsWithFiveTabsThatEachOpen() {
        MainActivity activity = TabScreen.open(0);
        FragmentTabHost tabHost = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
        assertEquals(5, tabHost.getTabWidget().getTabCount());
        for (int i = 0; i < 5; i++) {
            tabHost.setCurrentTab(i);
            // Makes the tab's fragment attach now rather than on a later turn of the looper.
            activity.getSupportFragmentManager().executePendingTransactions();
            assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag()).getView());
        }
    }
}

package com.welreZo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.AbsListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app from its launcher intent and opens a tab (0..4) through the tab host. */
public final class TabScreen {
    public static MainActivity open(int tab) {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.welrezo");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        show(activity, tab);
        return activity;
    }

    /** Opens a tab (0..4) of the started app through the tab host. */
    public static void show(MainActivity activity, int tab) {
        ((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        activity.getSupportFragmentManager().executePendingTransactions();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown row view at an adapter position, after pending layout. */
    public static View row(AbsListView list, int position) {
        idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** A tap on a list row, as the list itself reports it. */
    public static void tapRow(AbsListView list, int position) {
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        idle();
    }
}

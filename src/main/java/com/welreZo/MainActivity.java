/*
 * Builds the main screen as a five-tab bottom bar whose icon-only tabs each load a fragment class
 * into the realtabcontent container. After adding the tabs it sets the bar to 50dp high and each
 * tab indicator to 30dp, and gives every indicator the footer background so the bar looks uniform.
 */
package com.welreZo;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.TypedValue;

import com.welreZo.tab_buttons.TabButtonsActivity;
import com.welreZo.tab_logo.TabLogoLedActivity;
import com.welreZo.tab_notif.TabNotificationsActivity;
import com.welreZo.tab_radar.RadarRadarPageFragment;
import com.welreZo.tab_settings.TabSettingsActivity;

public class MainActivity extends FragmentActivity {
    private FragmentTabHost mTabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bottom_tabs);
        mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
        // setup must run before addTab, or FragmentTabHost cannot attach fragments to the
        // container.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        mTabHost.getTabWidget().setBackgroundResource(R.drawable.footer_background);
        mTabHost.getTabWidget().setStripEnabled(false);
        mTabHost.getTabWidget().setDividerDrawable(null);
        // An empty label with a drawable makes an icon-only tab; the order of these addTab calls
        // sets the child indices 0 to 4 used below.
        mTabHost.addTab(mTabHost.newTabSpec("notifications").setIndicator("",getResources().getDrawable(R.drawable.tab_notif_led_style)),TabNotificationsActivity.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("logo").setIndicator("",getResources().getDrawable(R.drawable.tab_logo_led_style)),TabLogoLedActivity.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("radar").setIndicator("",getResources().getDrawable(R.drawable.tab_radar_style)),RadarRadarPageFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("buttons").setIndicator("",getResources().getDrawable(R.drawable.tab_buttons_style)),TabButtonsActivity.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("settings").setIndicator("",getResources().getDrawable(R.drawable.tab_settings_style)),TabSettingsActivity.class, null);
        
        // applyDimension converts dp to pixels for the screen density, so 50dp at density 2.0
        // gives 100 px; the cast drops any fraction.
        mTabHost.getTabWidget().getLayoutParams().height =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        // At density 1.5, 30dp becomes 45 px.
        int icon_h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
        
        // These indices assume exactly the five tabs added above; adding or removing a tab means
        // changing these lines too.
        mTabHost.getTabWidget().getChildAt(0).getLayoutParams().height =  icon_h;
        mTabHost.getTabWidget().getChildAt(1).getLayoutParams().height =  icon_h;
        mTabHost.getTabWidget().getChildAt(2).getLayoutParams().height =  icon_h;
        mTabHost.getTabWidget().getChildAt(3).getLayoutParams().height =  icon_h;
        mTabHost.getTabWidget().getChildAt(4).getLayoutParams().height =  icon_h;
        
        // Each tab gets the same background as the widget, replacing the default indicator
        // background.
        mTabHost.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.footer_background);
        mTabHost.getTabWidget().getChildAt(1).setBackgroundResource(R.drawable.footer_background);
        mTabHost.getTabWidget().getChildAt(2).setBackgroundResource(R.drawable.footer_background);
        mTabHost.getTabWidget().getChildAt(3).setBackgroundResource(R.drawable.footer_background);
        mTabHost.getTabWidget().getChildAt(4).setBackgroundResource(R.drawable.footer_background);


    }
    
    
    
    
}

/*
 * Builds the launcher screen and starts gesture control. onCreate first publishes the static
 * handler and context, then adds three action-bar tabs whose tags carry their fragments. It
 * requests permissions if any are missing, starts MainService unless the offFlag preference is
 * set, and on a fresh launch with isInitialized unset shows the instructions dialog. Selecting a
 * tab swaps its tagged fragment into the content area and records in galleryTab whether the
 * Gallery tab is on screen. MainApplication fills applicationInstance in its own onCreate, which
 * Android runs before any activity is created.
 */
package in.tank.corp.proximitypro;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import in.tank.corp.proximitypro.Tabs.GalleryFragment;
import in.tank.corp.proximitypro.Tabs.HomeFragment;
import in.tank.corp.proximitypro.Tabs.MyDialogFragment;
import in.tank.corp.proximitypro.Tabs.SettingsFragment;

/**
 * Launcher screen with the tabs Home, Gallery and Settings. It asks for the permissions, starts
 * MainService unless the user switched it off, and shows the instructions until they are closed.
 */
public class MainActivity extends FragmentActivity implements ActionBar.TabListener
{
    /**
     * Created in onCreate on the main thread, so work posted to it, such as
     * GalleryFragment.galleryControl's steps, runs on the main thread; each new activity replaces
     * it.
     */
    public static Handler handler;
    /**
     * True only while the tab at position 1, Gallery, is selected; onTabSelected rewrites it on
     * every selection.
     */
    public static boolean galleryTab;
    /**
     * The most recently created MainActivity, replaced on each onCreate.
     */
    public static Context GLBContext;
    static MainApplication applicationInstance;

    /**
     * Returns what MainApplication.onCreate stored, or null before that has run.
     */
    public static MainApplication getApplicationInstance()
    {
        return applicationInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        GLBContext = this;

        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // Each tab's fragment is made once here and kept in the tag, so switching tabs reuses the
        // same instance rather than making a new one.
        actionBar.addTab(actionBar.newTab().setText("Home").setTag(HomeFragment.newInstance(this)).setTabListener(this));
        actionBar.addTab(actionBar.newTab().setText("Gallery").setTag(new GalleryFragment()).setTabListener(this));
        actionBar.addTab(actionBar.newTab().setText("Settings").setTag(new SettingsFragment()).setTabListener(this));

        MarshMallowPermission marshMallowPermission = new MarshMallowPermission(this);
        // All permissions are requested together as soon as any one of them is missing; when all
        // are granted, nothing is asked.
        if (!marshMallowPermission.checkAllPermission())
            marshMallowPermission.requestAllPermission();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // offFlag is the switch's off state; when the key is absent, gesture control counts as on
        // and the service starts.
        if (!sharedPref.getBoolean("offFlag", false))
            startService(new Intent(this, MainService.class));
        // A restored activity gets its dialog back from the fragment manager.
        if (savedInstanceState == null && !sharedPref.getBoolean("isInitialized", false))
            MyDialogFragment.newInstance(this).show(getSupportFragmentManager(), "instructions");
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
    {
        galleryTab = tab.getPosition() == 1;
        // The tagged fragment replaces whatever currently fills android.R.id.content, in the
        // transaction the action bar commits.
        ft.replace(android.R.id.content, (Fragment) tab.getTag());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
    {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
    {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The item is added with no id, so its id is 0; onOptionsItemSelected opens the rate
        // dialog for any item without checking which.
        menu.add(R.string.rate);
        return true;
    }

    // The rate item is the menu's only item.
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        new RateDialog().show(getSupportFragmentManager(), "rate");
        return true;
    }
}

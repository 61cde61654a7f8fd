/*
 * Keeps a single Google Analytics Tracker for the process, created on first request, and stores
 * the application in MainActivity.applicationInstance so other code can reach it through
 * getApplicationInstance.
 */
package in.tank.corp.proximitypro;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Holds the one Google Analytics Tracker that every screen and gesture reports through.
 */
public class MainApplication extends Application
{
    private Tracker mTracker;

    @Override
    public void onCreate()
    {
        super.onCreate();
        MainActivity.applicationInstance = this;
    }

    // The tracking id is the setting ga_trackingId in res/xml/global_tracker.xml.
    synchronized public Tracker getDefaultTracker()
    {
        // Built only on the first call; because the method is synchronized, two threads asking at
        // once cannot each build a tracker.
        if (mTracker == null)
            mTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
        return mTracker;
    }
}

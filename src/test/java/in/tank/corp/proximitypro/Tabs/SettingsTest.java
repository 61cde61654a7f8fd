/*
 * Drives the settings tab through its preference list as a user would. It then checks both the
 * stored preference value and what the service does with it: a toggled switch makes the next hold
 * flip Wi-Fi, and a picked icon shows on the next foreground notification.
 */
package in.tank.corp.proximitypro.Tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import in.tank.corp.proximitypro.AppTestBase;
import in.tank.corp.proximitypro.R;

public class SettingsTest extends AppTestBase {

    private PreferenceFragment settings;

    @Before
    public void openSettingsTab() {
        startService();
        ActionBar tabs = activity.getActionBar();
        // Tab index 2 is the settings tab. Fragment transactions are committed later, so
        // executePendingTransactions is needed before findFragmentById can return the new
        // fragment.
        tabs.selectTab(tabs.getTabAt(2));
        activity.getFragmentManager().executePendingTransactions();
        settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private void tap(String key) {
        ListView list = settings.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are matched by identity with the Preference object for the key. A key with no
            // row clicks nothing, so the failure shows up in the test's own assertion.
            if (list.getItemAtPosition(i) == settings.findPreference(key))
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        }
    }

    @Test
    public void aSwitchStoresItsKeyAndTheNextHoldRunsTheFeature() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The starting state is recorded so the check holds whether Wi-Fi began on or off.
        boolean wifiWasOn = wifi.isWifiEnabled();
        tap("wifiKey");
        assertTrue(prefs.getBoolean("wifiKey", false));
        hold();
        assertEquals(!wifiWasOn, wifi.isWifiEnabled());
    }

    @Test
    public void theChosenIconShowsInTheNextNotification() throws Exception {
        tap("notificationIcon");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.icon1).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The default of 5 means this fails if nothing was stored; picking icon1 stores 1.
        assertEquals(1, prefs.getInt("notificationIcon", 5));

        // Starting the service again makes it build a fresh notification that reads the stored
        // icon choice.
        Notification notification = shadowOf(startService()).getLastForegroundNotification();
        assertEquals(R.drawable.blanknotiicon, notification.getSmallIcon().getResId());
        assertEquals("", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}

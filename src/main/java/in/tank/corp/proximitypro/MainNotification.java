/*
 * Started when the user taps MainService's notification, and turns gesture control off. It shows a
 * toast and unchecks the home switch if it exists. It then stores offFlag as true, which
 * MainService reads at every sensor event. Finally it drops MainService's foreground state and
 * stops itself.
 */
package in.tank.corp.proximitypro;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.Toast;

import in.tank.corp.proximitypro.Tabs.HomeFragment;

public class MainNotification extends Service
{
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        Toast.makeText(this,"Air Gesture Control is Disabled", Toast.LENGTH_SHORT).show();
        if(HomeFragment.mySwitch!=null)
            HomeFragment.mySwitch.setChecked(false);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();
        // MainService rereads this flag at each proximity event, so gesture detection stops from
        // the next reading on.
        editor.putBoolean("offFlag", true);
        editor.apply();

        stopForeground(true);
        MainService.stopService();
        stopSelf();
    }
}

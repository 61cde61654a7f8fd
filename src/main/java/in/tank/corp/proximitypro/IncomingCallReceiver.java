/*
 * Tracks the phone's call state from the telephony broadcast extras and saves the ringer mode so
 * it can be put back when the call ends. A ringing or off-hook broadcast stores the current ringer
 * mode and records the state. An idle broadcast restores the saved mode only if a call was seen
 * before. MainService reads the static phoneState to decide whether proximity readings switch the
 * speakerphone.
 */
package in.tank.corp.proximitypro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

public class IncomingCallReceiver extends BroadcastReceiver
{

    /**
     * These are the codes kept in phoneState. Its default of zero matches none of them, so an idle
     * broadcast before any call leaves the ringer mode alone.
     */
    public static final int RINGING=1;
    public static final int OFFHOOK=2;
    public static final int IDLE=3;
    /**
     * Holds the ringer mode saved at the latest ringing or off-hook broadcast and read back on
     * idle.
     */
    public static int currentMode;
    public static int phoneState;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Bundle bundle = intent.getExtras();
        if (bundle != null)
        {
            String state = bundle.getString(TelephonyManager.EXTRA_STATE);
            Log.e("INTANK", "state = " + state);

            if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING))
            {
                AudioManager am= (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
                currentMode=am.getRingerMode();
                phoneState=RINGING;
            }

            if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE))
            {
                AudioManager am= (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
                // Only a mode saved at ringing or off-hook in this process is put back.
                if (phoneState==RINGING || phoneState==OFFHOOK)
                    am.setRingerMode(currentMode);
                phoneState=IDLE;
            }

            if(state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK))
            {
                AudioManager am= (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
                // An answered call arrives as ringing and then off-hook, so this replaces the mode
                // saved at ringing with the mode at pickup.
                currentMode=am.getRingerMode();
                phoneState=OFFHOOK;
                Log.e("INTANK", "speaker");
            }
        }
    }
}

/*
 * Runs a foreground service that listens to the proximity sensor and turns cover and uncover
 * timings into gesture codes for GestureControl. onCreate registers the sensor listener, and
 * onStartCommand posts the notification whose tap starts MainNotification. onSensorChanged updates
 * the home indicator and switches the speakerphone during an off-hook call. Unless offFlag is set,
 * it also classifies gestures: a cover shorter than 300 ms opens a 400 ms window in an AsyncTask.
 * A second short cover inside that window reports 2, otherwise the task reports 1, and a longer
 * cover reports 0 on its own thread.
 */
package in.tank.corp.proximitypro;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import in.tank.corp.proximitypro.Gesture.GestureControl;
import in.tank.corp.proximitypro.Tabs.HomeFragment;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class MainService extends Service implements SensorEventListener
{
    private GestureControl gestureControl;
    /**
     * Time in milliseconds of the latest covered reading, compared against the time of the next
     * uncovered reading.
     */
    long timeA;
    /**
     * Static, so the null check in onCreate registers the listener only once per process;
     * onDestroy resets it to null so a later instance registers again.
     */
    private static SensorManager mSensorManager = null;
    /**
     * True while no double-wave window is open. A short wave clears it, and myAsyncTask sets it
     * back once its 400 ms have passed.
     */
    private static boolean timerDone=true;
    /**
     * Set while a long-cover thread is running, so another long cover during that time starts no
     * second thread.
     */
    private static boolean taskRunningFlag;
    /**
     * Set by a second short wave so that the pending myAsyncTask skips reporting a single wave.
     */
    private static boolean killThread=false;
    static boolean offFlag;
    static SharedPreferences sharedPref;
    /**
     * Holds the instance that last received onStartCommand, which the static stopService uses to
     * reach it.
     */
    static Context GLBContext;

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        // Must be set before onStartCommand and onSensorChanged run, since both read preferences
        // through it.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        gestureControl=new GestureControl(this);
        if(mSensorManager==null)
        {
            try
            {
                mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                Sensor mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
                mSensorManager.registerListener(this,mSensor,SensorManager.SENSOR_DELAY_NORMAL);
            }
            catch (Exception e)
            {
                // If fetching or registering the sensor throws, the trace is printed and the
                // service keeps running with no readings.
                e.printStackTrace();
            }
        }
        taskRunningFlag=false;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        mSensorManager.unregisterListener(this);
        mSensorManager = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {

        GLBContext=this;

        // The current time cast to int serves as the pending-intent request code, so it differs
        // between starts.
        int requestID = (int) System.currentTimeMillis();
        Intent intentNotiService = new Intent(this, MainNotification.class);
        intentNotiService.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // getService means a tap on the notification starts MainNotification directly, with no
        // activity opened.
        PendingIntent pIntent = PendingIntent.getService(this, requestID, intentNotiService, PendingIntent.FLAG_UPDATE_CURRENT);

        int notificationIcon = sharedPref.getInt("notificationIcon", 5);
        // 1 marks the blank notification icon
        int NotiIcon=5;

        // Values 2 to 5 map to drawables; 1 is kept as a marker for the blank layout chosen below.
        switch (notificationIcon)
        {
            case 1:
                NotiIcon=1;
                break;
            case 2:
                NotiIcon=R.drawable.icon2;
                break;
            case 3:
                NotiIcon=R.drawable.icon3;
                break;
            case 4:
                NotiIcon=R.drawable.icon4;
                break;
            case 5:
                NotiIcon=R.drawable.icon;
                break;
        }
        Notification noti;
        // From Jelly Bean onward the platform builder is used, and below that the support-library
        // builder; both give the same content.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
        {
            if(NotiIcon==1)
                noti = new Notification.Builder(this)
                        .setContentTitle("")
                        .setContentText("")
                        .setSmallIcon(R.drawable.blanknotiicon)
                        .setContentIntent(pIntent).build();
            else
            noti = new Notification.Builder(this)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText(getResources().getString(R.string.tapMsg))
                    .setSmallIcon(NotiIcon)
                    .setContentIntent(pIntent).build();
        }
        else
        {
            if(NotiIcon==1)
                noti=new NotificationCompat.Builder(this)
                        .setContentTitle("")
                        .setSmallIcon(R.drawable.blanknotiicon)
                        .setContentText("")
                        .setContentIntent(pIntent).build();
            else
            noti=new NotificationCompat.Builder(this)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText(getResources().getString(R.string.tapMsg))
                    .setSmallIcon(NotiIcon)
                    .setContentIntent(pIntent).build();
        }

        // Keeps the service in the foreground under a fixed notification id. START_NOT_STICKY
        // means the system does not restart it after a kill unless it is started again.
        startForeground(1337, noti);
        return START_NOT_STICKY;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        // Read fresh on each event, so MainNotification's change applies at the very next reading.
        offFlag=sharedPref.getBoolean("offFlag",false);

        // A distance of exactly 0 counts as covered; any other value counts as uncovered.
        if(event.values[0]==0.0f)
        {
            if(HomeFragment.detection!=null && HomeFragment.detectionText!=null)
            {
                HomeFragment.detection.setImageResource(R.drawable.green);
                HomeFragment.detectionText.setText(getResources().getString(R.string.inRange));
            }

            // During an off-hook call with the speaker option on, covering turns the speaker off
            // and uncovering turns it back on.
            if(sharedPref.getBoolean("speakerKey",false)==true && IncomingCallReceiver.phoneState==IncomingCallReceiver.OFFHOOK)
            {
                AudioManager am= (AudioManager)getSystemService(Context.AUDIO_SERVICE);
                am.setSpeakerphoneOn(false);
            }
        }
        else
        {
            if(HomeFragment.detection!=null && HomeFragment.detectionText!=null)
            {
                HomeFragment.detection.setImageResource(R.drawable.red);
                HomeFragment.detectionText.setText(getResources().getString(R.string.outRange));
            }

            if(sharedPref.getBoolean("speakerKey", false)==true && IncomingCallReceiver.phoneState==IncomingCallReceiver.OFFHOOK)
            {
                AudioManager am= (AudioManager)getSystemService(Context.AUDIO_SERVICE);
                am.setSpeakerphoneOn(true);
            }
        }

        // The indicator and speaker handling above still run when offFlag is set; only gesture
        // detection is gated by it.
        if(offFlag==false)
        {
            if(event.values[0]==0.0f)
            {
                timeA= System.currentTimeMillis();
            }
            else if(timeA!=0)
            {
                // An uncovered reading with no covering before it, such as the first one after
                // registering, is no gesture.
                // Example: covered at t=1000 and uncovered at t=1250 gives 250 ms, which is a
                // wave.
                if(System.currentTimeMillis()-timeA<300)
                {
                    // No window is open, so this wave opens one and waits for a possible second
                    // wave.
                    if(timerDone)
                    {
                        timerDone=false;
                        // Cleared so that a double wave detected earlier does not cancel this new
                        // window.
                        killThread=false;

                        try {
                            myAsyncTask myTask=new myAsyncTask();
                            myTask.execute();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        // A second short wave arrived inside the window. For example, uncovered
                        // readings at t=0 and t=250 give code 2, while t=0 and t=500 give code 1
                        // twice, because the first task has closed its window by t≈400.
                        killThread=true;
                        gestureControl.swipeDetected(2);
                        HomeFragment.updateLastAction(2);
                    }
                }
                else
                {
                    // A cover of 300 ms or more reports code 0. It runs on a separate thread, so
                    // swipeDetected does not run on the sensor callback thread.
                    Thread task=new Thread()
                    {
                        @Override
                        public void run()
                        {
                            taskRunningFlag=true;
                            gestureControl.swipeDetected(0);
                            taskRunningFlag=false;
                        }
                    };

                    // If an earlier long-cover thread is still running, this one is dropped,
                    // though the last action below is still updated to 0.
                    if(!taskRunningFlag)
                    {
                        try {
                            task.start();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                    HomeFragment.updateLastAction(0);
                }
            }
        }
    }

    /**
     * Runs the 400 ms double-wave window off the sensor thread by spinning on the clock, then
     * reports a single wave unless killThread was set meanwhile.
     */
    class myAsyncTask extends AsyncTask<Void,Void,Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                // wait for a possible second wave before reporting a single one
                long windowEnd = System.currentTimeMillis() + 400;
                while (System.currentTimeMillis() < windowEnd)
                {
                }
                // The window closes whether or not a second wave cancelled it, so the next short
                // wave opens a new one.
                timerDone = true;
                if (!killThread)
                {
                    gestureControl.swipeDetected(1);
                    HomeFragment.updateLastAction(1);
                }
            }
            catch(Exception e)
            {
                // Exceptions thrown by swipeDetected or the home-screen update are logged;
                // timerDone has already been reset by then.
                Log.e("INTANK","next",e);
            }
            return null;
        }
    }

    /**
     * Uses the instance stored by onStartCommand. If none was stored, the cast or the call throws,
     * and the trace is printed.
     */
    public static void stopService()
    {
        try {
            ((Service) GLBContext).stopForeground(true);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}

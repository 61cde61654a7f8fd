/*
 * Turns detected gestures into device actions, each enabled by its own boolean preference.
 * swipeDetected is the entry point: it vibrates, then for each enabled preference it sends an
 * analytics event and calls the matching control method. The gallery, music and silent controls
 * receive the action code, while every other control runs only for action 0. The text-to-speech
 * engine, tracker, preferences, beep player and the torch, GPS and data toggle flags are static,
 * so all instances share them and each new instance replaces the preferences, tracker and beep
 * player. The speaker, alarm and push-up controls run on background threads that read this shared
 * state.
 */
package in.tank.corp.proximitypro.Gesture;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import in.tank.corp.proximitypro.IncomingCallReceiver;
import in.tank.corp.proximitypro.MainActivity;
import in.tank.corp.proximitypro.R;
import in.tank.corp.proximitypro.Tabs.GalleryFragment;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

public class GestureControl {
    /**
     * Replaced with a new main-looper handler on every displayMsg call.
     */
    public static Handler handler;
    /**
     * Holds LOSS or GAIN; it is written by the audio-focus listener registered in alarmControl and
     * read on that method's background thread.
     */
    public static int alarmStatus = 1;

    /**
     * Static, so the constructor releases any player left by an earlier instance before creating a
     * new one, and only one is held at a time.
     */
    static MediaPlayer mBeepPlayer;
    static Tracker mTracker;

    /**
     * Overwritten by ramControl with the measured change before it is shown, so the starting value
     * is only seen if no measurement has run.
     */
    static long freedMb = 49;

    /**
     * Records what this class last requested, not the system state, so the flag and the actual
     * state can disagree after a change made elsewhere.
     */
    private static boolean gpsStatus = false;
    /**
     * True while this class has switched the torch on; torchControl uses it to pick the off or on
     * branch.
     */
    private static boolean torchStatus = false;
    /**
     * Only dataControl flips this flag, and only after the reflective call returns without an
     * exception.
     */
    private static boolean dataStatus = false;
    private static boolean recordStatus = false;
    private static boolean endOfRecordThread = false;

    /**
     * Kept open for as long as the torch is on, because releasing the camera turns the flash off;
     * parameters is set whenever camera is opened, so the off branch can reuse it.
     */
    private static Camera camera = null;
    private static Camera.Parameters parameters = null;
    Context context;

    /**
     * Values for alarmStatus; they only need to differ from each other.
     */
    public static final int LOSS = -1;
    public static final int GAIN = 1;
    /**
     * Counts push-up gestures and is shared by the speaking threads; it is reset to 0 whenever an
     * action-0 gesture arrives with push-ups disabled.
     */
    static int pushUpCounter = 0;
    /**
     * Created lazily, and shut down and set to null when push-ups are disabled; pushControl
     * threads treat null as a signal to stop waiting.
     */
    static TextToSpeech tts = null;

    /**
     * Set true in onInit whatever status the engine reports, and cleared only when the engine is
     * shut down.
     */
    static boolean TTSReadyFlag = false;

    /**
     * Static and overwritten by each constructor, so every instance reads the most recently
     * supplied context's preferences.
     */
    static SharedPreferences sharedPref;

    /**
     * Used by the music, speaker, alarm and call controls; it is set in the constructor, so those
     * methods rely on an instance having been built.
     */
    AudioManager am;

    /**
     * Sets up the shared state in order: preferences, a screen-view hit, a fresh beep player, the
     * alarm status and the audio manager, then a speech engine only if none exists yet. The engine
     * starts asynchronously, so TTSReadyFlag stays false until onInit runs.
     */
    public GestureControl (Context ctx) {
        context = ctx;
        sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        mTracker = MainActivity.getApplicationInstance().getDefaultTracker();
        mTracker.setScreenName("Image~Gesture Control");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        if (mBeepPlayer != null) mBeepPlayer.release();
        mBeepPlayer = MediaPlayer.create(ctx, R.raw.beep);

        // A new instance starts assuming the alarm stream has audio focus.
        alarmStatus = GAIN;
        am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        if (tts == null) {
            tts = new TextToSpeech(ctx, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    TTSReadyFlag = true;
                    tts.setLanguage(Locale.US);
                }
            });
        }

    }
    /**
     * Vibrates for 100 ms on each gesture, and only when the vibrateKey preference is on.
     */
    private void vibrate() {
        if (sharedPref.getBoolean("vibrateKey", false)) {
            //set vibration
            Vibrator vibrate = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrate.vibrate(100);   // 1/10 second
        }
    }

    /**
     * Posts the toast to the main looper, so this method can be called from background threads
     * such as the one that may run ramControl.
     */
    protected void displayMsg(final String msg1) {
        handler = new Handler(Looper.getMainLooper());
        try {
            handler.post(new Runnable() { // This thread runs in the UI
                @Override
                public void run() {
                    Toast.makeText(context, msg1, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Action codes are 0, 1 and 2; music treats 1 as next and 2 as previous, and silent treats 1
     * as raise and 2 as lower. Each enabled control runs in turn within the same call, so one
     * gesture can trigger several actions. For example, action 1 with music and silent enabled
     * skips to the next track and raises the ring volume by 5, and none of the action-0 controls
     * run.
     */
    public void swipeDetected(int action) {
        vibrate();
        // Gallery control only if the gallery tab is active.
        if (MainActivity.galleryTab && (sharedPref.getBoolean("galleryKey", false))) {
            mTracker.send(new HitBuilders.EventBuilder().setCategory("Gallery").setAction("" + action).build());
            GalleryFragment.galleryControl(action);
        }

        if (sharedPref.getBoolean("musicKey", false)) {
            mTracker.send(new HitBuilders.EventBuilder().setCategory("Music").setAction("" + action).build());
            musicControl(action);
        }

        if (sharedPref.getBoolean("silentKey", false)) {
            mTracker.send(new HitBuilders.EventBuilder().setCategory("Silent Phone").setAction("" + action).build());
            silentControl(action);
        }

        // The remaining controls react only to action 0.
        if (action == 0) {

            if ((sharedPref.getBoolean("callKey", false))) {
                mTracker.send(new HitBuilders.EventBuilder().setCategory("Call").build());
                callControl();
            }
            if ((sharedPref.getBoolean("lockKey", false))) {
                mTracker.send(new HitBuilders.EventBuilder().setCategory("Lock").build());
                lockControl();
            }
            if ((sharedPref.getBoolean("torchKey", false))) {
                mTracker.send(new HitBuilders.EventBuilder().setCategory("Torch").build());
                // action is always 0 inside this block, so the torch toggles on every such
                // gesture.
                torchControl(action);
            }
            if ((sharedPref.getBoolean("speakerKey", false))) {
                mTracker.send(new HitBuilders.EventBuilder().setCategory("Speaker").build());
                speakerControl();
            }
            if ((sharedPref.getBoolean("alarmKey", false))) {
                mTracker.send(new HitBuilders.EventBuilder().setCategory("Alarm").build());
                alarmControl();
            }
            if ((sharedPref.getBoolean("ramKey", false))) {
                mTracker.send(new HitBuilders.EventBuilder().setCategory("RAM").build());
                ramControl();
            }
            if ((sharedPref.getBoolean("voiceKey", false))) {
                mTracker.send(new HitBuilders.EventBuilder().setCategory("Voice").build());
                voiceControl();
            }
            if ((sharedPref.getBoolean("pushKey", false))) {
                mTracker.send(new HitBuilders.EventBuilder().setCategory("PushUp").build());

                // Recreates the engine if an earlier gesture shut it down, before pushControl
                // starts a thread that waits for it to be ready.
                if (tts == null) {
                    tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                        @Override
                        public void onInit(int status) {
                            TTSReadyFlag = true;
                            tts.setLanguage(Locale.US);
                        }
                    });
                }
                pushControl();
            } else {
                // Runs on every action-0 gesture while push-ups are off, so the engine created by
                // the constructor is freed at the first such gesture.
                pushUpCounter = 0;
                if(tts != null) {
                    tts.shutdown(); // stops the current TTS speech.
                    tts = null;
                    TTSReadyFlag = false;
                }
            }
            if ((sharedPref.getBoolean("wifiKey", false))) {
                mTracker.send(new HitBuilders.EventBuilder().setCategory("WiFi").build());
                wifiControl();
            }
            if ((sharedPref.getBoolean("bluetoothKey", false))) {
                mTracker.send(new HitBuilders.EventBuilder().setCategory("Bluetooth").build());
                bluetoothControl(action);
            }
            if ((sharedPref.getBoolean("gpsKey", false))) {
                mTracker.send(new HitBuilders.EventBuilder().setCategory("GPS").build());
                gpsControl();
            }
            if ((sharedPref.getBoolean("dataKey", false))) {
                mTracker.send(new HitBuilders.EventBuilder().setCategory("Data").build());
                dataControl();
            }
        }
    }

    /**
     * Sends a command broadcast to the music service and, if the second-method preference is on,
     * also sends a simulated media-button press. Action 0 sends pause when music is playing and
     * togglepause otherwise; any action other than 0, 1 or 2 does nothing.
     */
    void musicControl(int action) {

        if (action == 0) {
            try {
                long eventtime = SystemClock.uptimeMillis();

                if (am.isMusicActive()) {
                    Intent i = new Intent("com.android.music.musicservicecommand");
                    i.putExtra("command", "pause");
                    context.sendBroadcast(i);
                } else {
                    Intent i = new Intent("com.android.music.musicservicecommand");
                    i.putExtra("command", "togglepause");
                    context.sendBroadcast(i);
                }

                // Now, lets check for secondMethod.
                if(sharedPref.getBoolean("musicSecondMethodKey", false)) {

                    mTracker.send(new HitBuilders.EventBuilder().setCategory("Music").setAction("Second method used").build());

                    // A down event followed by an up event with the same timestamps gives
                    // receivers a complete key press.
                    Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
                    KeyEvent downEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
                    downIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
                    context.sendOrderedBroadcast(downIntent, null);

                    Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
                    KeyEvent upEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
                    upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
                    context.sendOrderedBroadcast(upIntent, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (action == 1) {
            try {
                Intent i = new Intent("com.android.music.musicservicecommand");
                i.putExtra("command", "next");
                context.sendBroadcast(i);
                // taking care of all kind of players!
                long eventtime = SystemClock.uptimeMillis();
                if(sharedPref.getBoolean("musicSecondMethodKey", false)) {
                    Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
                    KeyEvent downEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT, 0);
                    downIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
                    context.sendOrderedBroadcast(downIntent, null);

                    Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
                    KeyEvent upEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT, 0);
                    upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
                    context.sendOrderedBroadcast(upIntent, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (action == 2) {
            try {
                Intent i = new Intent("com.android.music.musicservicecommand");
                i.putExtra("command", "previous");
                context.sendBroadcast(i);

                // taking care of all kind of players!
                long eventtime = SystemClock.uptimeMillis();
                // 2nd method.
                if(sharedPref.getBoolean("musicSecondMethodKey", false)) {
                    // Handling other players too!
                    Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
                    KeyEvent downEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0);
                    downIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
                    context.sendOrderedBroadcast(downIntent, null);

                    Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
                    KeyEvent upEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0);
                    upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
                    context.sendOrderedBroadcast(upIntent, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Changes the ring stream in steps of 5. For example, a volume of 3 with action 2 gives -2,
     * which is clamped to 0. Action 0 toggles between silent and sound: a ring volume of 0 is set
     * to 100, and any other volume is set to 0.
     */
    void silentControl(int action) {
        try {
            AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            //add volume
            if (action == 1)
                mgr.setStreamVolume(AudioManager.STREAM_RING, mgr.getStreamVolume(AudioManager.STREAM_RING) + 5, AudioManager.FLAG_PLAY_SOUND);
                //decrease volume
            if (action == 2) {
                int setValue = mgr.getStreamVolume(AudioManager.STREAM_RING) - 5;
                if (setValue < 0) setValue = 0;
                mgr.setStreamVolume(AudioManager.STREAM_RING, setValue, AudioManager.FLAG_PLAY_SOUND);
            }

            // Silent
            if (action == 0) {

                if (mgr.getStreamVolume(AudioManager.STREAM_RING) == 0) {
                    mgr.setStreamVolume(AudioManager.STREAM_RING, 100, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                } else {
                    mgr.setStreamVolume(AudioManager.STREAM_RING, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
            }
        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    /**
     * Acts only while the audio mode is in-call. The thread checks the speakerKey preference once
     * per second and turns the speakerphone on only after that preference has become false.
     */
    void speakerControl() {
        if ((am.getMode() == AudioManager.MODE_IN_CALL)) {
            new Thread() {
                @Override
                public void run() {
                    while (sharedPref.getBoolean("speakerKey", false)) {
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    am.setSpeakerphoneOn(true);
                }
            }.start();
        }
    }

    /**
     * Flips Wi-Fi based on its current enabled state, so repeated gestures alternate between on
     * and off.
     */
    void wifiControl() {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(false);
            } else {
                wifiManager.setWifiEnabled(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a new thread. It requests alarm-stream focus with a listener that records later
     * focus changes in alarmStatus. If alarmStatus is LOSS, it saves the alarm volume and mutes
     * it, pulses the vibrator for 1 ms every 50 ms for one minute (about 1200 pulses), then
     * restores the saved volume.
     */
    void alarmControl() {

        new Thread() {
            @Override
            public void run() {
                try {

                    am.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {

                        @Override
                        public void onAudioFocusChange(int focusChange) {
                            if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                                alarmStatus = LOSS;
                            }
                            if (focusChange == AudioManager.AUDIOFOCUS_GAIN || focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) {
                                alarmStatus = GAIN;
                            }
                        }
                    }, AudioManager.STREAM_ALARM, AudioManager.AUDIOFOCUS_GAIN);

                    // Reads the value that alarmStatus holds right after the request, so a LOSS
                    // recorded by an earlier listener also leads into this branch.
                    if (alarmStatus == LOSS) {
                        int alarmVolume = am.getStreamVolume(AudioManager.STREAM_ALARM);
                        am.setStreamVolume(AudioManager.STREAM_ALARM, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

                        // Vibrate briefly in a loop for one minute while the alarm is muted.
                        long t = System.currentTimeMillis();
                        while (System.currentTimeMillis() - t < 60000) {
                            Vibrator vibrate = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                            vibrate.vibrate(1);
                            sleep(50);
                        }
                        am.setStreamVolume(AudioManager.STREAM_ALARM, alarmVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                        Log.e("INTANK", "alarmControl outside");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Toggles the default adapter only for action 0, which is the only value swipeDetected passes.
     */
    void bluetoothControl(int action) {
        try {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (action == 0) {
                if (mBluetoothAdapter.isEnabled()) {
                    mBluetoothAdapter.disable();
                } else {
                    mBluetoothAdapter.enable();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the allowed-providers setting and broadcasts a disable request only when it contains
     * "gps" and gpsStatus is true. Every other case broadcasts an enable request. For example, the
     * first call after start has gpsStatus false, so it sends an enable request even if GPS is
     * already on.
     */
    void gpsControl() {
        try {
            String provider = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if (provider.contains("gps") && gpsStatus) {
                Intent intent = new Intent("android.location.GPS_ENABLED_CHANGE");
                intent.putExtra("enabled", false);
                context.sendBroadcast(intent);
                gpsStatus = false;
            } else {
                Intent intent = new Intent("android.location.GPS_ENABLED_CHANGE");
                intent.putExtra("enabled", true);
                context.sendBroadcast(intent);
                gpsStatus = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only while the screen is off. It disables the keyguard, then acquires a bright wake
     * lock with ACQUIRE_CAUSES_WAKEUP to switch the screen on and releases it at once.
     * ON_AFTER_RELEASE keeps the screen lit for a while after the release.
     */
    @SuppressLint("Wakelock")
    void lockControl() {
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (!pm.isScreenOn()) {
                //unlock
                KeyguardManager mKeyGuardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                KeyguardManager.KeyguardLock mKeyguardLock = mKeyGuardManager.newKeyguardLock("MyKeyguardLock");
                mKeyguardLock.disableKeyguard();
                PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.ON_AFTER_RELEASE, "MyWakeLock");
                mWakeLock.acquire();
                mWakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void callControl() {
        try {
            // Only while ringing. The current ringer mode is stored in
            // IncomingCallReceiver.currentMode before the ringer is silenced.
            if (IncomingCallReceiver.phoneState == IncomingCallReceiver.RINGING) {
                IncomingCallReceiver.currentMode = am.getRingerMode();
                am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switching on opens the camera if none is held, sets torch flash mode and starts the preview.
     * Switching off sets flash off, stops the preview and releases the camera. If Camera.open
     * throws, the catch block skips the torchStatus update.
     */
    void torchControl(int action) {
        if (action == 0) {
            try {
                if (torchStatus) {
                    if (camera != null) {
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        camera.setParameters(parameters);
                        camera.stopPreview();
                        camera.release();
                        camera = null;
                    }

                    torchStatus = false;
                } else {

                    if (camera == null) {
                        camera = Camera.open();
                    }
                    if (camera != null) {
                        parameters = camera.getParameters();
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        camera.setParameters(parameters);
                        camera.startPreview();
                    }
                    torchStatus = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Each gesture starts its own thread, which increments the shared counter, waits until the
     * speech engine is ready and then speaks.
     */
    void pushControl() {
        try {
            new Thread() {
                @Override
                public void run() {
                    pushUpCounter++;
                    String speak;

                    // Spins without sleeping until onInit has run; a null engine means push-ups
                    // were disabled while it waited, so the thread ends without speaking.
                    while (!TTSReadyFlag) {
                        // Wait for the TTS engine to be ready; stop if it has been shut down meanwhile.
                        if(tts == null) {
                            return;
                        }
                    }

                    // Counts 10 and 20 have their own strings, and any other count appends the
                    // number to the generic string; for example, 7 speaks that string followed by
                    // "7".
                    switch (pushUpCounter) {
                        case 10:
                            speak = context.getResources().getString(R.string.PUmsg10);
                            break;
                        case 20:
                            speak = context.getResources().getString(R.string.PUmsg20);
                            break;
                        default:
                            speak = context.getResources().getString(R.string.PUmsg) + pushUpCounter;
                            break;
                    }
                    if(tts != null) {
                        // QUEUE_FLUSH drops any announcement still queued, so quick gestures only
                        // finish speaking the latest count.
                        tts.speak(speak, TextToSpeech.QUEUE_FLUSH, null);
                    }
                }
            }.start();
        } catch (Exception e) {
            Log.e("INTANK", "ERROR:", e);
        }

    }
    /**
     * Starts a fixed voice-search activity by package and class name through
     * MainActivity.GLBContext; if that activity cannot be started, the exception is caught and
     * printed.
     */
    void voiceControl() {
        try {
            Intent intent = new Intent();
            intent.setClassName("com.google.android.googlequicksearchbox",
                    "com.google.android.googlequicksearchbox.VoiceSearchActivity");
            MainActivity.GLBContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Measures available memory in megabytes (1048576 bytes each), asks the activity manager to
     * kill background processes for every installed package, measures again and shows the size of
     * the change.
     */
    void ramControl() {
        try {
            final List<ApplicationInfo> packages;
            PackageManager pm;
            pm = context.getPackageManager();
            //get a list of installed apps.
            packages = pm.getInstalledApplications(0);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            long availableMb = mi.availMem / 1048576L;

            for (ApplicationInfo packageInfo : packages) {
                activityManager.killBackgroundProcesses(packageInfo.packageName);

            }
            activityManager.getMemoryInfo(mi);
            // For example, 800 MB available before and 849 MB after gives 800 - 849 = -49, which
            // is then reported as 49.
            freedMb = availableMb - (mi.availMem / 1048576L);
            // report the size of the change, whatever its sign
            if (freedMb < 0) freedMb = -freedMb;
            displayMsg("Air Control PRO - Freed " + freedMb + " MegaBytes");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses reflection to reach ConnectivityManager's declared mService field and call
     * setMobileDataEnabled(boolean) on the object it holds, passing the opposite of dataStatus.
     */
    void dataControl() {
        try {
            Field iConnectivityManagerField;
            Object iConnectivityManager;
            Class<?> iConnectivityManagerClass;
            Method setMobileDataEnabledMethod;
            final Class<?> conmanClass;
            ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            try {
                // Toggle mobile data through the hidden setMobileDataEnabled method.
                conmanClass = Class.forName(conman.getClass().getName());
                // getDeclaredField finds only fields declared on that exact runtime class, not
                // inherited ones, so a different class layout ends in NoSuchFieldException.
                iConnectivityManagerField = conmanClass.getDeclaredField("mService");
                iConnectivityManagerField.setAccessible(true);
                iConnectivityManager = iConnectivityManagerField.get(conman);
                iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
                setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);

                // dataStatus starts false, so the first gesture requests enabling; if invoke
                // throws, the flag assignment is skipped and it keeps its old value.
                if (dataStatus) {
                    setMobileDataEnabledMethod.setAccessible(true);
                    setMobileDataEnabledMethod.invoke(iConnectivityManager, false);
                    dataStatus = false;
                } else {
                    setMobileDataEnabledMethod.setAccessible(true);
                    setMobileDataEnabledMethod.invoke(iConnectivityManager, true);
                    dataStatus = true;
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

/*
 * Checks each gesture feature by switching on its preference key and driving the sensor through
 * AppTestBase with a hold, a single wave, or two quick waves. MainService is running from the
 * launch intent before every test. Effects are read back from Robolectric's shadows: sent
 * broadcasts, stream volumes and ringer mode, wake locks, camera parameters, toasts, started
 * activities and speech. A result is checked right after hold(), which joins the feature threads,
 * or through waitFor when it arrives after a wave's window.
 */
package in.tank.corp.proximitypro.Gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import in.tank.corp.proximitypro.AppTestBase;
import in.tank.corp.proximitypro.IncomingCallReceiver;
import in.tank.corp.proximitypro.R;

/** Each feature switched on in the preferences, run by a gesture over the sensor. */
public class GestureFeaturesTest extends AppTestBase {

    private AudioManager audio;

    @Before
    public void startGestureControl() {
        startService();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Writes the key with commit before the gesture that should use it.
     */
    private void on(String key) {
        prefs.edit().putBoolean(key, true).commit();
    }

    private void phoneState(String state) {
        // Sends the phone-state change that IncomingCallReceiver handles; idling delivers it on
        // the main looper before the caller asserts.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Intent> broadcasts(String action) {
        // Every broadcast sent so far with this action, oldest first.
        return shadowOf(app).getBroadcastIntents().stream().filter(intent -> action.equals(intent.getAction())).collect(Collectors.toList());
    }

    private List<String> musicCommands() {
        // The command extra of each music-service broadcast, in the order the broadcasts were
        // sent.
        return broadcasts("com.android.music.musicservicecommand").stream().map(intent -> intent.getStringExtra("command")).collect(Collectors.toList());
    }

    @Test
    public void vibrateBuzzesOnEveryGesture() throws Exception {
        on("vibrateKey");
        wave();
        // A wave with vibrateKey on makes a 100 ms vibration.
        waitFor(() -> shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds() == 100);
    }

    @Test
    public void musicPausesOnHoldAndSkipsOnWaves() throws Exception {
        on("musicKey");
        hold();
        // A hold with no music playing sends togglepause; once music is active, a hold sends
        // pause. A wave sends next, two waves send previous, and none of these presses the media
        // button.
        assertEquals(Arrays.asList("togglepause"), musicCommands());
        shadowOf(audio).setIsMusicActive(true);
        hold();
        assertEquals(Arrays.asList("togglepause", "pause"), musicCommands());
        wave();
        waitFor(() -> musicCommands().equals(Arrays.asList("togglepause", "pause", "next")));
        wave();
        wave();
        waitFor(() -> musicCommands().equals(Arrays.asList("togglepause", "pause", "next", "previous")));
        assertTrue(broadcasts(Intent.ACTION_MEDIA_BUTTON).isEmpty());
    }

    @Test
    public void musicSecondMethodAlsoPressesTheMediaButton() throws Exception {
        on("musicKey");
        on("musicSecondMethodKey");
        hold();
        List<KeyEvent> keys = broadcasts(Intent.ACTION_MEDIA_BUTTON).stream()
                .map(intent -> (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT)).collect(Collectors.toList());
        // With the second method on, a hold also broadcasts a PLAY_PAUSE media key: a down event
        // first, then an up event.
        assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, keys.get(0).getKeyCode());
        assertEquals(KeyEvent.ACTION_DOWN, keys.get(0).getAction());
        assertEquals(KeyEvent.ACTION_UP, keys.get(1).getAction());
    }

    @Test
    public void silentMutesOnHoldAndStepsTheRingVolumeOnWaves() throws Exception {
        on("silentKey");
        // Starting from a ring volume of 3, two waves bring it to 0, and after the window one wave
        // brings it to 5. A hold then mutes it to 0, and the next hold restores the stream's
        // maximum.
        audio.setStreamVolume(AudioManager.STREAM_RING, 3, 0);
        wave();
        wave();
        waitFor(() -> audio.getStreamVolume(AudioManager.STREAM_RING) == 0);
        Thread.sleep(450);
        wave();
        waitFor(() -> audio.getStreamVolume(AudioManager.STREAM_RING) == 5);
        hold();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_RING));
        hold();
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING), audio.getStreamVolume(AudioManager.STREAM_RING));
    }

    @Test
    public void callHoldSilencesARingingCallAndIdlePutsTheRingerBack() throws Exception {
        on("callKey");
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // a fresh process, with no call state saved, hears a call end: the ringer stays
        IncomingCallReceiver.phoneState = 0;
        IncomingCallReceiver.currentMode = 0;
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        // A ringing call is stored as RINGING, and a hold silences the ringer. The call ending
        // stores IDLE and puts back NORMAL, the mode before the call.
        assertEquals(IncomingCallReceiver.RINGING, IncomingCallReceiver.phoneState);
        hold();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(IncomingCallReceiver.IDLE, IncomingCallReceiver.phoneState);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void speakerFollowsTheSensorDuringAnOffHookCall() throws Exception {
        on("speakerKey");
        // During an off-hook call, covering the sensor turns the speakerphone off, and uncovering
        // it after 350 ms turns it back on.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertEquals(IncomingCallReceiver.OFFHOOK, IncomingCallReceiver.phoneState);
        audio.setSpeakerphoneOn(true);
        sensor(0);
        assertFalse(audio.isSpeakerphoneOn());
        Thread.sleep(350);
        sensor(5);
        assertTrue(audio.isSpeakerphoneOn());
    }

    @Test
    public void lockWakesTheScreenOnlyWhenItIsOff() throws Exception {
        on("lockKey");
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        hold();
        // While the screen is interactive, a hold takes no wake lock; once it is not, the hold
        // acquires one tagged MyWakeLock.
        assertNull(ShadowPowerManager.getLatestWakeLock());
        shadowOf(power).setIsInteractive(false);
        hold();
        assertEquals("MyWakeLock", shadowOf(ShadowPowerManager.getLatestWakeLock()).getTag());
    }

    @Test
    public void torchTurnsOnAndOffOnHolds() throws Exception {
        on("torchKey");
        // The first hold sets the flash to torch mode, and the second sets it off again.
        hold();
        // the camera opened again shows the parameters the torch set
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Camera.open(ShadowCamera.getLastOpenedCameraId()).getParameters().getFlashMode());
        hold();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, Camera.open(ShadowCamera.getLastOpenedCameraId()).getParameters().getFlashMode());
    }

    @Test
    public void alarmIsMutedOnHoldOnceItLostAudioFocus() throws Exception {
        on("alarmKey");
        // With the alarm at 5, the first hold requests audio focus but leaves the volume alone.
        // After the focus listener hears AUDIOFOCUS_LOSS, the next hold mutes the alarm stream to
        // 0.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        hold();
        waitFor(() -> shadowOf(audio).getLastAudioFocusRequest() != null);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        hold();
        waitFor(() -> audio.getStreamVolume(AudioManager.STREAM_ALARM) == 0);
        // ends the muted minute here, so that its pulses do not reach the other tests' vibrator
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // The threads are found by any stack frame in GestureControl or its nested classes,
            // since they are not marked in any other way.
            if (Arrays.stream(thread.getStackTrace()).anyMatch(frame -> frame.getClassName().startsWith(GestureControl.class.getName())))
                thread.interrupt();
        }
    }

    @Test
    public void ramKillsBackgroundProcessesAndShowsWhatWasFreed() throws Exception {
        on("ramKey");
        hold();
        shadowOf(Looper.getMainLooper()).idle();
        // The toast reports the freed amount in whole megabytes, and the package that
        // ActivityManager was last asked to kill in the background is this app's own.
        assertTrue(ShadowToast.getTextOfLatestToast().matches("Air Control PRO - Freed \\d+ MegaBytes"));
        assertEquals(app.getPackageName(), shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
    }

    @Test
    public void voiceStartsVoiceSearch() throws Exception {
        on("voiceKey");
        hold();
        // The hold starts the voice search activity named by its class.
        assertEquals("com.google.android.googlequicksearchbox.VoiceSearchActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushUpsAreCountedAloudAndResetWhenSwitchedOff() throws Exception {
        on("pushKey");
        // GestureControl keeps the engine in a static field; calling its init listener with
        // SUCCESS here readies it before the first hold.
        TextToSpeech tts = GestureControl.tts;
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        hold();
        // The first count speaks PUmsg followed by 1. With the counter set to 9, the next hold
        // speaks PUmsg10 instead, so the tenth count has its own message.
        waitFor(() -> (app.getString(R.string.PUmsg) + 1).equals(shadowOf(tts).getLastSpokenText()));
        GestureControl.pushUpCounter = 9;
        hold();
        waitFor(() -> app.getString(R.string.PUmsg10).equals(shadowOf(tts).getLastSpokenText()));

        // Once pushKey is off, the next hold shuts the engine down and resets the counter to 0.
        prefs.edit().putBoolean("pushKey", false).commit();
        hold();
        assertTrue(shadowOf(tts).isShutdown());
        assertEquals(0, GestureControl.pushUpCounter);
    }

    @Test
    public void bluetoothTogglesOnHold() throws Exception {
        on("bluetoothKey");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The hold flips the adapter relative to whatever state it started in.
        boolean wasOn = adapter.isEnabled();
        hold();
        assertEquals(!wasOn, adapter.isEnabled());
    }

    // The platform ignores this broadcast from apps today; the code sends it all the same.
    @Test
    public void gpsBroadcastsEnabledThenDisabled() throws Exception {
        on("gpsKey");
        hold();
        // With GPS off, the hold broadcasts enabled true; with the provider on, it broadcasts
        // false.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        hold();
        List<Boolean> enabled = broadcasts("android.location.GPS_ENABLED_CHANGE").stream()
                .map(intent -> intent.getBooleanExtra("enabled", false)).collect(Collectors.toList());
        assertEquals(Arrays.asList(true, false), enabled);
    }

    // SDK 35 has no setMobileDataEnabled: the hold ends quietly, and the next hold runs again.
    @Test
    public void dataFailsQuietlyWhereThePlatformLacksIt() throws Exception {
        on("dataKey");
        on("wifiKey");
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // With dataKey and wifiKey both on, Wi-Fi still flips on each of two holds, so the data
        // step's failure stops neither the rest of the hold nor the next one.
        boolean wifiWasOn = wifi.isWifiEnabled();
        hold();
        assertEquals(!wifiWasOn, wifi.isWifiEnabled());
        hold();
        assertEquals(wifiWasOn, wifi.isWifiEnabled());
    }
}

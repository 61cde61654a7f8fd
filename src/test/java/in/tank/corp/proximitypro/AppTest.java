/*
 * Runs the whole app under Robolectric through AppTestBase's helpers and checks what a user sees.
 * That covers the first-launch instructions and their return after a help tap or a process
 * restore, the permission request, the on/off switch and the notification, the range display,
 * wave, double wave and hold recognition, the rate menu, and analytics hits. Gesture tests start
 * MainService from the intent MainActivity sent and feed readings to the shared proximity sensor.
 * They then drain the main looper, so posted UI updates land before each assertion.
 */
package in.tank.corp.proximitypro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Arrays;

import in.tank.corp.proximitypro.Tabs.MyDialogFragment;

public class AppTest extends AppTestBase {

    @Test
    public void launchShowsHomeTabAndInstructionsUntilClosed() throws Exception {
        launch();
        assertEquals(0, activity.getActionBar().getSelectedNavigationIndex());
        assertTrue(activity.findViewById(R.id.mySwitch).isShown());
        MyDialogFragment instructions = (MyDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("instructions");
        // Robolectric starts every test with empty preferences, so isInitialized is unset and the
        // first launch shows the dialog.
        assertTrue(instructions.getDialog().isShowing());

        // The OK button stores isInitialized; idling the looper lets the dismissal and any posted
        // work finish.
        instructions.getDialog().findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("isInitialized", false));
        MainActivity first = activity;
        // A second launch, with the flag now set, shows no dialog.
        assertNull(launch().getSupportFragmentManager().findFragmentByTag("instructions"));

        // The help button starts an intent, and MainActivity launched from that intent must show
        // the instructions again even though isInitialized is set.
        first.findViewById(R.id.helpBtn).performClick();
        Intent help = shadowOf(first).getNextStartedActivity();
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class, help).setup();
        assertNotNull(again.get().getSupportFragmentManager().findFragmentByTag("instructions"));

        // the process dies behind the dialog, and a new one restores it
        Bundle state = new Bundle();
        again.pause().stop().saveInstanceState(state).destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing MyDialogFragment's static context by reflection mimics a new process. The
        // restored dialog then has only what the fragment manager saved, and its OK button must
        // still dismiss it.
        Field context = MyDialogFragment.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(null, null);
        MainActivity restored = Robolectric.buildActivity(MainActivity.class, help).setup(state).get();
        ((MyDialogFragment) restored.getSupportFragmentManager().findFragmentByTag("instructions")).getDialog().findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(restored.getSupportFragmentManager().findFragmentByTag("instructions"));
    }

    @Test
    public void asksForEveryPermissionOnlyWhileOneIsMissing() throws Exception {
        // PERMISSIONS is read from an instance built with a null context; the manifest must
        // request every one of them.
        String[] permissions = new MarshMallowPermission(null).PERMISSIONS;
        assertTrue(Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions).containsAll(Arrays.asList(permissions)));
        // setUp granted every permission, so launching requests none.
        assertNull(shadowOf(launch()).getLastRequestedPermission());

        // With only CAMERA denied, the request still names the whole list in its original order.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        assertEquals(Arrays.asList(permissions),
                Arrays.asList(shadowOf(launch()).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void switchTurnsGestureControlOffAndOn() throws Exception {
        MainService service = startService();
        // The foreground notification uses the icon drawable as its small icon.
        assertEquals(R.drawable.icon, shadowOf(service).getLastForegroundNotification().getSmallIcon().getResId());
        Switch toggle = activity.findViewById(R.id.mySwitch);
        assertTrue(toggle.isChecked());

        // Switching off stores offFlag and takes the service out of the foreground.
        toggle.performClick();
        assertTrue(prefs.getBoolean("offFlag", false));
        assertTrue(shadowOf(service).isForegroundStopped());
        // with gesture control off a hold is not recognised
        TextView lastAction = activity.findViewById(R.id.lastAction);
        // hold() joins the service's gesture threads, so an empty lastAction after idling shows no
        // gesture was reported.
        hold();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", lastAction.getText().toString());

        // Switching back on clears the flag and starts MainService again.
        toggle.performClick();
        assertFalse(prefs.getBoolean("offFlag", true));
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Off again and relaunched: the flag keeps MainActivity from starting the service, and the
        // new switch shows unchecked.
        toggle.performClick();
        launch();
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(((Switch) activity.findViewById(R.id.mySwitch)).isChecked());
    }

    @Test
    public void tappingTheNotificationTurnsGestureControlOff() throws Exception {
        MainService service = startService();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Sending the content intent starts MainNotification; building and creating it from that
        // intent is what turns gesture control off.
        notification.contentIntent.send();
        Robolectric.buildService(MainNotification.class, shadowOf(app).getNextStartedService()).create();

        assertTrue(prefs.getBoolean("offFlag", false));
        assertFalse(((Switch) activity.findViewById(R.id.mySwitch)).isChecked());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void coveringTheSensorShowsInRange() throws Exception {
        startService();
        ImageView image = activity.findViewById(R.id.detectionimage);
        TextView text = activity.findViewById(R.id.detectiontext);
        // A distance of 0 is a covered sensor and 5 an uncovered one; the 350 ms cover matches the
        // span that hold() uses.
        sensor(0);
        assertEquals(app.getString(R.string.inRange), text.getText().toString());
        assertEquals(R.drawable.green, shadowOf(image.getDrawable()).getCreatedFromResId());
        Thread.sleep(350);
        sensor(5);
        assertEquals(app.getString(R.string.outRange), text.getText().toString());
        assertEquals(R.drawable.red, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void recognisesWaveDoubleWaveAndHold() throws Exception {
        MainService service = startService();
        TextView lastAction = activity.findViewById(R.id.lastAction);
        // the reading the sensor sends on registration, uncovered, is no gesture
        sensor(5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", lastAction.getText().toString());
        // One wave reports WaveNext once its window has passed; two quick waves report WavePrev.
        wave();
        waitFor(() -> lastAction.getText().toString().equals(app.getString(R.string.WaveNext)));
        wave();
        wave();
        waitFor(() -> lastAction.getText().toString().equals(app.getString(R.string.WavePrev)));
        // Waiting past the 400 ms window and idling shows that no later report replaces WavePrev.
        Thread.sleep(450);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.WavePrev), lastAction.getText().toString());
        hold();
        waitFor(() -> lastAction.getText().toString().equals(app.getString(R.string.HoverOn)));

        // destroyed and started again in the same process, the service still hears the sensor
        service.onDestroy();
        Robolectric.buildService(MainService.class).create().startCommand(0, 2);
        wave();
        waitFor(() -> lastAction.getText().toString().equals(app.getString(R.string.WaveNext)));
    }

    @Test
    public void menuItemOpensTheRatePrompt() {
        launch();
        // Index 0 is the only item, the one added with R.string.rate.
        shadowOf(activity).clickMenuItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        RateDialog rate = (RateDialog) activity.getSupportFragmentManager().findFragmentByTag("rate");
        assertEquals(View.VISIBLE, rate.getView().findViewById(R.id.prompt_view).getVisibility());
    }

    @Test
    public void screensAndGesturesReachAnalytics() throws Exception {
        startService();
        // With wifiKey on, a hold reports an event with category WiFi. The test waits for three
        // separate hits: the screen view, the custom dimension, and that event.
        prefs.edit().putBoolean("wifiKey", true).commit();
        hold();
        waitFor(() -> sentHit("t=screenview") && sentHit("cd=Image~Gesture Control") && sentHit("ec=WiFi"));
    }

    /**
     * In dry run, the library logs each would-be hit under the GAv4 tag; this matches any such
     * line that contains the given parameter.
     */
    private static boolean sentHit(String parameter) {
        return ShadowLog.getLogsForTag("GAv4").stream()
                .anyMatch(log -> log.msg.startsWith("Dry run enabled. Would have sent hit") && log.msg.contains(parameter));
    }
}

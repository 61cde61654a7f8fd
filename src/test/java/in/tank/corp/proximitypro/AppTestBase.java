/*
 * Prepares each test's fresh Robolectric app. It puts Google Analytics in dry run, grants
 * permissions, clears MainService's static sensor manager and adds a proximity sensor. The helpers
 * launch the activity, start the service from the intent it sent, and produce readings. Readings
 * go straight to the registered listeners on the test thread. Work that ends on other threads is
 * awaited either by hold's joins or by waitFor's polling of the main looper. wave() records
 * lastWave so that the @After method can wait out that wave's window.
 */
package in.tank.corp.proximitypro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as Android does: MainActivity, then MainService from the intent it sent, on a
 * proximity sensor of Robolectric's. Every permission is granted, as after the first launch.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;
    protected SharedPreferences prefs;
    protected MainActivity activity;
    private SensorManager sensorManager;
    private Sensor proximity;
    private long lastWave;

    @Before
    public void setUpApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Dry run keeps hits on the device and only logs them; AppTest reads them back from that
        // log.
        GoogleAnalytics.getInstance(app).setDryRun(true);
        shadowOf(app).grantPermissions(new MarshMallowPermission(null).PERMISSIONS);
        // Granted in addition to the PERMISSIONS list.
        shadowOf(app).grantPermissions("android.permission.ACCESS_NETWORK_STATE");
        // MainService registers its listener only while this static is null, and the services of
        // earlier tests are never destroyed.
        Field sensorManagerField = MainService.class.getDeclaredField("mSensorManager");
        sensorManagerField.setAccessible(true);
        sensorManagerField.set(null, null);
        // This is the same sensor service the app asks for, so sendSensorEventToListeners reaches
        // the listener MainService registered.
        sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(sensorManager).addSensor(proximity);
    }

    // A wave's 400 ms window runs on a thread of its own: it ends before the next test starts.
    @After
    public void letGesturesEnd() throws InterruptedException {
        // Sleeps until 500 ms after the last wave, or not at all. For example, a wave at time t
        // followed by this method at t+120 sleeps 380 ms. With no wave, lastWave is 0, and max
        // clamps the negative wait to 0.
        Thread.sleep(Math.max(0, lastWave + 500 - System.currentTimeMillis()));
    }

    protected MainActivity launch() {
        // setupActivity runs create, start and resume; the field always points at the newest
        // activity, so later lookups use its views.
        activity = Robolectric.setupActivity(MainActivity.class);
        return activity;
    }

    /** Launches MainActivity and starts MainService from the intent it sent. */
    protected MainService startService() {
        launch();
        // The next started service is the intent from MainActivity.onCreate; it is null when
        // offFlag was set. startCommand passes flags 0 and startId 1.
        return Robolectric.buildService(MainService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
    }

    protected void sensor(float distance) {
        // Only the distance varies; the timestamp and accuracy are the same for every reading.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(proximity).setValues(new float[]{distance}).setTimestamp(1).setAccuracy(3).build());
    }

    protected void wave() {
        // A wave is a cover followed at once by an uncover; lastWave marks when its window began.
        sensor(0);
        sensor(5);
        lastWave = System.currentTimeMillis();
    }

    /** Covers the sensor for 350 ms and waits for the thread that runs the hold's features. */
    protected void hold() throws InterruptedException {
        sensor(0);
        Thread.sleep(350);
        sensor(5);
        // Joins every live thread whose class is nested in MainService, so the features run by the
        // hold have finished before the caller asserts.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getEnclosingClass() == MainService.class) thread.join();
        }
    }

    /** Runs the main looper until the condition holds, for five seconds at most. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round idles the main looper so posted updates run, then checks the condition; polls
        // are 10 ms apart, and the test fails after 5000 ms.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(10);
        }
    }
}

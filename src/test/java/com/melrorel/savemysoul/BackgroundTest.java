/*
 * Runs the background parts under Robolectric with a paused main looper. Time is moved forward by
 * hand, so the service's timers fire only inside advance. ScreenOnOffService is checked for its
 * foreground notification and its screen receivers, and for the restart broadcast it sends when
 * destroyed. Three screen-off broadcasts within two seconds must start MainActivity with
 * isStartSOS. When the app is in the background, the same presses also post an alert and text the
 * saved contacts and then the starred phone contacts, and the texts repeat after two minutes. Slow
 * presses, the side-button setting turned off, or the app in the foreground must produce fewer
 * effects. Every test starts from Device.reset, and the contacts and texts come from Device's
 * shadows.
 */
package com.melrorel.savemysoul;

import static com.melrorel.savemysoul.Device.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;

import com.melrorel.savemysoul.activity.MainActivity;
import com.melrorel.savemysoul.receiver.JobServiceScheduler;
import com.melrorel.savemysoul.receiver.SensorRestarterBroadcastReceiver;
import com.melrorel.savemysoul.service.ScreenOnOffService;
import com.melrorel.savemysoul.util.MyPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

/** The screen service, the triple press, the restarter and the job service. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    /**
     * Bound to the test application, so it reads and writes the same storage that the service and
     * activities use.
     */
    private MyPreference preference;

    @Before
    public void setUp() {
        // Realm contacts, phone contacts and the record of sent texts are shared static state, so
        // each test clears them first.
        Device.reset();
        preference = new MyPreference(app());
    }

    /**
     * Runs every main-looper task due within the duration and moves the paused clock forward by
     * that much.
     */
    private static void advance(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Each screen-off broadcast counts as one press. The presses are 100 ms apart, so three of
     * them land at 0, 100 and 200 ms, well inside the two-second window.
     */
    private static void press(int times) {
        for (int i = 0; i < times; i++) {
            app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            advance(Duration.ofMillis(100));
        }
    }

    /**
     * Reads the notification posted with id 0, or null if none was posted.
     */
    private static Notification alert() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    /** The app's process as the system lists it, in the foreground or in the background. */
    private static void appInFront(boolean front) {
        // The process list holds only this one entry, so its importance alone decides whether the
        // app counts as in front.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app().getPackageName();
        process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    @Test
    public void serviceRunsInTheForegroundListensToTheScreenAndAsksForARestartWhenDestroyed() {
        // startCommand(0, 1) passes no flags and start id 1. The notification id is 1 as well.
        ServiceController<ScreenOnOffService> controller = Robolectric.buildService(ScreenOnOffService.class).create().startCommand(0, 1);
        assertEquals(1, shadowOf(controller.get()).getLastForegroundNotificationId());
        assertTrue(shadowOf(app()).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
        assertTrue(shadowOf(app()).hasReceiverForIntent(new Intent(Intent.ACTION_USER_PRESENT)));

        controller.destroy();
        // Once destroyed, no screen receiver is left registered, and the first broadcast the app
        // sent is the restart action.
        assertFalse(shadowOf(app()).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_ON)));
        assertEquals("ActivityRecognition.RestartSensor", shadowOf(app()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void threeScreenPressesStartTheSosAndTextFromTheBackground() throws Exception {
        // "Ann" is the third argument, the name, which the text message includes.
        preference.saveUser("", "", "Ann", "", "", "", "", "", "", "", "", "", "");
        Device.saveContact("Bob", "111", "Brother");
        // Dan is a starred phone contact with id 7 and number 333, so he is the one starred
        // contact to text.
        Device.phoneContacts(new Object[]{7L, "Dan", "333", true});
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.SEND_SMS);
        appInFront(false);
        Robolectric.buildService(ScreenOnOffService.class).create();

        press(3);
        Intent sos = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), sos.getComponent().getClassName());
        assertTrue(sos.getBooleanExtra("isStartSOS", false));
        // The SOS time is stored in whole seconds, so it is compared to the current time within a
        // 5-second tolerance.
        long now = System.currentTimeMillis() / 1000;
        assertTrue(Math.abs(Long.parseLong(preference.getTimeOfSos()) - now) < 5);

        advance(Duration.ofSeconds(2));
        assertEquals("emergency alert", alert().extras.getString(Notification.EXTRA_TITLE));
        // The texts are sent off the main thread. After the wait, a short sleep and one more idle
        // let any extra text arrive before the count must be exactly 2.
        Device.waitUntil(() -> Device.Texts.sent.size() >= 2);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, Device.Texts.sent.size());
        // The saved contact is texted first and the starred phone contact second. For the phone
        // number, only the start of the destination is checked.
        assertEquals("111", Device.Texts.sent.get(0)[0]);
        assertTrue(Device.Texts.sent.get(1)[0].startsWith("333"));
        // No location has been reported in this test, so the text ends after "near" with no map
        // link.
        assertEquals("Emergency SOS Ann made an emergency call near", Device.Texts.sent.get(1)[1]);
        // The starred contacts and their data rows were read, and each cursor is closed again.
        assertEquals(2, Device.Contacts.opened.size());
        for (Cursor cursor : Device.Contacts.opened) {
            assertTrue(cursor.isClosed());
        }

        // Again every two minutes.
        Device.Texts.sent.clear();
        advance(Duration.ofMinutes(2));
        Device.waitUntil(() -> Device.Texts.sent.size() >= 2);
        assertEquals(2, Device.Texts.sent.size());
    }

    @Test
    public void slowPressesTheSettingOffOrTheAppInFrontSendNothing() throws Exception {
        Device.saveContact("Bob", "111", "Brother");
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.SEND_SMS);
        Robolectric.buildService(ScreenOnOffService.class).create();

        // The two-second window closes after two presses, so the third starts a new count.
        press(2);
        // Waiting two seconds closes any open window before each new case, so the press counts
        // from one case don't carry into the next.
        advance(Duration.ofSeconds(2));
        press(1);
        assertNull(shadowOf(app()).getNextStartedActivity());

        preference.setCallWithSideButton(false);
        advance(Duration.ofSeconds(2));
        press(3);
        assertNull(shadowOf(app()).getNextStartedActivity());

        preference.setCallWithSideButton(true);
        // With the setting back on but the app in the foreground, three presses still start
        // MainActivity. No alert and no texts follow within three seconds.
        appInFront(true);
        advance(Duration.ofSeconds(2));
        press(3);
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        advance(Duration.ofSeconds(3));
        assertNull(alert());
        assertTrue(Device.Texts.sent.isEmpty());
    }

    @Test
    public void restartBroadcastReachesItsReceiverWhichStartsNothingAfterApi28() {
        // The receiver is found through the package's declared receivers by its action alone.
        // Calling onReceive directly then shows it starts no service here.
        Intent restart = new Intent("ActivityRecognition.RestartSensor").setPackage(app().getPackageName());
        assertEquals(SensorRestarterBroadcastReceiver.class.getName(),
                app().getPackageManager().queryBroadcastReceivers(restart, 0).get(0).activityInfo.name);
        new SensorRestarterBroadcastReceiver().onReceive(app(), restart);
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void jobServiceIsRegisteredAndShowsItsToast() throws Exception {
        // The job service must require the BIND_JOB_SERVICE permission.
        assertEquals("android.permission.BIND_JOB_SERVICE", app().getPackageManager()
                .getServiceInfo(new ComponentName(app(), JobServiceScheduler.class), PackageManager.GET_META_DATA).permission);
        // The toast is all its work, so the job is over when onStartJob returns.
        assertFalse(Robolectric.setupService(JobServiceScheduler.class).onStartJob(null));
        assertEquals("boot recived", ShadowToast.getTextOfLatestToast());
    }
}

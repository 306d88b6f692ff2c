/*
 * Builds each screen under Robolectric with two stored contacts, then checks what it shows, what
 * it writes to MyPreference, and which activities, services and notifications it starts or stops.
 * Settings, profile and user details are checked against seeded values. Stop sharing is driven
 * through its bottom sheet and cancel path, with MainActivity.smsTimer set by the test. The lock
 * screen is driven through granting and revoking device admin. The default time zone is saved in
 * setUp and restored in tearDown because one test switches it to UTC so a formatted time is
 * predictable.
 */
package com.melrorel.savemysoul.activity;

import static com.melrorel.savemysoul.Device.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.melrorel.savemysoul.Device;
import com.melrorel.savemysoul.R;
import com.melrorel.savemysoul.service.ScreenOnOffService;
import com.melrorel.savemysoul.util.MyAdmin;
import com.melrorel.savemysoul.util.MyPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

/** Settings, profile, user details, stop sharing and lock screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Tests use it both to seed values before launching a screen and to read back what the screen
     * wrote.
     */
    private MyPreference preference;
    /**
     * Captured before any test can change the default zone.
     */
    private TimeZone timeZone;

    @Before
    public void setUp() {
        Device.reset();
        preference = new MyPreference(app());
        // Bob is saved first and Cat second; the row assertions rely on this order.
        Device.saveContact("Bob", "111", "Brother");
        Device.saveContact("Cat", "222", "Sister");
        timeZone = TimeZone.getDefault();
    }

    @After
    public void tearDown() {
        // Restores the zone so later tests in the same JVM format times in the zone they started
        // with.
        TimeZone.setDefault(timeZone);
    }

    /**
     * setClass overwrites any component on the intent, so callers pass a bare Intent that carries
     * only extras.
     */
    private static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(app(), screen)).setup().get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Idles first so the RecyclerView lays out; otherwise the holder is null and itemView throws.
     */
    private static View row(Activity activity, int list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) activity.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * getNextStartedActivity removes the intent it returns, so repeated calls walk through the
     * starts in order.
     */
    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void settingsRestoreAndStoreTheSwitchesAndListTheContacts() {
        // Only auto call is turned off; the side button and sound switches are expected on without
        // being set.
        preference.setAutoCall(false);
        SettingActivity activity = launch(SettingActivity.class, new Intent());
        SwitchMaterial side = activity.findViewById(R.id.swSide);
        SwitchMaterial sound = activity.findViewById(R.id.swSound);
        assertTrue(side.isChecked());
        assertFalse(((SwitchMaterial) activity.findViewById(R.id.swAuto)).isChecked());
        assertTrue(sound.isChecked());
        // With the side button on, launching settings starts the screen on/off service.
        assertEquals(ScreenOnOffService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        // Each click flips a switch and saves it at once; turning the side button off also stops
        // the service.
        side.performClick();
        sound.performClick();
        assertFalse(preference.getCallWithSideButton());
        assertFalse(preference.getCountdownSound());
        assertEquals(ScreenOnOffService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());

        assertEquals("Bob", text(row(activity, R.id.rvContact, 0), R.id.tvName));
        assertEquals("Sister", text(row(activity, R.id.rvContact, 1), R.id.tvRelation));
        activity.findViewById(R.id.tvEdit).performClick();
        assertEquals(ProfileDetails.class.getName(), next(activity));
        activity.findViewById(R.id.backButton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void profileShowsTheSavedValuesAgeAndContacts() {
        String born = "01-01-" + (Calendar.getInstance().get(Calendar.YEAR) - 40);
        // Only name, dob, blood group, organ answer No and weight are set. Each empty field hides
        // its row, and the empty picture leaves the image INVISIBLE.
        preference.saveUser(born, "", "Ann", "B+", "No", "1 Jan", "", "70 kg", "", "", "", "", "");
        ProfileDetails activity = launch(ProfileDetails.class, new Intent());

        assertEquals("Ann", text(activity.getWindow().getDecorView(), R.id.profileName));
        // 1 January of the year 40 years back always gives exactly 40 years.
        assertEquals("40 years old", text(activity.getWindow().getDecorView(), R.id.profileAge));
        assertEquals("Not Organ Donor", text(activity.getWindow().getDecorView(), R.id.tvOrganDonorProfile));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.profileLinearWeight).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.profileLinearHeight).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.profileLinearMedicalConditions).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.profile_image).getVisibility());
        View first = row(activity, R.id.rvProfileEmergency, 0);
        assertEquals("Bob", text(first, R.id.newadptname));
        assertEquals("111", text(first, R.id.newaptnumber));
        // Dividers sit between rows, so of the two rows only the last hides its divider.
        assertEquals(View.VISIBLE, first.findViewById(R.id.divider).getVisibility());
        assertEquals(View.GONE, row(activity, R.id.rvProfileEmergency, 1).findViewById(R.id.divider).getVisibility());

        activity.findViewById(R.id.btEditProfile).performClick();
        assertEquals(AddEmergencyContactActivity.class.getName(), next(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void userDetailsOfferDoneDuringAnSosAndEditOtherwise() {
        preference.saveUser("", "", "Ann", "", "Yes", "", "", "", "", "", "", "", "");
        // change true marks an SOS in progress, and lat and lng are forwarded to stop sharing.
        UserDetailsActivity sos = launch(UserDetailsActivity.class, new Intent().putExtra("change", true).putExtra("lat", 1.5).putExtra("lng", 2.5));
        assertEquals("Ann", text(sos.getWindow().getDecorView(), R.id.tvName));
        assertEquals("Cat", text(row(sos, R.id.rvContact, 1), R.id.tvName));
        // During an SOS the button reads Done and leads to stop sharing instead of the editor.
        assertEquals("Done", text(sos.getWindow().getDecorView(), R.id.tvEdit));
        sos.findViewById(R.id.tvEdit).performClick();
        Intent stop = shadowOf(sos).getNextStartedActivity();
        assertEquals(StopSharingLocationActivity.class.getName(), stop.getComponent().getClassName());
        assertEquals(2.5, stop.getDoubleExtra("lng", 0), 0);
        // Back is ignored while an SOS is on, so the screen stays open.
        sos.onBackPressed();
        assertFalse(sos.isFinishing());

        // Without the change extra the button reads Edit and opens the editor.
        UserDetailsActivity plain = launch(UserDetailsActivity.class, new Intent());
        assertEquals("Edit", text(plain.getWindow().getDecorView(), R.id.tvEdit));
        plain.findViewById(R.id.tvEdit).performClick();
        assertEquals(AddEmergencyContactActivity.class.getName(), next(plain));
    }

    @Test
    public void stopSharingCancelStopsTheTextsRestartsTheServiceAndTellsTheSosTime() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Stored as epoch seconds, as MainActivity and ScreenOnOffReceiver store it: 22:13 UTC.
        preference.setTimeOfSos("1700000000");
        boolean[] texted = {false};
        // A 3-second timer whose onFinish sets the flag; the flag still being false after 3
        // seconds of looper time shows cancel stopped this timer.
        MainActivity.smsTimer = new CountDownTimer(3000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                texted[0] = true;
            }
        }.start();
        StopSharingLocationActivity activity = launch(StopSharingLocationActivity.class, new Intent().putExtra("lat", 1.5).putExtra("lng", 2.5));
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rvContact)).getAdapter().getItemCount());
        // The sheet's behavior is read after each animation to check its state.
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(activity.findViewById(R.id.llCancelCall));
        activity.findViewById(R.id.btSharingLocation).performClick();
        // Half a second of looper time lets the sheet settle as expanded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        // Continue collapses the sheet and leaves sharing on.
        activity.findViewById(R.id.cvContinue).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        // Forgets the services started so far, so the check below sees only the start that follows
        // cancel.
        shadowOf(app()).clearStartedServices();

        activity.findViewById(R.id.btSharingLocation).performClick();
        // Cancel stops the service, and later the screen sends the user home, starts the service
        // again and posts notification 11.
        activity.findViewById(R.id.cvCancel).performClick();
        assertEquals(ScreenOnOffService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertFalse(texted[0]);
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertEquals(ScreenOnOffService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        Notification notification = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(11);
        // 1700000000 seconds is 22:13:20 in UTC, which appears as 10:13:PM in twelve-hour form
        // without seconds.
        assertEquals("You mobile initiated Emergency SOS at 10:13:PM when the side button was pressed three times or via sos app.",
                notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lockScreenLocksOnlyAsDeviceAdminAndStopOpensStopSharing() {
        LockScreenActivity activity = launch(LockScreenActivity.class, new Intent().putExtra("lat", 1.5).putExtra("lng", 2.5));
        // An app window of a system type is refused on a phone; this one shows over the lock screen by its flag.
        WindowManager.LayoutParams window = activity.getWindow().getAttributes();
        assertTrue(window.type < WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW);
        assertTrue((window.flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        // Locking without admin rights only shows a toast.
        activity.findViewById(R.id.lock).performClick();
        assertEquals("You need to enable the Admin Device Features", ShadowToast.getTextOfLatestToast());

        // Enable asks for device admin rights for MyAdmin through an activity result.
        activity.findViewById(R.id.enableBtn).performClick();
        ShadowActivity.IntentForResult enable = shadowOf(activity).getNextStartedActivityForResult();
        ComponentName admin = enable.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        assertEquals(MyAdmin.class.getName(), admin.getClassName());
        // An OK result only shows the toast; the admin is not active until the shadow marks it so
        // below.
        shadowOf(activity).receiveResult(enable.intent, Activity.RESULT_OK, null);
        assertEquals("You have enabled the Admin Device features", ShadowToast.getTextOfLatestToast());

        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE);
        KeyguardManager keyguardManager = (KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE);
        // Marks the admin active in the shadow, as the system would after the user accepts.
        shadowOf(devicePolicyManager).setActiveAdmin(admin);
        activity.findViewById(R.id.lock).performClick();
        assertTrue(keyguardManager.isDeviceLocked());
        // Disable removes the admin and shows the enable button again.
        activity.findViewById(R.id.disableBtn).performClick();
        assertFalse(devicePolicyManager.isAdminActive(admin));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.enableBtn).getVisibility());

        // Back is ignored on this screen too.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // Stop opens stop sharing with the same coordinates and finishes the lock screen.
        activity.findViewById(R.id.tvStop).performClick();
        Intent stop = shadowOf(activity).getNextStartedActivity();
        assertEquals(StopSharingLocationActivity.class.getName(), stop.getComponent().getClassName());
        assertEquals(1.5, stop.getDoubleExtra("lat", 0), 0);
        assertTrue(activity.isFinishing());
    }
}

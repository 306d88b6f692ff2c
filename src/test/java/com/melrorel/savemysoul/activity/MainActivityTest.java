/*
 * Drives MainActivity under Robolectric with a paused main looper, checking three things. First,
 * the permission dialog on a first launch. Second, where "Add emergency contact" leads:
 * AddMedicalId until a name is saved, and SettingActivity after that. Third, the SOS panel's
 * countdown. With auto-call on, a sound plays and the emergency number is dialled after four
 * seconds, and texting follows once the dialler returns. With auto-call off, texts go out at ten
 * seconds to the saved contacts and then to starred phone contacts not already saved, and repeat
 * every five minutes until cancelled. Each test starts from Device.reset, and a name saved through
 * MyPreference marks a returning user.
 */
package com.melrorel.savemysoul.activity;

import static com.melrorel.savemysoul.Device.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.melrorel.savemysoul.Device;
import com.melrorel.savemysoul.R;
import com.melrorel.savemysoul.util.MyPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

/** The start, the add contact entry and the SOS screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MyPreference preference;

    @Before
    public void setUp() {
        Device.reset();
        preference = new MyPreference(app());
    }

    private MainActivity launch(Intent intent) {
        // setup runs create, start and resume, so launch-time routing and dialogs have already
        // happened when this returns.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private MainActivity launch() {
        return launch(new Intent(app(), MainActivity.class));
    }

    /**
     * Moves the paused main looper forward by whole seconds, which is how the countdown timers are
     * made to fire.
     */
    private static void advance(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A returning user: permissions asked before and a profile saved. */
    private void returningUser() {
        // setalert(true) marks the permission dialog as already answered. In saveUser,
        // "15-08-1990" fills the stored-date slot and "Ann" the name.
        preference.setalert(true);
        preference.saveUser("15-08-1990", "", "Ann", "", "", "", "", "", "", "", "", "", "");
    }

    @Test
    public void firstLaunchAsksForPermissionsThenOpensTheMedicalId() {
        MainActivity activity = launch();
        // With the alert flag unset, the launch shows the permission dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Overlay access and all four permissions are granted before Continue, so Continue goes on
        // to register location updates and open the medical ID.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.SEND_SMS, Manifest.permission.READ_CONTACTS);
        dialog.findViewById(R.id.btnContinue).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertTrue(preference.getAlert());
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        assertFalse(shadowOf(locationManager).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddMedicalId.class.getName(), next.getComponent().getClassName());
        // The flag is passed as the string "true", which AddEmergencyContactActivity parses with
        // Boolean.parseBoolean.
        assertEquals("true", next.getStringExtra("forceUserSave"));
        // With every permission granted, "Add emergency contact" opens a screen again.
        activity.findViewById(R.id.ivAdd).performClick();
        assertEquals(AddMedicalId.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutOverlayAccessContinueOpensItsSettingsAndSavesNothing() {
        MainActivity activity = launch();
        // Without overlay access, Continue starts only the overlay settings screen and leaves the
        // alert flag false.
        ShadowSettings.setCanDrawOverlays(false);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnContinue).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, next.getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(preference.getAlert());
    }

    @Test
    public void addEmergencyContactOpensTheMedicalIdUntilANameIsSavedThenSettings() {
        preference.setalert(true);
        MainActivity activity = launch();
        // With no name saved, the launch itself opens the medical ID.
        assertEquals(AddMedicalId.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Menu item 1 is hidden while no name is saved, and item 0 still opens the medical ID.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        assertFalse(menu.getItem(1).isVisible());
        activity.onOptionsItemSelected(menu.getItem(0));
        assertEquals(AddMedicalId.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The name is saved after launch, and the add button reads it at click time, so this click
        // now opens SettingActivity.
        returningUser();
        activity.findViewById(R.id.ivAdd).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sosWithoutSavedContactsDoesNothing() {
        // With no saved contacts, the SOS button leaves the panel hidden and starts nothing. No
        // text goes out even after ten seconds.
        returningUser();
        MainActivity activity = launch();
        activity.findViewById(R.id.ivSos).performClick();
        advance(10);

        assertEquals(View.GONE, activity.findViewById(R.id.clEmergency).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(Device.Texts.sent.isEmpty());
    }

    @Test
    public void sosWithAutoCallCountsDownWithSoundThenDials112AndTextsAfterTheCall() throws Exception {
        returningUser();
        Device.saveContact("Bob", "111", "Brother");
        MainActivity activity = launch();
        activity.findViewById(R.id.ivSos).performClick();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.clEmergency).getVisibility());
        assertTrue(activity.ring.isPlaying());
        // The call countdown runs four seconds: nothing is started at three, and the dial request
        // to 112 appears at four.
        advance(3);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        advance(1);
        ShadowActivity.IntentForResult dial = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_DIAL, dial.intent.getAction());
        assertEquals("tel:112", dial.intent.getDataString());

        // A cancelled return from the dialler switches the panel to notifying contacts. The texts
        // follow within ten seconds.
        shadowOf(activity).receiveResult(dial.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Notifying Emergency Contact", text(activity, R.id.tvHeader));
        advance(10);
        Device.waitUntil(() -> !Device.Texts.sent.isEmpty());
        assertEquals("111", Device.Texts.sent.get(0)[0]);
    }

    @Test
    public void launchWithIsStartSOSStartsTheSosByItself() {
        returningUser();
        Device.saveContact("Bob", "111", "Brother");
        // The isStartSOS extra opens the panel at launch, and the dial request follows four
        // seconds later, as with a button press.
        MainActivity activity = launch(new Intent(app(), MainActivity.class).putExtra("isStartSOS", true));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.clEmergency).getVisibility());
        advance(4);
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    /**
     * Saved: Bob 111 and Cat 222. Starred on the phone: Dan 333 and Bob 444. Unstarred: Eve 555.
     * The expected texts are 111, 222 and 333: starred Bob is left out because a saved contact has
     * the same name, and Eve is left out because she is not starred.
     */
    @Test
    public void sosWithAutoCallOffTextsSavedAndStarredContactsEveryFiveMinutesUntilStopped() throws Exception {
        returningUser();
        preference.setAutoCall(false);
        Device.saveContact("Bob", "111", "Brother");
        Device.saveContact("Cat", "222", "Sister");
        // Bob is starred on the phone too, under another number; Eve is not starred.
        Device.phoneContacts(new Object[]{7L, "Dan", "333", true}, new Object[]{8L, "Bob", "444", true}, new Object[]{9L, "Eve", "555", false});
        shadowOf(app()).grantPermissions(Manifest.permission.SEND_SMS);
        MainActivity activity = launch();

        activity.findViewById(R.id.ivSos).performClick();
        // Nothing is sent at nine seconds, and the texts go out at ten.
        advance(9);
        assertTrue(Device.Texts.sent.isEmpty());
        advance(1);
        Device.waitUntil(() -> Device.Texts.sent.size() >= 3);
        assertEquals(3, Device.Texts.sent.size());
        for (String[] sent : Device.Texts.sent) {
            assertEquals("Emergency SOS Ann made an emergency call near", sent[1]);
        }
        assertEquals("111", Device.Texts.sent.get(0)[0]);
        assertEquals("222", Device.Texts.sent.get(1)[0]);
        assertTrue(Device.Texts.sent.get(2)[0].startsWith("333"));

        // One second after the texts, UserDetailsActivity opens with change set to true. The
        // permission request screens started before it are skipped over.
        advance(1);
        Intent details = shadowOf(activity).getNextStartedActivity();
        // Each text first asks for SEND_SMS again (MainActivity.sendSMSMessage).
        while (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(details.getAction())) {
            details = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(UserDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertTrue(details.getBooleanExtra("change", false));

        Device.Texts.sent.clear();
        // 300 seconds is the five-minute repeat, which sends the same three texts again. At this
        // point a fab click alone stops the repeats, so 600 seconds pass with nothing sent.
        advance(300);
        assertEquals(3, Device.Texts.sent.size());
        activity.findViewById(R.id.fab).performClick();
        Device.Texts.sent.clear();
        advance(600);
        assertTrue(Device.Texts.sent.isEmpty());
    }

    @Test
    public void sosTextsCarryAMapLinkOnceANetworkFixArrived() throws Exception {
        // No name is saved here, which is why the expected text has two spaces where the name
        // would be.
        preference.setAutoCall(false);
        Device.saveContact("Bob", "111", "Brother");
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.SEND_SMS, Manifest.permission.READ_CONTACTS);
        MainActivity activity = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnContinue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A network location reported after Continue's location request adds a map link built from
        // latitude and longitude, here 12.5,77.25.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(12.5);
        fix.setLongitude(77.25);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.ivSos).performClick();
        advance(10);
        Device.waitUntil(() -> !Device.Texts.sent.isEmpty());
        assertEquals(1, Device.Texts.sent.size());
        assertEquals("Emergency SOS  made an emergency call near\nhttp://maps.google.com?q=12.5,77.25", Device.Texts.sent.get(0)[1]);
    }

    @Test
    public void cancelStopsTheCallCountdownAndTheSoundThenClosesThePanel() {
        returningUser();
        Device.saveContact("Bob", "111", "Brother");
        MainActivity activity = launch();
        activity.findViewById(R.id.ivSos).performClick();
        // During the countdown, the fab expands the cancel sheet. Cancel then stops the sound,
        // changes the header, blocks the dial request at four seconds and hides the panel.
        activity.findViewById(R.id.fab).performClick();
        advance(1);
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(activity.findViewById(R.id.llCancelCall));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());

        activity.findViewById(R.id.cvCancel).performClick();
        assertEquals("Emergency call cancelled", text(activity, R.id.tvHeader));
        assertFalse(activity.ring.isPlaying());
        advance(4);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(View.GONE, activity.findViewById(R.id.clEmergency).getVisibility());
    }

    @Test
    public void continueOnlyClosesTheSheetWhileCancelStopsTheTexts() {
        returningUser();
        preference.setAutoCall(false);
        Device.saveContact("Bob", "111", "Brother");
        MainActivity activity = launch();
        activity.findViewById(R.id.ivSos).performClick();
        activity.findViewById(R.id.fab).performClick();
        advance(1);
        // Continue only collapses the sheet, and the countdown keeps running: two seconds after
        // the click the timer shows 10 − 2 = 8. A later Cancel stops the texts and starts nothing.
        activity.findViewById(R.id.cvContinue).performClick();
        advance(1);
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(activity.findViewById(R.id.llCancelCall));
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        assertEquals("8", text(activity, R.id.tvTimer));

        activity.findViewById(R.id.fab).performClick();
        activity.findViewById(R.id.cvCancel).performClick();
        assertEquals("Emergency contact notifying cancelled", text(activity, R.id.tvHeader));
        advance(10);
        assertTrue(Device.Texts.sent.isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

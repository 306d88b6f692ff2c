/*
 * Drives the medical ID flow under Robolectric. AddMedicalId hands off to
 * AddEmergencyContactActivity, whose form, dialogs and contact list are filled in by simulated
 * typing and clicks. The tests then read back MyPreference, the Realm store of MySaveContact rows
 * and a newly built ProfileDetails screen to check what was kept. The helpers find views by id
 * inside a built activity, and row idles the main looper first so RecyclerView rows exist. Stored
 * contacts and phone-book entries are set through Device before the editor is built, because the
 * editor already lists them once it is set up.
 */
package com.melrorel.savemysoul.activity;

import static com.melrorel.savemysoul.Device.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.melrorel.savemysoul.Device;
import com.melrorel.savemysoul.R;
import com.melrorel.savemysoul.model.MySaveContact;
import com.melrorel.savemysoul.util.MyPreference;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.Calendar;
import java.util.List;

/** AddMedicalId and the medical ID and emergency contacts editor. */
@RunWith(RobolectricTestRunner.class)
public class MedicalIdTest {

    /**
     * Runs before every test, so the later checks that a preference is empty or that exactly one
     * contact is stored start from the state Device.reset leaves.
     */
    @Before
    public void setUp() {
        Device.reset();
    }

    /**
     * Passes forceUserSave as the string "false", the same value AddMedicalId hands on in the
     * first test, and runs the activity through setup so its views are laid out and usable.
     */
    private static AddEmergencyContactActivity editor() {
        return Robolectric.buildActivity(AddEmergencyContactActivity.class,
                new Intent(app(), AddEmergencyContactActivity.class).putExtra("forceUserSave", "false")).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Idling the main looper lets pending layout passes run; without it
     * findViewHolderForAdapterPosition can return null, and reading itemView then throws a
     * NullPointerException.
     */
    private static View row(Activity activity, int list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) activity.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void addMedicalIdOpensTheEditorAndCancelLeavesWhenForced() {
        // The extra is a string, not a boolean; the editor below is started with "false" even
        // though this screen received "true".
        AddMedicalId activity = Robolectric.buildActivity(AddMedicalId.class,
                new Intent(app(), AddMedicalId.class).putExtra("forceUserSave", "true")).setup().get();
        activity.findViewById(R.id.createmedicalid).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddEmergencyContactActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("false", next.getStringExtra("forceUserSave"));

        // With forceUserSave "true", cancel finishes this screen.
        activity.findViewById(R.id.btnCancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void submittedValuesShowOnTheProfile() {
        AddEmergencyContactActivity activity = editor();
        type(activity, R.id.tiName, "Ann");
        activity.findViewById(R.id.linear_dob).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // 1 January of the year 30 years back is always a birthday already passed this year, so
        // the age is exactly 30: if the current year is Y, the stored date is 01-01-(Y-30) and the
        // profile reads 30 years old.
        int year = Calendar.getInstance().get(Calendar.YEAR) - 30;
        date.updateDate(year, Calendar.JANUARY, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        activity.findViewById(R.id.linear_blood).performClick();
        // Position 1 of the blood group list is what the profile later shows as A-.
        row(activity, R.id.blood_group_list, 1).performClick();
        activity.findViewById(R.id.linear_organ).performClick();
        // The organ donor question is an AlertDialog list; item 0 makes the profile read "  Organ
        // Donor", with the two leading spaces included.
        ListView answers = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        answers.performItemClick(answers, 0, 0);
        type(activity, R.id.tv_weight, "60 kg");
        type(activity, R.id.tv_height, "170 cm");
        type(activity, R.id.tv_primary_language, "English");
        type(activity, R.id.etMedicalCon, "Asthma");
        type(activity, R.id.etAllRea, "Penicillin");
        // Submit saves the values and finishes; the new dob is kept as day-month-year with a
        // two-digit day and month.
        activity.findViewById(R.id.btSubmit).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(String.format("01-01-%d", year), new MyPreference(app()).getNewDob());
        // Building a fresh ProfileDetails shows the values were saved, not just held in the
        // editor's views.
        ProfileDetails profile = Robolectric.buildActivity(ProfileDetails.class).setup().get();
        assertEquals("Ann", text(profile, R.id.profileName));
        assertEquals("30 years old", text(profile, R.id.profileAge));
        assertEquals("A-", text(profile, R.id.profileBloodType));
        assertEquals("  Organ Donor", text(profile, R.id.tvOrganDonorProfile));
        assertEquals("60 kg", text(profile, R.id.profileWeight));
        assertEquals("170 cm", text(profile, R.id.profileHeight));
        assertEquals("English", text(profile, R.id.profilePrimaryLanguage));
        assertEquals("Asthma", text(profile, R.id.profileMedicalCondition));
        assertEquals("Penicillin", text(profile, R.id.profileAllergiesReaction));
        // No medication was entered, so that section is hidden.
        assertEquals(View.GONE, profile.findViewById(R.id.profileLinearMedications).getVisibility());
    }

    @Test
    public void anEmptyNameIsRefusedAndNothingIsSaved() {
        AddEmergencyContactActivity activity = editor();
        // A name of only spaces counts as empty, as the toast below shows.
        type(activity, R.id.tiName, "  ");
        type(activity, R.id.tv_weight, "60 kg");
        activity.findViewById(R.id.btSubmit).performClick();

        assertFalse(activity.isFinishing());
        assertEquals("Please enter your name", ShadowToast.getTextOfLatestToast());
        // The weight was typed, but the whole submit is refused because of the name, so the
        // preference stays empty.
        assertEquals("", new MyPreference(app()).getWeight());
    }

    @Test
    public void aPickedContactIsSavedWithItsRelationAndDeletedFromItsSlidOpenRow() {
        // One phone-book entry with id 5; the pick result below appends that same id to
        // Phone.CONTENT_URI so the editor can find Dan and 333.
        Device.phoneContacts(new Object[]{5L, "Dan", "333", false});
        AddEmergencyContactActivity activity = editor();
        // Clicking row 0 of a list with no saved contacts starts an ACTION_PICK request for a
        // phone contact.
        row(activity, R.id.rvContact, 0).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The delivered URI is handled by the editor, which then opens the relation dialog read
        // just below.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(Phone.CONTENT_URI, 5)));
        ListView relations = ShadowDialog.getLatestDialog().findViewById(R.id.lvRelation);
        // Relation position 3 is saved as Brother, and picking it completes the save.
        relations.performItemClick(relations, 3, 3);

        List<MySaveContact> saved = Realm.getDefaultInstance().where(MySaveContact.class).findAll();
        assertEquals(1, saved.size());
        assertEquals("Dan", saved.get(0).getName());
        assertEquals("333", saved.get(0).getPhone());
        assertEquals("Brother", saved.get(0).getRelation());
        View contact = row(activity, R.id.rvContact, 0);
        assertEquals("Dan", ((TextView) contact.findViewById(R.id.text)).getText().toString());
        assertEquals("Brother", ((TextView) contact.findViewById(R.id.text2)).getText().toString());

        // Delete acts only once the row is slid open.
        contact.findViewById(R.id.tvDelete).performClick();
        // That tap came before the row was slid open, so the contact is still stored.
        assertEquals(1, Realm.getDefaultInstance().where(MySaveContact.class).findAll().size());
        // Tapping the relation text slides the row open.
        contact.findViewById(R.id.text2).performClick();
        contact.findViewById(R.id.tvDelete).performClick();
        assertTrue(Realm.getDefaultInstance().where(MySaveContact.class).findAll().isEmpty());
        // Realm is empty, yet the adapter keeps one item, so the list holds one item that is not a
        // stored contact.
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rvContact)).getAdapter().getItemCount());
    }

    @Test
    public void aSecondDeleteTapRemovesNothingMoreAndRowsStaySlidAsTheirContactsAre() {
        Device.saveContact("Bob", "111", "Brother");
        Device.saveContact("Cat", "222", "Sister");
        AddEmergencyContactActivity activity = editor();
        // Cat, at position 1, is slid open first, before any delete.
        row(activity, R.id.rvContact, 1).findViewById(R.id.text2).performClick();
        View bob = row(activity, R.id.rvContact, 0);
        bob.findViewById(R.id.text2).performClick();
        // Bob's delete is tapped twice. After the first tap Bob is gone and Cat moves to position
        // 0, and the second tap must not remove Cat.
        bob.findViewById(R.id.tvDelete).performClick();
        bob.findViewById(R.id.tvDelete).performClick();

        List<MySaveContact> saved = Realm.getDefaultInstance().where(MySaveContact.class).findAll();
        assertEquals(1, saved.size());
        assertEquals("Cat", saved.get(0).getName());
        // Cat was slid open before the list was redrawn, and its row still shows so.
        View cat = row(activity, R.id.rvContact, 0);
        assertEquals("Cat", ((TextView) cat.findViewById(R.id.text)).getText().toString());
        // An animation still attached to the foreground view shows the slid-open state carried
        // over to Cat's redrawn row.
        assertNotNull(cat.findViewById(R.id.clForeground).getAnimation());
    }

    @Test
    public void theEditorOpensFilledInTakesACameraPhotoAndClearsValues() {
        MyPreference preference = new MyPreference(app());
        // Thirteen string fields. The first is the new dob, the third the name, the fourth the
        // blood group, the fifth the organ answer and the seventh the picture URI.
        preference.saveUser("01-01-1990", "", "Ann", "A+", "No", "01 Jan 1990", "content://old", "", "", "", "", "", "");
        // Registers an empty stream for the stored picture URI, so opening it while the editor
        // loads returns empty content.
        shadowOf(app().getContentResolver()).registerInputStream(Uri.parse("content://old"), new ByteArrayInputStream(new byte[0]));
        AddEmergencyContactActivity activity = editor();
        assertEquals("Ann", text(activity, R.id.tiName));
        assertEquals("A+", text(activity, R.id.tv_blood_group));

        // Tapping the picture opens a choice whose cameraPhoto option starts the capture.
        activity.findViewById(R.id.profile_image).performClick();
        activity.findViewById(R.id.cameraPhoto).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri photo = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI comes from the app's own provider authority, the package name plus
        // ".provider", so the camera can write to it.
        assertEquals(app().getPackageName() + ".provider", photo.getAuthority());
        // The capture result carries no data, and the URI passed in EXTRA_OUTPUT is what submit
        // saves.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        activity.findViewById(R.id.btSubmit).performClick();
        assertEquals(photo.toString(), preference.getProfilePic());
        // The date was not touched, so submitting keeps the stored dob.
        assertEquals("01-01-1990", preference.getNewDob());

        // A second editor loads the values just saved, so each delete button has something to
        // clear.
        AddEmergencyContactActivity again = editor();
        again.findViewById(R.id.deletePhoto).performClick();
        again.findViewById(R.id.tv_delete_dob).performClick();
        again.findViewById(R.id.tv_delete_blood).performClick();
        again.findViewById(R.id.tv_delete_organ).performClick();
        again.findViewById(R.id.btSubmit).performClick();
        assertEquals("", preference.getProfilePic());
        assertEquals("", preference.getNewDob());
        assertEquals("", preference.getDob());
        assertEquals("", preference.getBloodGroup());
        assertEquals("", preference.getOrganDonor());
        // Only the cleared fields become empty; the name survives.
        assertEquals("Ann", preference.getName());
    }
}

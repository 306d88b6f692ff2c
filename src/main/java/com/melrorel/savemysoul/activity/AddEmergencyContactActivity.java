/*
 * Collects the user's medical profile and emergency contacts on one form. onCreate fills every
 * field from MyPreference, wires the pickers (a date dialog, a blood-group bottom sheet, an organ
 * donor list dialog and a photo sheet) and registers three result launchers. A contact comes from
 * the system picker as one phone row: chooseRelation reads its name and number, a relation dialog
 * calls saveContact, and loadContacts rebuilds the list that ECAdapter shows. Submit sends the
 * field texts, plus newDob and profilePic (which hold values not shown as typed), to saveUser in
 * one call.
 */
package com.melrorel.savemysoul.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.melrorel.savemysoul.R;
import com.melrorel.savemysoul.adapter.ECAdapter;
import com.melrorel.savemysoul.adapter.RcAdapter;
import com.melrorel.savemysoul.baseclasses.BaseActivity;
import com.melrorel.savemysoul.model.MSContact;
import com.melrorel.savemysoul.model.MySaveContact;
import com.melrorel.savemysoul.util.MyPreference;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.Realm;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * Medical ID and emergency contacts editor. The profile is written to MyPreference on Submit
 * only; a contact is stored in Realm as soon as its relation is chosen.
 */
public class AddEmergencyContactActivity extends BaseActivity {

    /**
     * Picked by list position in chooseRelation, so the order here is both the order shown and the
     * mapping to the saved relation text.
     */
    private static final String[] RELATIONS = {"Mother", "Father", "Parent", "Brother", "Sister",
            "Spouse", "Partner", "Child", "Friend", "Relative", "Doctor", "Other"};
    /**
     * The organ donor dialog's item index selects the text put into tvOrganDonor, so "Yes" or "No"
     * is what gets saved.
     */
    private static final String[] ORGAN_DONOR = {"Yes", "No"};

    private MyPreference preference;
    /**
     * Typed fields; submit reads each one through text(), so leading and trailing spaces are never
     * saved.
     */
    private EditText tiName, tvWeight, tvHeight, tvPrimaryLanguage, etMedicalCon, etMedicalNot, etAllRea, etMedication;
    /**
     * Filled by pickers rather than by typing. Their shown text is saved as is, so a cleared field
     * is saved as an empty string.
     */
    private TextView tvDob, tvBloodGroup, tvOrganDonor;
    private CircleImageView profileImage;
    /** The photo's URI as a string, "" for none, as ProfileDetails reads it. */
    private String profilePic;
    /** The date of birth as dd-MM-yyyy, the form that the profile screens parse. */
    private String newDob;
    /**
     * Set just before the camera is launched and read back in the TakePicture callback, which is
     * how the callback knows where the photo was written.
     */
    private Uri cameraUri;
    private BottomSheetBehavior bottomBloodType, bottomTakeImage;
    /**
     * The same list object is handed to ECAdapter, so loadContacts changes it in place and then
     * notifies the adapter, instead of replacing it.
     */
    private final ArrayList<MSContact> contactList = new ArrayList<>();
    private ECAdapter adapter;

    /**
     * All three launchers are registered in onCreate, and each is launched later from a click.
     */
    private ActivityResultLauncher<Uri> takePhotoLauncher;
    private ActivityResultLauncher<String[]> choosePhotoLauncher;
    private ActivityResultLauncher<Intent> pickContactLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_add_emergency);

        preference = new MyPreference(this);
        // The extra is a string, as AddMedicalId reads it. A missing extra parses as false.
        boolean forceUserSave = Boolean.parseBoolean(getIntent().getStringExtra("forceUserSave"));

        tiName = findViewById(R.id.tiName);
        tvDob = findViewById(R.id.tvDob);
        tvBloodGroup = findViewById(R.id.tv_blood_group);
        tvOrganDonor = findViewById(R.id.tv_organ_donor);
        tvWeight = findViewById(R.id.tv_weight);
        tvHeight = findViewById(R.id.tv_height);
        tvPrimaryLanguage = findViewById(R.id.tv_primary_language);
        etMedicalCon = findViewById(R.id.etMedicalCon);
        etMedicalNot = findViewById(R.id.etMedicalNot);
        etAllRea = findViewById(R.id.etAllRea);
        etMedication = findViewById(R.id.etMedication);
        profileImage = findViewById(R.id.profile_image);
        bottomBloodType = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
        bottomTakeImage = BottomSheetBehavior.from(findViewById(R.id.bottomSheetCaptureImage));

        // Prefilling means a Submit with no edits writes the same values back. tvDob gets the
        // display form of the date, and newDob keeps the stored dd-MM-yyyy form.
        tiName.setText(preference.getName());
        tvDob.setText(preference.getDob());
        newDob = preference.getNewDob();
        tvBloodGroup.setText(preference.getBloodGroup());
        tvOrganDonor.setText(preference.getOrganDonor());
        tvWeight.setText(preference.getWeight());
        tvHeight.setText(preference.getHeight());
        tvPrimaryLanguage.setText(preference.getPrimarylan());
        etMedicalCon.setText(preference.getMedicalCon());
        etMedicalNot.setText(preference.getMedicalNot());
        etAllRea.setText(preference.getMedicalAr());
        etMedication.setText(preference.getMedications());
        // Keeps profilePic and the shown image in step from the start. An empty saved value shows
        // no image.
        setPhoto(preference.getProfilePic());

        findViewById(R.id.linear_dob).setOnClickListener(view -> pickDate());
        // Clears both forms of the date together, so the shown date and the stored one cannot
        // disagree.
        findViewById(R.id.tv_delete_dob).setOnClickListener(view -> {
            tvDob.setText("");
            newDob = "";
        });

        // The sheet lists the blood_group string array. A tap copies the item into the field and
        // collapses the sheet.
        RcAdapter bloodAdapter = new RcAdapter(new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.blood_group))));
        bloodAdapter.setOnItemClickListener((item, position) -> {
            tvBloodGroup.setText(item);
            bottomBloodType.setState(BottomSheetBehavior.STATE_COLLAPSED);
        });
        RecyclerView bloodGroupList = findViewById(R.id.blood_group_list);
        bloodGroupList.setLayoutManager(new LinearLayoutManager(this));
        bloodGroupList.setAdapter(bloodAdapter);
        findViewById(R.id.linear_blood).setOnClickListener(view -> openSheet(bottomBloodType));
        findViewById(R.id.tv_delete_blood).setOnClickListener(view -> tvBloodGroup.setText(""));

        findViewById(R.id.linear_organ).setOnClickListener(view -> new AlertDialog.Builder(this)
                .setItems(ORGAN_DONOR, (dialog, which) -> tvOrganDonor.setText(ORGAN_DONOR[which]))
                .show());
        findViewById(R.id.tv_delete_organ).setOnClickListener(view -> tvOrganDonor.setText(""));

        profileImage.setOnClickListener(view -> openSheet(bottomTakeImage));
        findViewById(R.id.text_add_photo).setOnClickListener(view -> openSheet(bottomTakeImage));
        // The photo is written under the app's files directory in a photos folder, named after the
        // current time in milliseconds. For example, a time of 1700000000000 gives
        // photos/1700000000000.jpg. FileProvider turns that file into a content URI under the
        // authority package name + ".provider", which the camera app can write to.
        findViewById(R.id.cameraPhoto).setOnClickListener(view -> {
            bottomTakeImage.setState(BottomSheetBehavior.STATE_COLLAPSED);
            File photos = new File(getFilesDir(), "photos");
            photos.mkdirs();
            cameraUri = FileProvider.getUriForFile(this, getPackageName() + ".provider",
                    new File(photos, System.currentTimeMillis() + ".jpg"));
            takePhotoLauncher.launch(cameraUri);
        });
        findViewById(R.id.galleryPhoto).setOnClickListener(view -> {
            bottomTakeImage.setState(BottomSheetBehavior.STATE_COLLAPSED);
            choosePhotoLauncher.launch(new String[]{"image/*"});
        });
        // Storing "" here means Submit saves no photo.
        findViewById(R.id.deletePhoto).setOnClickListener(view -> {
            bottomTakeImage.setState(BottomSheetBehavior.STATE_COLLAPSED);
            setPhoto("");
        });

        RecyclerView rvContact = findViewById(R.id.rvContact);
        // The adapter must exist before loadContacts runs, because loadContacts ends by calling
        // adapter.notifyDataSetChanged.
        adapter = new ECAdapter(this, contactList);
        rvContact.setLayoutManager(new LinearLayoutManager(this));
        rvContact.setAdapter(adapter);
        loadContacts();

        findViewById(R.id.btSubmit).setOnClickListener(view -> submit());
        findViewById(R.id.btnCancel).setOnClickListener(view -> {
            // As in AddMedicalId: when saving is forced, Cancel closes the whole task.
            if (forceUserSave) {
                finishAffinity();
            } else {
                onBackPressed();
            }
        });

        // TakePicture reports true only when the camera saved an image to cameraUri. If it reports
        // false, the previous photo is kept.
        takePhotoLauncher = registerForActivityResult(new ActivityResultContracts.TakePicture(), taken -> {
            if (taken) {
                setPhoto(cameraUri.toString());
            }
        });
        // OpenDocument returns a document URI, and a persistable read grant can be taken on that
        // kind of URI.
        choosePhotoLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocument(), uri -> {
            if (uri != null) {
                // Kept readable after a restart, since only the URI is saved.
                getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                setPhoto(uri.toString());
            }
        });
        // A cancelled pick, or a result with no data, leaves the list untouched.
        pickContactLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                chooseRelation(result.getData().getData());
            }
        });
    }

    /**
     * Called by the add row at the end of the contact list (android:onClick in adapter_ec_add).
     */
    public void pickContact(View view) {
        // ACTION_PICK on the phone-number table returns a single phone row, so the name and number
        // read next belong to the same entry.
        pickContactLauncher.launch(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI));
    }

    /**
     * Queries the picked row for its display name and number. If there is no row, it returns
     * without showing a dialog. The contact is saved only when a relation is tapped, so dismissing
     * the dialog saves nothing.
     */
    private void chooseRelation(Uri phoneUri) {
        String name;
        String phone;
        try (Cursor cursor = getContentResolver().query(phoneUri, new String[]{
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return;
            }
            name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            phone = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
        }
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_view, null);
        ListView lvRelation = view.findViewById(R.id.lvRelation);
        lvRelation.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, RELATIONS));
        // The dialog is titled with the contact's name. The relation list's tap listener dismisses
        // this same dialog after saving.
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(name).setView(view).show();
        lvRelation.setOnItemClickListener((parent, item, position, id) -> {
            saveContact(name, phone, RELATIONS[position]);
            dialog.dismiss();
        });
    }

    /**
     * Every call inserts a new MySaveContact, so no earlier entry is replaced. The write happens
     * inside one Realm transaction on the default instance.
     */
    private void saveContact(String name, String phone, String relation) {
        MySaveContact contact = new MySaveContact();
        contact.setName(name);
        contact.setPhone(phone);
        contact.setRelation(relation);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.insert(contact);
        realm.commitTransaction();
        realm.close();
        // Reloading after the commit makes the new contact appear just before the add row.
        loadContacts();
    }

    /**
     * The saved contacts, copied out of Realm, then the add row (isLast).
     */
    private void loadContacts() {
        // Clearing first stops repeated loads from appending duplicates. The Realm objects are
        // copied into MSContact because managed Realm objects cannot be read once the instance is
        // closed.
        contactList.clear();
        Realm realm = Realm.getDefaultInstance();
        for (MySaveContact contact : realm.where(MySaveContact.class).findAll()) {
            contactList.add(new MSContact(contact.getName(), contact.getPhone(), contact.getRelation(), false, false));
        }
        realm.close();
        // The add row is always appended last, so a user with no saved contacts still sees one
        // row: the add row.
        contactList.add(new MSContact("Add emergency contact", "", "", false, true));
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens on today's date and builds two strings from the chosen date. Calendar and
     * DatePickerDialog both count months from 0, so month is passed through unchanged. For
     * example, picking 5 March 1990 gives newDob "05-03-1990" (fixed English locale, so it always
     * parses) and, in an English locale, the display text "05 Mar 1990".
     */
    private void pickDate() {
        Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(this, (picker, year, month, day) -> {
            calendar.set(year, month, day);
            newDob = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(calendar.getTime());
            tvDob.setText(new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(calendar.getTime()));
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Closes the keyboard first, so that it does not cover the sheet.
     */
    private void openSheet(BottomSheetBehavior sheet) {
        // getSystemService(Class) exists from API 23 only.
        InputMethodManager keyboard = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? (InputMethodManager) ActivityApiHelper.getSystemService(this, InputMethodManager.class)
                : (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the decor view's window token, so the keyboard is hidden whichever field has focus.
        keyboard.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        sheet.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private void setPhoto(String uri) {
        profilePic = uri;
        // An empty string clears the image by passing null instead of parsing "" as a URI.
        profileImage.setImageURI(uri.isEmpty() ? null : Uri.parse(uri));
    }

    private void submit() {
        String name = text(tiName);
        // An empty name is how the app tells that no user was saved.
        if (name.isEmpty()) {
            Toast.makeText(this, "Please enter your name", Toast.LENGTH_SHORT).show();
            return;
        }
        // The arguments are positional and must follow saveUser's parameter order: the stored date
        // first, the display date sixth and the photo seventh. Every field except the name may be
        // empty.
        preference.saveUser(newDob, text(tvPrimaryLanguage), name, text(tvBloodGroup), text(tvOrganDonor),
                text(tvDob), profilePic, text(tvWeight), text(tvHeight), text(etMedicalCon),
                text(etMedicalNot), text(etAllRea), text(etMedication));
        // Closes only after a save, so a rejected name keeps the form and its edits open.
        finish();
    }

    /**
     * Because of the trim, a name made only of spaces counts as empty in submit.
     */
    private static String text(TextView view) {
        return view.getText().toString().trim();
    }
}

/*
 * Shows the owner's medical profile and emergency contacts over the lock screen, read from
 * MyPreference and Realm. readEmergencyExtras runs before setContentView because it picks the
 * theme from the change extra and stores the coordinates. onCreate then binds the views, loads the
 * contacts once and sets the Edit or Done label, while onStart refills the profile fields each
 * time and hides each section whose stored value is empty. Done opens StopSharingLocationActivity
 * from the text link or LockScreenActivity from the menu, passing the coordinates; Edit opens
 * AddEmergencyContactActivity; back and the home key event are consumed.
 */
package com.melrorel.savemysoul.activity;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrorel.savemysoul.R;
import com.melrorel.savemysoul.adapter.UserDetailAdapter;
import com.melrorel.savemysoul.baseclasses.BaseActivity;
import com.melrorel.savemysoul.model.MSContact;
import com.melrorel.savemysoul.model.MySaveContact;
import com.melrorel.savemysoul.util.MyAdmin;
import com.melrorel.savemysoul.util.MyPreference;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.Realm;
import io.realm.RealmResults;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class UserDetailsActivity extends BaseActivity {

    CircleImageView profile_image;
    MyPreference preference;
    private TextView tvName, tvDob, tvBlood, tvWeight, tvHeight, tvOrganDonor, medical_conditions, medical_notes, allergies_reactions, medications, primary_language;
    /**
     * Coordinates forwarded to the next screen on Done; they stay 0.0 when the intent lacks them.
     */
    private double lat = 0.0, lng = 0.0;

    /**
     * Set from the change extra; it picks the theme, the Edit or Done label and which menu item
     * shows.
     */
    private boolean changeUI = false;

    LinearLayoutCompat linearbloodGroup, linearWeight, linearHeight, linearPrimary, linearMedicalConditions, linearMedicalNotes, linearAllergies, linearMedications;

    AppCompatImageView imgOrganDonor;

    DevicePolicyManager deviceManager;
    ComponentName compName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Like the theme, the window flags are applied before setContentView inflates the views.
        unlockScreen();
        readEmergencyExtras();
        setContentView(R.layout.activity_user_detail);
        preference = new MyPreference(UserDetailsActivity.this);
        tvName = findViewById(R.id.tvName);
        tvDob = findViewById(R.id.tvDob);
        tvBlood = findViewById(R.id.tvBlood);
        tvWeight = findViewById(R.id.tvWeight);
        tvHeight = findViewById(R.id.tvHeight);
        tvOrganDonor = findViewById(R.id.tvOrganDonor);
        profile_image = findViewById(R.id.profile_image);
        medical_conditions = findViewById(R.id.medical_conditions);
        medical_notes = findViewById(R.id.medical_notes);
        allergies_reactions = findViewById(R.id.allergies_reactions);
        medications = findViewById(R.id.medications);
        primary_language = findViewById(R.id.primary_language);

        linearMedicalConditions = findViewById(R.id.linearMedicalConditions);
        linearMedicalNotes = findViewById(R.id.linearMedicalNotes);
        linearAllergies = findViewById(R.id.linearAllergies);
        linearMedications = findViewById(R.id.linearMedications);
        linearbloodGroup = findViewById(R.id.linearbloodGroup);
        linearWeight = findViewById(R.id.linearWeight);
        linearHeight = findViewById(R.id.linearHeight);
        linearPrimary = findViewById(R.id.linearPrimary);
        imgOrganDonor = findViewById(R.id.imgOrganDonor);

        // Contacts load only here, once per onCreate, while the profile fields reload in onStart.
        setRecyclerView();
        deviceManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        compName = new ComponentName(this, MyAdmin.class);

        TextView tvEdit = findViewById(R.id.tvEdit);
        // changeUI is already set by readEmergencyExtras, so the label follows the intent.
        if (changeUI) {
            tvEdit.setText(getResources().getString(R.string.done));
        } else {
            tvEdit.setText(getResources().getString(R.string.edit));
        }
        // The listener branches on the label's current text compared with the string resources, so
        // it must match what was set above. A label matching neither resource does nothing.
        tvEdit.setOnClickListener(view -> {
            String editText = tvEdit.getText().toString();
            if (editText.equals(getResources().getString(R.string.done))) {
                startActivity(new Intent(UserDetailsActivity.this, StopSharingLocationActivity.class).putExtra("lat", lat).putExtra("lng", lng));
            }
            if (editText.equals(getResources().getString(R.string.edit))) {
                startActivity(new Intent(UserDetailsActivity.this, AddEmergencyContactActivity.class).putExtra("forceUserSave", "false"));
            }
        });

    }

    private void unlockScreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getUserDetail();
    }

    /**
     * Each row shows only when its stored value is non-empty. isEmpty is called on every getter's
     * result, so none may return null.
     */
    private void getUserDetail() {
        String name = preference.getName();
        String bloodGroup = preference.getBloodGroup();
        String height = preference.getHeight();
        String weight = preference.getWeight();
        String organDonor = preference.getOrganDonor();
        String profilePic = preference.getProfilePic();
        String medicalCon = preference.getMedicalCon();
        String medicalNot = preference.getMedicalNot();
        String medicalAr = preference.getMedicalAr();
        String medications = preference.getMedications();
        String primarylan = preference.getPrimarylan();

        if (!medicalCon.isEmpty()) {
            linearMedicalConditions.setVisibility(View.VISIBLE);
        } else {
            linearMedicalConditions.setVisibility(View.GONE);
        }
        if (!medicalNot.isEmpty()) {
            linearMedicalNotes.setVisibility(View.VISIBLE);
        } else {
            linearMedicalNotes.setVisibility(View.GONE);
        }
        if (!medicalAr.isEmpty()) {
            linearAllergies.setVisibility(View.VISIBLE);
        } else {
            linearAllergies.setVisibility(View.GONE);
        }
        if (!medications.isEmpty()) {
            linearMedications.setVisibility(View.VISIBLE);
        } else {
            linearMedications.setVisibility(View.GONE);
        }
        if (!bloodGroup.isEmpty()) {
            linearbloodGroup.setVisibility(View.VISIBLE);
        } else {
            linearbloodGroup.setVisibility(View.GONE);
        }
        if (!weight.isEmpty()) {
            linearWeight.setVisibility(View.VISIBLE);
        } else {
            linearWeight.setVisibility(View.GONE);
        }
        if (!height.isEmpty()) {
            linearHeight.setVisibility(View.VISIBLE);
        } else {
            linearHeight.setVisibility(View.GONE);
        }
        if (!primarylan.isEmpty()) {
            linearPrimary.setVisibility(View.VISIBLE);
        } else {
            linearPrimary.setVisibility(View.GONE);
        }
        // Three cases: an empty value hides the text and icon; exactly Yes shows the icon and a
        // label with leading spaces; any other value shows Not Organ Donor without the icon.
        if (organDonor.isEmpty()) {
            tvOrganDonor.setText("");
            imgOrganDonor.setVisibility(View.GONE);
        } else if (organDonor.equals("Yes")) {
            tvOrganDonor.setText("  Organ Donor");
            imgOrganDonor.setVisibility(View.VISIBLE);
        } else {
            tvOrganDonor.setText("Not Organ Donor");
            imgOrganDonor.setVisibility(View.GONE);
        }
        // The stored profile picture string is parsed as a Uri and handed straight to the image
        // view; Uri.parse throws on null.
        Uri uri = Uri.parse(profilePic);
        profile_image.setImageURI(uri);
        tvName.setText(name);
        tvBlood.setText(bloodGroup);
        tvWeight.setText(weight);
        tvHeight.setText(height);
        medical_conditions.setText(medicalCon);
        medical_notes.setText(medicalNot);
        allergies_reactions.setText(medicalAr);
        this.medications.setText(medications);
        primary_language.setText(primarylan);
        // An age of 0 hides the line, which covers both a date that cannot be parsed and someone
        // under one year old; getAge runs twice with the same input.
        if (getAge(preference.getNewDob()) == 0) {
            tvDob.setVisibility(View.GONE);
        } else {
            tvDob.setText(getAge(preference.getNewDob()) + " years old");
            tvDob.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Parses a dd-MM-yyyy birth date into whole years, returning 0 when parsing fails. Example:
     * born 15-08-1990 and today 10-03-2024 gives 2024-1990 = 34. 10 March comes before 15 August,
     * so the result is 33.
     */
    private int getAge(String dobString) {

        Date date = null;
        // The format is lenient by default, so an out-of-range date such as 32-01-2000 rolls over
        // to 01-02-2000 rather than failing.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

        try {
            date = sdf.parse(dobString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (date == null) return 0;

        Calendar dob = Calendar.getInstance();
        Calendar today = Calendar.getInstance();

        dob.setTime(date);

        dob.set(dob.get(Calendar.YEAR), dob.get(Calendar.MONTH), dob.get(Calendar.DAY_OF_MONTH));

        int year = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

        // A year comes off when today's month and day come before the birthday's; on the birthday
        // itself the full difference stays.
        if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH) || (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))) {
            year--;
        }

        return year;
    }

    /**
     * This must run before setContentView, since setTheme only affects views inflated after it. A
     * change value of true picks AppTheme2_NoActionBar, anything else AppTheme_NoActionBar.
     */
    private void readEmergencyExtras() {
        Intent intent = getIntent();
        boolean change = intent.getBooleanExtra("change", false);
        lat = intent.getDoubleExtra("lat", 0.0);
        lng = intent.getDoubleExtra("lng", 0.0);
        changeUI = change;
        if (change) {
            setTheme(R.style.AppTheme2_NoActionBar);
        } else {
            setTheme(R.style.AppTheme_NoActionBar);
        }
    }

    /**
     * This runs only from onCreate, so one divider goes on per view without a count check; nested
     * scrolling is turned off for the list.
     */
    private void setRecyclerView() {
        UserDetailAdapter adapter;
        RecyclerView rvContact = findViewById(R.id.rvContact);
        ArrayList<MSContact> contactList = new ArrayList<>();
        adapter = new UserDetailAdapter(this, contactList, 0);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        rvContact.setLayoutManager(mLayoutManager);
        rvContact.setItemAnimator(new DefaultItemAnimator());
        rvContact.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        rvContact.setAdapter(adapter);
        rvContact.setNestedScrollingEnabled(false);
        getAllSaveContact(contactList, adapter);
    }

    /**
     * Contacts are copied into plain MSContact objects with both flags false, then the Realm
     * instance is closed.
     */
    private void getAllSaveContact(ArrayList<MSContact> contactList, RecyclerView.Adapter adapter) {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<MySaveContact> results = realm.where(MySaveContact.class).findAll();
        for (MySaveContact contact : results) {
            contactList.add(new MSContact(contact.getName(), contact.getPhone(), contact.getRelation(), false, false));
        }
        adapter.notifyDataSetChanged();
        realm.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.user_detail_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Depends on the order of user_detail_menu: index 0 shows in normal mode and index 1 in change
     * mode, and a menu with fewer than two items makes getItem throw.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (changeUI) {
            menu.getItem(1).setVisible(true);
            menu.getItem(0).setVisible(false);
        } else {
            menu.getItem(1).setVisible(false);
            menu.getItem(0).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Items are matched by their title text Edit and Done, not by id, so renaming or translating
     * the titles stops these branches from running.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getTitle().toString().equals("Edit")) {
            startActivity(new Intent(UserDetailsActivity.this, AddEmergencyContactActivity.class).putExtra("forceUserSave", "false"));
        }
        if (item.getTitle().toString().equals("Done")) {
            startActivity(new Intent(UserDetailsActivity.this, LockScreenActivity.class).putExtra("lat", lat).putExtra("lng", lng));
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returning true consumes the home key event so it skips the default handling; every other key
     * goes to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Don't allow back to dismiss.
    }
}

/*
 * Read-only profile screen. onStart reloads every field from MyPreference and the saved contacts
 * from Realm, so changes made elsewhere show each time the screen becomes visible. Each optional
 * row is hidden when its stored string is empty. The organ donor text and icon take one of three
 * states. The age line is hidden when getAge returns 0. Contacts are copied out of Realm into
 * MSContact objects before the Realm instance is closed, and are shown through EmergencyAdapter.
 */
package com.melrorel.savemysoul.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrorel.savemysoul.R;
import com.melrorel.savemysoul.adapter.EmergencyAdapter;
import com.melrorel.savemysoul.model.MSContact;
import com.melrorel.savemysoul.model.MySaveContact;
import com.melrorel.savemysoul.util.MyPreference;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.Realm;
import io.realm.RealmResults;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ProfileDetails extends AppCompatActivity {

    private TextView tvName;
    private TextView tvDob;
    private TextView tvBlood;
    private TextView tvHeight;
    private TextView tvWeight;
    private TextView tvOrganDonor;
    private TextView medical_conditions;
    private TextView medical_notes;
    private TextView allergies_reactions;
    private TextView medications;
    private TextView primary_language;

    AppCompatImageView imgOrganDonor;

    /**
     * Row containers. getUserDetail shows or hides each whole row, while the TextViews inside only
     * receive text.
     */
    LinearLayout linearMedicalConditions;
    LinearLayout linearMedicalNotes;
    LinearLayout linearAllergies;
    LinearLayout linearMedications;
    LinearLayout linearbloodGroup;
    LinearLayout linearWeight;
    LinearLayout linearHeight;
    LinearLayout linearPrimary;

    CircleImageView profile_image;
    MyPreference preference;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_details);

        preference = new MyPreference(this);

        findViewById(R.id.btnBackProfile).setOnClickListener(view -> finish());

        findViewById(R.id.btEditProfile).setOnClickListener(view->{
            startActivity(new Intent(ProfileDetails.this, AddEmergencyContactActivity.class));
            // The profile screen is closed rather than kept under the editor.
            finish();
        });

        tvName = findViewById(R.id.profileName);
        tvDob = findViewById(R.id.profileAge);
        tvBlood = findViewById(R.id.profileBloodType);
        tvWeight = findViewById(R.id.profileWeight);
        tvHeight = findViewById(R.id.profileHeight);
        tvOrganDonor = findViewById(R.id.tvOrganDonorProfile);
        profile_image = findViewById(R.id.profile_image);
        medical_conditions = findViewById(R.id.profileMedicalCondition);
        medical_notes = findViewById(R.id.profileMedicalNote);
        allergies_reactions = findViewById(R.id.profileAllergiesReaction);
        medications = findViewById(R.id.profileMedications);
        primary_language = findViewById(R.id.profilePrimaryLanguage);

        linearMedicalConditions = findViewById(R.id.profileLinearMedicalConditions);
        linearMedicalNotes = findViewById(R.id.profileLinearMedicalNotes);
        linearAllergies = findViewById(R.id.profileLinearAllergies);
        linearMedications = findViewById(R.id.profileLinearMedications);
        linearbloodGroup = findViewById(R.id.profileLinearbloodGroup);
        linearWeight = findViewById(R.id.profileLinearWeight);
        linearHeight = findViewById(R.id.profileLinearHeight);
        linearPrimary = findViewById(R.id.profileLinearPrimary);


        imgOrganDonor = findViewById(R.id.imgOrganDonorProfile);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Called here, not in onCreate, so the values refresh whenever the screen returns to view.
        getUserDetail();
    }

    private void getUserDetail() {
        // Each getter's result is tested with isEmpty() directly, so each must return a non-null
        // string, empty when unset.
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


        // The same pattern repeats for every optional row. A non-empty value shows the row. An
        // empty one uses GONE, so the row takes no space.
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

        // There are three cases: an empty value shows neither text nor icon; exactly "Yes"
        // (case-sensitive) shows the label and icon; anything else, such as "No", shows "Not Organ
        // Donor" without the icon.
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

        // An empty stored path gives a Uri whose string is empty, which leads to the INVISIBLE
        // branch. That branch keeps the image's space in the layout, unlike GONE.
        Uri imageUri = Uri.parse(profilePic);

        if (imageUri != null) {
            if (!imageUri.toString().isEmpty()) {
                profile_image.setImageURI(imageUri);
                profile_image.setVisibility(View.VISIBLE);
            } else {
                profile_image.setVisibility(View.INVISIBLE);
            }
        } else {
            profile_image.setVisibility(View.INVISIBLE);
        }


        // Texts are set whether or not their rows are visible. Hidden rows simply hold the empty
        // value.
        tvName.setText(name);
        tvBlood.setText(bloodGroup);
        tvWeight.setText(weight);
        tvHeight.setText(height);
        medical_conditions.setText(medicalCon);
        medical_notes.setText(medicalNot);
        allergies_reactions.setText(medicalAr);
        this.medications.setText(medications);
        primary_language.setText(primarylan);


        // 0 doubles as "no usable date", so a real age under one year also hides the line.
        int age = getAge(preference.getNewDob());

        if (age == 0) {
            tvDob.setVisibility(View.GONE);
        } else {
            tvDob.setText(age + " years old");
            tvDob.setVisibility(View.VISIBLE);
        }

        // Builds a new list and adapter on every onStart, so contacts added elsewhere appear.
        setRecyclerView();
    }


    private void setRecyclerView() {
        RecyclerView rvProfileEmergency = findViewById(R.id.rvProfileEmergency);

        ArrayList<MSContact> contactList = new ArrayList<>();
        EmergencyAdapter adapter = new EmergencyAdapter(this, contactList);

        rvProfileEmergency.setLayoutManager(new LinearLayoutManager(this));
        rvProfileEmergency.setAdapter(adapter);
        // Turns off the list's own nested scrolling, leaving scrolling to whatever scrolling
        // parent holds it.
        rvProfileEmergency.setNestedScrollingEnabled(false);


        getAllSaveContact(contactList, adapter);
    }

    /**
     * Copies each row's name, phone and relation into a plain MSContact with both flags false. The
     * copy is needed because managed Realm objects can no longer be read once their Realm is
     * closed.
     */
    private void getAllSaveContact(ArrayList<MSContact> contactList, RecyclerView.Adapter adapter) {

        Realm mRealm = Realm.getDefaultInstance();
        RealmResults<MySaveContact> results = mRealm.where(MySaveContact.class).findAll();
        for (MySaveContact result : results) {
            contactList.add(new MSContact(result.getName(), result.getPhone(), result.getRelation(), false, false));
        }
        // The adapter is notified once, after all rows are added. With no saved contacts the list
        // stays empty.
        adapter.notifyDataSetChanged();

        // Each getDefaultInstance must be balanced by a close, which is why the copy above happens
        // first.
        mRealm.close();
    }


    // Returns the age in years for a "dd-MM-yyyy" date, or 0 if it can't be parsed
    private int getAge(String dob) {

        // dob must not be null, because only ParseException is caught. The format is lenient by
        // default, so "31-02-2000" rolls over to 2 March 2000 instead of failing.
        SimpleDateFormat simpledateformat = new SimpleDateFormat("dd-MM-yyyy");
        Date date = null;
        try {
            date = simpledateformat.parse(dob);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date == null) {
            // Unparseable text ends here with 0, after the stack trace is printed.
            return 0;
        }
        Calendar dobCalendar = Calendar.getInstance();
        // Both calendars use the device's default time zone. today holds the current moment.
        Calendar today = Calendar.getInstance();
        dobCalendar.setTime(date);
        dobCalendar.set(dobCalendar.get(Calendar.YEAR), dobCalendar.get(Calendar.MONTH), dobCalendar.get(Calendar.DAY_OF_MONTH));

        // Example: born "15-08-2000", today 10 Mar 2024. 2024 - 2000 = 24, and 10 March comes
        // before 15 August, so the age is 23.
        int age = today.get(Calendar.YEAR) - dobCalendar.get(Calendar.YEAR);
        // On the birthday itself neither test holds, so the age rises that day. For example,
        // 15-08-2000 on 15 Aug 2024 gives 24.
        if (today.get(Calendar.MONTH) < dobCalendar.get(Calendar.MONTH) || (today.get(Calendar.MONTH) == dobCalendar.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < dobCalendar.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }

        // A date in the future yields a negative number. The caller shows it, since it is not 0.
        return age;

    }
}

/*
 * Settings screen with three switches backed by MyPreference and a list of the contacts saved in
 * Realm. The side-button switch stores its flag and also starts or stops ScreenOnOffService, while
 * the other two only store theirs. The listeners are attached before setChecked restores the
 * stored values. As a result, restoring a stored true fires the listener again, saving the flag
 * and running the start path. The contact list is rebuilt on every onStart.
 */
package com.melrorel.savemysoul.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.melrorel.savemysoul.R;
import com.melrorel.savemysoul.adapter.UserDetailAdapter;
import com.melrorel.savemysoul.baseclasses.BaseActivity;
import com.melrorel.savemysoul.model.MSContact;
import com.melrorel.savemysoul.model.MySaveContact;
import com.melrorel.savemysoul.service.ScreenOnOffService;
import com.melrorel.savemysoul.util.MyPreference;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

public class SettingActivity extends BaseActivity {

    private MyPreference preference;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        preference = new MyPreference(this);

        SwitchMaterial swSide = findViewById(R.id.swSide);
        SwitchMaterial swAuto = findViewById(R.id.swAuto);
        SwitchMaterial swSound = findViewById(R.id.swSound);

        findViewById(R.id.tvEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // SINGLE_TOP reuses a profile screen already at the top of the task instead of
                // stacking another.
                startActivity(new Intent(SettingActivity.this, ProfileDetails.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("forceUserSave", "false"));
            }
        });

        swSide.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            // The flag is saved before the service is started or stopped, so the stored value
            // matches the switch even if the start path skips.
            preference.setCallWithSideButton(isChecked);
            if (isChecked) {
                startService();
            } else {
                // Uses an explicit intent for the service class. Stopping a service that is not
                // running has no effect.
                stopService(new Intent(SettingActivity.this, ScreenOnOffService.class));
            }

        });

        swAuto.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            preference.setAutoCall(isChecked);
        });

        swSound.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            preference.setCountdownSound(isChecked);
        });

        // setChecked fires a listener only when the state changes. A stored false leaves the
        // default unchecked switch alone, while a stored true runs the listener.
        swSide.setChecked(preference.getCallWithSideButton());
        swAuto.setChecked(preference.getAutoCall());
        swSound.setChecked(preference.getCountdownSound());

        findViewById(R.id.backButton).setOnClickListener(view -> onBackPressed());

    }

    private void checkUserSavedStatus() {


        String name = preference.getName();

        if (name.equals("")) {
            startActivity(new Intent(SettingActivity.this, AddEmergencyContactActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("forceUserSave", "true"));
        }

        if (name.equals("")) {
            startActivity(new Intent(SettingActivity.this, ProfileDetails.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }
    }


    private void startService() {

        // The instance only supplies its class for the intent and for the running check.
        ScreenOnOffService screenOnOffService = new ScreenOnOffService(this);

        Intent mServiceIntent = new Intent(this, screenOnOffService.getClass());
        // Starts the service only when isMyServiceRunning reports it is not already running.
        if (!isMyServiceRunning(screenOnOffService.getClass())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android O, startForegroundService is used. The started service must then
                // call startForeground soon after.
                startForegroundService(mServiceIntent);
            } else {
                startService(mServiceIntent);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloading in onStart picks up contacts changed on other screens.
        setRecyclerView();
    }

    private void setRecyclerView() {
        RecyclerView rvContact = findViewById(R.id.rvContact);

        ArrayList<MSContact> contactList = new ArrayList<>();
        // Each call builds a fresh list and adapter that replace the previous ones on the
        // RecyclerView.
        UserDetailAdapter adapter = new UserDetailAdapter(this, contactList, 1);

        rvContact.setLayoutManager(new LinearLayoutManager(this));
        rvContact.setItemAnimator(new DefaultItemAnimator());
        // One divider between the rows of this vertical list, however often the screen starts.
        if (rvContact.getItemDecorationCount() == 0) {
            rvContact.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        }
        rvContact.setAdapter(adapter);

        getAllSaveContact(contactList, adapter);
    }

    /**
     * Copies name, phone and relation out of the Realm rows before close, since managed objects
     * are unreadable afterwards. The two flags are set false.
     */
    private void getAllSaveContact(ArrayList<MSContact> contactList, RecyclerView.Adapter adapter) {

        Realm mRealm = Realm.getDefaultInstance();
        RealmResults<MySaveContact> results = mRealm.where(MySaveContact.class).findAll();
        for (MySaveContact result : results) {
            contactList.add(new MSContact(result.getName(), result.getPhone(), result.getRelation(), false, false));
        }
        adapter.notifyDataSetChanged();

        // Balances the getDefaultInstance call above.
        mRealm.close();
    }
}

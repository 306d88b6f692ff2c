/*
 * Screen that sends the user on to AddEmergencyContactActivity, or leaves on cancel. The
 * "forceUserSave" string extra decides whether cancel closes the whole stack of activities or just
 * steps back.
 */
package com.melrorel.savemysoul.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melrorel.savemysoul.R;
import com.melrorel.savemysoul.util.MyPreference;

public class AddMedicalId extends AppCompatActivity {

    private MyPreference preference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_medical_id);

        preference = new MyPreference(this);

        // Boolean.parseBoolean is true only for the text "true" in any letter case, so a missing
        // (null) extra or "false" gives the ordinary back step.
        boolean forceUserSave = Boolean.parseBoolean(getIntent().getStringExtra("forceUserSave"));

        findViewById(R.id.btnCancel).setOnClickListener(view->{

            if(forceUserSave){
                // finishAffinity finishes this activity and every activity below it in the task
                // that shares its affinity.
                finishAffinity();
            }else {
                onBackPressed();
            }

        });

        findViewById(R.id.createmedicalid).setOnClickListener(view->{
            // SINGLE_TOP reuses an instance already at the top of the task. The editor is always
            // told "false", so its own cancel steps back here.
            startActivity(new Intent(AddMedicalId.this, AddEmergencyContactActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("forceUserSave","false"));
        });
    }



}

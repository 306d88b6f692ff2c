/*
 * Full-screen activity shown over the lock screen. It lets the user lock the device through the
 * device-admin API, grant or revoke that admin role, or go on to StopSharingLocationActivity with
 * the coordinates it was started with. onResume and the enable and disable branches keep one of
 * the two admin buttons visible, matching isAdminActive for the MyAdmin component. onPause and
 * onBackPressed keep the screen in place: back is ignored and the task is moved forward when
 * paused. The tvStop branch is the one that finishes it. The nested dialog exists only once
 * lock(Activity) is called, and it consumes the touches that reach it.
 */
package com.melrorel.savemysoul.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melrorel.savemysoul.R;
import com.melrorel.savemysoul.util.MyAdmin;

public class LockScreenActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Null until lock() first runs. Because nothing resets it, at most one overlay is ever created
     * per activity instance.
     */
    private OverlayDialog mOverlayDialog;

    private DevicePolicyManager devicePolicyManager;
    private ActivityManager activityManager;
    /**
     * Names the MyAdmin receiver. Every admin query, request and removal below passes this same
     * component.
     */
    private ComponentName compName;

    private Button lock;
    private Button enable;
    private Button disable;
    private TextView tvStop;
    /**
     * Start at 0.0 and are overwritten in onCreate. They are passed unchanged to
     * StopSharingLocationActivity.
     */
    private double lat = 0.0, lng = 0.0;

    /**
     * Request code for the admin-consent screen, matched in onActivityResult.
     */
    public static final int RESULT_ENABLE = 11;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window flags are set before setContentView. requestWindowFeature throws if it is called
        // after the content has been set. An app may not give its window a system type such as
        // the keyguard dialog's, so the window shows over the lock screen by its flag instead.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // removes the activity title bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);  // removes the notification bar
        setContentView(R.layout.activity_lockscreen);
        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        compName = new ComponentName(this, MyAdmin.class);


        lock = findViewById(R.id.lock);
        enable = findViewById(R.id.enableBtn);
        disable = findViewById(R.id.disableBtn);
        tvStop = findViewById(R.id.tvStop);
        lock.setOnClickListener(this);
        enable.setOnClickListener(this);
        disable.setOnClickListener(this);
        tvStop.setOnClickListener(this);

        Intent mIntent = getIntent();
        // getDoubleExtra returns the default 0 when the caller sent no coordinate.
        lat = mIntent.getDoubleExtra("lat",0);
        lng = mIntent.getDoubleExtra("lng",0);
    }

    // Brings this task back to the front whenever the activity loses focus
    protected void onPause() {
        super.onPause();
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Flags of 0 bring this task forward without the MOVE_TASK_WITH_HOME option.
        am.moveTaskToFront(getTaskId(), 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Offers enabling or disabling, whichever the current admin state allows.
        boolean active = devicePolicyManager.isAdminActive(compName);
        // Re-read on every resume, so the buttons match the state even after it was changed in
        // system settings.
        enable.setVisibility(active ? View.GONE : View.VISIBLE);
        disable.setVisibility(active ? View.VISIBLE : View.GONE);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            // Returning true reports the key as handled. All other keys go to the default
            // handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {

        if (view == lock) {
            // Checked again at click time rather than trusting the button state, because lockNow
            // throws SecurityException when the admin is not active.
            boolean active = devicePolicyManager.isAdminActive(compName);
            if (active) {
                devicePolicyManager.lockNow();
            } else {
                Toast.makeText(this, "You need to enable the Admin Device Features",
                        Toast.LENGTH_SHORT).show();
            }
        } else if (view == enable) {
            // Opens the system consent screen for MyAdmin. The answer comes back through
            // onActivityResult under RESULT_ENABLE.
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, compName);
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                    "Additional text explaining why we need this permission");
            startActivityForResult(intent, RESULT_ENABLE);
        } else if (view == disable) {
            // The buttons are swapped at once, without waiting for the next onResume.
            devicePolicyManager.removeActiveAdmin(compName);
            disable.setVisibility(View.GONE);
            enable.setVisibility(View.VISIBLE);
        } else if (view == tvStop) {
            startActivity(new Intent(this, StopSharingLocationActivity.class).putExtra("lat", lat).putExtra("lng", lng));
            // Finishing keeps this screen from staying underneath the stop screen.
            finish();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Only the admin request is handled here. Other request codes go straight to super.
            case RESULT_ENABLE:
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(this, "You have enabled the Admin Device features",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Problem to enable the Admin Device features",
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void lock(Activity activity) {
        if (mOverlayDialog != null) {
            return;
        }

        // The dialog is bound to the given activity, which need not be this one.
        mOverlayDialog = new OverlayDialog(activity);
        mOverlayDialog.show();
    }

    // Invisible dialog that swallows all touch events
    private static class OverlayDialog extends AlertDialog {

        public OverlayDialog(Activity activity) {
            // Sets the window to no dim, zero width and height, pinned to the bottom, and not
            // cancelable. A visible frame is never drawn, yet touches that reach it are still
            // taken.
            super(activity, R.style.OverlayDialog);

            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;

            layoutParams.dimAmount = 0.0f;
            layoutParams.width = 0;
            layoutParams.height = 0;
            layoutParams.gravity = Gravity.BOTTOM;

            getWindow().setAttributes(layoutParams);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                    0xFFFFFF);

            setOwnerActivity(activity);
            // Back and outside taps cannot dismiss the dialog. Only a dismiss call in code can.
            setCancelable(false);
        }

        @Override
        protected final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout frameLayout = new FrameLayout(getContext());
            frameLayout.setBackgroundColor(Color.TRANSPARENT);
            // A transparent FrameLayout is the whole content, so nothing shows.
            setContentView(frameLayout);
        }

        @Override
        public final boolean dispatchTouchEvent(MotionEvent ev) {
            // Returning true without calling super means no view ever receives the event.
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never finishes the activity.
        return;
    }
}

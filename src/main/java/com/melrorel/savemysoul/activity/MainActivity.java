/*
 * Runs the SOS screen. A press on the SOS image, with at least one contact saved in Realm, starts
 * a countdown. With auto-call set it is 4 s and ends in the phone dialer, whose return starts the
 * 10 s countdown; otherwise the 10 s one starts directly. When that ends, every saved contact and
 * every starred phone contact not saved under the same name is texted, with a map link once
 * mLastLocation is known, and smsTimer re-texts them every 5 minutes until the floating button
 * cancels it. A first-run dialog leads into overlay and runtime permission requests, whose
 * launchers onCreate registers.
 */
package com.melrorel.savemysoul.activity;

import static android.os.Build.VERSION.SDK_INT;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melrorel.savemysoul.R;
import com.melrorel.savemysoul.baseclasses.BaseActivity;
import com.melrorel.savemysoul.model.Contact_Model;
import com.melrorel.savemysoul.model.MySaveContact;
import com.melrorel.savemysoul.service.ScreenOnOffService;
import com.melrorel.savemysoul.util.MyAdmin;
import com.melrorel.savemysoul.util.MyPreference;
import com.melrorel.savemysoul.util.PrefManager;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainActivity extends BaseActivity  {
    private static final String TAG = "MainActivity";
    private ActivityResultLauncher<Intent> overlayPermissionLauncher;
    private ActivityResultLauncher<String[]> permissionLauncher;

    private TextView tvHeader;
    private ImageView ivSos;
    private TextView tvStop, tvTest;
    private LinearLayout llTimer;
    private TextView tvTimer;
    private FloatingActionButton fab;

    private RelativeLayout clEmergency;
    /**
     * Static and public, so it outlives this instance. onStart hides the emergency layout while it
     * is true, and each SOS press resets it to false.
     */
    public static boolean hideClTimer = false;
    /**
     * True while the emergency layout is shown. The SOS handler does nothing while it is set, so a
     * second press cannot start another countdown, and onBackPressed uses it to hide the layout
     * before leaving.
     */
    private boolean isEmeClVisible = false;
    /**
     * Set when an SOS starts and cleared by the cancel card, so the cancel message and the delayed
     * back press happen once per SOS.
     */
    private boolean isStopCall = false;
    /**
     * True when the 10 s texting countdown is the one running (manual mode or after the dialer
     * returns), false for the 4 s call countdown. It picks which cancelled message the cancel card
     * shows.
     */
    private boolean startTimerLong = false;
    /**
     * Repeats the texts every 5 minutes once the 10 s countdown ends; in this class only the
     * floating button cancels it.
     */
    public static CountDownTimer smsTimer;
    /**
     * Holds the most recent countdown started by playCountDownTimer and is null until the first
     * one starts; the cancel card cancels whatever it holds.
     */
    private static CountDownTimer countDownTimer;
    private BottomSheetBehavior bottomCancelCall;
    private LinearLayout llCancelCall;
    private CardView cvContinue, cvCancel;

    /**
     * Request code handled by the PICK_CONTACT case of onActivityResult.
     */
    private final static int PICK_CONTACT = 1;
    private MyPreference preference;
    private static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 0;
    /**
     * Starred phone contacts from the last readContactsFav run; getRealmData texts them again on
     * every 5-minute round.
     */
    ArrayList<Contact_Model> contactList = new ArrayList<>();
    /**
     * Created in onCreate. playSound replaces it with a fresh player, and the cancel card stops
     * whichever one it holds.
     */
    MediaPlayer ring;
    private FusedLocationProviderClient mFusedLocationClient;
    /** Connected in onCreate for the location settings check, disconnected in onDestroy. */
    private GoogleApiClient googleApiClient;
    /**
     * Read by every SMS builder, including the worker thread in readContactsFav. It stays null
     * until getLastLocation or getLocation supplies a fix, and until then texts go without the map
     * link.
     */
    protected Location mLastLocation;
    private PowerManager.WakeLock fullWakeLock;
    private PowerManager.WakeLock partialWakeLock;
    static final int RESULT_ENABLE = 2;
    ComponentName compName;
    /**
     * Both request codes equal 2, so onActivityResult handles the location-settings dialog's
     * result in the RESULT_ENABLE case.
     */
    private static final int REQUEST_CHECK_SETTINGS = 2;

    private PrefManager prefManager;
    private String LOG = "TestingByDev";
    /**
     * Set by the permission dialog button and cleared once every permission is granted. While it
     * is true, openNext asks for permissions again instead of opening another screen.
     */
    boolean isCheck;
    /**
     * Copy of the stored flag that is set once all permissions are granted. When false, onCreate
     * shows the permission dialog instead of checking the user's saved name.
     */
    boolean alertDone;
        /**
         * Order matters here. The screen and keyguard flags go on before setContentView, and views
         * are looked up before any listener or the isStartSOS click uses them. Both result
         * launchers are registered in onCreate, so they exist before the dialog's button can be
         * tapped.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            turnScreenOnAndKeyguardOff();
            setContentView(R.layout.activity_main);

            preference = new MyPreference(MainActivity.this);
            prefManager = new PrefManager(MainActivity.this);

            alertDone = preference.getAlert();
            if (!alertDone) {
                showPermissionDialog();
            } else {

                checkUserSavedStatus();

            }

            // Device admin component passed to the system screen by enableDeviceAdministrator.
            compName = new ComponentName(this, MyAdmin.class);
            ivSos = findViewById(R.id.ivSos);
            tvStop = findViewById(R.id.tvStop);
            fab = findViewById(R.id.fab);
            clEmergency = findViewById(R.id.clEmergency);
            tvTimer = findViewById(R.id.tvTimer);
            tvHeader = findViewById(R.id.tvHeader);
            tvTest = findViewById(R.id.tvTest);
            llTimer = findViewById(R.id.llTimer);
            cvContinue = findViewById(R.id.cvContinue);
            cvCancel = findViewById(R.id.cvCancel);
            // Also builds and connects googleApiClient, which onDestroy disconnects.
            displayLocationSettingsRequest(MainActivity.this);
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
            // Default player, so the cancel card can call stop even when no countdown sound was
            // played.
            ring = MediaPlayer.create(MainActivity.this, R.raw.alertsound2);
            // Realm is opened for each press and closed at the end of the handler. With no saved
            // contact the press only logs. The time of the press is stored in seconds by
            // setTimeStamp.
            ivSos.setOnClickListener(view -> {
                Realm realm = Realm.getDefaultInstance();
                if (!realm.where(MySaveContact.class).findAll().isEmpty()) {
                    if (!isEmeClVisible) {
                        showEmCl();
                        if (preference.getAutoCall()) {
                            startTimerLong = false;
                            // 4000 and 10000 are also the exact values onFinish tests to choose
                            // the follow-up, so any other timeout would end with no action. The
                            // alert sound plays only in this auto-call mode and only when the
                            // countdown-sound setting is on.
                            playCountDownTimer(4000);
                            if (preference.getCountdownSound()) {
                                playSound();
                            }
                        } else {
                            startTimerLong = true;
                            playCountDownTimer(10000);
                        }
                        // Reset so that onStart does not hide the layout while this SOS runs.
                        hideClTimer = false;
                        isStopCall = true;
                        unlockScreen();
                        llTimer.setVisibility(View.VISIBLE);
                        fab.show();
                        setTimeStamp();
                        tvHeader.setText("Your emergency contacts have been notified");
                    }
                } else {
                    Log.d(LOG, "Result is empty");
                }
                realm.close();
            });

            // Stops the repeating 5-minute texts, if they were started, then opens or closes the
            // cancel sheet.
            fab.setOnClickListener(view -> {
                if (smsTimer != null) {
                    smsTimer.cancel();

                }
                toggleBottomSheet();
            });
            // Continue only closes the sheet; the countdown keeps running.
            cvContinue.setOnClickListener(view -> {
                toggleBottomSheet();
            });
            // Stops the running countdown and sound. While an SOS is active it shows which kind
            // was cancelled and hides the timer. Two seconds later it calls onBackPressed, which
            // hides the emergency layout if still shown. It leaves smsTimer running; the floating
            // button is what stops that.
            cvCancel.setOnClickListener(view -> {
                countDownTimer.cancel();
                ring.stop();
                toggleBottomSheet();
                if (isStopCall) {
                    if (startTimerLong) {
                        tvHeader.setText("Emergency contact notifying cancelled");
                    } else {
                        tvHeader.setText("Emergency call cancelled");
                    }

                    llTimer.setVisibility(View.GONE);
                    tvStop.setVisibility(View.GONE);
                    fab.hide();
                    // Handler() binds to the looper of the current thread, which is the main
                    // thread here.
                    new Handler().postDelayed(() -> {
                        onBackPressed();
                    }, 2000);
                    isStopCall = false;
                    ScreenOnOffService.isMadeSos = true;
                }
            });

            TextView ivAdd = findViewById(R.id.ivAdd);
            ivAdd.setOnClickListener(v -> openNext(false));
            // Asynchronous. An SOS started by the isStartSOS extra below may begin before this
            // lookup sets mLastLocation, but texts are only built when the countdown ends.
            getLastLocation();
            Realm realm = Realm.getDefaultInstance();
            // Starts the SOS at once when the activity is launched with the isStartSOS extra and
            // at least one contact is saved.
            if (!realm.where(MySaveContact.class).findAll().isEmpty() && getIntent().getBooleanExtra("isStartSOS", false)) {
                ivSos.performClick();
            }
            realm.close();
            setBottomSheetBehavior();
            // Result of the overlay settings screen. It records the grant in preferences only when
            // the permission was actually given.
            overlayPermissionLauncher = registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        if (SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(MainActivity.this)) {
                            preference.setSettingPer(true);
                        }
                    });
            permissionLauncher = registerForActivityResult(
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    (grants) -> {
                        // Every grant must be true, and an empty result map also counts as
                        // granted. On success the stored first-run flag is set so the dialog does
                        // not return, network updates start, and the user's saved name is checked.
                        // Any denial leaves isCheck set, so openNext asks again.
                        boolean isGranted =true;
                        for (Boolean value  : grants.values()){
                            if(!value) {
                                isGranted = false;
                                break;
                            }
                        }
                        if(isGranted){
                            isCheck = false;
                            getLocation();
                            preference.setalert(true);
                            checkUserSavedStatus();
                        }
                    });
        }


    /**
     * Modal dialog that cannot be closed by touching outside it or by back, so its single button
     * is the way out.
     */
    private void showPermissionDialog() {
        final AlertDialog permissionDialog = new AlertDialog.Builder(MainActivity.this, R.style.myAlertDialog).create();
        View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.permission_alert_dialog, null);
        permissionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        permissionDialog.setCanceledOnTouchOutside(false);
        permissionDialog.setCancelable(false);
        AppCompatTextView btnContinue = view.findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When the overlay permission is still missing, this opens its settings screen and
                // returns false, so the runtime permissions are not requested on this tap.
                isCheck = checkStartPermissionRequest();
                if (isCheck) {
                    requestPermission();


                }
                permissionDialog.dismiss();

            }
        });
        permissionDialog.setView(view);
        permissionDialog.show();
    }

    /**
     * Stores the SOS time as whole seconds since the epoch, truncated: 1,700,000,000,999 ms
     * becomes "1700000000".
     */
    private void setTimeStamp(){
        String unixTime = Long.toString(System.currentTimeMillis()/1000);
        preference.setTimeOfSos(unixTime);
    }

    /**
     * On O_MR1 and above the activity calls go through ActivityApiHelper, since they need that
     * level, and earlier versions get window flags instead. Dismissing the keyguard is requested
     * separately, on O and above.
     */
    private void turnScreenOnAndKeyguardOff() {
        if (SDK_INT >= Build.VERSION_CODES.O_MR1) {
            ActivityApiHelper.setShowWhenLocked(this, true);
            ActivityApiHelper.setTurnScreenOn(this, true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        }

        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (SDK_INT >= Build.VERSION_CODES.O) {
            keyguardManager.requestDismissKeyguard(this, null);
        }
    }
    /**
     * Adds the older window flags for showing over the lock screen, dismissing it and waking the
     * screen, on every version, each time an SOS starts.
     */
    private void unlockScreen(){


        Log.d(LOG,"unlockScreen");
        this.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        this.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        this.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }
    /**
     * Requires the llCancelCall view from the layout. toggleBottomSheet uses this behavior, so
     * this must run in onCreate before any toggle.
     */
    private void setBottomSheetBehavior() {
        this.bottomCancelCall = BottomSheetBehavior.from(findViewById(R.id.llCancelCall));
    }

    /**
     * Any state other than expanded, including dragging or hidden, leads to expanded; expanded
     * leads to collapsed.
     */
    private void toggleBottomSheet() {
        if (bottomCancelCall.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            bottomCancelCall.setState(BottomSheetBehavior.STATE_EXPANDED);

        } else {
            bottomCancelCall.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * Starts ScreenOnOffService only when isMyServiceRunning reports it is not running, as a
     * foreground service on O and above. The instance made here serves only to supply its class
     * for the intent.
     */
    private void startService() {
        ScreenOnOffService screenOnOffService = new ScreenOnOffService(this);
        Intent mServiceIntent;

        mServiceIntent = new Intent(this, screenOnOffService.getClass());
        if (!isMyServiceRunning(screenOnOffService.getClass())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ActivityApiHelper.startForegroundService(MainActivity.this, mServiceIntent);
            } else {
                startService(mServiceIntent);

            }
        }

    }


    /**
     * Opens the system screen asking the user to make MyAdmin a device administrator. The answer
     * comes back to onActivityResult under RESULT_ENABLE.
     */
    private void enableDeviceAdministrator() {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, compName);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "Additional text explaining why this needs to be added.");
        startActivityForResult(intent, RESULT_ENABLE);
    }

    /**
     * Run by smsTimer every 5 minutes. It texts each saved contact, then each entry of contactList
     * as last set by readContactsFav. The map link uses the location known at that moment, so
     * later rounds can carry a newer position. With no saved contact a toast shows, but
     * contactList is still texted.
     */
    private void getRealmData() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<MySaveContact> result = realm.where(MySaveContact.class).findAll();
        String mapGenUrl;
        if (!result.isEmpty()) {
            mapGenUrl = mLastLocation != null
                    ? "http://maps.google.com?q=" + mLastLocation.getLatitude() + "," + mLastLocation.getLongitude()
                    : null;
            for (MySaveContact mySaveContact : result) {
                if (mLastLocation != null) {
                    sendSMS(mySaveContact.getPhone(), "Emergency SOS " + (preference.getName()) + " made an emergency call near" + "\n" + mapGenUrl);
                } else {
                    sendSMS(mySaveContact.getPhone(), "Emergency SOS " + (preference.getName()) + " made an emergency call near");
                }
            }
        } else {
            showToast("please add contacts");
        }
        realm.close();
        for (Contact_Model contactModel : contactList) {
            if (mLastLocation != null) {
                mapGenUrl = "http://maps.google.com?q=" + mLastLocation.getLatitude() + "," + mLastLocation.getLongitude();
                sendSMS(contactModel.getContactNumber(), "Emergency SOS " + (preference.getName()) + " made an emergency call near" + "\n" + mapGenUrl);
            } else {
                sendSMS(contactModel.getContactNumber(), "Emergency SOS " + (preference.getName()) + " made an emergency call near");
            }
        }
    }

    /**
     * Sends the first round of texts. On one worker thread it texts every saved Realm contact,
     * then reads the phone's starred contacts, sorted by display name, and keeps those whose
     * display name differs from every saved contact's name. The main thread then stores them in
     * contactList and texts them. Matching is by exact name, so the same person saved under
     * another name gets two texts.
     */
    private void readContactsFav() {
        // Cleared on the calling thread. The worker gathers the starred contacts into a list of its
        // own, which the main thread then puts here; getRealmData reads the same list later.
        contactList.clear();

        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Handler on the main looper, used to hand the worker's results back to the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        ArrayList<String> nameArray = new ArrayList<>();
        ArrayList<Contact_Model> found = new ArrayList<>();
        String myName = preference.getName();

        executor.execute(new Runnable() {
            @Override
            public void run() {
                Realm realm = Realm.getDefaultInstance();
                RealmResults<MySaveContact> result = realm.where(MySaveContact.class).findAll();

                // Worker thread
                String mapGenUrl = null;
                if (!result.isEmpty()){
                    // mLastLocation is read on this worker thread while the main thread may be
                    // setting it.
                    try {

                        mapGenUrl = "http://maps.google.com?q=" + mLastLocation.getLatitude() + "," + mLastLocation.getLongitude();
                    }catch (Exception e){
                        // No location yet: the loop below texts without a map link.
                    }

                    for (MySaveContact mySaveContact : result) {
                        // The names collected here are what the starred contacts are compared
                        // against below.
                        nameArray.add(mySaveContact.getName());
                        if (mLastLocation != null) {
                            sendSMS(mySaveContact.getPhone(), "Emergency SOS " + (preference.getName()) + " made an emergency call near" + "\n" + mapGenUrl);
                        } else {
                            sendSMS(mySaveContact.getPhone(), "Emergency SOS " + (preference.getName()) + " made an emergency call near");
                        }
                    }
                }

                realm.close();

                Uri uri = ContactsContract.Contacts.CONTENT_URI;
                // Starred contacts only; STARRED is stored as 1 or 0.
                String where = ContactsContract.Contacts.STARRED + "='1'";

                // All columns are returned. This cursor and each per-contact data cursor are
                // closed once read.
                Cursor cursor = getContentResolver().query(uri, null, where, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC " );

                if (cursor.moveToFirst()) {
                    do {
                        long contactId = cursor.getLong(cursor.getColumnIndex("_ID"));
                        Uri dataUri = ContactsContract.Data.CONTENT_URI;
                        // All data rows of this contact. Name, numbers, emails, nickname,
                        // organization and photo each arrive as a row with its own MIME type.
                        Cursor dataCursor = getContentResolver().query(dataUri,
                                null,
                                ContactsContract.Data.CONTACT_ID
                                        + " = "
                                        + contactId,
                                null,
                                null);

                        String name = "";
                        String alt_info = "";
                        String phone = "";
                        String email = "";
                        // Defaults: empty strings, and the launcher background resource id as text
                        // for the image, which is kept when no photo row is found.
                        String image = R.drawable.ic_launcher_background + "";

                        if (dataCursor.moveToFirst()) {
                            // The display name comes from the first data row; each row then adds
                            // to the field that matches its MIME type.
                            name =
                                    dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                            do {

                                if (dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.Data.MIMETYPE)).equals(ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)) {


                                    alt_info = alt_info + "NickName : " + dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.Data.DATA1)) + "\n";

                                }



                                // Only home, work and mobile numbers are kept, each followed by a
                                // comma; a home 555 and a mobile 777 give "555,777,". Other phone
                                // types are skipped.
                                if (dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.Data.MIMETYPE)).equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                                    int type =
                                            dataCursor.getInt(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                                    switch (type) {
                                        case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:

                                            phone = phone + dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)) + ",";
                                            break;

                                        case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                                            phone = phone + dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)) + ",";


                                            break;

                                        case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:

                                            phone = phone + dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)) + ",";
                                            break;
                                    }

                                }

                                if (dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.Data.MIMETYPE)).equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
                                    int type = dataCursor.getInt(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));

                                    // Only home and work emails are kept, each as one labelled
                                    // line.
                                    switch (type) {
                                        case ContactsContract.CommonDataKinds.Email.TYPE_HOME:

                                            email = email + "Home Email : " + dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)) + "\n";


                                            break;

                                        case ContactsContract.CommonDataKinds.Email.TYPE_WORK:

                                            email = email + "Work Email : " + dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)) + "\n";

                                            break;

                                    }
                                }

                                if (dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.Data.MIMETYPE)).equals(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)) {




                                    alt_info = alt_info + "Coompany Name : " + dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA)) + "\n";
                                    alt_info = alt_info + "Title : " + dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE)) + "\n";

                                }

                                if (dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.Data.MIMETYPE)).equals(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)) {


                                    // The photo is decoded and cached as a PNG in the cache
                                    // directory, named from the contact id, and its path replaces
                                    // the default image. A failed write is only logged, and the
                                    // path is used anyway.
                                    byte[] contactPic = dataCursor.getBlob(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
                                    if (contactPic != null) {
                                        Bitmap bitmap = BitmapFactory.decodeByteArray(contactPic, 0, contactPic.length);
                                        File mImageDir = MainActivity.this.getCacheDir();
                                        File mImgFile = new File(mImageDir.getPath() + "/_androhub" + contactId + ".png");
                                        try (FileOutputStream mFileOutputStream = new FileOutputStream(mImgFile)) {

                                            // PNG is lossless, so the quality of 100 has no
                                            // effect.
                                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, mFileOutputStream);
                                            mFileOutputStream.flush();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }


                                        image = mImgFile.getPath();

                                    }



                                }





                            } while (dataCursor.moveToNext());
                            // A contact with no data rows is skipped, since the model is built
                            // only after the first row has been read.
                            Contact_Model contact = new Contact_Model(Long.toString(contactId), name, phone, email, image, alt_info);

                            // Skips a starred contact whose name equals a saved contact's name,
                            // because those were already texted above.
                            if (!nameArray.contains(name)) {
                                found.add(contact);
                            }
                        }
                        dataCursor.close();
                    } while (cursor.moveToNext());
                }
                cursor.close();
                // Text the starred contacts from the main thread
                handler.post(() -> {
                    // Cleared and filled on the main thread. getRealmData also runs there, so it
                    // sees either the old list or the complete new one.
                    contactList.clear();
                    contactList.addAll(found);
                    for (Contact_Model contactModel : contactList) {
                        if (mLastLocation != null) {
                            String url = "http://maps.google.com?q=" + mLastLocation.getLatitude() + "," + mLastLocation.getLongitude();
                            sendSMS(contactModel.getContactNumber(), "Emergency SOS " + (preference.getName()) + " made an emergency call near" + "\n" + url);
                        } else {
                            sendSMS(contactModel.getContactNumber(), "Emergency SOS " + (preference.getName()) + " made an emergency call near");
                        }
                    }
                });
            }
        });
        // The queued task still runs; the thread ends after it.
        executor.shutdown();
    }

    /**
     * Ticks once a second and shows the whole seconds left: 9,400 ms shows "9", because integer
     * division drops the rest. The new timer replaces countDownTimer, and what happens at the end
     * depends only on the exact timeout.
     */
    private void playCountDownTimer(int timeout) {
        countDownTimer = new CountDownTimer(timeout, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvTimer.setText("" + (millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // 4 s mode: opens the dialer, but only if a saved contact still exists at this
                // moment.
                if (timeout == 4000){
                    Realm realm = Realm.getDefaultInstance();
                    if (!realm.where(MySaveContact.class).findAll().isEmpty()){
                        callEmergency();
                    }
                    realm.close();

                }
                // 10 s mode: sends the first texts, starts the 5-minute repeat and shows the
                // notified message. A second later it restores the screen and calls
                // openNext(true), which opens UserDetailsActivity unless permissions are still
                // being requested.
                if (timeout == 10000) {
                    readContactsFav();
                    SmsCountDown();
                    tvHeader.setText("Your emergency contacts have been notified");
                    llTimer.setVisibility(View.GONE);
                    tvStop.setVisibility(View.GONE);
                    fab.hide();
                    new Handler().postDelayed(() -> {
                        tvHeader.setText("Emergency SOS");
                        llTimer.setVisibility(View.VISIBLE);
                        tvStop.setVisibility(View.VISIBLE);
                        fab.show();
                        openNext(true);
                    }, 1000);

                    ScreenOnOffService.isMadeSos = true;
                }
            }
        }.start();
    }

    private void callEmergency() {
        // ACTION_DIAL only fills in the dialer; the user still places the call. Request code 123
        // brings the return to onActivityResult, which starts the 10 s texting countdown. The
        // dialer opens in this task: in a new one its result would come back at once, cancelled.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        callIntent.setData(Uri.parse("tel:112"));
        startActivityForResult(callIntent, 123);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Checked on each start, so while hideClTimer is true the emergency layout is hidden
        // whenever the activity becomes visible.
        if (hideClTimer) {
            hideEmCl();
        }
    }

    /**
     * Replaces ring with a new player for the same sound, so the cancel card stops this one.
     */
    private void playSound() {
        ring = MediaPlayer.create(MainActivity.this, R.raw.alertsound2);
        ring.start();
    }

    /**
     * Asks for SEND_SMS whenever the system reports that no rationale is needed, whether the
     * permission is missing or already granted. When a rationale should be shown, it does nothing.
     * It runs before every single text.
     */
    protected void sendSMSMessage() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.SEND_SMS)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)) {

            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.SEND_SMS},
                        MY_PERMISSIONS_REQUEST_SEND_SMS);
            }
        } else if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.SEND_SMS)
                == PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.SEND_SMS},
                    MY_PERMISSIONS_REQUEST_SEND_SMS);
        }
    }

    /**
     * Sends through the default SmsManager with no sent or delivery intents, so the outcome of
     * each text is not observed. Any exception is only printed.
     */
    private void sendSMS(String phoneNumber, String message) {
        sendSMSMessage();
        try {
            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(phoneNumber, null, message, null, null);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * 5 minutes is 1000 × 60 × 5 = 300,000 ms. onFinish texts everyone through getRealmData and
     * then restarts the same timer, so texting repeats every 5 minutes until smsTimer is
     * cancelled.
     */
    private void SmsCountDown() {

        int timeout = 1000 * 60 * (5);
        smsTimer = new CountDownTimer(timeout, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                getRealmData();
                smsTimer.start();

            }
        }.start();
    }

    /**
     * Keeps isEmeClVisible in step with the layout, because the SOS handler and onBackPressed rely
     * on the flag.
     */
    private void showEmCl() {
        clEmergency.setVisibility(View.VISIBLE);
        isEmeClVisible = true;
    }

    private void hideEmCl() {
        clEmergency.setVisibility(View.GONE);
        isEmeClVisible = false;
    }

    /**
     * Listens to the network provider with no minimum time and a 10 m minimum distance, storing
     * each fix in mLastLocation. In this class it is called only from the permission callback, on
     * the main thread, whose looper delivers the updates.
     */
    @SuppressLint("MissingPermission")
    private void getLocation() {
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 10, new LocationListener() {
            public void onLocationChanged(Location location) {

                mLastLocation = location;
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hides the second item, so main_menu must hold at least two items or getItem throws.
        MenuItem menuSave = menu.getItem(1);
        menuSave.setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Matches on the displayed title text, so a changed or translated title stops this case
        // from firing.
        switch (item.getTitle().toString()) {
            case "Add emergency contact":
                openNext(false);

                break;
        }
            return super.onOptionsItemSelected(item);
    }

    /**
     * While permissions are still outstanding, this requests them instead of navigating. Otherwise
     * change=true opens UserDetailsActivity. change=false opens AddMedicalId to force saving a
     * name when none is stored, and SettingActivity otherwise. Location extras are added only when
     * a location is known, so the receiving screens must handle their absence.
     */
    private void openNext(boolean change) {

        if (isCheck) {

            requestPermission();


        } else {
            if (change) {
                Intent intent = new Intent(this, UserDetailsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("change", change);
                if (mLastLocation != null) {
                    intent.putExtra("lat", mLastLocation.getLatitude());
                    intent.putExtra("lng", mLastLocation.getLongitude());
                }

                startActivity(intent);
            } else {
                // An empty stored name means the user has not saved their details yet.
                if (preference.getName().equals("")) {
                    Intent intent = new Intent(this, AddMedicalId.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("forceUserSave", "true");

                    startActivity(intent);

                } else {
                    Intent intent = new Intent(this, SettingActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("change", change);
                    if (mLastLocation != null) {
                        intent.putExtra("lat", mLastLocation.getLatitude());
                        intent.putExtra("lng", mLastLocation.getLongitude());
                    }

                    startActivity(intent);
                }


            }
        }
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the fused provider's cached location once. A null result, as when no fix is cached,
     * leaves mLastLocation unchanged and only logs.
     */
    @SuppressLint("MissingPermission")
    private void getLastLocation() {

        mFusedLocationClient.getLastLocation().addOnCompleteListener(this, task -> {
            if (task.isSuccessful() && task.getResult() != null) {
                mLastLocation = task.getResult();
                Log.e("getLastLocation", mLastLocation.getLatitude() + "  " + mLastLocation.getLongitude());
            } else {
                Log.e("location_error", "error");
            }
        });
    }



    /**
     * Looks up one address for the location and logs its lines. A null location is logged and the
     * method returns early.
     */
    private void getLocationAddress(Location location) {
        List<Address> addresses = null;
        if (location == null) {
            Log.e("location", "null");
            return;
        }
        String errorMessage = "";
        Geocoder geocoder =
                new Geocoder(this, Locale.getDefault());
        try {
            addresses = geocoder.getFromLocation(
                    location.getLatitude(),
                    location.getLongitude(),
                    // Get just a single address.
                    1);
        } catch (IOException ioException) {
            // Catch network or other I/O problems.
            errorMessage = "service_not_available";
            Log.e(TAG, errorMessage, ioException);
        } catch (IllegalArgumentException illegalArgumentException) {
            // Catch invalid latitude or longitude values.
            errorMessage = "invalid_lat_long_used";
            Log.e(TAG, errorMessage + ". " +
                    "Latitude = " + location.getLatitude() +
                    ", Longitude = " + location.getLongitude(), illegalArgumentException);
        }
        Address address = addresses.get(0);
        ArrayList<String> addressFragments = new ArrayList<>();
        // getMaxAddressLineIndex is the last valid index, so the bound is inclusive. An address
        // with no lines gives -1, and the loop adds nothing.
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            addressFragments.add(address.getAddressLine(i));
        }
        Log.e("location", addressFragments.toString());
    }

    /**
     * Returns true below M, where overlays need no grant, or when the overlay permission is
     * already held, and records that in preferences. Otherwise it opens the overlay settings
     * screen through overlayPermissionLauncher and returns false.
     */
    public boolean checkStartPermissionRequest() {

        if (SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                overlayPermissionLauncher.launch(intent);
                return false;
            }
            preference.setSettingPer(true);
        }
        return true;
    }

    /**
     * Builds a full lock that also wakes the screen and a partial lock, without acquiring either.
     */
    protected void createWakeLocks() {
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        fullWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Loneworker - FULL WAKE LOCK");
        partialWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Loneworker - PARTIAL WAKE LOCK");
    }

    /**
     * Asks for location, camera, SMS and contacts, plus storage writing below Q. Below M nothing
     * is launched, since those versions grant permissions at install. The answers arrive in
     * permissionLauncher's callback.
     */
    private void requestPermission() {
        if (SDK_INT >= Build.VERSION_CODES.M) {

            List<String> requiredPermission = new ArrayList<>();
            requiredPermission.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
            requiredPermission.add(android.Manifest.permission.CAMERA);
            requiredPermission.add(android.Manifest.permission.SEND_SMS);
            requiredPermission.add(android.Manifest.permission.READ_CONTACTS);
            if (SDK_INT < Build.VERSION_CODES.Q) {
                requiredPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            String[] required = requiredPermission.toArray(new String[0]);
            permissionLauncher.launch(required);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so turning on the side-button setting takes effect when the user
        // returns. startService skips a service that is already running.
        if (preference.getCallWithSideButton()) {
            startService();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        googleApiClient.disconnect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PICK_CONTACT:
                if (resultCode == Activity.RESULT_OK) {
                    Uri result = data.getData();
                    Cursor cursor = getContentResolver().query(result, null, null, null, null);
                    String name;
                    if (cursor.moveToFirst()) {
                        name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    }
                }
            case RESULT_ENABLE:
                if (resultCode == Activity.RESULT_OK) {
                    Log.i("DeviceAdminSample", "Admin enabled!");
                } else {
                    Log.i("DeviceAdminSample", "Admin enable FAILED!");
                }
                break;

            // Code 20 repeats the overlay check and, once that passes, the runtime permission
            // request.
            case 20:
                if (checkStartPermissionRequest()) {
                    Log.e("lsdmgslmg","s;lgmslgm");
                    requestPermission();
                }
                break;
            // Return from the dialer opened by callEmergency, whatever the result code. It starts
            // the 10 s texting countdown, and startTimerLong marks that countdown so the cancel
            // card shows the notifying-cancelled message.
            case 123:
                Log.e("fafqwfaw","call");
                tvHeader .setText("Notifying Emergency Contact");
                playCountDownTimer(10000);
                startTimerLong = true;
                break;

        }
    }
    /**
     * Sends a user with no saved name to AddMedicalId, passing forceUserSave as the string "true"
     * rather than a boolean.
     */
    private void checkUserSavedStatus(){
        if (preference.getName().equals("")) {
            Intent intent = new Intent(this, AddMedicalId.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("forceUserSave", "true");

            startActivity(intent);

        }
    }




    /*
     * Function definition. For location change
     */
    private void displayLocationSettingsRequest(Context context) {
        // Checks the device settings against a high-accuracy request with a 10 s interval and a 5
        // s fastest interval. When the user can fix them, the system dialog opens with
        // REQUEST_CHECK_SETTINGS; the other outcomes are only logged.
        googleApiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        Log.i(TAG, "All location settings are satisfied.");
                        break;

                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        Log.i(TAG, "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");

                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the result in onActivityResult().
                            status.startResolutionForResult(MainActivity.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            Log.i(TAG, "PendingIntent unable to execute request.");
                        }
                        break;

                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Log.i(TAG, "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        break;
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        // The first back press only hides a visible emergency layout; the next one leaves
        // normally.
        if(this.isEmeClVisible) {
            hideEmCl();
        }else {
            super.onBackPressed();
        }
    }
}

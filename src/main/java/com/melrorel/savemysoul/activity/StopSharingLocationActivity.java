/*
 * Shows a map at the coordinates passed in the starting intent, then follows network location
 * fixes, under a bottom sheet that offers to stop sharing. onCreate reads the extras, wires the
 * three preference switches and the sheet buttons, and requests the map. onMapReady draws the
 * first marker and starts location updates, and onDestroy removes them. onStart reloads the saved
 * contacts from Realm into the list each time the screen starts. Confirming cancel cancels
 * MainActivity's SMS timer and stops ScreenOnOffService, then starts it again, posts a
 * notification with the recorded SOS time when one is stored, and closes the task.
 */
package com.melrorel.savemysoul.activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * getMapAsync in onCreate hands the map back through this interface to onMapReady.
 */
public class StopSharingLocationActivity extends BaseActivity implements OnMapReadyCallback {

    /**
     * Null until onMapReady runs; moveMap dereferences it, so moveMap is called only from
     * onMapReady and from the listener that onMapReady registers.
     */
    private GoogleMap mMap;
    /**
     * Last fix delivered to the location listener; this class only writes it.
     */
    protected Location mLastLocation;
    /** Moves the map with each network fix from the time the map is ready; removed in onDestroy. */
    private LocationListener locationListener;

    /**
     * Set at the end of onCreate and read by toggleBottomSheet and onBackPressed, so those need
     * onCreate to have finished.
     */
    private BottomSheetBehavior bottomCancelCall;

    /**
     * Start position from the intent extras; a missing extra leaves 0.0, so the first marker lands
     * at 0,0.
     */
    private double lat, lng;
    private MyPreference preference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flags go on before the layout so the activity shows over the keyguard and
        // wakes the screen.
        unlockScreen();
        setContentView(R.layout.activity_stop_sharing_location);
        preference = new MyPreference(this);
        Intent intent = getIntent();
        lat = intent.getDoubleExtra("lat", 0.0);
        lng = intent.getDoubleExtra("lng", 0.0);
        Log.e("agfagfsgtg", "" + lat);
        Log.e("agfsgwf", "" + lng);

        // The map loads asynchronously; nothing here touches mMap, which is only set in
        // onMapReady.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        findViewById(R.id.btSharingLocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBottomSheet();
            }
        });

        SwitchMaterial swSide = findViewById(R.id.swSide);
        SwitchMaterial swAuto = findViewById(R.id.swAuto);
        SwitchMaterial swSound = findViewById(R.id.swSound);
        findViewById(R.id.tvEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StopSharingLocationActivity.this, AddEmergencyContactActivity.class).putExtra("forceUserSave", "false"));
            }
        });
        // Each switch writes its preference as it changes; the side-button switch also starts or
        // stops ScreenOnOffService.
        swSide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preference.setCallWithSideButton(isChecked);
                if (isChecked) {
                    startService();
                } else {
                    stopService(new Intent(StopSharingLocationActivity.this, ScreenOnOffService.class));
                }
            }
        });
        swAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preference.setAutoCall(isChecked);
            }
        });
        swSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preference.setCountdownSound(isChecked);
            }
        });
        // The initial states are set after the listeners are attached, so a stored true fires the
        // listener once. It rewrites the same preference and, for the side button, calls
        // startService, which starts nothing when the service already runs.
        swSide.setChecked(preference.getCallWithSideButton());
        swAuto.setChecked(preference.getAutoCall());
        swSound.setChecked(preference.getCountdownSound());


        // Cancel closes the sheet, cancels the shared SMS timer if MainActivity has one, and stops
        // the service at once; the rest runs 500 ms later.
        findViewById(R.id.cvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBottomSheet();
                Toast.makeText(StopSharingLocationActivity.this, "stop sharing location", Toast.LENGTH_SHORT).show();
                if (MainActivity.smsTimer != null) {
                    MainActivity.smsTimer.cancel();
                }
                stopService(new Intent(StopSharingLocationActivity.this, ScreenOnOffService.class));
                // A Handler built without a looper uses the current thread's, here the main
                // thread, so the delayed block runs on the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Sends the user to the home screen before ScreenOnOffService is started
                        // again.
                        Intent i = new Intent(Intent.ACTION_MAIN);
                        i.addCategory(Intent.CATEGORY_HOME);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        // From Android O on, startForegroundService is used, which requires the
                        // service to call startForeground soon after it starts.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(new Intent(StopSharingLocationActivity.this, ScreenOnOffService.class));
                        } else {
                            startService(new Intent(StopSharingLocationActivity.this, ScreenOnOffService.class));
                        }

                        // The SOS time is kept as epoch seconds in a string. An empty value
                        // means no SOS was recorded, so no notification is sent. Any other
                        // non-numeric text makes Long.parseLong throw.
                        String time = preference.getTimeOfSos();
                        if(!time.equals("")) {
                            // A 12-hour clock with its AM/PM marker: 1:05 pm formats as
                            // "01:05:PM".
                            SimpleDateFormat formatter = new SimpleDateFormat("hh:mm:a", Locale.ENGLISH);
                            // Seconds are multiplied by 1000 to give the milliseconds Date
                            // expects; 1700000000 becomes 1700000000000.
                            String simpleDate = formatter.format(new Date(Long.parseLong(time) * 1000));
                            String message = "You mobile initiated Emergency SOS at " + simpleDate + " when the side button was pressed three times or via sos app.";
                            sendNotification(StopSharingLocationActivity.this, message);
                        }

                        // Finishes this activity and every activity below it in the same task.
                        finishAffinity();
                    }
                },500);


            }
        });
        findViewById(R.id.cvContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBottomSheet();
            }
        });
        setBottomSheetBehavior();
    }

    /**
     * BottomSheetBehavior.from throws unless llCancelCall is a child of a CoordinatorLayout that
     * carries a bottom sheet behavior.
     */
    private void setBottomSheetBehavior() {
        LinearLayout llCancelCall = findViewById(R.id.llCancelCall);
        bottomCancelCall = BottomSheetBehavior.from(llCancelCall);
    }

    /**
     * Builds a high-priority notification on the channel named by R.string.channel_name that opens
     * MainActivity on tap. FLAG_ONE_SHOT lets the PendingIntent fire once, and FLAG_IMMUTABLE
     * stops others from changing its intent.
     */
    private void sendNotification(Context context, String message) {
        String channelId = context.getString(R.string.channel_name);
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(R.drawable.ic_launcher_foreground)
                        .setContentTitle("Sos App")
                        .setContentText(message)
                        .setContentIntent(pendingIntent)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setAutoCancel(true);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O. Creating a channel whose id already exists does not
        // add a second one, so this call can repeat on every notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        // The id is fixed at 11, so a later SOS notification replaces an earlier one that is still
        // shown.
        notificationManager.notify(11, notificationBuilder.build());
    }

    /**
     * Any state other than expanded, such as collapsed, hidden or dragging, counts as closed and
     * expands the sheet.
     */
    private void toggleBottomSheet() {
        if (bottomCancelCall.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            bottomCancelCall.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            bottomCancelCall.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    private void unlockScreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    /**
     * The intent position is drawn first, then live updates start and replace that marker as fixes
     * arrive.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        moveMap(new LatLng(lat, lng));
        getLocation();
    }

    private void getLocation() {
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // Network provider, no minimum time and at least 10 metres between updates. The listener
        // is kept in the field so onDestroy can remove it. Without location permission,
        // requestLocationUpdates throws SecurityException.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 10, locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                mLastLocation = location;
                LatLng placeLocation = new LatLng(location.getLatitude(), location.getLongitude());
                moveMap(placeLocation);

            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }
        });

    }

    /**
     * Clears every marker before adding the new one, so only the latest position shows. moveCamera
     * keeps the current zoom.
     */
    private void moveMap(LatLng placeLocation) {
        mMap.clear();
        mMap.addMarker(new MarkerOptions().position(placeLocation).title(""));
        mMap.moveCamera(CameraUpdateFactory.newLatLng(placeLocation));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is null when the map never became ready, because it is created only in
        // getLocation.
        if (locationListener != null) {
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        }
    }

    /**
     * Back first closes an expanded sheet; only a closed sheet lets back leave the screen.
     */
    @Override
    public void onBackPressed() {
        if (bottomCancelCall.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomCancelCall.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A ScreenOnOffService instance is built only to read its class for the intent and the running
     * check. Nothing starts when isMyServiceRunning reports the service running.
     */
    private void startService() {
        ScreenOnOffService screenOnOffService = new ScreenOnOffService(this);
        Intent mServiceIntent = new Intent(this, screenOnOffService.getClass());
        if (!isMyServiceRunning(screenOnOffService.getClass())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(mServiceIntent);
            } else {
                startService(mServiceIntent);

            }

        }
    }

    /**
     * The list is rebuilt from Realm on each start, so contacts edited in
     * AddEmergencyContactActivity show on return.
     */
    @Override
    protected void onStart() {
        super.onStart();
        setRecyclerView();
    }

    /**
     * A fresh list and adapter replace the old ones each time; the adapter gets 1 as its third
     * argument, where UserDetailsActivity passes 0.
     */
    private void setRecyclerView() {
        UserDetailAdapter adapter;
        RecyclerView rvContact = findViewById(R.id.rvContact);
        ArrayList<MSContact> contactList = new ArrayList<>();
        adapter = new UserDetailAdapter(this, contactList, 1);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        rvContact.setLayoutManager(mLayoutManager);
        rvContact.setItemAnimator(new DefaultItemAnimator());
        // One divider between the rows of this vertical list, however often the screen starts.
        if (rvContact.getItemDecorationCount() == 0) {
            rvContact.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        }
        rvContact.setAdapter(adapter);
        getAllSaveContact(contactList, adapter);
    }

    /**
     * Copies each saved contact into a plain MSContact with both flags false before the Realm
     * instance closes, so the list holds only its own objects afterwards.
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


}

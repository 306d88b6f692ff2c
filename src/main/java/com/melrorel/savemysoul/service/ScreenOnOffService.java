/*
 * Keeps a foreground service running that listens for screen-on, screen-off and unlock broadcasts,
 * and counts start requests to detect a double press of the side button. onCreate registers the
 * receiver and loads MyPreference. Each start request goes through onStartCommand, which posts the
 * foreground notification and, through its super call, reaches onStart. onStart counts presses
 * against a 3-second timer. When two presses land in that window, the side-button setting is on
 * and isMadeSos is still true, it resets the count, clears isMadeSos and shows a toast. onDestroy
 * sends a restart broadcast and unregisters the receiver.
 */
package com.melrorel.savemysoul.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.melrorel.savemysoul.R;
import com.melrorel.savemysoul.activity.MainActivity;
import com.melrorel.savemysoul.receiver.ScreenOnOffReceiver;
import com.melrorel.savemysoul.util.MyPreference;

public class ScreenOnOffService extends Service {
    /**
     * Public and static, so one flag is shared by every instance and by other classes; this class
     * only moves it from true to false, so it shows at most one double-press toast per process
     * unless something else sets it back.
     */
    public static boolean isMadeSos = true;
    BroadcastReceiver mReceiver;
    private CountDownTimer clickTimer;
    /**
     * Presses counted since the last reset; a match at 2 or a timer finish sets it back to 0.
     */
    int click = 0;
    private MyPreference preference;

    public ScreenOnOffService() {
    }

    /**
     * The Context argument is ignored and only a log line is written; the system creates services
     * through the no-argument constructor.
     */
    public ScreenOnOffService(Context applicationContext) {
        Log.i("HERE", "here I am!");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //  Here I register my Screen ON OFF Broadcast receiver.
        final IntentFilter theFilter = new IntentFilter();
        theFilter.addAction(Intent.ACTION_USER_PRESENT);
        theFilter.addAction(Intent.ACTION_SCREEN_OFF);
        theFilter.addAction(Intent.ACTION_SCREEN_ON);
        mReceiver = new ScreenOnOffReceiver();
        // From API 34 a context-registered receiver takes an export flag; NOT_EXPORTED blocks
        // other apps while system screen broadcasts still arrive.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registerReceiver(mReceiver, theFilter, RECEIVER_NOT_EXPORTED);
        }else {
            registerReceiver(mReceiver, theFilter);
        }
        // Created in onCreate, before any start request, because onStart reads it.
        preference=new MyPreference(getApplicationContext());
    }

    @Override
    public void onStart(Intent intent, int startid) {
        // Every start call launches a fresh timer that zeroes click 3 seconds later. For example,
        // presses at 0 s and 1 s give click 1 then 2 and fire the toast, while presses 4 s apart
        // see click reset in between, giving 1 and then 1 again.
        startClickTimer();

        try{
            // A null intent, as a START_STICKY restart can deliver, throws here before click is
            // incremented, and the catch below only logs it.
            boolean screenOn = intent.getBooleanExtra("screen_state", false);
            click++;
            //call from double click of lock button
            if(preference.getCallWithSideButton()) {
                // Both branches act the same; only the toast text tells a screen-off press from a
                // screen-on one.
                if (!screenOn) {
                    if (isMadeSos && click == 2) {
                        click = 0;
                        isMadeSos = false;
                        Toast.makeText(this, "if", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (isMadeSos && click == 2) {
                        click = 0;
                        isMadeSos = false;
                        Toast.makeText(this, "else", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }

    }

    private void startClickTimer() {
        clickTimer = new CountDownTimer(3000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                click = 0;

            }
        }.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The base implementation forwards to onStart, which is how each start request gets
        // counted; dropping this call stops the press detection.
        super.onStartCommand(intent, flags, startId);
        Intent notificationIntent = new Intent(this, MainActivity.class);

        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this,
                        0,
                        notificationIntent,
                        PendingIntent.FLAG_IMMUTABLE);

        // The same string is the builder's channel id and the id of the channel created below, so
        // the notification lands in that channel.
        String CHANNEL_ID = getString(R.string.channel_name);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher_foreground)
                .setContentText("")
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Channels exist only from API 26 and must be registered before a notification can be
        // shown on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            String name = "Channel human readable title";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.

            notificationManager.createNotificationChannel(mChannel);
        }

        // Below API 24 nothing is posted and startForeground is never called, so the service runs
        // as an ordinary background service there. Both calls use id 1, so the foreground
        // notification replaces the one just posted.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            notificationManager.notify(1, builder.build());
            startForeground(1, builder.build());

        }
        // Asks the system to recreate the service after it is killed, possibly with a null intent.
        return START_STICKY;
    }

    private void sendNotification(String messageBody) {

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sent before the receiver is unregistered; the action string has to match whichever
        // listener is meant to react to the service ending.
        Intent broadcastIntent = new Intent("ActivityRecognition.RestartSensor");
        sendBroadcast(broadcastIntent);
        unregisterReceiver(mReceiver);
    }

}

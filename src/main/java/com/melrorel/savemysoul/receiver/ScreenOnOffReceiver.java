/*
 * Counts broadcasts that reach this receiver and starts an SOS when three land within a two-second
 * window, a saved contact exists and side-button calling is enabled. The SOS opens the main
 * screen, records the time and, two seconds later, checks whether the app is in front. If it is
 * not, the SOS also posts a full-screen alert and texts contacts. For texting, a worker thread
 * gathers saved and starred contacts, then on the main thread a ten-minute timer fetches the last
 * location on each tick and messages every contact. count, isTimerRun and contactList are fields
 * of this instance, so the press sequence only holds across broadcasts delivered to the same
 * instance.
 */
package com.melrorel.savemysoul.receiver;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.melrorel.savemysoul.R;
import com.melrorel.savemysoul.activity.MainActivity;
import com.melrorel.savemysoul.activity.UserDetailsActivity;
import com.melrorel.savemysoul.model.Contact_Model;
import com.melrorel.savemysoul.model.MySaveContact;
import com.melrorel.savemysoul.util.MyPreference;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ScreenOnOffReceiver extends BroadcastReceiver {
    private boolean screenOff;
    /**
     * Presses counted in the current window; it goes 0, 1, 2, and the broadcast that finds it at 2
     * fires the SOS and resets it to 0.
     */
    int count = 0;
    /**
     * True while the two-second window timer runs, so later broadcasts in that window do not start
     * a second timer.
     */
    boolean isTimerRun = false;
    MyPreference preference;


    /**
     * Recipients for the SMS rounds; replaced on the main thread once the worker in
     * readContactsFav finishes, and read by every location callback.
     */
    ArrayList<Contact_Model> contactList = new ArrayList<>();


    private FusedLocationProviderClient mFusedLocationClient;

    /**
     * Every broadcast delivered here counts as a press, whatever its action.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {


        // Built lazily from the first context received, because the receiver has no Context until
        // onReceive.
        if (preference==null) {
            preference = new MyPreference(context);

        }

        if (mFusedLocationClient==null){
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);

        }



        // The window opens on the first broadcast, and later ones only add to the count. Example:
        // broadcasts at 0, 0.6 and 1.2 s make count 1, then 2, then the third fires the SOS. If
        // the third came at 2.1 s, the timer would already have reset count to 0, so it would
        // count as 1 in a new window.
        startTimer();
        if (count < 2) {
            count++;
            Log.e("onReceiveonReceive", "if" + count);
        } else {
            Log.e("onReceiveonReceive", "else" + count);

            if (count == 2) {
                // With no saved contacts stored, the third press only resets the count.
                Realm realm = Realm.getDefaultInstance();
                RealmResults<MySaveContact> result = realm.where(MySaveContact.class)
                        .findAll();
                 Log.e("snksgn", ""+result.size());
                if (!result.isEmpty()) {
                    if (preference.getCallWithSideButton()) {
                        Intent intent1 = new Intent(context, MainActivity.class);
                        intent1.putExtra("isStartSOS",true);
                        // A receiver's context is not an activity, so starting an activity from it
                        // needs a new task.
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent1);

                        // After the delay, the foreground check decides whether this receiver also
                        // notifies and texts; if the launched screen is in front by then, it does
                        // neither.
                        setTimeStamp();
                        sendDelayNotification(context);
                    }

                }
                realm.close();
            }
            count = 0;
        }


        // getAction() is dereferenced for every broadcast, so each intent delivered here must
        // carry an action.
        if (intent.getAction().equals(Intent.ACTION_VOICE_COMMAND))
        {
            screenOff = true;
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            screenOff = false;
        }

        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

        }

    }

    private void setTimeStamp() {
        // Seconds since the epoch as a decimal string, truncated; for example 1234567 ms gives
        // "1234".
        String timestamp = Long.toString(System.currentTimeMillis() / 1000);
        preference.setTimeOfSos(timestamp);
    }

    private void startTimer() {
        if (!isTimerRun) {
            isTimerRun = true;
            // A 2000 ms window whose 100 ms ticks do nothing; only onFinish matters.
            new CountDownTimer(2000, 100) {

                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    // Closing the window drops any partial count, so all three presses must fall
                    // within 2 s of the first.
                    count = 0;
                    isTimerRun = false;
                }
            }.start();
        }
    }

    private void sendDelayNotification(final Context context) {

        // The timer posts to the thread that created it, the receiver's main thread, so
        // checkAppForeground runs there 2 s later.
        new CountDownTimer(2000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                checkAppForeground(context);

            }
        }.start();
    }

    private void checkAppForeground(Context context) {

        // The notification and SMS follow only when no foreground process of this package is
        // found.
        if (!isAppOnForeground(context)) {
            sendNotification(context);
            // readContactsFav only starts the worker and returns; texting begins later on the main
            // thread.
            readContactsFav(context);

        }

    }

    private boolean isAppOnForeground(final Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // A missing process list counts as not in the foreground, so the alert and SMS still go
        // out.
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // A process counts only if its name equals the package name and its importance is
            // exactly foreground.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    private void sendNotification(Context context) {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<MySaveContact> result = realm.where(MySaveContact.class)
                .findAll();
         Log.e("snksgn", ""+result.size());
        // Re-checked after the delay; with no saved contacts, nothing is posted.
        if (!result.isEmpty()) {


            String CHANNEL_ID = context.getString(R.string.channel_name);

            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("isStartSOS",true);
            // Full-screen target that reopens the main screen with the SOS extra.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE);


            // Tapping the notification body opens the details screen with the change extra. It
            // targets a different component from the full-screen intent, so sharing request code 0
            // does not merge the two.
            Intent intentEdit = new Intent(context, UserDetailsActivity.class);
            intentEdit.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentEdit.putExtra("change",true);
            PendingIntent pendingIntentEdit = null;
            // FLAG_IMMUTABLE exists from API 23, so older releases get only FLAG_UPDATE_CURRENT.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                 pendingIntentEdit = PendingIntent.getActivity(context, 0, intentEdit, PendingIntent.FLAG_UPDATE_CURRENT  | PendingIntent.FLAG_IMMUTABLE);

            }
            else {
                 pendingIntentEdit = PendingIntent.getActivity(context, 0, intentEdit, PendingIntent.FLAG_UPDATE_CURRENT  );

            }



            NotificationCompat.Builder builder = new NotificationCompat.Builder(context,CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_launcher_foreground)
                    .setContentTitle("emergency alert")
                    .setContentText("")
                    .setContentIntent(pendingIntentEdit)
                    .setPriority(NotificationCompat.PRIORITY_MAX)

                    .setFullScreenIntent(pendingIntent, true)

                    .setAutoCancel(true);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Channels exist from API 26. Creating a channel whose ID already exists adds no
            // second one, so this can run on every alert.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Channel human readable title", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
            }
            // Fixed ID 0, so a new alert replaces the previous one instead of stacking.
            notificationManager.notify(0, builder.build());
        }
        realm.close();
    }

    /**
     * saved and starred (favourite) contacts
     */

    private void readContactsFav(final Context con) {
        // Cleared first so repeated triggers do not send duplicate SMS. The worker gathers the
        // contacts into a list of its own, which the main thread then puts here for the location
        // callbacks to read.
        contactList.clear();

        // The single-thread executor keeps the contact queries off the main thread. The handler
        // brings the result back to the main thread, where contactList and the timers are used.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        ArrayList<String> nameArray = new ArrayList<>();
        // Filled only by the worker, then handed over by the posted task.
        ArrayList<Contact_Model> found = new ArrayList<>();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Realm instances are tied to their thread, so the worker opens and closes its
                // own.
                Realm mRealm = Realm.getDefaultInstance();
                RealmResults<MySaveContact> result = mRealm.where(MySaveContact.class)

                        .findAll();

                if (!result.isEmpty()) {

                    for (MySaveContact mySaveContact : result) {
                        // Saved contacts carry only a name and phone; the ID, email, photo and
                        // nickname are empty strings.
                        Contact_Model mContact = new Contact_Model("",mySaveContact.getName(), mySaveContact.getPhone(), "", "", "");
                        found.add(mContact);
                        nameArray.add(mySaveContact.getName());
                    }
                }
                mRealm.close();

                Uri uri = ContactsContract.Contacts.CONTENT_URI;

                // Only starred device contacts, sorted by display name.
                String selection = ContactsContract.Contacts.STARRED + "='1'";

                Cursor cur = con.getContentResolver().query(uri, null, selection, null,
                        ContactsContract.Contacts.DISPLAY_NAME + " ASC "

                );
                if (cur.moveToFirst()) {
                    do {
                        String photo = "";
                        String nickName = "";
                        String email = "";
                        String phoneNumber = "";
                        String name;
                        long id = cur.getLong(cur.getColumnIndex("_ID"));


                        // All data rows of one contact; each row's MIME type decides which field
                        // it feeds.
                        Cursor cursor = con.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.CONTACT_ID + " = " + id, null, null);
                        if (cursor.moveToFirst()) {

                            // The default photo is the drawable's resource ID as text, replaced by
                            // a cache file path if a photo row has bytes.
                            photo = R.drawable.ic_launcher_background + "";

                            name = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));

                            do {
                                if (cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE)).equals(ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)) {
                                    nickName += "NickName : " + cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA1)) + "\n";
                                }

                                if (cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE)).equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                                    // Only home, mobile and work numbers are kept, each followed
                                    // by a comma; mobile 555 and work 666 yield "555,666,".
                                    switch (cursor.getInt(cursor.getColumnIndex(ContactsContract.Data.DATA2))) {
                                        case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                                        case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                                        case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                                            phoneNumber += cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA1)) + ",";
                                            break;
                                    }
                                }

                                if (cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE)).equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
                                    switch (cursor.getInt(cursor.getColumnIndex(ContactsContract.Data.DATA2))) {
                                        case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
                                            email += "Home Email : " + cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA1)) + "\n";
                                            break;
                                        case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
                                            email += "Work Email : " + cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA1)) + "\n";
                                            break;
                                    }
                                }

                                if (cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE)).equals(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)) {

                                    nickName += "Coompany Name : " + cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA1)) + "\n";
                                    nickName += "Title : " + cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA4)) + "\n";
                                } else if (cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE)).equals(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)) {
                                    // The photo is written as a PNG in the cache directory, named
                                    // after the contact ID, so each contact overwrites its own
                                    // file; the path is used even if the write fails.
                                    byte[] byteArray = cursor.getBlob(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
                                    if (byteArray != null) {
                                        Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                                        File cacheDir = con.getCacheDir();
                                        File file = new File(cacheDir.getPath() + "/_androhub" + id + ".png");
                                        try (FileOutputStream fos = new FileOutputStream(file)) {
                                            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);

                                            fos.flush();

                                        } catch (Exception e) {
                                            e.printStackTrace();

                                        }

                                        photo = file.getPath();
                                    }
                                }


                            } while (cursor.moveToNext());

                            Contact_Model mContact = new Contact_Model(Long.toString(id)

                                    , name
                                    , phoneNumber
                                    , email
                                    , photo
                                    , nickName


                            );

                            // A starred contact whose name matches a saved contact is skipped, so
                            // that person is texted once, at the saved number.
                            if (!nameArray.contains(name)) {
                                found.add(mContact);
                            }
                        }
                        cursor.close();



                    } while (cur.moveToNext());
                }
                cur.close();
                // Switches to the main thread before touching contactList and starting the timer.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        contactList.clear();
                        contactList.addAll(found);
                        Realm realm = Realm.getDefaultInstance();
                        RealmResults<MySaveContact> result = realm.where(MySaveContact.class)

                                .findAll();
                        Log.e("snksgn",result.size()+"");
                        // Saved contacts are checked again; starred contacts alone do not start
                        // the SMS rounds.
                        if (result.size()>0){
                            startSMSTimer(
                                    con
                            );

                        }
                        realm.close();


                    }
                });
            }
        });
        // The queued task still runs; the thread ends after it.
        executor.shutdown();
    }


    /**
     * Sends one round on each tick: the first comes right away, then every 2 minutes (120000 ms)
     * for 10 minutes (600000 ms).
     */
    private void startSMSTimer(final Context con) {
        // Ticks fall at roughly 600000, 480000, 360000, 240000 and 120000 ms remaining, so about
        // five rounds are sent; onFinish sends nothing.
        new CountDownTimer(600000, 120000) {

            public void onTick(long millisUntilFinished) {

                getLastLocation(con);


            }

            public void onFinish() {

            }
        }.start();
    }

    @SuppressLint("MissingPermission")
    private void getLastLocation(final Context context) {
        // Without either location permission, this round sends nothing at all, not even the
        // message without a link.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        mFusedLocationClient.getLastLocation()
                .addOnCompleteListener(new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {
                        // A failed task, or a null result when no last location is known, falls
                        // back to the message without a link.
                        if (task.isSuccessful() && task.getResult() != null) {
                            Location mLastLocation = task.getResult();
                            Log.e("getLastLocation", mLastLocation.getLatitude() + "  " + mLastLocation.getLongitude());

                            if (!contactList.isEmpty()) {
                                for (Contact_Model obj : contactList) {
                                    // Coordinates are in decimal degrees; 12.5 and 77.6 give
                                    // "...?q=12.5,77.6".
                                    String mapUrl = "http://maps.google.com?q=" + mLastLocation.getLatitude() + "," + mLastLocation.getLongitude();
                                    // send sms one by one
                                    sendSMS(context,
                                            obj.getContactNumber(), "Emergency SOS " + preference.getName() + " made an emergency call near" +
                                                    "\n" + mapUrl);
                                }
                            }


                        } else {
                            if (!contactList.isEmpty()) {
                                for (Contact_Model obj : contactList) {
                                    // send sms one by one
                                    sendSMS(context,
                                            obj.getContactNumber(), "Emergency SOS " + preference.getName() + " made an emergency call near");
                                }
                            }

                        }
                    }
                });
    }


    // send sms message one by one
    private void sendSMS(final Context con, final String numberToSend, final String smsToSend) {
        try {
            Log.e("dghdgverc", "ScreenOnOffReiciever");
            SmsManager smsManager = SmsManager.getDefault();
            // No sent or delivery intents are passed, so the toast only means the message was
            // handed to SmsManager. Exceptions are caught per number, so the loop goes on to the
            // next contact.
            smsManager.sendTextMessage(numberToSend, null, smsToSend, null, null);
            Toast.makeText(con, "Message Sent", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}

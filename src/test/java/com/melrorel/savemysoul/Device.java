package com.melrorel.savemysoul;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;

import com.melrorel.savemysoul.model.MySaveContact;

import io.realm.Realm;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What a phone would hold, set up for a test: saved contacts, the phone's contacts, the alert
 * sound, a locked keyguard, and every text that is sent.
 */
public final class Device {

    private Device() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Empties Realm, the phone's contacts and the sent texts; gives the alert sound and a locked keyguard. */
    public static void reset() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (MySaveContact contact : realm.where(MySaveContact.class).findAll()) {
            contact.deleteFromRealm();
        }
        realm.commitTransaction();
        Texts.sent.clear();
        phoneContacts();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app().getPackageName() + "/" + R.raw.alertsound2),
                new ShadowMediaPlayer.MediaInfo(600, 0));
        // Robolectric's requestDismissKeyguard calls a null callback unless the keyguard is locked.
        shadowOf((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
    }

    public static void saveContact(String name, String phone, String relation) {
        MySaveContact contact = new MySaveContact();
        contact.setName(name);
        contact.setPhone(phone);
        contact.setRelation(relation);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.insert(contact);
        realm.commitTransaction();
    }

    /** Runs the main looper until the condition holds, while worker threads go on; 5 s at most. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The phone's contacts: each row is {id, name, mobile number, starred}. */
    public static void phoneContacts(Object[]... rows) {
        Contacts.rows = rows;
        Contacts.opened.clear();
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    /** Every text sent, as {destination, text}. */
    @Implements(SmsManager.class)
    public static class Texts extends ShadowSmsManager {
        public static final List<String[]> sent = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        @Override
        protected void sendTextMessage(String destination, String scAddress, String text, PendingIntent sent, PendingIntent delivery) {
            Texts.sent.add(new String[]{destination, text});
        }
    }

    /** The contacts provider: the contacts, their data rows and their phone rows. */
    public static class Contacts extends ContentProvider {
        static Object[][] rows = {};
        /** Every cursor handed out, to check that each is closed again. */
        public static final List<Cursor> opened = Collections.synchronizedList(new ArrayList<>());

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            String[] columns = {"_id", ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data.MIMETYPE, Phone.NUMBER, Phone.TYPE, ContactsContract.Contacts.STARRED};
            MatrixCursor cursor = new MatrixCursor(columns);
            for (Object[] row : rows) {
                boolean wanted = uri.equals(ContactsContract.Contacts.CONTENT_URI) ? (boolean) row[3]
                        : uri.equals(ContactsContract.Data.CONTENT_URI) ? selection.endsWith(" " + row[0])
                        : uri.getLastPathSegment().equals(String.valueOf(row[0]));
                if (wanted) {
                    cursor.addRow(new Object[]{row[0], row[1], Phone.CONTENT_ITEM_TYPE, row[2], Phone.TYPE_MOBILE, (boolean) row[3] ? 1 : 0});
                }
            }
            opened.add(cursor);
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}

/*
 * Static wrappers around platform calls that exist only on newer API levels. Every method but the
 * first calls the same-named method on the object passed in and returns its result, and the first
 * builds a NotificationChannel. Callers such as MainActivity check SDK_INT before calling them.
 */
package com.melrorel.savemysoul.activity;

import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.melrorel.savemysoul.service.ScreenOnOffService;

public final class ActivityApiHelper {
    /**
     * Needs API 26. The channel is only built here; nothing in this method registers it with the
     * notification manager.
     */
    public static NotificationChannel createNotificationChannel(String id, CharSequence name, int importance) {
      return new NotificationChannel(id, name, importance);
    }
    public static ComponentName startForegroundService(MainActivity a, Intent s) { return a.startForegroundService(s);}
    public static ComponentName startForegroundService(SettingActivity a, Intent s) { return a.startForegroundService(s);}
    public static ComponentName startForegroundService(StopSharingLocationActivity a, Intent s) { return a.startForegroundService(s);}
    public static Intent registerReceiver(ScreenOnOffService a, BroadcastReceiver r, IntentFilter i, int f) { return a.registerReceiver(r, i, f);}
    public static Object getSystemService(AddEmergencyContactActivity a, Class c) { return a.getSystemService(c);}
    public static void  setShowWhenLocked(MainActivity a,  boolean f){a.setShowWhenLocked(f);};
    public static void  setTurnScreenOn(MainActivity a,  boolean f){a.setTurnScreenOn(f);}
}

/*
 * Starts ScreenOnOffService again whenever this receiver gets a broadcast, choosing the start call
 * by API level.
 */
package com.melrorel.savemysoul.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.melrorel.savemysoul.service.ScreenOnOffService;

/**
 * Restarts the ScreenOnOffService on devices up to API 28.
 */
public class SensorRestarterBroadcastReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    Log.e("onReceive","SensorRestarterBroadcastReceiver");
    // From API 29 on, nothing is started here.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
      Log.e("TAG", "launching from normal < API 29");
      // From API 26, a background app may not start a plain service, so the service is started as
      // a foreground service and must then promote itself.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        context.startForegroundService(new Intent(context, ScreenOnOffService.class));
      } else {
        context.startService(new Intent(context, ScreenOnOffService.class));
      }
    }



  }

}

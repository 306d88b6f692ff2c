/*
 * Offers back presses to the current fragments that extend BaseFragment before the default
 * handling runs. It also checks whether a given service class appears in the system's list of
 * running services.
 */
package com.melrorel.savemysoul.baseclasses;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.List;

public class BaseActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {

        boolean systemHandled = false;

        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        // Fragments are asked in the order getFragments returns them; the first to return true
        // stops the loop, and any later fragments are not asked.
        for (Fragment fragment : fragments) {

            if (fragment instanceof BaseFragment) {
                // Fragments MUST return true if they handled back
                systemHandled = ((BaseFragment) fragment).onBackPressed();
                if (systemHandled)
                    break;
            }
        }
        //If none of its children handle back last resort is to let super do its thing
        if (!systemHandled)
            super.onBackPressed();
    }

    public boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE puts no cap on how many entries are returned, and a match requires the
        // fully qualified class name to be equal.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i("isMyServiceRunning?", true+"");
                return true;
            }
        }
        Log.i("isMyServiceRunning?", false+"");
        return false;
    }
}

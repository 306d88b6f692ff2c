/*
 * Stores two onboarding flags in a preferences file separate from MyPreference's, using commit so
 * each write reaches disk before the setter returns. An unset first-launch flag reads as true and
 * an unset permission flag as false, so a fresh install starts as a first launch with permissions
 * not yet checked.
 */
package com.melrorel.savemysoul.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
    // Shared preferences file name
    private static final String PREF_NAME = "androidhive-welcome";
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    private static final String IS_PERMISSION_CHECK = "IsPermissionCheck";
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;

    public PrefManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        // commit blocks on the disk write; its success result is not used here.
        editor.commit();
    }

    public boolean isFirstTimeLaunch() {
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }

    public void setPermission(boolean isPermissionCheck){
        editor.putBoolean(IS_PERMISSION_CHECK, isPermissionCheck);
        editor.commit();
    }

    public boolean isPermissionCheck(){
        return  pref.getBoolean(IS_PERMISSION_CHECK,false);
    }

}

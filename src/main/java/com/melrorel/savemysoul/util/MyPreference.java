/*
 * Wraps one private SharedPreferences file that holds the user's medical profile text and the SOS
 * setting flags. The constructor opens the file and keeps a single editor that every setter
 * reuses, each writing its key and calling apply. saveUser stores the whole profile at once. Each
 * getter reads one key back with a fixed default: an empty string for text, true for the
 * side-button, auto-call and countdown-sound flags, and false for the alert and setting-permission
 * flags. ScreenOnOffService reads getCallWithSideButton on each start request.
 */
package com.melrorel.savemysoul.util;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPreference {

    // Shared preferences file name
    private static final String PREF_NAME = "AndroidHivePref";
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    SharedPreferences pref;
    /**
     * Created once in the constructor and shared by all setters; apply updates the in-memory
     * values at once and writes to disk in the background, so a getter called right after a setter
     * already sees the new value.
     */
    SharedPreferences.Editor editor;

    Context _context;

    private static final String KEY_NAME = "name";
    private static final String KEY_Profile_Pic = "ProfilePic";
    private static final String KEY_BLOOD_GROUP = "bloodGroup";
    private static final String KEY_ORGAN_DONOR = "organDonor";
    private static final String KEY_DOB = "dateOfBirth";
    private static final String KEY_Weight = "weight";
    private static final String KEY_Height = "height";
    private static final String KEY_Medical_Con = "medicalCondition";
    private static final String KEY_Medical_Not = "medicalNotes";
    private static final String KEY_Medical_AR = "Allergies_Reactions";
    private static final String KEY_Medications = "Medications";
    private static final String KEY_PrimaryLang = "Primary_lang";
    private static final String KEY_NEW_DOB = "New_DOB";
    /**
     * Changing any of these key strings orphans data already stored under the old key.
     */
    private static final String CallWithSideButton = "callWithSideButton";
    private static final String AutoCall = "autoCall";
    private static final String CountdownSound = "countdownSound";
    private static final String timeOfSos = "timeOfSos";

    /**
     * The context is kept for the life of this object; ScreenOnOffService passes the application
     * context.
     */
    public MyPreference(Context context) {
        _context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();

    }

    //Save data on share pref
    public void saveUser(String newDob,String primaryLang,String name, String bloodGroup, String organDonor, String dob, String profilePic, String weight, String height, String medicalCondition, String medicalNotes, String allergiesReactions, String medications){
        // Arguments start with newDob and primaryLang, unlike the key order, so callers must match
        // the parameter list. All thirteen values go into one apply and are saved together. A null
        // argument removes its key, so the matching getter then falls back to the empty string.
        editor.putString(KEY_NAME,name);
        editor.putString(KEY_BLOOD_GROUP,bloodGroup);
        editor.putString(KEY_ORGAN_DONOR,organDonor);
        editor.putString(KEY_DOB,dob);
        editor.putString(KEY_Profile_Pic,profilePic);
        editor.putString(KEY_Weight,weight);
        editor.putString(KEY_Height,height);
        editor.putString(KEY_Medical_Con,medicalCondition);
        editor.putString(KEY_Medical_Not,medicalNotes);
        editor.putString(KEY_Medical_AR,allergiesReactions);
        editor.putString(KEY_Medications,medications);
        editor.putString(KEY_PrimaryLang,primaryLang);
        editor.putString(KEY_NEW_DOB,newDob);
        editor.apply();
    }
    public String getName(){
        // Missing keys read as an empty string, so a fresh install yields "" from every profile
        // getter.
        return pref.getString(KEY_NAME,"");
    }
    public String getBloodGroup(){
        return pref.getString(KEY_BLOOD_GROUP,"");
    }
    public String getOrganDonor(){
        return pref.getString(KEY_ORGAN_DONOR,"");
    }
    public String getDob(){
        return pref.getString(KEY_DOB,"");
    }

    public String getProfilePic(){
        return pref.getString(KEY_Profile_Pic,"");
    }
    public String getWeight(){
        return pref.getString(KEY_Weight,"");
    }
    public String getHeight(){
        return pref.getString(KEY_Height,"");
    }
    public String getMedicalCon(){
        return pref.getString(KEY_Medical_Con,"");
    }
    public String getMedicalNot(){
        return pref.getString(KEY_Medical_Not,"");
    }
    public String getMedicalAr(){
        return pref.getString(KEY_Medical_AR,"");
    }
    public String getMedications(){
        return pref.getString(KEY_Medications,"");
    }
    public String getPrimarylan(){
        return pref.getString(KEY_PrimaryLang,"");
    }
    public String getNewDob(){
        return pref.getString(KEY_NEW_DOB,"");
    }

    public void setCallWithSideButton(boolean callSide){
        editor.putBoolean(CallWithSideButton,callSide);
        editor.apply();
    }
    public void setAutoCall(boolean autoCall){
        editor.putBoolean(AutoCall,autoCall);
        editor.apply();
    }
    public void setCountdownSound(boolean countdownSound){
        editor.putBoolean(CountdownSound,countdownSound);
        editor.apply();
    }
    /**
     * The SOS time is kept as free text; nothing here parses or checks it.
     */
    public void setTimeOfSos(String timesos){
        editor.putString(timeOfSos,timesos);
        editor.apply();
    }
    public void setalert(boolean dialog){
        // The key is an inline literal rather than a constant, so this setter and getAlert must
        // keep the same spelling; the same holds for settingPer below.
        editor.putBoolean("alertdialog",dialog);
        editor.apply();
    }
    public boolean getAlert(){
        return   pref.getBoolean("alertdialog",false);
    }
    public void setSettingPer(boolean dialog){
        editor.putBoolean("settingPer",dialog);
        editor.apply();
    }
    public boolean getSettingPer(){
        return   pref.getBoolean("settingPer",false);
    }



    public String getTimeOfSos(){
        return pref.getString(timeOfSos,"");
    }
    public boolean getCallWithSideButton(){
        // Defaults to true, so on a fresh install the double-press detection in ScreenOnOffService
        // is active until the user turns it off.
        return  pref.getBoolean(CallWithSideButton,true);
    }
    public boolean getAutoCall(){
        // Auto-call and countdown sound also read as true until first set.
        return  pref.getBoolean(AutoCall,true);
    }
    public boolean getCountdownSound(){
        return pref.getBoolean(CountdownSound,true);
    }

}

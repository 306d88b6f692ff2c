package com.melrorel.savemysoul.util;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin receiver with the force-lock policy (res/xml/policies.xml), which lets
 * LockScreenActivity call lockNow once the user has enabled it.
 */
public class MyAdmin extends DeviceAdminReceiver {
}

package com.melrorel.savemysoul;

import android.app.Application;

import io.realm.Realm;

public class SaveMySoulApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Realm must be set up before any screen, service or receiver opens it.
        Realm.init(this);
    }
}

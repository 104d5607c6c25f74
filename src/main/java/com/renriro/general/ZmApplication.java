package com.renriro.general;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.brarinix.zoemob.api.settings.Settings;
import com.brarinix.zoemob.api.settings.SettingsFactory;
import com.brarinix.zoemob.api.sync.SyncManager;

import java.util.UUID;

/**
 * The application: gives the device its id at first start and subscribes the sync manager.
 */
public class ZmApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Settings settings = SettingsFactory.getInstance(this);
        if (TextUtils.isEmpty(settings.getString("deviceId"))) {
            settings.setString("deviceId", UUID.randomUUID().toString());
        }
        SyncManager.getInstance(this).subscribe();
    }

    /**
     * An activity changed state; nothing in the app acts on it yet.
     */
    public static void updateActivityState() {
    }

    /**
     * Patient mode is every build whose package is not "com.renriro", as CustomerProfile picks its
     * panel.
     */
    public static boolean isPatientMode(Context context) {
        return !context.getPackageName().equalsIgnoreCase("com.renriro");
    }
}

package com.norrivan.cecommon.utils;

import android.content.Context;

import java.io.File;

/**
 * Deletes the app's stored data, when another user logs in.
 */
public class DataCleanUtil {

    /**
     * Clears every SharedPreferences file of the app.
     */
    public static void cleanSharedPreference(Context context) {
        String[] files = new File(context.getApplicationInfo().dataDir, "shared_prefs").list();
        if (files == null) {
            return;
        }
        for (String file : files) {
            if (file.endsWith(".xml")) {
                context.getSharedPreferences(file.substring(0, file.length() - 4), Context.MODE_PRIVATE).edit().clear().commit();
            }
        }
    }

    /**
     * Deletes every database of the app.
     */
    public static void cleanDatabases(Context context) {
        for (String name : context.databaseList()) {
            context.deleteDatabase(name);
        }
    }
}

// Stand-in for Google Play services' advertising id client (not served here): one random id per
// install, kept in SharedPreferences.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

/**
 * Unlike Play services, this never blocks or rejects main-thread calls and returns a per-app
 * random UUID.
 */
public class AdvertisingIdClient {
    private static final String PREFS = "advertising_id";
    private static final String KEY = "id";

    public static synchronized Info getAdvertisingIdInfo(Context context) throws IOException {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY, id).commit();
        }
        return new Info(id);
    }

    public static class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}

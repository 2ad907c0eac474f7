/*
 * Copies every entry of the app's default shared preferences into a JSON object and returns it as
 * a string. If reading or conversion throws, it logs the stack trace and returns whatever was
 * collected up to that point; with nothing stored the result is {}.
 */
package com.selmerex.smartsquares.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import java.util.Map;

import org.json.JSONObject;

public class SharedPrefsHelper
{

    private static final String TAG = "SharedPrefsHelper";

    public static String exportDefaultSharedPrefsToJsonString(Context context) {

        JSONObject json = new JSONObject();

        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            Map<String, ?> map = pref.getAll();
            for (String key: map.keySet()) {
                json.put(key, map.get(key));
            }
        } catch ( Exception e ) {
            Log.e( TAG, Log.getStackTraceString( e ) );
        }

        return json.toString();
    }
}

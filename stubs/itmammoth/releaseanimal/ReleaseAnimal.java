// Stand-in for the ReleaseAnimal library, which no registry here serves. Written from this app's
// calls only: it shows the string resource release_notes once per app version.
package itmammoth.releaseanimal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public class ReleaseAnimal {

    private static final String PREFS_NAME = "release_animal";
    private static final String KEY_VERSION = "version";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Forgets the version the notes were last shown for, so the next show() shows them.
     */
    public static void resetVersion(Context context) {
        getPrefs(context).edit().remove(KEY_VERSION).commit();
    }

    public static class Builder {

        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Shows the release notes when the app's versionName differs from the stored one, then
         * stores it.
         */
        public void show() {
            String version;
            try {
                version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                return;
            }
            if (String.valueOf(version).equals(getPrefs(context).getString(KEY_VERSION, null))) {
                return;
            }
            int notes = context.getResources().getIdentifier("release_notes", "string", context.getPackageName());
            new AlertDialog.Builder(context)
                    .setMessage(notes)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            getPrefs(context).edit().putString(KEY_VERSION, String.valueOf(version)).commit();
        }
    }
}

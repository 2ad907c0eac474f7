/*
 * Opens a quest from a link. The quest query parameter of the incoming URI is written into the
 * intent extras, with id -1 and an empty name and description, before the parent's onCreate reads
 * them. After a successful start the restart button is hidden and INSTALL_REFERRER_PROCESSED is
 * stored as true. A missing URI, or any exception during setup, shows an error toast and finishes
 * the activity.
 */
package com.selmerex.smartsquares;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

public class SharedQuestPlayerActivity extends QuestPlayerActivity {
    private static final String TAG = "SharedQuestPlayerAct";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null) {
            try {
                // Set before super.onCreate, so the flag is already in place during the parent's
                // setup.
                setSharedLevel(true);
                String data = uri.getQueryParameter("quest");
                intent.putExtra("QUEST_ID", -1);
                intent.putExtra("QUEST_NAME", "");
                intent.putExtra("QUEST_DESCRIPTION", "");
                intent.putExtra("QUEST_DATA", data);
                super.onCreate(savedInstanceState);
                ImageView buttonRestart = findViewById(R.id.board_button_restart);
                buttonRestart.setVisibility(View.GONE);
                setInstallReferrerProcessed(true);
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
                Toast.makeText(this, "Error: Invalid Mission", Toast.LENGTH_SHORT).show();
                // finish is wrapped so that a failure there cannot escape onCreate.
                try {
                    finish();
                } catch (Exception e2) {}
            }
        } else {
            Toast.makeText(this, "Error: Invalid Mission", Toast.LENGTH_SHORT).show();
            try {
                finish();
                // The screen is still created; with no quest extras this throws after that.
                super.onCreate(savedInstanceState);
            } catch (Exception e) {}
        }
    }

    private void setInstallReferrerProcessed(boolean processed) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit().putBoolean("INSTALL_REFERRER_PROCESSED", processed).apply();
    }
}

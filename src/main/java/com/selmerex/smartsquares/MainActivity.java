/*
 * Main menu screen. On creation it tints four buttons, shows the release notes dialog and starts
 * an asynchronous install referrer check. When the referrer carries utm_game and the processed
 * flag is false, it opens SharedQuestPlayerActivity with that value as the quest. Single and
 * multiplayer boards are started for a result, so a retry code relaunches the same board.
 * exportCustomMissions writes every stored quest as indented JSON to the debug log.
 */
package com.selmerex.smartsquares;

import android.content.Intent;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.selmerex.smartsquares.data.Quest;
import com.selmerex.smartsquares.util.DatabaseHelper;

import itmammoth.releaseanimal.ReleaseAnimal;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    /**
     * Key in default shared preferences; AboutActivity can reset it to false so the referrer is
     * handled again.
     */
    public static final String INSTALL_REFERRER_PROCESSED = "INSTALL_REFERRER_PROCESSED";
    private static final String TAG = "MainActivity";
    /**
     * Kept as a field because the callback ends the connection and
     * onInstallReferrerSetupFinishedOK reads the details through it.
     */
    private InstallReferrerClient mReferrerClient;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        ((ImageView) findViewById(R.id.button10)).setColorFilter(ContextCompat.getColor(this, R.color.quest_list_button));
        ((ImageView) findViewById(R.id.button11)).setColorFilter(ContextCompat.getColor(this, R.color.quest_list_button));
        ((ImageView) findViewById(R.id.button12)).setColorFilter(ContextCompat.getColor(this, R.color.quest_list_button));
        ((ImageView) findViewById(R.id.exit_button)).setColorFilter(ContextCompat.getColor(this, R.color.quest_list_button));

        new ReleaseAnimal.Builder(this).show();
        handleInstallReferrer();

    }

    /**
     * Collects every quest from the database helper into one JSON array and logs it with an indent
     * of four spaces; any exception is logged as a stack trace.
     */
    private void exportCustomMissions() {
        try {
            DatabaseHelper dbHelper = new DatabaseHelper(this);
            ArrayList<Quest> qmf = dbHelper.getQuests(this);
            JSONArray jsonArray = new JSONArray();
            for (Quest q : qmf) {
                JSONObject jsonObject = q.toJSONObject();
                jsonArray.put(jsonObject);
            }

            Log.d(TAG, jsonArray.toString(4));
            dbHelper.close();
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }


    /**
     * The result arrives later in a callback. Only OK with the flag still unset leads to handling;
     * other codes and a disconnect do nothing. The connection ends after any result. Errors while
     * building or connecting are only logged.
     */
    private void handleInstallReferrer() {
        try {
            mReferrerClient = InstallReferrerClient.newBuilder(this).build();
            mReferrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    switch (responseCode) {
                        case InstallReferrerClient.InstallReferrerResponse.OK:
                            if (!isInstallReferrerProcessed())
                                onInstallReferrerSetupFinishedOK();
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                            // API not available on the current Play Store app
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                            // Connection couldn't be established
                            break;
                    }
                    // Ends the connection for every response code, including codes the switch does
                    // not list.
                    mReferrerClient.endConnection();
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                }
            });
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }

    }

    private boolean isInstallReferrerProcessed() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(INSTALL_REFERRER_PROCESSED, false);
    }

    /**
     * Example: the referrer utm_source=a&utm_game=42 contains utm_game. A dummy host is prepended
     * so the sanitizer can parse it as a query, which yields questId 42, and the player starts
     * with quest=42 in its data. Referrers without utm_game start nothing, and any exception, such
     * as a null referrer string, is only logged.
     */
    private void onInstallReferrerSetupFinishedOK() {
        try {
            ReferrerDetails response = mReferrerClient.getInstallReferrer();
            String referrerUrl = response.getInstallReferrer();

            long referrerClickTime = response.getReferrerClickTimestampSeconds();
            long appInstallTime = response.getInstallBeginTimestampSeconds();
            if (referrerUrl.indexOf("utm_game") > -1) {
                UrlQuerySanitizer sanitizer = new UrlQuerySanitizer("http://host.de/?" + referrerUrl); // make fake url
                String questId = sanitizer.getValue("utm_game");
                Intent intent = new Intent(MainActivity.this, SharedQuestPlayerActivity.class);
                intent.setData(Uri.parse("http://host.de/?quest=" + questId));
                startActivity(intent);
            }

        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));

        }
    }

    public void onQuest(View v) {
        Intent i = new Intent(MainActivity.this, QuestListActivity.class);
        startActivity(i);
    }

    public void onSinglePlayer(View v) {
        Intent i = new Intent(MainActivity.this, SinglePlayerActivity.class);
        // Request code 1 is not checked on return; onActivityResult reacts to the result code
        // alone.
        startActivityForResult(i, 1);
    }

    public void onMultiPlayer(View v) {
        Intent i = new Intent(MainActivity.this, MultiPlayerActivity.class);
        startActivityForResult(i, 1);
    }

    public void onAbout(View v) {
        Intent i = new Intent(MainActivity.this, AboutActivity.class);
        startActivity(i);
    }

    public void onSettings(View v) {
        Intent i = new Intent(MainActivity.this, SettingsActivity.class);
        startActivity(i);
    }

    public void onExit(View v) {
        finish();
    }

    public void onTutorial(View v) {
        Intent i = new Intent(MainActivity.this, GameTutorialActivity.class);
        startActivity(i);
    }

    @Override
    protected void onActivityResult(
            int requestCode,
            int resultCode,
            Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A retry relaunches the same board, single player or multiplayer. A missing extra
        // defaults to single player, and other values do nothing. A null intent throws inside the
        // try and is only logged.
        if (resultCode == RESULT_CODE_RETRY) {
            try {
                int boardType = intent.getIntExtra("BOARD_TYPE", BoardActivity.BOARD_TYPE_SINGLEPLAYER);
                switch (boardType) {
                    case BoardActivity.BOARD_TYPE_SINGLEPLAYER:
                        onSinglePlayer(null);
                        break;
                    case BoardActivity.BOARD_TYPE_MULTIPLAYER:
                        onMultiPlayer(null);
                        break;
                }
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
    }
}

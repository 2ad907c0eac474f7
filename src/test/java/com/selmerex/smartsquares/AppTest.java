/*
 * Starts activities the way the package manager resolves them: first the launcher intent, then
 * each activity listed in the app's package info. An activity counts as up when setup ends without
 * it finishing itself. Each intent carries the first bundled quest's id, name, description and
 * data as extras. The quest editor is started for board sizes 4 to 8 given as an extra. Player
 * screens without Quest in their name are started for stored size preferences 1 to 4.
 */
package com.selmerex.smartsquares;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import androidx.preference.PreferenceManager;

import com.selmerex.smartsquares.data.Quest;
import com.selmerex.smartsquares.data.QuestList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app starts as the launcher starts it, and every activity of the manifest comes up.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Resolves the intent and builds the resolved class by name; if no activity matches,
     * resolveActivity returns null and the call throws.
     */
    private static Activity start(Intent intent) throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        return Robolectric.buildActivity(Class.forName(intent.resolveActivity(pm).getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    @Test
    public void launcherStartsHome() throws Exception {
        Activity home = start(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID));
        assertEquals(MainActivity.class, home.getClass());
        assertNotNull(home.findViewById(R.id.button10));
        assertFalse(home.isFinishing());
    }

    @Test
    public void everyActivityComesUp() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // One intent per activity is filled from this quest, so screens that take quest extras
        // have a real quest to load.
        Quest first = new QuestList(RuntimeEnvironment.getApplication()).getQuests().get(0);
        for (ActivityInfo info : pm.getPackageInfo(BuildConfig.APPLICATION_ID, PackageManager.GET_ACTIVITIES).activities) {
            // setClassName targets the activity directly, so start resolves to exactly this class.
            Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), info.name)
                    .putExtra("QUEST_ID", first.getId()).putExtra("QUEST_NAME", first.getName())
                    .putExtra("QUEST_DESCRIPTION", first.getDescription()).putExtra("QUEST_DATA", first.getData());
            // The shared quest player also receives the quest data as a query parameter of its
            // view URI.
            if (info.name.endsWith("SharedQuestPlayerActivity"))
                intent.setData(android.net.Uri.parse("http://api.squares-app.example/launch/smart-squares?quest=" + first.getData()));
            if (info.name.endsWith("QuestGeneratorActivity")) {
                // putExtra changes this intent in place, so the loop ends with BOARD_SIZE 8 on it;
                // QuestEditorTest shows that 3 and 9 make the editor finish.
                for (int size = 4; size <= 8; size++)
                    assertFalse(info.name, start(intent.putExtra("BOARD_SIZE", size)).isFinishing());
            } else if (info.name.endsWith("PlayerActivity") && !info.name.contains("Quest")) {
                // The preference is written before each start because these screens take their
                // size from it, not from the intent.
                for (int size = 1; size <= 4; size++) {
                    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("BOARD_SIZE", size).commit();
                    assertFalse(info.name, start(intent).isFinishing());
                }
            } else {
                assertFalse(info.name, start(intent).isFinishing());
            }
        }
    }
}

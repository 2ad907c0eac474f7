/*
 * Shows the quest list in a grid and routes the user between playing, creating and editing quests.
 * A tap plays an enabled quest, reports a locked one (developers may still play it) or opens the
 * size picker when the cell carries no Quest. A long press opens the generator, but only for
 * quests the user made. selectedQuest holds the quest last tapped, long-pressed or loaded, and
 * onActivityResult uses it to replay, to move to the next quest in the adapter's order, or to load
 * a quest by id from the database.
 */
package com.selmerex.smartsquares;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.selmerex.smartsquares.adapter.QuestGridAdapter;
import com.selmerex.smartsquares.data.Quest;
import com.selmerex.smartsquares.util.DatabaseHelper;
import com.selmerex.smartsquares.util.Singleton;

public class QuestListActivity extends BaseActivity {
    public static final int QUEST_REQUEST_CODE = 10;
    public static final int QUEST_RESPONSE_CODE_HOME = 20;
    private static final int REQUEST_CODE = 1001;
    private static final String TAG = "QuestListActivity";
    private QuestGridAdapter adapter;
    private ImageView homeButton;
    private ImageView helpButton;

    /**
     * Set by taps, long presses, next-quest selection and play results; startQuadPlayerActivity
     * and selectNextQuad both read it, and selectNextQuad needs it to be non-null.
     */
    private Quest selectedQuest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quest_list);


        homeButton = (ImageView) findViewById(R.id.ql_home_button);
        helpButton = (ImageView) findViewById(R.id.ql_help_button);

        homeButton.setColorFilter(ContextCompat.getColor(this, R.color.quest_list_button));
        helpButton.setColorFilter(ContextCompat.getColor(this, R.color.quest_list_button));


        GridView grid = (GridView) findViewById(R.id.quest_grid);

        adapter = new QuestGridAdapter(this, getLayoutInflater());

        grid.setAdapter(adapter);
        grid.setOnItemLongClickListener(getItemLongClickListener());
        grid.setOnItemClickListener(getItemClickListener());

    }

    private void startQuadGeneratorActivity() {
        Intent intent = new Intent(this, QuestGeneratorSizeActivity.class);
        startActivityForResult(intent, QUEST_REQUEST_CODE);
    }


    private void startQuadPlayerActivity() {
        // The player receives the quest's id, name, description and data as extras under fixed
        // keys.
        if (selectedQuest != null) {
            Intent intent = new Intent(this, QuestPlayerActivity.class);
            intent.putExtra("QUEST_ID", selectedQuest.getId());
            intent.putExtra("QUEST_NAME", selectedQuest.getName());
            intent.putExtra("QUEST_DESCRIPTION", selectedQuest.getDescription());
            intent.putExtra("QUEST_DATA", selectedQuest.getData());
            startActivityForResult(intent, QUEST_REQUEST_CODE);
        } else {
            showMessage("Internal Error: Selected quest=null", Color.BLACK, true);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // These checks are separate ifs rather than a chain, so after finish() the later checks
        // are still tested against the same result code.
        if (requestCode == QUEST_REQUEST_CODE && resultCode == QUEST_RESPONSE_CODE_HOME) {
            finish();
        }

        // When there is no next quest, selectedQuest is left unchanged, so the developer fallback
        // replays the current quest.
        if (resultCode == RESULT_CODE_NEXT) {
            boolean hasNext = selectNextQuad();
            if (hasNext) {
                startQuadPlayerActivity();
            } else {
                showMessage(getResources().getString(R.string.locked_challenge), Color.BLACK, true);
                if (isDeveloper()) startQuadPlayerActivity();
            }
        }

        if (resultCode == RESULT_CODE_RETRY) {
            startQuadPlayerActivity();
        }

        if (resultCode == QuestGeneratorActivity.RESULT_CODE_PLAY) {
            // The id comes from the generator's result data; -1 is passed on when the extra is
            // missing.
            int questID = data.getIntExtra("QUEST_ID", -1);
            selectedQuest = getQuestById(questID);
            startQuadPlayerActivity();
        }

        if (resultCode == QuestGeneratorActivity.RESULT_CODE_NEW_LEVEL) {
            startQuadGeneratorActivity();
        }

    }

    private Quest getQuestById(int questID) {
        return new DatabaseHelper(this).getQuest(questID, this);
    }

    private boolean selectNextQuad() {

        // Linear scan of the adapter's list for the quest after the current id: with ids 3, 5 and
        // 8 and 5 selected it picks 8, while with 8 selected, or with an id not in the list, it
        // returns false.
        int prevId = selectedQuest.getId();
        boolean foundCurrent = false;

        for (Quest quest : adapter.getQuestList().getQuests()) {
            if (foundCurrent == true) {
                selectedQuest = quest;
                return true;
            }
            if (quest.getId() == prevId) {
                foundCurrent = true;
            }
        }

        return false;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Redraws the grid each time the screen returns, so changes made in the player or
        // generator show up.
        adapter.notifyDataSetChanged();
    }

    public void onBack(View v) {
        finish();
    }

    public void onQuestTutorial(View v) {
        Intent intent = new Intent(this, QuestTutorialActivity.class);
        startActivity(intent);
    }


    public boolean isDeveloper() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("DEVELOPER", false);
    }

    public AdapterView.OnItemLongClickListener getItemLongClickListener() {
        return new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                editCustomQuest(view);
                return true;
            }
        };
    }

    private void editCustomQuest(View view) {

        // selectedQuest is replaced even when editing is refused, so a later result acts on this
        // quest.
        selectedQuest = (Quest) view.getTag();

        if (selectedQuest != null && selectedQuest.isUserGenerated()) {
            try {
                int boardSize = selectedQuest.getBoardSize();
                Intent intent = new Intent(this, QuestGeneratorActivity.class);

                // The generator is opened with the quest's own size and id, under REQUEST_CODE
                // rather than QUEST_REQUEST_CODE.
                intent.putExtra("BOARD_SIZE", boardSize);
                intent.putExtra("QUEST_ID", selectedQuest.getId());


                startActivityForResult(intent, REQUEST_CODE);
            } catch (Exception e) {
                // Failures while building the intent are only logged, and the user sees nothing.
                Log.e(TAG, Log.getStackTraceString(e));
            }
        } else {
            showMessage(Singleton.getText(this, R.string.edit_item_not_allowed), Color.BLACK, true);
        }

    }

    public void onCreateQuest(View v) {
        startQuadGeneratorActivity();
    }

    public AdapterView.OnItemClickListener getItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                selectedQuest = (Quest) view.getTag();
                // A cell whose view holds no Quest tag starts a new quest instead of playing one.
                if (selectedQuest == null) {
                    startQuadGeneratorActivity();
                } else {
                    if (selectedQuest.isEnabled()) {
                        startQuadPlayerActivity();
                    } else {
                        String msg = getResources().getString(R.string.locked_challenge);
                        showMessage(msg, Color.BLACK, true);
                        if (isDeveloper()) startQuadPlayerActivity();
                    }
                }
            }
        };
    }
}

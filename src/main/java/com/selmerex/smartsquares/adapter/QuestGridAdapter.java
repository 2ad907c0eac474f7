/*
 * Builds the cells of a quest selection grid: built-in quests from a QuestList fill the first
 * positions, and quests loaded from the database through DatabaseHelper follow them. getView
 * splits a position at the built-in count and sends it to one of two view builders. Both builders
 * recycle or inflate the same cell layout and share getQuestListElement. That method turns a
 * quest's stored stars into a display state, sets the cell's icons and background, and writes the
 * quest's enabled flag. notifyDataSetChanged reloads the database list before the grid redraws.
 */
package com.selmerex.smartsquares.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.selmerex.smartsquares.R;
import com.selmerex.smartsquares.data.Quest;
import com.selmerex.smartsquares.data.QuestList;
import com.selmerex.smartsquares.util.DatabaseHelper;
import com.selmerex.smartsquares.view.CustomTextView;

import java.util.ArrayList;

public class QuestGridAdapter extends BaseAdapter {
    private static final String TAG = "QuestGridAdapter";
    private Context context;
    private LayoutInflater inflater;
    /**
     * Built-in quests; the size of this list is the boundary between regular and custom positions.
     */
    private QuestList levels;

    int regularQuestColor;
    int customQuestColor;
    int activeQuestColor;

    private static final String testString = "XXXXXXXXXXXXX";

    /**
     * Quests read from the database; this list is replaced on every notifyDataSetChanged, so the
     * custom part of the grid follows the database.
     */
    private ArrayList<Quest> addLevels;

    /**
     * The colors are resolved once here, and the custom list is loaded before getCount can be
     * called.
     */
    public QuestGridAdapter(Context context, LayoutInflater inflater) {
        this.context = context;
        levels = new QuestList(context);
        this.inflater = inflater;

        regularQuestColor = ContextCompat.getColor(this.context, R.color.player2_square);
        customQuestColor = ContextCompat.getColor(this.context, R.color.player2_square);
        activeQuestColor = ContextCompat.getColor(this.context, R.color.player1_square);

        initCustomLevels();
    }

    /**
     * A new DatabaseHelper is created on each reload, and its result replaces addLevels.
     */
    private void initCustomLevels() {
        DatabaseHelper mDatabaseOpenHelper = new DatabaseHelper(context);

        addLevels = mDatabaseOpenHelper.getQuests(context);
    }

    @Override
    public void notifyDataSetChanged() {
        // The reload runs before super, so the grid's next getCount and getView calls see the new
        // rows.
        initCustomLevels();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Built-in quests come first, then custom ones; with 10 built-in and 3 custom quests the
        // grid has 13 cells.
        return levels.getQuests().size() + addLevels.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; the Quest behind a cell is stored as that cell's tag in
        // getQuestListElement.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Custom positions are shifted to start at 0; with 10 built-in quests, position 12 shows
        // addLevels entry 2.
        if (isCustomLevel(position)) {
            return getCustomLevelView(position - levels.getQuests().size(), convertView, parent);
        } else {
            return getRegularLevelView(position, convertView, parent);
        }
    }

    private boolean isCustomLevel(int position) {
        return position >= levels.getQuests().size();
    }

    /**
     * The background is set after getQuestListElement, so custom cells end with activeQuestColor
     * whatever their star state chose.
     */
    private View getCustomLevelView(int position, View convertView, ViewGroup parent) {
        FrameLayout fl = getQuestElementFrameLayout(convertView);

        getQuestListElement(position, fl, addLevels.get(position), false);

        fl.setBackgroundColor(activeQuestColor);

        return fl;
    }



    /**
     * The color set here is replaced by the star switch for stored values -1 to 4.
     */
    public View getRegularLevelView(int position, View convertView, ViewGroup parent) {
        FrameLayout fl = getQuestElementFrameLayout(convertView);

        fl.setBackgroundColor(activeQuestColor);
        getQuestListElement(position, fl, levels.getQuests().get(position), true);

        return fl;
    }

    /**
     * Works out an effective star value, where -1 means locked, 0 to 3 mean that many gold stars,
     * and 4 means playable with no stars shown. It then sets lock, play and star icons, the
     * background and the quest's enabled flag from that value.
     */
    private void getQuestListElement(int position, FrameLayout fl, Quest q, boolean regularQuest) {
        int stars = q.getStars();

        CustomTextView text = (CustomTextView) fl.findViewById(R.id.quest_name);
        text.setText(q.getName());
        // Each name label gets the same testString.
        text.setTestString(testString, true);

        ImageView imgLock = getImgView(fl, R.id.quest_lock);
        ImageView imgPlayButton = getImgView(fl, R.id.quest_play);

        ImageView imgStar_1 = getImgView(fl, R.id.quest_list_star_1);
        ImageView imgStar_2 = getImgView(fl, R.id.quest_list_star_2);
        ImageView imgStar_3 = getImgView(fl, R.id.quest_list_star_3);
        ImageView addIcon = getImgView(fl, R.id.add_quest);

        addIcon.setVisibility(View.GONE);

        text = (CustomTextView) fl.findViewById(R.id.quest_name);
        text.setCustomTextColor(ContextCompat.getColor(context, R.color.quest_list_element_textcolor));

        // A custom quest with -1 or 0 stars becomes 4, so it shows a play button instead of a lock
        // or empty stars.
        if (!regularQuest) {
            // Custom quests without stars are shown as playable
            if (stars < 1) {
                stars = 4;
            }
        } else {

            // Normal levels
            if (position > 0) {
                // Unlock a quest whose predecessor has a stars entry
                if (levels.getQuests().get(position - 1).getStars() > -1 && stars == -1) {
                    stars = 4;
                }
            } else {
                // The first quest is never locked, and with -1 or 0 stars it shows as playable.
                if (stars < 1) {
                    stars = 4;
                }
            }
        }

        // The Quest rides on the cell as its tag.
        fl.setTag(q);

        // A value outside -1 to 4 matches no case, leaving icons, background and enabled flag as
        // they already were.
        switch (stars) {
            case -1:
                imgLock.setVisibility(View.VISIBLE);
                imgPlayButton.setVisibility(View.INVISIBLE);
                imgStar_1.setVisibility(View.GONE);
                imgStar_2.setVisibility(View.GONE);
                imgStar_3.setVisibility(View.GONE);
                fl.setBackgroundColor(regularQuestColor);
                // The quest's enabled flag is written as a side effect of drawing its cell.
                q.setEnabled(false);
                break;
            // Zero stars shows three empty stars together with the play button.
            case 0:
                imgLock.setVisibility(View.INVISIBLE);
                imgPlayButton.setVisibility(View.VISIBLE);

                imgStar_1.setVisibility(View.VISIBLE);
                imgStar_2.setVisibility(View.VISIBLE);
                imgStar_3.setVisibility(View.VISIBLE);
                imgStar_1.setImageResource(R.drawable.no_star);
                imgStar_2.setImageResource(R.drawable.no_star);
                imgStar_3.setImageResource(R.drawable.no_star);

                fl.setBackgroundColor(regularQuestColor);
                q.setEnabled(true);
                break;
            case 1:
                imgLock.setVisibility(View.INVISIBLE);
                imgPlayButton.setVisibility(View.INVISIBLE);

                imgStar_1.setVisibility(View.VISIBLE);
                imgStar_2.setVisibility(View.VISIBLE);
                imgStar_3.setVisibility(View.VISIBLE);
                imgStar_1.setImageResource(R.drawable.no_star);
                imgStar_2.setImageResource(R.drawable.no_star);
                imgStar_3.setImageResource(R.drawable.gold_star);
                fl.setBackgroundColor(regularQuestColor);
                q.setEnabled(true);
                break;
            case 2:
                imgLock.setVisibility(View.INVISIBLE);
                imgPlayButton.setVisibility(View.INVISIBLE);

                imgStar_1.setVisibility(View.VISIBLE);
                imgStar_2.setVisibility(View.VISIBLE);
                imgStar_3.setVisibility(View.VISIBLE);
                imgStar_1.setImageResource(R.drawable.no_star);
                imgStar_2.setImageResource(R.drawable.gold_star);
                imgStar_3.setImageResource(R.drawable.gold_star);
                fl.setBackgroundColor(regularQuestColor);
                q.setEnabled(true);
                break;
            case 3:
                imgLock.setVisibility(View.INVISIBLE);
                imgPlayButton.setVisibility(View.INVISIBLE);

                imgStar_1.setVisibility(View.VISIBLE);
                imgStar_2.setVisibility(View.VISIBLE);
                imgStar_3.setVisibility(View.VISIBLE);
                imgStar_1.setImageResource(R.drawable.gold_star);
                imgStar_2.setImageResource(R.drawable.gold_star);
                imgStar_3.setImageResource(R.drawable.gold_star);
                fl.setBackgroundColor(regularQuestColor);
                q.setEnabled(true);
                break;
            // This is the playable state set above; the stars are hidden and the cell uses
            // activeQuestColor.
            case 4:
                imgLock.setVisibility(View.INVISIBLE);
                imgPlayButton.setVisibility(View.VISIBLE);
                imgStar_1.setVisibility(View.GONE);
                imgStar_2.setVisibility(View.GONE);
                imgStar_3.setVisibility(View.GONE);
                fl.setBackgroundColor(activeQuestColor);
                q.setEnabled(true);
                break;
        }
        if (!regularQuest) {
            imgLock.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Reuses convertView when the grid passes one, which must be a cell inflated here; otherwise
     * it inflates the layout without a parent.
     */
    private FrameLayout getQuestElementFrameLayout(View convertView) {
        FrameLayout fl;

        if (convertView == null) {
            fl = (FrameLayout) inflater.inflate(R.layout.quest_list_element, null);
        } else {
            fl = (FrameLayout) convertView;
        }
        return fl;
    }

    private ImageView getImgView(View vi, int id) {
        return (ImageView) vi.findViewById(id);
    }

    public QuestList getQuestList() {
        return levels;
    }
}

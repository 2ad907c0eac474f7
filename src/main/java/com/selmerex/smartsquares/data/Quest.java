/*
 * Holds one quest level. The constructor parses a semicolon-separated data string into star
 * thresholds, board size and a list of QuestElement targets. Reading the best star count each time
 * goes to the default SharedPreferences under a per-id key, where -1 means no entry. setStars
 * writes there only when the count rises above a cached value. toJSONObject exports the fields and
 * stored stars under the key constants.
 */
package com.selmerex.smartsquares.data;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;

import org.json.JSONObject;

public class Quest {
    public static final String STARS_KEY_PREFIX = "STARS_KEY_";

    private final SharedPreferences prefs;
    private int id;
    private String name;
    private String description;
    private String data;

    /**
     * Star count cached when the object is built; setStars compares against it, while getStars
     * reads preferences instead.
     */
    private int stars;
    private boolean enabled;
    private ArrayList<QuestElement> questParts;
    private int itemCount3Stars;
    private int itemCount2Stars;
    private int boardSize;
    private boolean userGenerated = false;
    private String solution;

    public static final String QUEST_DATA = "QUEST_DATA";
    public static final String QUEST_SOLUTION = "QUEST_SOLUTION";
    public static final String QUEST_DESCRIPTION = "QUEST_DESCRIPTION";
    public static final String QUEST_NAME = "QUEST_NAME";
    public static final String QUEST_ID = "QUEST_ID";

    /**
     * Set to true when parseData threw in the constructor; elements parsed before the failure stay
     * in questParts.
     */
    private boolean invalidQuestData = false;

    public Quest(int id, String name, String description, String data, boolean userGenerated, Context context) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.data = data;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        stars = prefs.getInt(getStarsKey(id), -1);
        enabled = false;
        this.userGenerated = userGenerated;
        try {
            // Parse errors are caught, so a quest with bad data is still built.
            parseData(data);
            invalidQuestData = false;
        } catch (Exception e) {
            invalidQuestData = true;
        }
    }

    /**
     * Id 7 gives "STARS_KEY__7": the prefix, an added "_", then the id.
     */
    private String getStarsKey(int id) {
        return STARS_KEY_PREFIX + "_" + id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Reads preferences on every call, so a write made through another Quest with the same id
     * shows here.
     */
    public int getStars() {
        String key = getStarsKey(id);
        return prefs.getInt(key, -1);
    }

    public void setStars(int stars) {
        // Only raises the count: with 2 cached, setStars(1) does nothing and setStars(3) commits 3
        // at once and updates the cache.
        if (stars > this.stars) {
            String key = getStarsKey(id);
            prefs.edit().putInt(key, stars).commit();
            this.stars = stars;
        }
    }

    /**
     * Expects "threeStarCount;twoStarCount;boardSize;elements". For example, "5;7;4;0:1:2:1:0"
     * gives thresholds 5 and 7, board size 4, and one element with y=0, x=1, d=2 (LINE_TOP) and
     * color 1.
     */
    public void parseData(String data) throws Exception {
        questParts = new ArrayList<>();

        // Fewer than four fields throws ArrayIndexOutOfBoundsException, and a non-numeric field
        // throws NumberFormatException.
        String[] split = data.split(";");

        itemCount3Stars = Integer.parseInt(split[0]);
        itemCount2Stars = Integer.parseInt(split[1]);
        boardSize = Integer.parseInt(split[2]);

        // Elements are "y:x:d:c:q", separated by commas
        String[] parts = split[3].split(",");
        for (int i = 0; i < parts.length; i++) {
            String[] a = parts[i].split(":");
            // The first number in an element is y and the second is x.
            int x = Integer.parseInt(a[1]);
            int y = Integer.parseInt(a[0]);
            int direction = Integer.parseInt(a[2]);
            int color = Integer.parseInt(a[3]);
            int q = Integer.parseInt(a[4]);

            QuestElement questElement = new QuestElement(x, y, direction, color, q);
            questParts.add(questElement);
        }
    }

    public ArrayList<QuestElement> getQuestParts() {
        return questParts;
    }

    public void setQuestParts(ArrayList<QuestElement> questParts) {
        this.questParts = questParts;
    }

    public int getItemCount3Stars() {
        return itemCount3Stars;
    }

    public void setItemCount3Stars(int itemCount3Stars) {
        this.itemCount3Stars = itemCount3Stars;
    }

    public int getItemCount2Stars() {
        return itemCount2Stars;
    }

    public void setItemCount2Stars(int itemCount2Stars) {
        this.itemCount2Stars = itemCount2Stars;
    }

    public int getBoardSize() {
        return boardSize;
    }

    public void setBoardSize(int boardSize) {
        this.boardSize = boardSize;
    }

    public boolean isUserGenerated() {
        return userGenerated;
    }

    public void setUserGenerated(boolean userGenerated) {
        this.userGenerated = userGenerated;
    }

    public String getSolution() {
        return solution;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }

    /**
     * The stars entry uses the same key as the preference. A null solution leaves QUEST_SOLUTION
     * out, because org.json removes a key that is put with a null value.
     */
    public JSONObject toJSONObject() throws Exception {
        JSONObject jo = new JSONObject();

        jo.put(getStarsKey(getId()), getStars());
        jo.put(QUEST_ID, getId());
        jo.put(QUEST_NAME, getName());
        jo.put(QUEST_DESCRIPTION, getDescription());
        jo.put(QUEST_DATA, getData());
        jo.put(QUEST_SOLUTION, getSolution());

        return jo;
    }
}

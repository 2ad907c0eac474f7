/*
 * Hands out increasing quest ids kept in the default shared preferences.
 */
package com.selmerex.smartsquares.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public class QuestHelper {
    
    public static final int NEXT_QUEST_ID_INIT_VALUE = 1000000;
    private static final String NEXT_QUEST_ID_KEY = "NEXT_QUEST_ID_KEY";
    
    public static int getNextQuestId(Context context){
        
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        int nextQuestId = sharedPref.getInt(NEXT_QUEST_ID_KEY, NEXT_QUEST_ID_INIT_VALUE);
        // The first call reads the default 1000000, then stores and returns 1000001; each later
        // call returns the stored value plus 1, written with commit before returning.
        int increasedId = nextQuestId += 1; 
        
        sharedPref.edit().putInt(NEXT_QUEST_ID_KEY, increasedId).commit();
        
        return increasedId;
    }

}

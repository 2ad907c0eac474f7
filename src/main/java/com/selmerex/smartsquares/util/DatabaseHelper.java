/*
 * Stores user quests in one SQLite table with id, name, description, data and solution text
 * columns. getQuests and getQuest turn rows into Quest objects and set the solution afterwards.
 * insertQuest and updateQuest write the same columns from a Quest plus the BoardData serialized
 * with getAsJsonString, and deleteQuest removes a row by id. The read methods and deleteQuest
 * close the database when done, while insert and update leave it open.
 */
package com.selmerex.smartsquares.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selmerex.smartsquares.data.BoardData;
import com.selmerex.smartsquares.data.Quest;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper calls onUpgrade when the stored database has a lower version than this.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "smartsquares";
    private static final String TABLE_QUEST = "quest";
    private static final String QUEST_ID = "id";
    private static final String QUEST_NAME = "name";
    private static final String QUEST_DESCRIPTION = "description";
    private static final String QUEST_DATA = "data";
    private static final String QUEST_SOLUTION = "solution";
    private static final String CREATE_TABLE_QUEST = "CREATE TABLE " + TABLE_QUEST + "(" 
            + QUEST_ID + " INTEGER PRIMARY KEY," 
            + QUEST_NAME + " TEXT," 
            + QUEST_DESCRIPTION + " TEXT," 
            + QUEST_DATA + " TEXT,"
            + QUEST_SOLUTION + " TEXT"
            + ")";

    public DatabaseHelper(Context context) {

        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(CREATE_TABLE_QUEST);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Upgrading drops the table, so every stored quest is lost before the empty table is
        // recreated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_QUEST);
        // Create tables again
        onCreate(db);
    }

    public ArrayList<Quest> getQuests(Context context) {

        ArrayList<Quest> quests = new ArrayList<Quest>();

        SQLiteDatabase db = this.getReadableDatabase();

        // Rows come back in ascending id order.
        String getQuestsSql = " SELECT " + QUEST_ID + ", " + QUEST_NAME + ", " + QUEST_DESCRIPTION + ", " + QUEST_DATA + ", "
                + QUEST_SOLUTION + "  FROM " + TABLE_QUEST + " ORDER BY " + QUEST_ID;

        Cursor cursor = db.rawQuery(getQuestsSql, null);

        // looping through all rows and adding to list
        while (cursor.moveToNext()) {

            int id = cursor.getInt(0);
            String name = cursor.getString(1);
            String description = cursor.getString(2);
            String data = cursor.getString(3);
            String solution = cursor.getString(4);

            // The Quest gets its solution through setSolution rather than through the constructor.
            Quest quest = new Quest(id, name, description, data, true, context);
            quest.setSolution(solution);
            quests.add(quest);
        }

        cursor.close();
        db.close();

        return quests;
    }

    public long insertQuest(Context context, Quest quest, BoardData boardData) throws Exception {

        ContentValues values = getContentValues(quest, boardData);

        // insert row
        SQLiteDatabase db = this.getWritableDatabase();
        // Because the id column is INTEGER PRIMARY KEY and the id is supplied, the row id equals
        // the quest id; an id already in the table makes insert return -1 instead of throwing.
        return db.insert(TABLE_QUEST, null, values);
    }

    public long updateQuest(Context context, Quest quest, BoardData boardData) throws Exception {

        ContentValues values = getContentValues(quest, boardData);

        SQLiteDatabase db = this.getWritableDatabase();
        // Returns the number of rows changed, which is 0 when no quest has this id; the id column
        // is rewritten with the same value.
        return db.update(TABLE_QUEST, values, QUEST_ID + "=?", new String[] { quest.getId() + "" });
    }

    private ContentValues getContentValues(Quest quest, BoardData boardData) throws Exception {

        // Serialization runs before any database access, so if it throws, nothing is written; this
        // is why the callers declare Exception.
        String solutionBoard = boardData.getAsJsonString();

        ContentValues values = new ContentValues();
        values.put(QUEST_ID, quest.getId());
        values.put(QUEST_NAME, quest.getName());
        values.put(QUEST_DESCRIPTION, quest.getDescription());
        values.put(QUEST_DATA, quest.getData());
        values.put(QUEST_SOLUTION, solutionBoard);

        return values;
    }

    public Quest getQuest(int questId, Context context) {

        Quest quest = null;

        SQLiteDatabase db = this.getReadableDatabase();

        // questId is an int, so the concatenated WHERE clause holds only digits. The method
        // returns null when no row matches; since id is the primary key, at most one row can
        // match.
        String getQuestsSql = " SELECT " + QUEST_ID + ", " + QUEST_NAME + ", " + QUEST_DESCRIPTION + ", " + QUEST_DATA + ", " + QUEST_SOLUTION
                + "  FROM " + TABLE_QUEST + " WHERE " + QUEST_ID + " = " + questId;

        Cursor cursor = db.rawQuery(getQuestsSql, null);
        // the last matching row wins
        while (cursor.moveToNext()) {

            int id = cursor.getInt(0);
            String name = cursor.getString(1);
            String description = cursor.getString(2);
            String data = cursor.getString(3);
            String solution = cursor.getString(4);

            quest = new Quest(id, name, description, data, true, context);
            quest.setSolution(solution);
        }
        cursor.close();
        db.close();

        return quest;
    }

    public void deleteQuest(int questId) {

        SQLiteDatabase db = this.getWritableDatabase();
        // Deleting an id that is not stored changes nothing and raises no error.
        String sql = "DELETE FROM " + TABLE_QUEST + " WHERE " + QUEST_ID + " = " + questId;
        db.execSQL(sql);
        db.close();
    }

}

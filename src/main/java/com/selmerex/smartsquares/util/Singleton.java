/*
 * Static helpers used across the app: typefaces created on first use and cached in static fields,
 * read-modify-write access to the board size and computer strength kept in the default shared
 * preferences, and a token paint array indexed by token number. The inc and dec methods read the
 * current value, step it by one, clamp it to the SettingsActivity bounds and write it back with
 * commit, so each returns the value actually stored.
 */
package com.selmerex.smartsquares.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.selmerex.smartsquares.R;
import com.selmerex.smartsquares.SettingsActivity;

public class Singleton
{

    public static int activityCounter = 0;
    public static Typeface type = null;
    public static Typeface timerType = null;

    public static String getText(Context context, int idText) {
        return context.getResources().getText( idText ).toString();
    }

    /**
     * Loads the font from assets only on the first call; later calls return the cached instance
     * whichever AssetManager is passed.
     */
    public static Typeface getTypeface(AssetManager assets) {
        if(type==null) {
            type = Typeface.createFromAsset(assets, "fonts/Orbitron-Black.ttf");
        }
        return type;
    }

    public static Typeface getTimerType(AssetManager assets) {
        if(timerType==null) {
            timerType = Typeface.createFromAsset(assets, "fonts/digital-7_mono.ttf");
        }
        return timerType;
    }

    /**
     * Falls back to SettingsActivity.DEFAULT_BOARD_SIZE while no BOARD_SIZE key has been stored.
     */
    public static int getBoardSize(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( context );
        return pref.getInt("BOARD_SIZE", SettingsActivity.DEFAULT_BOARD_SIZE);
    }

    public static void setBoardSize(Context context, int boardSize) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( context );
        // commit writes synchronously, so a getBoardSize call right after this already sees the
        // new value.
        pref.edit().putInt( "BOARD_SIZE", boardSize ).commit();
    }

    public static int incBoardSize(Context context) {
        int boardSize = Singleton.getBoardSize( context );
        boardSize ++;
        // Clamped after the increment, so at MAX_BOARD_SIZE the call rewrites the same value and
        // returns it unchanged.
        boardSize = Math.min( boardSize, SettingsActivity.MAX_BOARD_SIZE );
        Singleton.setBoardSize( context, boardSize );
        return boardSize;
    }

    public static int decBoardSize(Context context) {
        int boardSize = Singleton.getBoardSize( context );
        boardSize --;
        boardSize = Math.max( boardSize, SettingsActivity.MIN_BOARD_SIZE );
        Singleton.setBoardSize( context, boardSize );
        return boardSize;
    }

    public static int getComputerStrength(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( context );
        // Strength defaults to 2 while nothing has been stored.
        return pref.getInt("COMPUTER_STRENGTH", 2);
    }

    public static void setComputerStrength(Context context, int strength) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( context );
        pref.edit().putInt( "COMPUTER_STRENGTH", strength ).commit();
    }

    public static int incComputerStrength(Context context) {
        int strength = Singleton.getComputerStrength( context );
        strength ++;
        strength = Math.min( strength, SettingsActivity.MAX_COMPUTER_STRENGTH );
        Singleton.setComputerStrength( context, strength );
        return strength;
    }

    public static int decComputerStrength(Context context) {
        int strength = Singleton.getComputerStrength( context );
        strength --;
        strength = Math.max( strength, SettingsActivity.MIN_COMPUTER_STRENGTH );
        Singleton.setComputerStrength( context, strength );
        return strength;
    }

    /**
     * Builds new Paint objects on every call. The index is the token number used by callers: 0
     * black, 1 player one, 2 player two, 3 gray, 4 white and 5 fully transparent.
     */
    public static Paint[] getTokenPaintArray(Context context) {

        Paint blackPaint = new Paint();
        blackPaint.setColor(Color.BLACK);

        Paint p1Paint = new Paint();
        p1Paint.setColor( ContextCompat.getColor(context, R.color.player1_token ) );

        Paint p2Paint = new Paint();
        p2Paint.setColor( ContextCompat.getColor(context, R.color.player2_token ) );

        Paint neutralPaint = new Paint();
        neutralPaint.setColor( Color.GRAY );

        Paint whitePaint = new Paint();
        whitePaint.setColor( Color.WHITE  );

        Paint seeThroughtPaint = new Paint();
        // Colour value 0 has alpha 0, so token 5 paints nothing visible.
        seeThroughtPaint.setColor( 0 );

        Paint[] tokenPaint = { blackPaint, p1Paint, p2Paint, neutralPaint, whitePaint, seeThroughtPaint };
        return tokenPaint;
    }
}

/*
 * Checks which sounds SoundPlayer plays in a two-player game. Nothing plays while the sound
 * setting is off. Once SOUND_KEY is on, the counts of token, error and square sounds match the
 * taps and squares made.
 */
package com.selmerex.smartsquares;

import static com.selmerex.smartsquares.BoardPlay.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import com.selmerex.smartsquares.media.SoundPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {

    @Test
    public void tokensTakenCellsAndSquaresSoundOnlyWithSoundOn() {
        prefs().edit().putInt("BOARD_SIZE", 4).putBoolean("SHOW_PLAYER_ONBOARDING", false).commit();
        MultiPlayerActivity a = Robolectric.buildActivity(MultiPlayerActivity.class).setup().get();
        // Taken from SoundPlayer's private soundPool field, so that Robolectric's shadow can
        // report what was played.
        ShadowSoundPool sounds = shadowOf((SoundPool) ReflectionHelpers.getField(SoundPlayer.getInstance(a), "soundPool"));
        // Drops anything played while the activity was set up.
        sounds.clearPlayed();
        play(a, new int[][] {{0, 0}, {0, 0}, {9, 9}, {1, 0}, {9, 7}, {2, 0}, {7, 9}, {0, 1}});
        assertEquals(3, tokens(a, 2));
        assertFalse(sounds.wasResourcePlayed(R.raw.cahen_mip09) || sounds.wasResourcePlayed(R.raw.error));

        prefs().edit().putBoolean(SettingsActivity.SOUND_KEY, true).commit();
        // player 2's token, player 1 on a taken cell, then player 1 closes two squares at once
        play(a, new int[][] {{5, 9}, {5, 9}, {2, 1}, {9, 5}, {1, 1}});
        assertEquals("2", text(a, R.id.player_1_score));
        // Five taps, one of them on a taken cell, place four tokens: that gives four token sounds,
        // one error sound, and one square sound for each of the two squares closed.
        assertEquals(4, sounds.getResourcePlaybacks(R.raw.cahen_mip09).size());
        assertEquals(1, sounds.getResourcePlaybacks(R.raw.error).size());
        assertEquals(2, sounds.getResourcePlaybacks(R.raw.powerup_success).size());
    }
}

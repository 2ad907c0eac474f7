/*
 * A settings screen that stores the sound flag, two player names, board size and computer
 * strength. It reads and writes them through the default SharedPreferences, directly or through
 * Singleton. Each setting opens by sliding its button out and an edit frame in with
 * toggleViewsToLeft, and closes with the mirror step toggleViewsToRight. activeEdit records which
 * frame is open so closeActive can shut it before another handler opens a frame, which keeps at
 * most one frame open at a time. Board size and strength run from 1 to 4 and pick one of four
 * label views by value minus 1, with only the current label shown.
 */
package com.selmerex.smartsquares;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.preference.PreferenceManager;

import com.selmerex.smartsquares.util.Singleton;
import com.selmerex.smartsquares.view.CustomMainButton;
import com.selmerex.smartsquares.view.CustomTextView;

public class SettingsActivity extends BaseActivity {
    private SharedPreferences prefs;
    private CustomMainButton soundButton;
    private CustomTextView computerStrengthEasy;
    private CustomTextView computerStrengthMedium;
    private CustomTextView computerStrengthHard;
    private CustomTextView computerStrengthImpossible;
    private CustomTextView boardSizeSmall;
    private CustomTextView boardSizeMedium;
    private CustomTextView boardSizeLarge;
    private CustomTextView boardSizeXXL;
    /**
     * Label views indexed by value minus 1, so strength 1 is index 0 and strength 4 is index 3;
     * the fixed length of 4 matches the 1 to 4 range.
     */
    private View[] computerStrengthViews = new View[4];
    private View[] boardSizeViews = new View[4];
    /**
     * Which edit frame is open: 0 for none, otherwise one of the ACTIVE_* codes 1 to 4, which must
     * stay distinct for the switch in closeActive.
     */
    private int activeEdit = 0;

    public static final String DEVELOPER_KEY  = "DEVELOPER";
    public static final String SOUND_KEY      = "SOUND";
    public static final String NAME1_KEY      = "NAME_1";
    public static final String NAME2_KEY      = "NAME_2";

    public static final int MIN_COMPUTER_STRENGTH     = 1;
    public static final int MAX_COMPUTER_STRENGTH     = 4;
    public static final String COMPUTER_STRENGTH_KEY  = "COMPUTER_STRENGTH";
    /**
     * Despite its name this is the activeEdit code for the strength frame, not a strength value.
     */
    public static final int ACTIVE_COMPUTER_STRENGTH  = 3;
    public static final int ACTIVE_EDIT_BOARD_SIZE    = 4;

    public static final int MIN_BOARD_SIZE  = 1;
    public static final int MAX_BOARD_SIZE  = 4;
    public static final int DEFAULT_BOARD_SIZE = 2;
    public static final String BOARD_SIZE_KEY  = "BOARD_SIZE";

    public static final int ACTIVE_EDIT_NAME1 = 1;
    public static final int ACTIVE_EDIT_NAME2 = 2;
    /**
     * Longest allowed player name, enforced on the input field by a length filter rather than
     * checked on save.
     */
    public static final int NAX_NAME_SIZE = 10;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        // This is the same default preferences file that the name fields, the sound flag and
        // saveValue use.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        soundButton = findViewById(R.id.soundButton);

        computerStrengthEasy    = findViewById(R.id.computerStrengthEasy);
        computerStrengthMedium  = findViewById(R.id.computerStrengthMedium);
        computerStrengthHard    = findViewById(R.id.computerStrengthHard);
        computerStrengthImpossible  = findViewById(R.id.computerStrengthImpossible);
        // The array order must follow the strength values, because callers index it by value minus
        // MIN_COMPUTER_STRENGTH.
        computerStrengthViews[0] = computerStrengthEasy;
        computerStrengthViews[1] = computerStrengthMedium;
        computerStrengthViews[2] = computerStrengthHard;
        computerStrengthViews[3] = computerStrengthImpossible;
        computerStrengthEasy.setTestString("XXXXXXXXXX", true);
        computerStrengthMedium.setTestString("XXXXXXXXXX", true);
        computerStrengthHard.setTestString("XXXXXXXXXX", true);
        computerStrengthImpossible.setTestString("XXXXXXXXXX", true);

        boardSizeSmall = findViewById(R.id.boardSizeSmall);
        boardSizeMedium = findViewById(R.id.boardSizeMedium);
        boardSizeLarge = findViewById(R.id.boardSizeLarge);
        boardSizeXXL = findViewById(R.id.boardSizeXXL);
        boardSizeViews[0] = boardSizeSmall;
        boardSizeViews[1] = boardSizeMedium;
        boardSizeViews[2] = boardSizeLarge;
        boardSizeViews[3] = boardSizeXXL;
        boardSizeSmall.setTestString("XXXXXXXXXX", true);
        boardSizeMedium.setTestString("XXXXXXXXXX", true);
        boardSizeLarge.setTestString("XXXXXXXXXX", true);
        boardSizeXXL.setTestString("XXXXXXXXXX", true);

        // The stored values are applied only after every view has been found, since the init
        // methods hide and show those views.
        refreshSoundButton();
        initComputerStrength();
        initBoardSize();
    }

    public void onBack(View button) {
        finish();
    }

    /**
     * Commits whichever frame is open by calling its OK handler; those handlers never read their
     * View argument, so null is passed. With activeEdit 0 nothing happens.
     */
    public void closeActive() {
        switch (activeEdit) {
            case 0:
                break;
            case ACTIVE_COMPUTER_STRENGTH:
                onOKComputerStrength(null);
                break;
            case ACTIVE_EDIT_BOARD_SIZE:
                onOKBoardSize(null);
                break;
            case ACTIVE_EDIT_NAME1:
                onOKName1(null);
                break;
            case ACTIVE_EDIT_NAME2:
                onOKName2(null);
                break;
        }
    }

    /**
     * Opens player 1's name editor after closing any other frame, and prefills the field with the
     * stored name, or an empty string if none is stored.
     */
    public void onName1(View button) {
        closeActive();
        CustomMainButton buttonNamePlayer1 = findViewById(R.id.buttonNamePlayer1);
        ConstraintLayout editNamePlayer1Frame = findViewById(R.id.editNamePlayer1Frame);
        toggleViewsToLeft(buttonNamePlayer1, editNamePlayer1Frame);
        activeEdit = ACTIVE_EDIT_NAME1;
        String nameText = prefs.getString(NAME1_KEY, "");
        setInputFieldName(nameText, R.id.editNamePlayer1);
    }

    public void onName2(View button) {
        closeActive();
        CustomMainButton buttonNamePlayer2 = findViewById(R.id.buttonNamePlayer2);
        ConstraintLayout editNamePlayer2Frame = findViewById(R.id.editNamePlayer2Frame);
        toggleViewsToLeft(buttonNamePlayer2, editNamePlayer2Frame);
        activeEdit = ACTIVE_EDIT_NAME2;
        String nameText = prefs.getString(NAME2_KEY, "");
        setInputFieldName(nameText, R.id.editNamePlayer2);
    }

    /**
     * Replaces any filters already on the field with a single length limit of NAX_NAME_SIZE before
     * putting the name in.
     */
    private void setInputFieldName(String name, int inputFieldId) {
        EditText editText = findViewById(inputFieldId);
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(NAX_NAME_SIZE);
        editText.setFilters(filters);
        editText.setText(name);
    }

    /**
     * Hides the keyboard, slides the button back and stores the field text exactly as typed, an
     * empty string included. This also runs from closeActive, so switching to another setting
     * saves the name.
     */
    public void onOKName1(View button) {
        CustomMainButton buttonNamePlayer1 = findViewById(R.id.buttonNamePlayer1);
        EditText editText = findViewById(R.id.editNamePlayer1);
        ConstraintLayout editNamePlayer1Frame = findViewById(R.id.editNamePlayer1Frame);
        hideKeyboard(editText);
        toggleViewsToRight(editNamePlayer1Frame, buttonNamePlayer1);
        activeEdit = 0;
        saveValue(NAME1_KEY, editText.getText().toString());
    }

    /**
     * Same steps as onOKName1, applied to player 2's field and key.
     */
    public void onOKName2(View button) {
        CustomMainButton buttonNamePlayer2 = findViewById(R.id.buttonNamePlayer2);
        EditText editText = findViewById(R.id.editNamePlayer2);
        ConstraintLayout editNamePlayer2Frame = findViewById(R.id.editNamePlayer2Frame);
        hideKeyboard(editText);
        toggleViewsToRight(editNamePlayer2Frame, buttonNamePlayer2);
        activeEdit = 0;
        saveValue(NAME2_KEY, editText.getText().toString());
    }

    /**
     * commit writes synchronously before returning, unlike the apply used in onSound.
     */
    private void saveValue(String tag, String value) {
        prefs.edit().putString(tag, value).commit();
    }

    /**
     * Opens the board size frame; the size changes only through the inc and dec handlers while
     * this frame is shown.
     */
    public void onBoardSize(View button) {
        closeActive();
        CustomMainButton buttonBoardSize = findViewById(R.id.buttonBoardSize);
        ConstraintLayout editBoardSizeFrame = findViewById(R.id.editBoardSizeFrame);
        toggleViewsToLeft(buttonBoardSize, editBoardSizeFrame);
        activeEdit = ACTIVE_EDIT_BOARD_SIZE;
    }

    /**
     * Only closes the frame, because each inc or dec tap has already stored the new size.
     */
    public void onOKBoardSize(View button) {
        CustomMainButton buttonBoardSize = findViewById(R.id.buttonBoardSize);
        ConstraintLayout editBoardSizeFrame = findViewById(R.id.editBoardSizeFrame);
        toggleViewsToRight(editBoardSizeFrame, buttonBoardSize);
        activeEdit = 0;
    }

    /**
     * Animates only when the returned size is larger than before. For example, going from 2 to 3
     * slides out the label at index 1 and slides in index 2. If incBoardSize returns the same
     * value, no view changes.
     */
    public void onIncBoardSize(View button) {
        int boardSize = Singleton.getBoardSize(this);
        int newBoardSize = Singleton.incBoardSize(this);
        if (boardSize < newBoardSize) {
            toggleViewsToLeft(boardSizeViews[boardSize - MIN_BOARD_SIZE], boardSizeViews[newBoardSize - MIN_BOARD_SIZE]);
        }
    }

    /**
     * Mirror of onIncBoardSize: the labels slide right only when the returned size is smaller.
     */
    public void onDecBoardSize(View button) {
        int boardSize  = Singleton.getBoardSize(this);
        int newBoardSize = Singleton.decBoardSize(this);
        if (boardSize > newBoardSize) {
            toggleViewsToRight(boardSizeViews[boardSize - MIN_BOARD_SIZE], boardSizeViews[newBoardSize - MIN_BOARD_SIZE]);
        }
    }

    public void onComputerStrength(View button) {
        closeActive();
        CustomMainButton buttonComputerStrength = findViewById(R.id.buttonComputerStrength);
        ConstraintLayout editComputerStrengthFrame = findViewById(R.id.editComputerStrengthFrame);
        toggleViewsToLeft(buttonComputerStrength, editComputerStrengthFrame);
        activeEdit = ACTIVE_COMPUTER_STRENGTH;
    }

    public void onOKComputerStrength(View button) {
        CustomMainButton buttonComputerStrength = findViewById(R.id.buttonComputerStrength);
        ConstraintLayout editComputerStrengthFrame = findViewById(R.id.editComputerStrengthFrame);
        toggleViewsToRight(editComputerStrengthFrame, buttonComputerStrength);
        activeEdit = 0;
    }

    /**
     * Same rule as the board size: a strength change from 3 to 4 swaps the label at index 2 for
     * index 3, and an unchanged value shows no animation.
     */
    public void onIncComputerStrength(View button) {
        int computerStrength = Singleton.getComputerStrength(this);
        int newComputerStrength = Singleton.incComputerStrength(this);
        if (computerStrength < newComputerStrength) {
            toggleViewsToLeft(computerStrengthViews[computerStrength - MIN_COMPUTER_STRENGTH], computerStrengthViews[newComputerStrength - MIN_COMPUTER_STRENGTH]);
        }
    }

    public void onDecComputerStrength(View button) {
        int computerStrength  = Singleton.getComputerStrength(this);
        int newComputerStrength = Singleton.decComputerStrength(this);
        if (computerStrength > newComputerStrength) {
            toggleViewsToRight(computerStrengthViews[computerStrength - MIN_COMPUTER_STRENGTH], computerStrengthViews[newComputerStrength - MIN_COMPUTER_STRENGTH]);
        }
    }

    /**
     * Closes any open frame, then flips the stored flag, which counts as off when never set. apply
     * writes in the background, and the label is refreshed from the new value.
     */
    public void onSound(View button) {
        closeActive();
        boolean sound = !prefs.getBoolean(SOUND_KEY, false);
        prefs.edit().putBoolean(SOUND_KEY, sound).apply();
        refreshSoundButton();
        activeEdit = 0;
    }

    /**
     * Hides all four labels and shows only the one at size minus 1; a stored size outside 1 to 4
     * would index past the array.
     */
    private void initBoardSize() {
        int boardSize = Singleton.getBoardSize(this);

        boardSizeSmall.setVisibility(View.GONE);
        boardSizeMedium.setVisibility(View.GONE);
        boardSizeLarge.setVisibility(View.GONE);
        boardSizeXXL.setVisibility(View.GONE);

        boardSizeViews[boardSize - MIN_BOARD_SIZE].setVisibility(View.VISIBLE);
    }

    private void initComputerStrength() {
        int computerStrength = Singleton.getComputerStrength(this);

        computerStrengthEasy.setVisibility(View.GONE);
        computerStrengthMedium.setVisibility(View.GONE);
        computerStrengthHard.setVisibility(View.GONE);
        computerStrengthImpossible.setVisibility(View.GONE);

        computerStrengthViews[computerStrength - MIN_COMPUTER_STRENGTH].setVisibility(View.VISIBLE);
    }

    /**
     * The label follows the stored flag, with a missing flag read as off.
     */
    private void refreshSoundButton() {
        if (!prefs.getBoolean(SOUND_KEY, false)) {
            soundButton.setText(Singleton.getText(this, R.string.sound_effect_off));
        } else {
            soundButton.setText(Singleton.getText(this, R.string.sound_effect_on));
        }
    }

    /**
     * toView is made visible before the left animations load so it takes part in the slide-in;
     * toggleViews then sets it visible again.
     */
    public void toggleViewsToLeft(final View fromView, final View toView) {
        toView.setVisibility(View.VISIBLE);
        Animation fadeIn      = AnimationUtils.loadAnimation(this, R.anim.fade_in_left);
        Animation fadeOut     = AnimationUtils.loadAnimation(this, R.anim.fade_out_left);
        toggleViews(fromView, toView, fadeIn, fadeOut);
    }

    public void toggleViewsToRight(final View fromView, final View toView) {
        Animation fadeIn      = AnimationUtils.loadAnimation(this, R.anim.fade_in_right);
        Animation fadeOut     = AnimationUtils.loadAnimation(this, R.anim.fade_out_right);
        toggleViews(fromView, toView, fadeIn, fadeOut);
    }

    /**
     * Both animations start together. fromView stays in the layout until its fade-out ends and
     * only then becomes GONE, so both views are present during the transition.
     */
    private void toggleViews(final View fromView, final View toView, Animation fadeIn, Animation fadeOut) {
        toView.setVisibility(View.VISIBLE);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {}
            public void onAnimationRepeat(Animation animation) {}
            public void onAnimationEnd(Animation animation) {
                fromView.setVisibility(View.GONE);
            }
        });
        fromView.startAnimation(fadeOut);
        toView.startAnimation(fadeIn);
    }

    /**
     * Does nothing for null; otherwise closes the soft keyboard attached to the view's window.
     */
    public void hideKeyboard(View v) {
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}

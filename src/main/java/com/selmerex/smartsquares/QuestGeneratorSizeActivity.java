/*
 * Lets the user pick a square board size for a new quest by dragging over a grid preview, then
 * opens QuestGeneratorActivity with that size. onCreate collects the grid's cell views into a 10
 * by 10 array and highlights the default 4 by 4 corner. Each drag event maps the drag scale to a
 * size and repaints the highlight and the size label, and releasing the finger launches the
 * generator. Results from the generator for play, new level, delete and back are passed straight
 * up to the caller, and this screen then closes.
 */
package com.selmerex.smartsquares;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.selmerex.smartsquares.util.BoardActivityHelper;
import com.selmerex.smartsquares.view.BoardMainView;
import com.selmerex.smartsquares.view.CustomTextView;
import com.selmerex.smartsquares.view.QuestSizeSelectorLayout;

public class QuestGeneratorSizeActivity extends BaseActivity {

    public static final String BOARD_SIZE = "BOARD_SIZE";
    private static final String TAG = "QuestGeneratorSizeActivity";
    private static final int REQUEST_CODE = 1001;

    /**
     * Shared by the drag listener and initBoardElements; the default of 4 is also the lower bound
     * enforced on drag.
     */
    private int selectedSize = 4;

    private ImageView homeButton;


    private QuestSizeSelectorLayout questSizeSelectorLayout;
    private CustomTextView boardsizeTextview;


    private int selectedColor;

    private BoardMainView[][] boardMainViews;
    /**
     * Highest column and row indices filled by initBoardElements; udateBoardElements loops only up
     * to them.
     */
    private int maxX;
    private int maxY = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quest_generator_size);


        homeButton = (ImageView) findViewById(R.id.ql_home_button);
        homeButton.setColorFilter(ContextCompat.getColor(this, R.color.quest_list_button));


        questSizeSelectorLayout = (QuestSizeSelectorLayout) findViewById(R.id.sizeSelectorLayout);


        selectedColor = ContextCompat.getColor(this, R.color.board_selected_background);

        boardsizeTextview = (CustomTextView) findViewById(R.id.boardsize_textview);

        initBoardElements();
        initDragListener();

    }

    private void initDragListener() {


        questSizeSelectorLayout.setDragListener(new QuestSizeSelectorLayout.DragListener() {
            @Override
            public void onDrag(MotionEvent event, float scale) {
                // Adding 0.9 before truncating rounds the scaled value up once its fraction
                // reaches .1: scale 0.5 gives 4.9, so 4; scale 0.8 gives 7.3, so 7; scale 1 gives
                // 8.9, so 8. Small scales are raised to 4 on the next line.
                selectedSize = (int) (0.9 + scale * 8);
                selectedSize = Math.max(4, selectedSize);
                udateBoardElements(selectedSize);
                boardsizeTextview.setText(selectedSize + "X" + selectedSize);
            }

            @Override
            public void onActionUp() {
                // The size last set by onDrag is used, so a release with no prior drag opens the
                // generator with the default of 4.
                onSelectBoardSize(selectedSize);
            }
        });
    }

    private void udateBoardElements(int size) {

        for (int x = 0; x <= maxX; x++) {
            for (int y = 0; y <= maxY; y++) {
                if (boardMainViews[x][y] != null) {
                    // A cell is highlighted when both its indices fall below the size, which gives
                    // a size-by-size square from the top-left corner.
                    if (size > x && size > y) {
                        boardMainViews[x][y].setBackgroundColor(selectedColor);
                    } else {
                        boardMainViews[x][y].setBackgroundColor(Color.TRANSPARENT);
                    }
                    boardMainViews[x][y].postInvalidate();
                }
            }
        }

    }


    private void initBoardElements() {


        // The array is fixed at 10 by 10, so the layout may hold at most 10 lines with at most 10
        // elements each.
        boardMainViews = new BoardMainView[10][10];

        int[] board_lines = BoardActivityHelper.board_lines;
        int x = 0;
        int y = 0;

        for (int lineId : board_lines) {
            View v = findViewById(lineId);
            // x counts only lines that exist and y counts only elements that hold a BoardMainView,
            // so indices stay packed when ids are missing from a layout.
            y = 0;
            if (v != null) {
                for (int elementId : BoardActivityHelper.board_elements) {
                    View boardElement = v.findViewById(elementId);
                    if (boardElement == null) {
                        continue;
                    }
                    BoardMainView boardMain = (BoardMainView) boardElement.findViewById(R.id.board_element_main);
                    if (boardMain != null) {
                        boardMainViews[x][y] = boardMain;
                        if (x < selectedSize && y < selectedSize) {
                            boardMain.setBackgroundColor(selectedColor);
                        }
                        maxX = x;
                        maxY = y;
                        y++;
                    }
                }
                x++;
            }
        }
    }


    public void onSelectBoardSize(View v) {

        try {
            // Any failure, such as a missing or non-numeric tag, is swallowed and nothing is
            // launched.
            String tag = (String) v.getTag();
            int boardSize = Integer.parseInt(tag);
            onSelectBoardSize(boardSize);
        } catch (Exception e) {
            return;
        }

    }


    public void onSelectBoardSize(int size) {
        Intent intent = new Intent(this, QuestGeneratorActivity.class);
        intent.putExtra(BOARD_SIZE, size);
        startActivityForResult(intent, REQUEST_CODE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // requestCode is not checked; any other result code keeps this screen open so the user can
        // pick again.
        if (resultCode == QuestGeneratorActivity.RESULT_CODE_PLAY ||
                resultCode == QuestGeneratorActivity.RESULT_CODE_NEW_LEVEL ||
                resultCode == QuestGeneratorActivity.RESULT_CODE_DELETE ||
                resultCode == QuestGeneratorActivity.QUEST_RESPONSE_CODE_BACK) {
            setResult(resultCode, data);
            finish();
        }
    }

    public void onBack(View v) {
        finish();
    }

}

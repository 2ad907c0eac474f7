package com.selmerex.smartsquares;

import android.os.Bundle;

public class MultiPlayerActivity extends PlayerBoardActivity {

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Type, layout and size are set before super.onCreate and the board is built after it. The
        // type matches the multiplayer case of the retry in MainActivity.
        setBoardType(BOARD_TYPE_MULTIPLAYER);
        setLayout(getBoardLayout());
        initBoardSize();
        super.onCreate(savedInstanceState);
        initBoard();
    }
}

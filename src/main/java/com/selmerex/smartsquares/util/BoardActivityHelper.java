/*
 * Static tables mapping a board choice index to view and layout resource ids. board_layouts and
 * board_size run in parallel, so index 2 gives the 6x6 layout and size 6, while index 0 holds -1
 * in both.
 */
package com.selmerex.smartsquares.util;

import com.selmerex.smartsquares.R;

public class BoardActivityHelper {

	public static final int board_lines[] = { R.id.board_config_line_1,
			R.id.board_config_line_2, R.id.board_config_line_3,
			R.id.board_config_line_4, R.id.board_config_line_5,
			R.id.board_config_line_6, R.id.board_config_line_7,
			R.id.board_config_line_8, R.id.board_config_line_9,
			R.id.board_config_line_10 };

	public static final int board_elements[] = { R.id.board_config_element_1,
			R.id.board_config_element_2, R.id.board_config_element_3,
			R.id.board_config_element_4, R.id.board_config_element_5,
			R.id.board_config_element_6, R.id.board_config_element_7,
			R.id.board_config_element_8, R.id.board_config_element_9,
			R.id.board_config_element_10 };

	public static final int board_layouts[] = { -1,
			R.layout.board_4x4_layout, R.layout.board_6x6_layout,
			R.layout.board_8x8_layout, R.layout.board_10x10_layout };

	/**
	 * Indices 0 to 3 hold -1; quest layouts 1 to 5 sit at indices 4 to 8.
	 */
	public static final int quest_layouts[] = { -1,
			-1, -1,
			-1, R.layout.quest_layout_1,
			R.layout.quest_layout_2, R.layout.quest_layout_3, R.layout.quest_layout_4,
			R.layout.quest_layout_5 };

	public static final int board_size[] = { -1, 4, 6, 8, 10 };
}

/*
 * Wraps one board cell's inflated LinearLayout: the main view is found once and tagged with the
 * cell's board x and y, and the four corner crosses and four edge lines are looked up by id on
 * each getter call. The lookups are cast to the board view classes, so the layout must hold those
 * types under those ids, or the cast throws. A lookup finds nothing when an id is missing from the
 * layout.
 */
package com.selmerex.smartsquares.data;

import android.widget.LinearLayout;

import com.selmerex.smartsquares.R;
import com.selmerex.smartsquares.view.BoardCross;
import com.selmerex.smartsquares.view.BoardLineHor;
import com.selmerex.smartsquares.view.BoardLineVert;
import com.selmerex.smartsquares.view.BoardMainView;

public class BoardElement {
	private LinearLayout boardElementLayout;
	private BoardMainView boardMainView;
	
	public BoardElement(LinearLayout boardElementLayout, int x, int y) {
		this.boardElementLayout = boardElementLayout;
		
		boardElementLayout.findViewById(R.id.board_element_top_left_cross);
		// The main view is kept in a field, so it is looked up only once, unlike the crosses and
		// lines.
		boardMainView = (BoardMainView) boardElementLayout.findViewById(R.id.board_element_main);
		boardMainView.setBoardXPos(x);
		boardMainView.setBoardYPos(y);
	}
	
	public void refresh() {
	}

	public BoardMainView getMainView() {
		return boardMainView;
	}

	public BoardCross getTopLeftCross() {
		return getCross(R.id.board_element_top_left_cross);
	}

	public BoardCross getTopRightCross() {
		return getCross(R.id.board_element_top_right_cross);
	}

	public BoardCross getBottomLeftCross() {
		return getCross(R.id.board_element_bottom_left_cross);
	}

	public BoardCross getBottomRightCross() {
		return getCross(R.id.board_element_bottom_right_cross);
	}

	public BoardLineVert getLineLeft() {
		return getVertLine(R.id.board_element_left_line);
	}

	public BoardLineVert getLineRight() {
		return getVertLine(R.id.board_element_right_line);
	}

	public BoardLineHor getLineTop() {
		return getHorLine(R.id.board_element_top_line);
	}

	public BoardLineHor getLineBottom() {
		return getHorLine(R.id.board_element_bottom_line);
	}
	
	private BoardLineHor getHorLine(int viewId) {
		return (BoardLineHor) boardElementLayout.findViewById(viewId);
	}
	
	private BoardLineVert getVertLine(int viewId) {
		return (BoardLineVert) boardElementLayout.findViewById(viewId);
	}
	
	private BoardCross getCross(int viewId) {
		return (BoardCross) boardElementLayout.findViewById(viewId);
	}
}

package com.selmerex.smartsquares.data;

import com.selmerex.smartsquares.view.BoardMainView;

import java.util.ArrayList;

/**
 * One move for undo: the player, the cell, the squares it scored and the quest elements it
 * changed.
 */
public class BoardHistoryElement {
	private int player;
	private int x;
	private int y;
	private BoardMainView bmv;
	private boolean valid = true;
	private ArrayList<Square> squares;
	private ArrayList<QuestElementState> questElements = new ArrayList<>();

	public BoardHistoryElement(int player) {
		this.player = player;
	}

	/**
	 * Records q's state before this move changes it. An element already recorded keeps its first
	 * state, so undo goes back to the state before the move.
	 */
	public void addQuestElement(QuestElement q) {
		for (QuestElementState state : questElements) {
			if (state.getE() == q) {
				return;
			}
		}
		questElements.add(new QuestElementState(q));
	}

	public ArrayList<QuestElementState> getQuestElements() {
		return questElements;
	}

	public int getPlayer() {
		return player;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public BoardMainView getBmv() {
		return bmv;
	}

	public void setBmv(BoardMainView bmv) {
		this.bmv = bmv;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public ArrayList<Square> getSquares() {
		return squares;
	}

	public void setSquares(ArrayList<Square> squares) {
		this.squares = squares;
	}
}

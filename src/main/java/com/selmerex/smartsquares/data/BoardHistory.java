/*
 * Keeps board history entries as a stack, accepting only entries whose isValid returns true.
 */
package com.selmerex.smartsquares.data;

import java.util.Stack;

public class BoardHistory {
	// last items are on top
	private Stack<BoardHistoryElement> history = new Stack<>();
	
	public void push(BoardHistoryElement boardHistoryElement) {
		if (boardHistoryElement.isValid()) {
			history.push(boardHistoryElement);
		}
	}
	
	public BoardHistoryElement pop() {
		// java.util.Stack.pop throws EmptyStackException when no entry is left; check getSize
		// first.
		return history.pop();
	}
	
	public int getSize() {
		return history.size();
	}
}

/*
 * Stores a board as a grid of player ids indexed [x][y], where -1 marks an empty cell. It offers
 * counts, completion checks, copies and a JSON round trip. Every scan is bounded by the width and
 * height fields, not by the array lengths.
 */
package com.selmerex.smartsquares.data;

import org.json.JSONArray;

public class BoardData {
	private int[][] board;
	private int width;
	private int height;
	
	/**
	 * Every cell starts as -1, so a new board is empty and not completed.
	 */
	public BoardData(int width, int height) {
		this.width = width;
		this.height = height;
		board = new int[width][height];
		
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				board[x][y] = -1;
			}
		}
	}
	
	public int getPlayer(int x, int y) {
		return board[x][y];
	}
	
	public void addPlayer(int xCoord, int yCoord, int player) {
		board[xCoord][yCoord] = player;
	}
	
	/**
	 * The cell is reset to -1 whatever priorPlayer holds.
	 */
	public void removePlayer(int xCoord, int yCoord, int priorPlayer) {
		board[xCoord][yCoord] = -1;
	}
	
	public boolean isOccupiedCoordinate(int x, int y) {
		return board[x][y] > -1;
	}
	
	public int getToken(int x, int y) {		
		return board[x][y];
	}

	public boolean isCompleted() {
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				// Any player id counts as filled; only -1 keeps the board incomplete.
				if (board[x][y] < 0) {
					return false;
				}
			}
		}
		
		return true;
	}
	
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	/**
	 * This is the live array, and writes to it change the board; getBoardCopy gives an independent
	 * copy.
	 */
	public int[][] getBoard() {
		return board;
	}

	public int getAnzToken() {
		int count = 0;

		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				if (board[x][y] > -1) count++;
			}
		}
		
		return count;
	}
	
	public int getAnzTokenPlayer(int player) {
		int count = 0;

		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				if (board[x][y] == player) count++;
			}
		}
		
		return count;
	}

	public int[][] getBoardCopy() {
		int[][] tempBoard = new int[width][height];
		
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				tempBoard[x][y] = board[x][y];
			}
		}
		
		return tempBoard;
	}

	public void setBoard(int[][] board) {
		this.board = board;
	}
	
	/**
	 * The output is a list of columns, one per x; on a 2x2 board with player 0 at (1,0) it gives
	 * [[-1,-1],[0,-1]].
	 */
	public String getAsJsonString() throws Exception {
		JSONArray jArray = new JSONArray();
		
		for (int x = 0; x < width; x++) {
			JSONArray jxArray = new JSONArray();
			for (int y = 0; y < height; y++) {
				jxArray.put(getPlayer(x, y));
			}
			jArray.put(x, jxArray);
		}
		
		return jArray.toString();
	}

	/**
	 * The board is made square from the outer array's length. An inner array longer than that
	 * throws on addPlayer, and a shorter one leaves the remaining cells at -1.
	 */
	public static BoardData fromJsonString(String jsonBoardData) throws Exception {
		JSONArray jArr = new JSONArray(jsonBoardData);
		
		int dimension = jArr.length();
		BoardData boardData = new BoardData(dimension, dimension);
		
        for (int i=0; i<jArr.length(); i++) {
        	JSONArray jxArr = jArr.getJSONArray(i);
            for (int j=0; j<jxArr.length(); j++) {
            	boardData.addPlayer(i, j, jxArr.getInt(j));
            }
        }
		
		return boardData;
	}
}

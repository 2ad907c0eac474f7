package com.selmerex.smartsquares.data;

/**
 * A cell position on the board grid.
 */
public class RasterCoordinate {
	public int x;
	public int y;

	public RasterCoordinate() {
	}

	public RasterCoordinate(int x, int y) {
		this.x = x;
		this.y = y;
	}
}

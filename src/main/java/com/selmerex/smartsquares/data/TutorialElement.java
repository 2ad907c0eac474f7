package com.selmerex.smartsquares.data;

/**
 * One tutorial page: a picture, a title and two lines of text.
 */
public class TutorialElement {
	private int drawableId;
	private String title;
	private String line1;
	private String line2;

	public TutorialElement(int drawableId, String title, String line1, String line2) {
		this.drawableId = drawableId;
		this.title = title;
		this.line1 = line1;
		this.line2 = line2;
	}

	public int getDrawableId() {
		return drawableId;
	}

	public String getTitle() {
		return title;
	}

	public String getLine1() {
		return line1;
	}

	public String getLine2() {
		return line2;
	}
}

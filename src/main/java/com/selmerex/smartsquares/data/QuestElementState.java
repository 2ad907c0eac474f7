package com.selmerex.smartsquares.data;

/**
 * A quest element together with the state it had when it was recorded.
 */
public class QuestElementState {
	private QuestElement e;
	private int s;

	public QuestElementState(QuestElement e) {
		this.e = e;
		this.s = e.s;
	}

	public QuestElement getE() {
		return e;
	}

	public int getS() {
		return s;
	}
}

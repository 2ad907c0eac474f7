/*
 * Base holder for tutorial pages; subclasses fill tl, and getTutorial returns that list itself.
 */
package com.selmerex.smartsquares.data;

import java.util.ArrayList;

public class TutorialList {
	
	protected ArrayList<TutorialElement> tl;
	
	public ArrayList<TutorialElement> getTutorial() {
		return tl;
	}
}

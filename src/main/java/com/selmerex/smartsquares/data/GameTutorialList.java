/*
 * Fills the inherited list tl with three tutorial entries, each holding a drawable, a title and
 * two text lines loaded through Singleton.getText. Entries are added in order 1, 2, 3, which is
 * their list order.
 */
package com.selmerex.smartsquares.data;

import android.content.Context;

import com.selmerex.smartsquares.R;
import com.selmerex.smartsquares.util.Singleton;

import java.util.ArrayList;

public class GameTutorialList extends TutorialList {
	public GameTutorialList(Context context) {
		tl = new ArrayList<>();
		tl.add(new TutorialElement(R.drawable.tutorial1, Singleton.getText(context, R.string.tutorial_1_title), Singleton.getText(context, R.string.tutorial_1_line_1), Singleton.getText(context, R.string.tutorial_1_line_2)));
		tl.add(new TutorialElement(R.drawable.tutorial2, Singleton.getText(context, R.string.tutorial_2_title), Singleton.getText(context, R.string.tutorial_2_line_1), Singleton.getText(context, R.string.tutorial_2_line_2)));
		tl.add(new TutorialElement(R.drawable.tutorial3, Singleton.getText(context, R.string.tutorial_3_title), Singleton.getText(context, R.string.tutorial_3_line_1), Singleton.getText(context, R.string.tutorial_3_line_2)));
	}
}

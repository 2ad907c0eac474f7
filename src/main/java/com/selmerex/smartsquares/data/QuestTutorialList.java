/*
 * Builds the ordered list of tutorial pages for quest mode: two general pages, then the quest
 * pages. Each page pairs a drawable with a title and up to two text lines fetched through
 * Singleton.getText with the given context. The constructor fills the inherited tl field, which
 * TutorialList.getTutorial returns, so the order of the add calls is the order of the pages.
 */
package com.selmerex.smartsquares.data;

import android.content.Context;

import com.selmerex.smartsquares.R;
import com.selmerex.smartsquares.util.Singleton;

import java.util.ArrayList;

public class QuestTutorialList extends TutorialList {

	public QuestTutorialList(Context context) {
		super();
		
		// TutorialList declares tl without creating it, so without this assignment getTutorial
		// would return null.
		tl = new ArrayList<TutorialElement>();
		tl.add(new TutorialElement(R.drawable.tutorial1, Singleton.getText(context, R.string.tutorial_1_title), Singleton.getText(context, R.string.tutorial_1_line_1), Singleton.getText(context, R.string.tutorial_1_line_2)));
		// The second general page has no second line and gets an empty string for it rather than a
		// string resource.
		tl.add(new TutorialElement(R.drawable.tutorial2, Singleton.getText(context, R.string.tutorial_2_title), Singleton.getText(context, R.string.tutorial_2_line_1), ""));
		
		tl.add(new TutorialElement(R.drawable.qtutorial1, Singleton.getText(context, R.string.quest_tutorial_1_title), Singleton.getText(context, R.string.quest_tutorial_1_line_1), Singleton.getText(context, R.string.quest_tutorial_1_line_2)));
		tl.add(new TutorialElement(R.drawable.qtutorial2, Singleton.getText(context, R.string.quest_tutorial_2_title), Singleton.getText(context, R.string.quest_tutorial_2_line_1), Singleton.getText(context, R.string.quest_tutorial_2_line_2)));
		tl.add(new TutorialElement(R.drawable.qtutorial3, Singleton.getText(context, R.string.quest_tutorial_3_title), Singleton.getText(context, R.string.quest_tutorial_3_line_1), Singleton.getText(context, R.string.quest_tutorial_3_line_2)));
		tl.add(new TutorialElement(R.drawable.qtutorial4, Singleton.getText(context, R.string.quest_tutorial_4_title), Singleton.getText(context, R.string.quest_tutorial_4_line_1), Singleton.getText(context, R.string.quest_tutorial_4_line_2)));
		tl.add(new TutorialElement(R.drawable.qtutorial5, Singleton.getText(context, R.string.quest_tutorial_5_title), Singleton.getText(context, R.string.quest_tutorial_5_line_1), Singleton.getText(context, R.string.quest_tutorial_5_line_2)));
		tl.add(new TutorialElement(R.drawable.qtutorial6, Singleton.getText(context, R.string.quest_tutorial_6_title), Singleton.getText(context, R.string.quest_tutorial_6_line_1), Singleton.getText(context, R.string.quest_tutorial_6_line_2)));
		// The quest resources jump from 6 to 8, so the list ends with ten pages, qtutorial9 at
		// index 9.
		tl.add(new TutorialElement(R.drawable.qtutorial8, Singleton.getText(context, R.string.quest_tutorial_8_title), Singleton.getText(context, R.string.quest_tutorial_8_line_1), Singleton.getText(context, R.string.quest_tutorial_8_line_2)));
		tl.add(new TutorialElement(R.drawable.qtutorial9, Singleton.getText(context, R.string.quest_tutorial_9_title), Singleton.getText(context, R.string.quest_tutorial_9_line_1), Singleton.getText(context, R.string.quest_tutorial_9_line_2)));

	}
}

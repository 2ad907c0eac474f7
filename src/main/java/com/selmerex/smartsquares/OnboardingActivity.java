/*
 * Turns a subclass-supplied tutorial list into onboarding cards, with background colors
 * alternating between the two player token colors. After styling the cards, it passes the finish
 * button text, navigation controls, color list, shared typeface and pages to the onboarding base;
 * the finish button closes the activity.
 */
package com.selmerex.smartsquares;

import android.os.Bundle;

import com.codemybrainsout.onboarder.AhoyOnboarderActivity;
import com.codemybrainsout.onboarder.AhoyOnboarderCard;
import com.selmerex.smartsquares.data.TutorialElement;
import com.selmerex.smartsquares.data.TutorialList;
import com.selmerex.smartsquares.util.PixelHelper;
import com.selmerex.smartsquares.util.Singleton;

import java.util.ArrayList;
import java.util.List;

public class OnboardingActivity extends AhoyOnboarderActivity {

    /**
     * Must be assigned before super.onCreate runs, because onCreate reads it right after its
     * parent call; a null here throws.
     */
    protected TutorialList tutorialList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<TutorialElement> tutList = tutorialList.getTutorial();
        List<Integer> colorList = new ArrayList<>();
        List<AhoyOnboarderCard> pages = new ArrayList<>();
        int index = 0;
        for (TutorialElement element : tutList) {
            AhoyOnboarderCard card = new AhoyOnboarderCard(element.getTitle(), element.getLine1() + " " + element.getLine2(), element.getDrawableId());
            card.setBackgroundColor(R.color.white);
            pages.add(card);
            // Index 0 gives player1_token, 1 gives player2_token and 2 gives player1_token again,
            // so the color list has one entry per card.
            if (index % 2 == 0)
                colorList.add(R.color.player1_token);
            else
                colorList.add(R.color.player2_token);
            index++;
            int width = PixelHelper.getScreenWidthPixel(this) / 2;
            int height = PixelHelper.getScreenWidthPixel(this) / 2;
            PixelHelper.convertDpToPixel(60.0F, this);
        }

        for (AhoyOnboarderCard card : pages) {
            card.setTitleColor(R.color.black);
            card.setDescriptionColor(R.color.grey_600);
        }

        setFinishButtonTitle("OK");
        showNavigationControls(true);
        setColorBackground(colorList);
        setFont(Singleton.getTypeface(this.getAssets()));
        setOnboardPages(pages);
    }


    @Override
    public void onFinishButtonPressed() {
        finish();
    }
}

/*
 * Shows the onboarding screens with the quest tutorial list, which is assigned before
 * super.onCreate runs.
 */
package com.selmerex.smartsquares;

import android.os.Bundle;

import com.selmerex.smartsquares.data.QuestTutorialList;

public class QuestTutorialActivity extends OnboardingActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        tutorialList = new QuestTutorialList(this);
        super.onCreate(savedInstanceState);
    }
}

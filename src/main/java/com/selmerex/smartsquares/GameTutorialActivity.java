/*
 * Supplies the game tutorial list before super.onCreate, which reads it to build the onboarding
 * pages.
 */
package com.selmerex.smartsquares;

import android.os.Bundle;

import com.selmerex.smartsquares.data.GameTutorialList;

public class GameTutorialActivity extends OnboardingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        tutorialList = new GameTutorialList(this);
        super.onCreate(savedInstanceState);
    }

}

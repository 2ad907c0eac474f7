/*
 * Shows the licenses layout. Back closes it, and release notes reset ReleaseAnimal's stored
 * version before showing its dialog.
 */
package com.selmerex.smartsquares;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import itmammoth.releaseanimal.ReleaseAnimal;

public class LicensesActivity extends BaseActivity {

    private Typeface type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.licenses);
    }

    public void onBack(View v) {
        finish();
    }

    public void onReleaseNotes(View v) {
        ReleaseAnimal.resetVersion(this);
        new ReleaseAnimal.Builder(this).show();
    }

}

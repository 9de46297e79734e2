/*
 * Base FragmentActivity that runs LayoutHelper once over the content root on the first onStart and
 * hands each onPause to a PauseHelper after the framework call.
 */
package com.renvozo.library.util.ui.activity;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.library.util.ui.LayoutHelper;

public abstract class BaseFragmentActivity extends FragmentActivity {

    protected boolean layoutApplied = false;

    PauseHelper pauseHelper = new PauseHelper();

    @Override
    protected void onPause() {
        super.onPause();
        pauseHelper.pause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag keeps later onStart calls, such as on returning from the background, from
        // applying the layout again.
        if (!layoutApplied) {
            layoutApplied = true;

            View v = findViewById(android.R.id.content);
            LayoutHelper.apply((ViewGroup) v, false);

        }
    }

}

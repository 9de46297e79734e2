/*
 * Hosts the app's main screen: on creation it only inflates the activity_main layout as its
 * content view.
 */
package com.renvozo.oxygen;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}
}

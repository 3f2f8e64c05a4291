/*
 * Startup activity: keeps the launching intent's data URI as text, opens HomeActivity right away,
 * and finishes itself once hidden.
 */
package com.shopping.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

public class DispatcherActivity extends ActionBarActivity {
	String dataUri;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// String.valueOf turns a missing data URI into the text "null", not a null reference.
		dataUri = String.valueOf(this.getIntent().getData());
		startActivity(new Intent(this, HomeActivity.class));
	}

	@Override
	public void onStop() {
		super.onStop();
		this.finish();
	}

}

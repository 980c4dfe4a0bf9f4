/*
 * Shows the title and message of an UpdateChecker.UpdateResult passed as the "result" parcelable
 * extra. Tapping update opens a market intent for this package and finishes the activity. The
 * starting intent must carry that extra, because its fields are read without a null check.
 */
package com.telradex.android.app;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telradex.android.platform.BuyIntentFactory;
import com.telradex.android.widget.AppResources;
import com.telradex.android.widget.UpdateChecker;

public class UpdateNotificationActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.layout.update_notification_activity);

		UpdateChecker.UpdateResult result = getIntent().getParcelableExtra("result");

		((TextView) findViewById(AppResources.id.title))
				.setText(result.title);
		((TextView) findViewById(AppResources.id.message))
				.setText(result.message);

		((Button) findViewById(AppResources.id.update))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						openStore();
					}
				});
	}

	protected void openStore() {
		startActivity(BuyIntentFactory.buildMarketIntent(this, getPackageName()));
		finish();
	}

}

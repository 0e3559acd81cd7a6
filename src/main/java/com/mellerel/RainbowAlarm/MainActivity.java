/*
 * The app's only activity. Its home holds three buttons, each opening one screen over it on the
 * back stack: the briefing, the alarm and the settings. Launched by MyBroadcastReceiver with the
 * extra sveglia = 1, it opens the briefing in alarm mode instead. It also hands the gallery pick
 * of SfondiFragment on, and asks the billing service for premium.
 */
package com.mellerel.RainbowAlarm;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import billing.Billing;

import com.facebook.Session;

public class MainActivity extends FragmentActivity {

	/** Set by MainFragment when its view is built. */
	public MainFragment mainfragment;
	Billing billing = new Billing();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Config.getInstance().load(this);
		setContentView(R.layout.activity_main);

		openOnClick(R.id.buttonBriefing, MainFragment.class);
		openOnClick(R.id.buttonAlarm, SvegliaFragment.class);
		openOnClick(R.id.buttonSettingsHome, SettingsFragment.class);

		if (savedInstanceState == null && getIntent().getIntExtra("sveglia", 0) == 1) {
			MainFragment fragment = new MainFragment();
			fragment.setSveglia(true);
			open(fragment);
		}
	}

	private void openOnClick(int buttonId, final Class<? extends Fragment> screen) {
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					open(screen.newInstance());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	/** Puts the screen over the home in R.id.container; Back returns to the screen before. */
	private void open(Fragment fragment) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.container, fragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	public static boolean isLoggedIn() {
		Session session = Session.getActiveSession();
		return session != null && session.isOpened();
	}

	/** Premium is granted only when the billing service answers that the purchase was paid. */
	void purchase() {
		if (billing.purchase("premium")) {
			Config.getInstance().setPremium(1);
			Config.getInstance().save();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The support library keeps the requesting fragment's index in the upper 16 bits.
		if ((requestCode & 0xffff) == 10403) {
			if (resultCode == RESULT_OK && data != null) {
				String[] column = {MediaStore.Images.Media.DATA};
				Cursor cursor = getContentResolver().query(data.getData(), column, null, null, null);
				if (cursor != null && cursor.moveToFirst())
					Config.getInstance().sfondofragment.imageLoaded(cursor.getString(0));
				if (cursor != null)
					cursor.close();
			}
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}

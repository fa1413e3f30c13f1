/*
 * Debug screen for driving PromoController by hand. Without stored credentials it only starts the
 * login flow. Otherwise it wires buttons that shift the controller's date, fire its lifecycle
 * hooks, clear its stored data or dump it. Other controls force a promo picked from the bundled
 * test assets or typed as a number. While started, the screen is registered as the controller's
 * debug log listener, and each log line it receives is appended to a scrolling text view that
 * follows the newest line.
 */
package com.renvifen.core.promo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Layout;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvifen.core.Intents;
import com.renvifen.core.invite.enums.InviteContext;
import com.renvifen.core.login.flow.LoginFlow;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.util.Preferences;
import com.renvifen.yahtzee.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PromoRunnerActivity extends BaseActivity implements PromoController.DebugLogListener {
	private static final String TAG = PromoRunnerActivity.class.getCanonicalName();
	private Button dy, dm, dd, dh, iy, im, id, ih, clr;
	private Button onCreate, onResume, onTurnEnd, isAppEntry, isTurnEnd, invite;
	private Button removePromos, removeCached, removeEvents, removeEverything, about, showPromo;
	private Spinner testPromo;
	private EditText promoNumber;
	private Button clearLog, dumpPromos;
	private TextView logText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set and the fields bound only in the else branch, so when login is needed
		// every view field stays null.
		if (!Preferences.haveCredentials()) {
			LoginFlow.constructDefaultLoginFlow(this, null).start();
		} else {
			setContentView(R.layout.activity_promo_runner);

			this.dy = (Button) findViewById(R.id.dy);
			this.dm = (Button) findViewById(R.id.dm);
			this.dd = (Button) findViewById(R.id.dd);
			this.dh = (Button) findViewById(R.id.dh);
			this.iy = (Button) findViewById(R.id.iy);
			this.im = (Button) findViewById(R.id.im);
			this.id = (Button) findViewById(R.id.id);
			this.ih = (Button) findViewById(R.id.ih);
			this.clr = (Button) findViewById(R.id.clr);

			this.onCreate = (Button) findViewById(R.id.onCreate);
			this.onResume = (Button) findViewById(R.id.onResume);
			this.onTurnEnd = (Button) findViewById(R.id.onTurnEnd);
			this.isAppEntry = (Button) findViewById(R.id.isAppEntry);
			this.isTurnEnd = (Button) findViewById(R.id.isTurnEnd);
			this.invite = (Button) findViewById(R.id.invite);
			this.removePromos = (Button) findViewById(R.id.removePromos);
			this.removeCached = (Button) findViewById(R.id.removeCached);
			this.removeEvents = (Button) findViewById(R.id.removeEvents);
			this.removeEverything = (Button) findViewById(R.id.removeEverything);
			this.testPromo = (Spinner) findViewById(R.id.testPromo);
			this.promoNumber = (EditText) findViewById(R.id.promoNumber);
			this.about = (Button) findViewById(R.id.about);
			this.showPromo = (Button) findViewById(R.id.showPromo);

			this.clearLog = (Button) findViewById(R.id.clearLog);
			this.dumpPromos = (Button) findViewById(R.id.dumpPromos);
			this.logText = (TextView) findViewById(R.id.logText);

			// Each date button sends its own label to modifyDate, so the label text is what
			// selects the change; relabelling a button in the layout changes what it does.
			View.OnClickListener dateMungeListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PromoController.Debug.modifyDate(((Button) v).getText().toString());
				}
			};
			this.dy.setOnClickListener(dateMungeListener);
			this.dm.setOnClickListener(dateMungeListener);
			this.dd.setOnClickListener(dateMungeListener);
			this.dh.setOnClickListener(dateMungeListener);
			this.iy.setOnClickListener(dateMungeListener);
			this.im.setOnClickListener(dateMungeListener);
			this.id.setOnClickListener(dateMungeListener);
			this.ih.setOnClickListener(dateMungeListener);
			this.clr.setOnClickListener(dateMungeListener);

			this.onCreate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PromoController.onCreate();
				}
			});
			this.onResume.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PromoController.onResume(PromoRunnerActivity.this, true);
				}
			});
			this.onTurnEnd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PromoController.onTurnEnd(PromoRunnerActivity.this);
				}
			});
			this.isAppEntry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The answer goes to the on-screen log through the same method the
					// controller's log lines use.
					onPromoLog(String.format("AppEntry promo available: %b", PromoController.isAppEntry()));
				}
			});
			this.isTurnEnd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onPromoLog(String.format("Turn End promo available: %b", PromoController.isTurnEnd()));
				}
			});
			this.invite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the invite screen through an intent action string, tags it with the
					// Promo invite context, then plays the slide transition.
					Intent intent = new Intents.Builder("incentivizedMultiInvite.VIEW").add("inviteContext", InviteContext.Promo).toIntent();
					startActivity(intent);
					overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
				}
			});
			this.removePromos.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PromoController.Debug.promoClear();
				}
			});
			this.removeCached.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PromoController.Debug.cacheClear();
				}
			});
			this.removeEvents.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PromoController.Debug.eventClear();
				}
			});
			this.removeEverything.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PromoController.Debug.allClear();
				}
			});

			// Must run after testPromo is bound, since it sets that spinner's adapter.
			loadTestPromos();

			this.about.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Integer.parseInt(promoNumber.getText().toString());
					} catch (Exception e) {
						// nothing, we just don't care
					}
					// Position 0 is the choose: placeholder inserted by loadTestPromos, so only a
					// real asset name is passed on.
					if (testPromo.getSelectedItemPosition() > 0) {
						PromoController.Debug.about(testPromo.getSelectedItem().toString());
					} else {
						onPromoLog("nothing to show");
					}
				}
			});

			this.showPromo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The value stays -1 when the field is empty or not a number, and in that case
					// -1 is what forcePromo receives.
					int promo = -1;
					try {
						promo = Integer.parseInt(promoNumber.getText().toString());
					} catch (Exception e) {
						// nothing, we just don't care
					}
					// A chosen test asset takes priority over the typed number; the number is used
					// only when the spinner sits on the placeholder.
					if (testPromo.getSelectedItemPosition() > 0) {
						PromoController.Debug.forceInbox(testPromo.getSelectedItem().toString());
					} else {
						PromoController.Debug.forcePromo(promo, PromoRunnerActivity.this);
					}
					// Both inputs are reset afterwards, so the next press starts from the
					// placeholder and an empty number.
					testPromo.setSelection(0);
					promoNumber.setText("");
				}
			});

			this.clearLog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					logText.setText("");
				}
			});

			this.dumpPromos.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PromoController.Debug.dump();
				}
			});
			// Lets the log view scroll by itself, so onPromoLog can move it to the newest line.
			logText.setMovementMethod(new ScrollingMovementMethod());
		}
	}

	/**
	 * No fragment is hosted; the layout is set directly in onCreate.
	 */
	@Override
	protected Fragment createFragment() {
		return null;
	}

	@Override
	protected void initialSetup() {
	}

	private void loadTestPromos() {
		String[] names;
		try {
			names = getAssets().list("testassets/promo");
		} catch (IOException e) {
			return;
		}
		List<String> promoNames = new ArrayList<String>(Arrays.asList(names));
		promoNames.remove("README");
		Collections.sort(promoNames);
		promoNames.add(0, "choose:");
		this.testPromo.setPrompt("Choose");
		this.testPromo.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, promoNames));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with unobserve in onStop, so log lines reach this screen only between onStart and
		// onStop.
		PromoController.observe(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		PromoController.unobserve(this);
	}

	@Override
	public void onPromoLog(String logLine) {
		logText.append(logLine + "\n");
		// getLayout returns null until the view has been laid out; in that case the line is
		// appended without scrolling.
		final Layout layout = logText.getLayout();
		if (layout != null) {
			// This is the distance from the bottom of the visible area to the bottom of the last
			// line. For example, a last-line bottom of 900, scrollY of 300 and height of 500 give
			// 100 pixels to scroll. Zero or less means the last line is already in view.
			int scrollDelta = layout.getLineBottom(logText.getLineCount() - 1) - logText.getScrollY() - logText.getHeight();
			if (scrollDelta > 0) {
				logText.scrollBy(0, scrollDelta);
			}
		}
	}
}

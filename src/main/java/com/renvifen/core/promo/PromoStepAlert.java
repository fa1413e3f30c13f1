/*
 * Promo step shown as a two-button alert dialog. init copies the title, message and button list
 * from the DTO's alert section. run builds the dialog with the first button as the negative choice
 * and the second as the positive one, and reports the pressed button's response key through
 * stepCompleteHandler. Pressing back reports the first button's key.
 */
package com.renvifen.core.promo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.renvifen.core.dialog.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

public class PromoStepAlert extends PromoStep {
	@Override
	public void verify() throws ExceptionPromo {
		// not much can go wrong here
	}

	private String title;
	private String message;
	private List<Button> buttons;

	public class Button {
		public String text;
		public String responseKey;

		public Button(String text, String responseKey) {
			this.text = text;
			this.responseKey = responseKey;
		}
	}

	@Override
	protected void init(PromoMessage pm, V3PromoStepDto dto) throws ExceptionPromo {
		this.title = dto.alert.title;
		this.message = dto.alert.message;

		this.buttons = new ArrayList<Button>(dto.alert.buttons.size());
		for (V3PromoStepAlertButtonDto b : dto.alert.buttons) {
			buttons.add(new Button(b.text, b.responseKey));
		}
	}

	@Override
	public void run(PromoMessage pm, final Activity activity) throws ExceptionPromo {
		AlertDialog.Builder builder = new AlertDialogBuilder(activity);
		builder.setTitle(this.title).setMessage(this.message);

		final List<Button> buttonList = this.buttons;
		// This check happens in run, not in verify or init, so a step with fewer than two buttons
		// is built without error and fails only when shown. Buttons past the second are never
		// displayed.
		if (buttonList == null || buttonList.size() < 2) {
			throw new ExceptionPromo("Buttons for alert not defined");
		}

		builder.setNegativeButton(buttonList.get(0).text, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				stepCompleteHandler.stepComplete(activity, buttonList.get(0).responseKey);
			}
		});
		builder.setPositiveButton(buttonList.get(1).text, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				stepCompleteHandler.stepComplete(activity, buttonList.get(1).responseKey);
			}
		});

		// if we got backed out of, then we should call this with the negative case
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Acting only on key release sends one completion per back press; returning false
				// leaves the dialog's own back handling in place.
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						stepCompleteHandler.stepComplete(activity, buttonList.get(0).responseKey);
					}
				}
				return false;
			}
		});
		builder.show();
	}

}

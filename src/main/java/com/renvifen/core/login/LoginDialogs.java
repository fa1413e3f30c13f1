/*
 * Builds the email and password prompt dialogs used on login screens and returns them as unshown
 * builders, leaving display to the caller. The email prompt validates the address and hands it to
 * EmailConnectHelper. The password prompt validates the password, saves it with the email in
 * Preferences and calls UserController.login, forwarding the result to the given LoginListener. An
 * invalid entry shows a toast and opens a fresh copy of the same prompt, while cancel, the
 * negative button and back all end in listener.onCancel.
 */
package com.renvifen.core.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import com.renvifen.core.Res;
import com.renvifen.core.dialog.AlertDialogBuilder;
import com.renvifen.core.login.validators.UserValidator;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.widgets.WebViewDialog;
import com.renvifen.jarcore.login.UserController;
import com.renvifen.jarcore.login.datasource.LoginResponse;
import com.renvifen.yahtzee.R;

import timber.log.Timber;

/**
 * Convenience methods for login screens
 */
public class LoginDialogs {

	/**
	 * Builds an AlertDialog with an EditText input for a user to enter an email
	 */
	public static AlertDialog.Builder getEmailPrompt(final Activity activity, final UserController.LoginListener listener, final DialogListener dialogListener) {
		final EditText input = new EditText(activity);
		input.setId(R.id.email_address_input);
		// Both flags are combined so the keyboard is a text keyboard suited to email addresses.
		input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
		input.setHint(R.string.email);

		return new AlertDialogBuilder(activity)
				.setMessage(R.string.flow_login_email_prompt_email_title)
				.setView(input)
				.setPositiveButton(R.string.register, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						String value = input.getText().toString();
						if (UserValidator.isValidEmail(value)) {
							// dialogListener is used here without a null check, so callers of this
							// prompt must pass one, unlike the password prompt.
							dialogListener.showSpinner();

							EmailConnectHelper.connect(activity, value, new EmailConnectHelper.OnConnectListener() {

								@Override
								public void onConnect(EmailConnectHelper.UserType userType) {
									// The user type from the connect step is not passed on; the
									// listener gets a null LoginResponse, so it must not expect a
									// response object on this path.
									listener.onSuccess(null);
								}

								@Override
								public void onCancel() {
									Timber.d("submitEmail EmailConnectHelper.OnConnectListener() onCancel");
									listener.onCancel();
								}
							});
						} else {
							SafeToast.show(R.string.error_invalid_email, Toast.LENGTH_SHORT);
							// The clicked dialog closes on its own, so a new prompt is built and
							// shown instead; the typed text is not carried over.
							getEmailPrompt(activity, listener, dialogListener).show();
						}
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onCancel();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						listener.onCancel();
					}
				});
	}

	/**
	 * Builds an AlertDialog with an EditText input for a user to enter their password
	 *
	 * @param email the email to fill into any forms which need an email
	 * @param listener the listener to receive events from this dialog
	 * @param dialogListener a listener defining UI callbacks for this dialog
	 */
	public static AlertDialog.Builder getPasswordPrompt(final Activity activity, final String email, final UserController.LoginListener listener, final DialogListener dialogListener) {
		final EditText input = new EditText(activity);
		// The password variation masks the input, and the no-suggestions flag keeps it out of
		// keyboard suggestions.
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		input.setId(R.id.email_password_input);
		input.setHint(R.string.password);

		return new AlertDialogBuilder(activity)
				.setMessage(Res.phrase(R.string.flow_login_email_prompt_password_title).put("email", email).format())
				.setView(input)
				.setPositiveButton(R.string.flow_login_email_prompt_password_positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						String value = input.getText().toString();
						if (UserValidator.isValidPassword(value)) {
							if (dialogListener != null) {
								dialogListener.showSpinner();
							}
							// Both values are saved before UserController.login, which receives
							// only a listener, so they are already in Preferences when that call
							// runs.
							Preferences.set("Password", value);
							Preferences.set("Email", email);
							// This spinner is shown on the activity in addition to the optional
							// dialogListener spinner; this method hides neither of them.
							SpinnerHelper.showSpinner(activity);
							UserController.login(new UserController.LoginListener() {
								@Override
								public void onSuccess(LoginResponse response) {
									listener.onSuccess(response);
								}

								@Override
								public void onCancel() {
									Timber.d("login onCancel");
									listener.onCancel();
								}

								@Override
								public void onFailure(int code, String message) {
									listener.onFailure(code, message);
								}
							});
						} else {
							SafeToast.show(R.string.error_invalid_password, Toast.LENGTH_SHORT);
							getPasswordPrompt(activity, email, listener, dialogListener).show();
						}
					}
				})
				.setNegativeButton(R.string.flow_login_email_prompt_password_negative, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						listener.onCancel();
					}
				})
				.setNeutralButton(R.string.flow_login_email_prompt_password_neutral, new DialogInterface.OnClickListener() {
					@SuppressLint("SetJavaScriptEnabled")
					@Override
					public void onClick(DialogInterface DialogInterface, int i) {
						// The email is URL-encoded so characters such as + or @ survive in the
						// query string.
						String url = "https://www.gamestudio.example/forgotpassword?email=" + Uri.encode(email);

						WebViewDialog dialog = WebViewDialog.newInstance(url);
						dialog.setJavaScriptEnabled(true);
						dialog.setListener(new WebViewDialog.WebViewDialogListener() {
							@Override
							public void onClose(WebViewDialog dialog) {
								// Closing the forgot-password page reports a failure with code
								// 9090 and the retry message rather than a cancel.
								listener.onFailure(9090, activity.getString(R.string.forgot_password_retry_message));
							}

							@Override
							public boolean onNavigateUrl(WebViewDialog dialog, String url) {
								return false;
							}
						});

						// Only a FragmentActivity can host the dialog fragment; any other activity
						// opens the URL in an external viewer, and on that path no listener
						// callback is made.
						if (FragmentActivity.class.isInstance(activity)) {
							dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "forgot_password");
						} else {
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						}
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								listener.onCancel();
							}
						});
	}

	/**
	 * Defines UI callbacks for this class
	 */
	public interface DialogListener {

		/**
		 * Shows a spinner on the UI
		 */
		public void showSpinner();
	}

}

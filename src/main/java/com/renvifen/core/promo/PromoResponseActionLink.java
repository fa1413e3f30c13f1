/*
 * Carries out a promo response that opens a link. init copies the target URL, the optional
 * tracking URL and the device-information flag from the response DTO, and rejects a response with
 * no target. run first sends the tracking URL, if there is one, as a background GET whose body is
 * only logged. It then hands the target to DeepLink, and only when DeepLink declines does it open
 * the URL with an ACTION_VIEW intent, adding user and device identifiers when the flag is set. The
 * result is false only when no app can handle that intent.
 */
package com.renvifen.core.promo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.dispatch.DeepLink;

import timber.log.Timber;

public class PromoResponseActionLink extends PromoResponseAction {

	private boolean appendDeviceInformation;
	private String androidTargetUrl;
	private String androidTrackingUrl;

	@Override
	protected void init(PromoMessage pm, V3PromoResponseDto dto) throws ExceptionPromo {
		this.appendDeviceInformation = dto.actionParams.appendDeviceInformation;
		this.androidTargetUrl = dto.actionParams.androidTargetUrl;
		this.androidTrackingUrl = dto.actionParams.androidTrackingUrl;
		if (this.androidTargetUrl == null) {
			throw new ExceptionPromo("Need AndroidTargetUrl");
		}
	}

	@Override
	public boolean run(Activity activity) throws ExceptionPromo {
		boolean success = true;
		Preferences p = Preferences.getInstance(20000L);
		if (androidTrackingUrl != null) {
			Uri tracking = Uri.parse(androidTrackingUrl);
			Uri.Builder trackingBuilder = tracking.buildUpon();
			if (appendDeviceInformation) {
				trackingBuilder
						.appendQueryParameter("user_id", p.getUserId() + "")
						.appendQueryParameter("mac_address", Preferences.getMac(true))
						.appendQueryParameter("android_id", Preferences.getDeviceId())
						.appendQueryParameter("imei", Preferences.getImei());
			}
			// The request is queued and not awaited, so run goes on to the target before the
			// tracking reply arrives.
			APIAsyncClient.getHttpClient().enqueue(new StringRequest(Request.Method.GET,
					trackingBuilder.build().toString(),
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							PromoController.log(response);
						}
					}
					, null));
		}

		if (androidTargetUrl == null) {
			throw new ExceptionPromo("No AndroidTargetUrl.");
		}
		// A deep link the app handles itself is passed as given, without the device parameters;
		// only a false result falls through to the external intent.
		if (DeepLink.execute(activity, androidTargetUrl) == false) {
			try {
				Uri target = Uri.parse(androidTargetUrl);
				if (appendDeviceInformation) {
					Uri.Builder builder = target.buildUpon();
					builder
							.appendQueryParameter("user_id", p.getUserId() + "")
							.appendQueryParameter("mac_address", Preferences.getMac(true))
							.appendQueryParameter("android_id", Preferences.getDeviceId())
							.appendQueryParameter("imei", Preferences.getImei());
					target = builder.build();
				}

				Intent i = new Intent(Intent.ACTION_VIEW, target);
				activity.startActivity(i);
			} catch (ActivityNotFoundException e) {
				Timber.e(e, "Nothing can handle link: %s", androidTargetUrl);
				success = false;
			}
		}
		return success;
	}
}

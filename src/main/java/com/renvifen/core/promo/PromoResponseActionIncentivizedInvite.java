/*
 * Response that opens the incentivized invite screen with the promo's invite and reward settings.
 * init copies the parameters from the response DTO and converts the invite and credit types. It
 * also adapts the invite type to whether SMS can be sent. run logs every setting, then passes the
 * same values to the invite screen as Intent extras. The promo id comes from the parent message,
 * not from the response.
 */
package com.renvifen.core.promo;

import android.app.Activity;
import android.content.Intent;

import com.renvifen.core.Intents;
import com.renvifen.core.invite.InviteHelper;
import com.renvifen.core.invite.enums.CreditType;
import com.renvifen.core.invite.enums.InviteContext;
import com.renvifen.core.invite.enums.InviteType;
import com.renvifen.yahtzee.R;

public class PromoResponseActionIncentivizedInvite extends PromoResponseAction {

	private static final String TAG = PromoResponseActionIncentivizedInvite.class.getCanonicalName();
	
	private int inviteCount;
	private CreditType inviteCreditType;
	private InviteType inviteType;
	private int playCount;
	private int promoId;
	private int rewardCommodityId;
	private int rewardQuantity;
	private int rewardQuantityPerInvite;
	private boolean tooltipEnabled;
	private boolean uploadAddressBookEnabled;
	
	@Override
	protected void init(PromoMessage promoMessage, V3PromoResponseDto dto) throws ExceptionPromo {
		this.inviteCount = dto.actionParams.inviteCount;
		this.playCount = dto.actionParams.playCount;
		this.rewardCommodityId = dto.actionParams.rewardCommodityId;
		this.rewardQuantity = dto.actionParams.rewardQuantity;
		this.rewardQuantityPerInvite = dto.actionParams.rewardQuantityPerInvite;
		this.tooltipEnabled = dto.actionParams.tooltipEnabled;
		this.uploadAddressBookEnabled = dto.actionParams.uploadAddressBookEnabled;
		this.promoId = promoMessage.getPromoId();
		// An IllegalArgumentException from either conversion becomes an ExceptionPromo, so
		// PromoMessage.build rejects the whole promo.
		try {
			this.inviteType = InviteType.fromValue( dto.actionParams.inviteType );
			this.inviteCreditType = CreditType.fromValue( dto.actionParams.inviteCreditType );
		} catch (IllegalArgumentException e) {
			throw new ExceptionPromo(e.getLocalizedMessage());
		}
		// override the invite type if SMS can't be sent
		if (! InviteHelper.canSendSMS())
			switch (this.inviteType) {
			// Without SMS support, an SMS-only invite cannot run, so init fails. A combined SMS
			// and Facebook invite falls back to Facebook, and other types are kept.
			case SMS:
				throw new ExceptionPromo( "NO SMS" );
			case SMS_AND_FACEBOOK:
				this.inviteType = InviteType.FACEBOOK;
				break;
			default:
				break;
			}
	}
	
	/**
	 * Launch the Incentivized Invite Screen
	 * @param activity 
	 */
	@Override
	public boolean run(final Activity activity) throws ExceptionPromo {

		// Writes one key=value line per setting to PromoController.log before launch, using the
		// same names as the extras below.
		StringBuilder sb = new StringBuilder();
		sb.append( "inviteCount" ).append( "=" ).append( this.inviteCount ).append( '\n' );
		sb.append( "inviteCreditType" ).append( "=" ).append( this.inviteCreditType ).append( '\n' );
		sb.append( "inviteType" ).append( "=" ).append( this.inviteType ).append( '\n' );
		sb.append( "playCount" ).append( "=" ).append( this.playCount ).append( '\n' );
        sb.append( "rewardCommodityId" ).append( "=" ).append( this.rewardCommodityId ).append( '\n' );
        sb.append( "rewardQuantity" ).append( "=" ).append( this.rewardQuantity ).append( '\n' );
        sb.append( "rewardQuantityPerInvite" ).append( "=" ).append( this.rewardQuantityPerInvite ).append( '\n' );
        sb.append( "tooltipEnabled" ).append( "=" ).append( this.tooltipEnabled ).append( '\n' );
        sb.append( "uploadAddressBookEnabled" ).append( "=" ).append( this.uploadAddressBookEnabled ).append( '\n' );
        sb.append( "promoId" ).append( "=" ).append( this.promoId ).append( '\n' );
        PromoController.log(sb.toString());
		// launch the invite screen using an Intent
    	Intent intent = new Intents.Builder( "incentivizedMultiInvite.VIEW" ).add( "inviteContext", InviteContext.Promo ).toIntent();
		intent.putExtra( "inviteCount", this.inviteCount );
		// Both enum values travel as Serializable extras, so the receiving screen must read them
		// back that way.
		intent.putExtra( "inviteType", this.inviteType );
		intent.putExtra( "inviteCreditType", this.inviteCreditType );
		intent.putExtra( "playCount", this.playCount );
        intent.putExtra( "rewardCommodityId", this.rewardCommodityId );
        intent.putExtra( "rewardQuantity", this.rewardQuantity );
        intent.putExtra( "rewardQuantityPerInvite", this.rewardQuantityPerInvite );
        intent.putExtra( "tooltipEnabled", this.tooltipEnabled );
        intent.putExtra( "uploadAddressBookEnabled", this.uploadAddressBookEnabled );
        intent.putExtra( "promoId", this.promoId );
		activity.startActivity(intent);
		// The slide transition must follow startActivity to apply to this launch; run returns true
		// once the screen has been started.
		activity.overridePendingTransition( R.animator.push_right_in, R.animator.push_left_out );
		return true;
	}
	
}

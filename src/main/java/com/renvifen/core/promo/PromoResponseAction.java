/*
 * Base class for a promo's responses. build maps the DTO's numeric action type to a subclass and
 * creates it by reflection. It then copies the shared fields and lets the subclass init read its
 * own parameters. run is the hook a subclass overrides to act, and getIosActionName names the
 * action for analytics.
 */
package com.renvifen.core.promo;

import android.app.Activity;

import java.io.Serializable;

abstract public class PromoResponseAction implements Serializable {

	/**
	 * Pairs each numeric action code with the class that build creates; every constant here has a
	 * class, and fromValue throws for any code not listed, such as 3.
	 */
	public enum ActionType {
		DISMISS(0,PromoResponseActionDismiss.class),
		CANCEL(1,PromoResponseActionCancel.class),
		CONFIRM(2,PromoResponseActionConfirm.class),
		LINK(10,PromoResponseActionLink.class),
		IAP_SALE(20,PromoResponseActionIapSale.class),
		INCENTIVIZED_INVITE(30,PromoResponseActionIncentivizedInvite.class),
		REWARD(40,PromoResponseActionReward.class),
		SHARE_IMAGE(50,PromoResponseActionShareImage.class),
		NEWS_BANNER(60,PromoResponseActionNewsBanner.class),
		CAMPAIGN(120,PromoResponseActionCampaign.class),
		;
		private int value;
		private Class<? extends PromoResponseAction> clazz;
		
		public Class<? extends PromoResponseAction> getClazz() throws ExceptionPromo {
			if (null == this.clazz) {
				throw new ExceptionPromo("Can't instantiate a ActionType of " + name());
			}
			return this.clazz;
		}
		private ActionType(int v, Class<? extends PromoResponseAction> clazz) {
			this.value = v;
			this.clazz = clazz;
		}
		public static ActionType fromValue(int value) throws ExceptionPromo {
			ActionType[] values = ActionType.values();
			for (ActionType d : values) {
				if (d.value == value)
					return d;
			}
			throw new ExceptionPromo(String.format("Invalid ActionType value %d", value));
		}
	}
	
	private int actionType;
	protected String nextStep;
	protected String responseKey;

	/**
	 * PromoFactory builder
	 * @param promoMessage
	 * @param dto
	 */
	public static PromoResponseAction build(PromoMessage promoMessage, V3PromoResponseDto dto) throws ExceptionPromo, IllegalAccessException, InstantiationException {

		// Reflection errors and ExceptionPromo go to the caller; PromoMessage.build turns the
		// reflection errors into ExceptionPromo.
		ActionType type = ActionType.fromValue(dto.actionType);
		// Each subclass needs an accessible no-argument constructor, and its init runs only after
		// the shared fields are set.
		PromoResponseAction pra = type.getClazz().newInstance();
		pra.actionType = dto.actionType;
		pra.nextStep = dto.nextStep;
		pra.responseKey = dto.responseKey;
		pra.init(promoMessage, dto);

		return pra;
	}
	
	/**
	 * Initialize
	 * @param dto
	 */
	abstract protected void init(PromoMessage promoMessage, V3PromoResponseDto dto) throws ExceptionPromo;
	
	/**
	 * Execute the action
	 * @param activity 
	 */
	public boolean run(Activity activity) throws ExceptionPromo {
		// Does nothing and returns false; subclasses that take an action override it.
		return false;
	}

	public String getNextStep() {
		return this.nextStep;
	}

	public String getResponseKey() {
		return this.responseKey;
	}
	
	/**
	 * Actions are namespaced with "WB" followed by the class name of the action
	 * 
	 * @return the name of the action sent as part of the Promo analytics event
	 */
	public String getIosActionName() {
		// Example: a PromoResponseActionLink yields "WBPromoResponseActionLink", so renaming a
		// subclass changes the analytics value.
		return "WB" + this.getClass().getSimpleName();
	}
}

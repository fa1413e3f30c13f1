/*
 * Turns a server promo DTO into a runnable promo and decides whether it may be shown. build picks
 * the subclass from the display point, copies the fields, and lets the subclass init read extra
 * data. It then builds the steps and responses, filters the app lists, and ends in INITIALIZED.
 * qualify checks the shown history, expiry and installed packages. load, verify and clear walk the
 * steps in list order and move the state, but nothing here forces them into any order.
 */
package com.renvifen.core.promo;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.google.gson.JsonElement;
import com.cydero.io.StringUtils;
import com.renvifen.core.Application;
import com.renvifen.core.api.JsonParser;
import com.renvifen.core.util.LimitedEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class PromoMessage {

	public enum QualifiedAs {
		CAN_RUN_NOW,
		CANNOT_RUN_NOW,
		ALREADY_SHOWN,
		EXPIRED,
		;
		@Override
		public String toString() {
			// Gives readable text; for example, CAN_RUN_NOW becomes "can run now".
			return this.name().replace("_", " ").toLowerCase();
		}
	}
	public enum State {
		UNINITIALIZED,
		INITIALIZED,
		LOAD_COMPLETE,
		VERIFIED,
	}

	/**
	 * Maps the DTO's numeric display point to the subclass that build instantiates; UNKNOWN and
	 * MAIN_MENU_APP_OPEN have no class, so promos for them fail in getClazz.
	 */
	public enum DisplayPoint {
		UNKNOWN(0,null),
		MAIN_MENU_APP_OPEN(1,null),
		APP_ENTRY(10,PromoMessageAppEntry.class),
		END_OF_TURN(20,PromoMessageEndOfTurn.class),
		;
		private int value;
		private Class<? extends PromoMessage> clazz;
		
		public Class<? extends PromoMessage> getClazz() throws ExceptionPromo {
			if (null == this.clazz) {
				throw new ExceptionPromo("Can't instantiate a DisplayPoint of " + name());
			}
			return this.clazz;
		}
		private DisplayPoint(int v, Class<? extends PromoMessage> clazz) {
			this.value = v;
			this.clazz = clazz;
		}
		/**
		 * Linear search over all constants; a code with no match, such as 5, throws instead of
		 * returning UNKNOWN.
		 */
		public static DisplayPoint fromValue(int value) throws ExceptionPromo {
			DisplayPoint[] values = DisplayPoint.values();
			for (DisplayPoint d : values) {
				if (d.value == value)
					return d;
			}
			throw new ExceptionPromo(String.format("Invalid DisplayPoint value %d", value));
		}
	}
	
	protected String campaignName;
	protected int displayPoint;
	protected Date expirationDate;
	protected String messageId;
	protected int minimumWaitHours;
	protected int minimumWaitOpens;
	protected int minimumWaitTurns;
	protected Date modifiedDate;
	protected int promoId;
	protected Date scheduledDate;
	protected Date sentDate;
	protected JsonElement metadata;
	
	protected List<String> appExclusionList = new ArrayList<>();
	protected List<String> appInclusionList = new ArrayList<>();
	protected List<PromoResponseAction> responses = new ArrayList<>();
	protected List<PromoStep> steps = new ArrayList<>();

	private State state = State.UNINITIALIZED;
	
	/**
	 * PromoFactory builder
	 */
	public static PromoMessage build(V3PromoMessageDto dto) throws ExceptionPromo {
		
		try {
			
			DisplayPoint dp = DisplayPoint.fromValue(dto.displayPoint);
			// Reflection needs the subclass to have an accessible no-argument constructor; a
			// failure here surfaces through the catches below.
			PromoMessage pm = dp.getClazz().newInstance();
			pm.campaignName = dto.campaignName;
			pm.displayPoint = dto.displayPoint;
			pm.expirationDate = dto.expirationDate;
			pm.messageId = dto.messageId;
			pm.minimumWaitHours = dto.minimumWaitHours;
			pm.minimumWaitOpens = dto.minimumWaitOpens;
			pm.minimumWaitTurns = dto.minimumWaitTurns;
			pm.modifiedDate = dto.modifiedDate;
			pm.promoId = dto.promoId;
			pm.scheduledDate = dto.scheduledDate;
			pm.sentDate = dto.sentDate;
			pm.metadata = dto.metadata;
			// Subclass init runs after the common fields are copied, so it can read them, but
			// before any steps or responses exist.
			pm.init(dto);
			
			// Only a null list is rejected; an empty one passes and leaves the promo with no
			// steps.
			if (null == dto.steps) {
				throw new ExceptionPromo("Promotions need at least one step");
			}
			// process each of the steps
			for (V3PromoStepDto stepDto : dto.steps) {
				// Steps are built in DTO order and before the responses, and each one receives
				// this partly built message.
				pm.steps.add(PromoStep.build(pm, stepDto));
			}

			if (null == dto.responses) {
				throw new ExceptionPromo("Promotions need at least one response");
			}
			// process each of the responses
			for (V3PromoResponseDto responseDto : dto.responses) {
				pm.responses.add(PromoResponseAction.build(pm, responseDto));
			}
			
			if (null != dto.appExclusionList) {
				// Example: "com.a,,com.b" keeps com.a and com.b. Empty pieces and pieces that
				// StringUtils.isNumeric accepts are dropped, and spaces are not trimmed.
				String[] apps = dto.appExclusionList.split(",");
				for (String p : apps) {
					// do not allow invalid package names
					if ((p.length() > 0) && (! StringUtils.isNumeric(p))) {
						pm.appExclusionList.add(p);
					}
				}
			}

			if (null != dto.appInclusionList) {
				String[] apps = dto.appInclusionList.split(",");
				for (String p : apps) {
					// do not allow invalid package names
					if ((p.length() > 0) && (! StringUtils.isNumeric(p))) {
						pm.appInclusionList.add(p);
					}
				}
			}

			pm.state = State.INITIALIZED;
			return pm;
			
		} catch (ExceptionPromo e) {
			// ExceptionPromo passes through unchanged; reflection errors are rewrapped with only
			// their message, so the cause is dropped.
			throw e;
		} catch (IllegalAccessException e) {
			throw new ExceptionPromo(e.getMessage());
		} catch (InstantiationException e) {
			throw new ExceptionPromo(e.getMessage());
		}
	}
	

	/**
	 * Can the message be run at the supplied date
	 * @param now
	 */
	public QualifiedAs qualify(Date now) {
		
		// Checks run in this order and the first hit wins: a nonzero LimitedEvent count under the
		// message id means already shown, even before expiry is considered.
		if (0 != LimitedEvent.getCount(getMessageId())) {
			return QualifiedAs.ALREADY_SHOWN;
		}
		// check the expiration date
		if ((null != getExpirationDate()) && (now.after(getExpirationDate()))) {
			return QualifiedAs.EXPIRED;
		}
		
		// search the package manager for any packages to exclude / include
		PackageManager pm = Application.getContext().getPackageManager();
		// Any single excluded package that is installed blocks the promo.
		for (String p : appExclusionList) {
			try {
				pm.getPackageInfo(p, 0);
				return QualifiedAs.CANNOT_RUN_NOW;
			} catch (PackageManager.NameNotFoundException e) {
				// this package isn't installed - that's OK
			}
		}
		// Every included package must be installed, and one missing package blocks the promo; an
		// empty list requires nothing.
		for (String p : appInclusionList) {
			try {
				pm.getPackageInfo(p, 0);
			} catch (PackageManager.NameNotFoundException e) {
				// this package isn't installed - that's NOT OK
				return QualifiedAs.CANNOT_RUN_NOW;
			}
		}
		
		return QualifiedAs.CAN_RUN_NOW;
	}

	/**
	 * Load any assets into memory
	 */
	public void load() throws ExceptionPromo {
		// If a step throws, the remaining steps are skipped and the state stays as it was; clear
		// and verify behave the same way.
		for (PromoStep step : steps) {
			step.load();
		}
		this.state = State.LOAD_COMPLETE;
	}

	
	/**
	 * Clear any assets from memory
	 */
	public void clear() throws ExceptionPromo {
		for (PromoStep step : steps) {
			step.clear();
		}
		this.state = State.INITIALIZED;
	}

	/**
	 * Verify that the promo can operate
	 */
	public void verify() throws ExceptionPromo {
		for (PromoStep step : steps) {
			step.verify();
		}
		this.state = State.VERIFIED;
	}

	/**
	 * Run a specific PromoStep
	 * @param step
	 */
	public void runStep( PromoStep step, Activity activity ) throws ExceptionPromo {
		step.run( this, activity );
	}
	
	/**
	 * Populate the unmarshalled contents of the DTO
	 * @param dto
	 */
	abstract protected void init(V3PromoMessageDto dto) throws ExceptionPromo;
	
	
	
	public State getState() {
		return this.state;
	}

	/**
	 * The live list is returned, so changes made by callers alter this promo's steps.
	 */
	public List<PromoStep> getSteps() {
		return this.steps;
	}

	public String getCampaignName() {
		return this.campaignName;
	}

	public int getDisplayPoint() {
		return this.displayPoint;
	}

	public Date getExpirationDate() {
		return this.expirationDate;
	}

	public String getMessageId() {
		return this.messageId;
	}

	public int getMinimumWaitHours() {
		return this.minimumWaitHours;
	}

	public int getMinimumWaitOpens() {
		return this.minimumWaitOpens;
	}

	public int getMinimumWaitTurns() {
		return this.minimumWaitTurns;
	}

	public int getPromoId() {
		return this.promoId;
	}

	public List<PromoResponseAction> getResponses() {
		return this.responses;
	}

	public Date getScheduledDate() {
		return this.scheduledDate;
	}
	
	public <T> T getMetadataAs(Class<T> clazz) {
		// Deserializes the raw metadata JSON into the caller's chosen class, using the shared
		// JsonParser instance.
		return JsonParser.getDeserializingInstance().fromJson(this.metadata, clazz);
	}

}

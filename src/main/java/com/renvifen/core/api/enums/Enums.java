/*
 * Typed constants for the integer codes, and in places names, that the program exchanges. Each
 * nested enum pairs its constants with a code, and most offer a static valueOf(int) that scans
 * values() in declaration order and returns a fixed fallback constant when no code matches, so an
 * unknown code never throws there. The fallback differs per enum and is not always an unknown
 * constant, so callers cannot tell a fallback from a real match. Several enums override toString
 * to print the numeric code instead of the name. IapContext treats its codes as bit flags that
 * select analytics source names. Declaration order matters only where ordinals are used:
 * TutorialType codes and CommodityItemType parcels.
 */
package com.renvifen.core.api.enums;

import android.os.Parcel;
import android.os.Parcelable;

import com.renvifen.core.Res;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.yahtzee.R;

import java.util.Locale;

public class Enums {
	private static final String TAG = Enums.class.getCanonicalName();

	public static enum Medium {
		SMS(0),
		EMAIL(1),
		FACEBOOK(2),
		WEB(3),
		TWITTER(4),
		UNKNOWN(1024);

		private int value;

		private Medium(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Linear scan by code; any unmatched code, such as 5, yields UNKNOWN, as does 1024 itself.
		 */
		public static Medium valueOf(int value) {
			Medium e = UNKNOWN;
			for (Medium medium : Medium.values()) {
				if (medium.getValue() == value) {
					e = medium;
					break;
				}
			}
			return e;
		}
	}

	public static enum AppRequestEntityType {
		OFFER(1),
		TURN_REQUEST(2),
		INVITE(3);

		private int value;

		private AppRequestEntityType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Unmatched codes fall back to INVITE rather than to an unknown constant, so valueOf(0)
		 * returns INVITE.
		 */
		public static AppRequestEntityType valueOf(int value) {
			AppRequestEntityType ret = INVITE;
			for (AppRequestEntityType object : AppRequestEntityType.values()) {
				if (object.getValue() == value) {
					ret = object;
					break;
				}
			}
			return ret;
		}

	}

	/**
	 * Each constant carries a numeric id and a free flag. Ids need not follow declaration order
	 * (Yahtzee is 51 yet is declared before DiceUltimate at 33); lookups compare ids, so the order
	 * does not affect them.
	 */
	public static enum Bundle {
		Unknown(0, true),
		DiceFree(1, true),
		Dice(2, false),
		CheckersFree(3, true),
		CheckersPaid(4, false),
		GemsFree(5, true),
		Gems(6, false),
		RocksFree(7, true),
		Rocks(8, false),
		@Deprecated Gems1Free(9, true),
		Gems1(10, false),
		BubblesFree(11, true),
		BubblesPremium(12, false),
		@Deprecated Gems2(13, true),
		GemsPremium(14, false),
		PinoutFree(15, true),
		Pinout(16, false),
		Bubbles1(17, true),
		Bubbles2(18, true),
		MiniGolfFree(19, true),
		MiniGolfPremium(20, true),
		StubFree(21, true),
		StubPaid(22, false),
		PictureWarsFree(23, true),
		PictureWarsPremium(24, false),
		SkeeballFree(25, true),
		SkeeballPremium(26, false),
		SlideTriviaFree(27, true),
		SlideTriviaPremium(28, false),
		WordWarsFree(29, true),
		WordWarsPremium(30, true),
		MindShareFree(31, true),
		MindSharePremium(32, false),
		Yahtzee(51, true),
		DiceUltimate(33, true),
		Snowpoc(35, true);

		private int value;
		private boolean isFree;

		private Bundle(int value, boolean isFree) {
			this.value = value;
			this.isFree = isFree;
		}

		/**
		 * Compares the id field directly; an unmatched id such as 34 yields Unknown.
		 */
		public static Bundle valueOf(int value) {
			Bundle ret = Unknown;
			for (Bundle bundle : Bundle.values()) {
				if (bundle.value == value) {
					ret = bundle;
					break;
				}
			}
			return ret;
		}

		/**
		 * Matches on name() ignoring case, so "dicefree" gives DiceFree. It does not accept the
		 * numeric text that toString produces, so fromString("17") returns Unknown. A null
		 * argument throws NullPointerException from impl.toUpperCase().
		 */
		public static Bundle fromString(String impl) {
			Bundle e = Unknown;
			for (Bundle bundle : Bundle.values()) {
				if (bundle.name().toUpperCase().equals(impl.toUpperCase())) {
					e = bundle;
					break;
				}
			}
			return e;
		}

		public int getId() {
			return value;
		}


		/**
		 * Prints the id, so string concatenation and logging show "2" for Dice; use name() when
		 * the constant name is needed.
		 */
		@Override
		public String toString() {
			return "" + value;
		}

		public boolean isFree(){
			return isFree;
		}

	}

	public static enum Games {
		DICE(0),
		CHECKERS(1),
		BACKGAMMON(2),
		FARKLE(3),
		GEMS(4),
		ROCKS(5),
		BUBBLES(6),
		PINOUT(7),
		MINIGOLF(8),
		STUB(9),
		PICTURE_WARS(10),
		SKEEBALL(11),
		SLIDETRIVIA(12),
		WORDWARS(13),
		MINDSHARE(14),
		SNOWPOC(15);
		private int value;

		private Games(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Unmatched codes fall back to DICE, which cannot be told apart from a real code 0.
		 */
		public static Games valueOf(int value) {
			Games ret = DICE;
			for (Games object : Games.values()) {
				if (object.getValue() == value) {
					ret = object;
					break;
				}
			}
			return ret;
		}

		/**
		 * The fixed English locale keeps the lowercase form the same whatever the device locale;
		 * PICTURE_WARS becomes "picture_wars".
		 */
		public String toLowerString() {
			return name().toLowerCase(Locale.ENGLISH);
		}
	}

	public static enum ItemType {
		INVENTORY(0),
		SUBSCRIPTION(1),
		GIFTABLE(2);

		private int value;

		private ItemType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Unmatched codes fall back to INVENTORY.
		 */
		public static ItemType valueOf(int value) {
			ItemType e = INVENTORY;
			for (ItemType itemType : ItemType.values()) {
				if (itemType.getValue() == value) {
					e = itemType;
					break;
				}
			}
			return e;
		}

	}

	/**
	 * Each status carries its own unique code plus a second code that several statuses share (both
	 * rejection statuses carry 2, and the win and loss statuses both carry 4), so only value can
	 * be looked up in reverse.
	 */
	public enum DeviceGameStatus {
		EMPTY(0, -1),
		REQUEST(1, 1),
		PLAYING(2, 3),
		DEVICE_REJECTED(3, 2),
		OPPONENT_REJECTED(4, 2),
		DEVICE_WON(5, 4),
		DEVICE_LOST(6, 4),
		TIED(7, 5),
		DEVICE_RESIGNED(8, 6),
		OPPONENT_RESIGNED(9, 6);

		private int value;
		private int mappedStatus;

		private DeviceGameStatus(int value, int mappedStatus)
		{
			this.value = value;
			this.mappedStatus = mappedStatus;
		}

		public int getValue()
		{
			return value;
		}

		/**
		 * Unmatched codes fall back to EMPTY.
		 */
		public static DeviceGameStatus valueOf(int value)
		{
			DeviceGameStatus e = EMPTY;
			for (DeviceGameStatus enumValue : DeviceGameStatus.values())
			{
				if (enumValue.getValue() == value)
				{
					e = enumValue;
					break;
				}
			}
			return e;
		}

	}

	public static enum SubscriptionType {
		Unknown(0), Trial(1), Paid(2);

		private int value;

		private SubscriptionType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * There is no break, so the scan continues after a hit. The codes are unique, so the
		 * result equals the first match, and unmatched codes give Unknown.
		 */
		public static SubscriptionType valueOf(int value) {
			SubscriptionType e = Unknown;
			for (SubscriptionType enumValue : SubscriptionType.values()) {
				if (enumValue.getValue() == value) {
					e = enumValue;
				}
			}
			return e;
		}

	}

	/**
	 * Codes 1 and 2 and the later powers of two are each a single distinct bit, so contexts can be
	 * OR-ed into one mask; NONE is 0. Constants built with the one-argument constructor have no
	 * analytics name.
	 */
	public static enum IapContext {
		NONE(0, "unknown"), IAP_SCREEN(1, "menu"), IN_GAME(2, "in_game_screen"), FAST_TRACK_MORE(1 << 2), SLOT_MACHINE(
				1 << 3, "slot"), POWERUP_SELECT(1 << 4, "select"), FAST_TRACK_OPTION_3(1 << 5), FAST_TRACK_OPTION_4(
				1 << 6), FAST_TRACK_OPTION_5(1 << 7), PROMO_SALE(1 << 8), @Deprecated CHARACTER(1 << 9, "character"), RESTORE_PURCHASE(
				1 << 10, "restore_purchase"), LINK(1 << 11, "link"), TOURNAMENT(1 << 12, "tournament"), ACHIEVEMENT(
				1 << 13, "achievement"), REMOVE_ADS(1 << 14, "remove_ads"), SCRATCHERS(1 << 15, "scratchers");

		private int value;
		/**
		 * Null for FAST_TRACK_MORE, the FAST_TRACK_OPTION constants and PROMO_SALE; getSource
		 * skips those constants.
		 */
		private String analyticsSourceName;

		private IapContext(int value) {
			this.value = value;
		}

		private IapContext(int value, String analyticsName) {
			this.value = value;
			this.analyticsSourceName = analyticsName;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Passes this constant's own single bit as the mask, so the result is this constant's
		 * analytics name, or "unknown" when it has none.
		 */
		public String getSource() {
			return getSource(value);
		}

		/**
		 * True when every bit of this value is set in mask. For NONE, whose value is 0, this holds
		 * for any mask, which is why getSource excludes NONE.
		 */
		public boolean matchesMask(int mask) {
			return (value & mask) == value;
		}

		/**
		 * Returns the name of the first context, in declaration order, whose bit is in the mask
		 * and which has a name. For mask 40 (SLOT_MACHINE 8 | FAST_TRACK_OPTION_3 32),
		 * SLOT_MACHINE comes first and "slot" is returned. Mask 32 alone matches only an unnamed
		 * context and yields "unknown".
		 */
		public static String getSource(int mask) {
			String source = "unknown";

			// A mask of 0 returns "unknown" at once, without scanning.
			if (mask == NONE.getValue()) {
				return source;
			} else {
				for (IapContext ctx : values()) {
					if (ctx != NONE && ctx.matchesMask(mask)) {
						if (ctx.analyticsSourceName != null) {
							return ctx.analyticsSourceName;
						}
					}
				}

				return source;
			}
		}

		/**
		 * Uses exact equality, so a combined mask such as 3 matches no constant and returns NONE.
		 */
		public static IapContext fromValue(int value) {
			IapContext result = NONE;
			for (IapContext context : values()) {
				if (context.getValue() == value) {
					result = context;
					break;
				}
			}
			return result;
		}

	}

	public static enum Platform {
		Unknown(0),
		iOS(1),
		Android(2);

		private int value;

		Platform(int value) {
			this.value = value;
		}

		/**
		 * Prints the numeric code, e.g. "2" for Android.
		 */
		@Override
		public String toString() {
			return "" + value;
		}
	}

	public static enum Store {
		Unknown(0),
		AppleAppStore(1),
		GoogleCheckout(2),
		AmazonMarketplace(3),
		Facebook(4);

		private int value;

		Store(int value) {
			this.value = value;
		}

		/**
		 * Uses the built-in name lookup, which is case-sensitive: "AppleAppStore" resolves, but
		 * "appleappstore" falls back to Unknown. A null name throws NullPointerException, which
		 * the catch does not cover.
		 */
		public static Store getEnum(String impl) {
			Store ret = Unknown;
			try {
				ret = valueOf(impl);
			} catch (IllegalArgumentException e) {
				// unrecognised names fall back to Unknown
			}
			return ret;
		}

		@Override
		public String toString() {
			// Prints the numeric code, so the output cannot be fed back into getEnum.
			return "" + value;
		}
	}

	public static enum SSOType {
		Facebook(0),
		Google(1)
		;

		private int value;

		SSOType(int value) {
			this.value = value;
		}

		/**
		 * Prints the numeric code, e.g. "1" for Google.
		 */
		@Override
		public String toString() {
			return "" + value;
		}
	}

	public static enum LedgerEntryType {
		UNKNOWN(0),
		PURCHASE_CREDIT(1),
		PURCHASE_DEBIT(2),
		IN_GAME_BONUS(3),
		IN_GAME_USE(4),
		INCENTIVIZED_INVITE(5),
		HOLIDAY_PROMOTION(6),
		CUSTOMER_SERVICE_ADMIN(7),
		DATA_MIGRATION(8),
		ADDRESS_BOOK_INVITE(9),
		OFFER_REDEMPTION(10),
		OFFER_REDEMPTION_ROLLBACK(11),
		V1_PURCHASE(12),
		V2_PURCHASE(13),
		V1_REDEEM_FREE_BONUS_ROLLS(14),
		V1_CREDIT_BONUS_ROLLS(15),
		V1_DEBIT_BONUS_ROLLS(16),
		JOIN_GAME_INCENTIVE(20),
		REFERRAL_INCENTIVE(21),
		REFERRED_USER_FINISHED_GAME(22),
		ACHIEVEMENT(23),
		END_OF_GAME_INCENTIVE(24),
		TUTORIAL_FINISH_BONUS(30),
		INCENTIVIZED_INVITE_APP_REQUEST(31),
		GAME_OVER_AWARD(32),
		FACEBOOK_CONNECT_BONUS(33),
		OUTAGE_CREDIT(40),
		PROMO_LAUNCH_TOOL(50),
		INCENTIVIZED_VIDEO_WATCHED(60),
		HOTFIX_SUBSCRIPTION_BUG(70),
		TOURNAMENT_ENTRY(80),
		TOURNAMENT_PRIZE(81),
		TOURNAMENT_BUDDIES_LIST_PRIZE(82),
		UNLOCK_ACHIEVEMENT_WITH_COINS(90),
		IAP_CORRECTION(100),
		SINGLE_PLAYER_LEVEL_ENTRY_FEE(110),
		INITIAL_CAPPED_INVENTORY_REFIL(120),
		GIFT_DEBIT(131),
		GIFT_CREDIT(132),
		GIFT_DEBIT_ROLLBACK(133),
        DICE_ULTIMATE_RANDOM_SKIN_AWARD(140),
        DICE_ULTIMATE_NO_ADS_FOR_PAID_USERS(141);

		private int value;

		private LedgerEntryType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Unmatched codes, such as 17 in a gap, fall back to PURCHASE_CREDIT rather than UNKNOWN.
		 * Without a break the scan runs to the end, which does not change the result while codes
		 * stay unique.
		 */
		public static LedgerEntryType valueOf(int value) {
			LedgerEntryType e = PURCHASE_CREDIT;
			for (LedgerEntryType type : LedgerEntryType.values()) {
				if (type.getValue() == value) {
					e = type;
				}
			}
			return e;
		}
	}

	public static enum StartContext {
		/**
		 * The only negative code, below Unknown's 0.
		 */
		LobalPlay(-1),
		Unknown(0),
		Random(1),
		PostGameRematch(2),
		Username(3),
		Friend(4),
		RematchList(5),
		BotInitiatedRematch(6),
		BotRetentionChallenge(7),
		BotSlowRandom(8),
		AfterTurnOverlayFacebook(9),
		AfterTurnOverlayRematchList(10),
		AfterTurnOverlayStranger(11),
		BotPromo(12),
		FriendJoinPush(13),
		NotificationInbox(14),
		DeepLink(15),
		TournamentStandings(16),
		TournamentLeaderboards(17),
		TournamentNewGameMenu(18),
		TournamentTakeover(19),
		TournamentTakeoverMoreInfo(20),
		TournamentPostGame(21),
		TournamentDeepLink(22),
		TournamentMainMenu(23),
		TournamentAfterTurn(24),
		TournamentPromo(25),
		BotChallengeRequested(26),
		TournamentIncentivizedEntry(27),
		LeaderboardPlayerChallenged(28),
		TournamentReentry(29),
		SinglePlayer(30),
		FriendFinder(31),
		PhantomFacebookFriend(40),
		PhantomNUXGame(41);

		private int value;

		private StartContext(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * The parameter is a code, not an ordinal: valueOf(-1) returns LobalPlay and valueOf(35)
		 * falls back to Unknown.
		 */
		public static StartContext valueOf(int index) {
			StartContext ret = Unknown;
			for (StartContext startContext : StartContext.values()) {
				if (startContext.getValue() == index) {
					ret = startContext;
					break;
				}
			}
			return ret;
		}

		@Override
		public String toString() {
			return "" + value;
		}
	}

	/**
	 * The codes are ordinals, so inserting or reordering constants changes every code from that
	 * point on.
	 */
	public static enum TutorialType {
		TUTORIAL_TYPE_NONE,
		TUTORIAL_TYPE_1,
		TUTORIAL_TYPE_2,
		TUTORIAL_TYPE_3,
		TUTORIAL_TYPE_4;

		/**
		 * Indexes values() directly after a range check: valueOf(2) gives TUTORIAL_TYPE_2, while
		 * -1 or 5 give TUTORIAL_TYPE_NONE.
		 */
		public static TutorialType valueOf(int index) {
			TutorialType[] values = values();
			if (index < 0 || index >= values.length) {
				return TutorialType.TUTORIAL_TYPE_NONE;
			}

			return values[index];
		}

		@Override
		public String toString() {
			return "" + ordinal();
		}

		public int getValue() {
			return ordinal();
		}
	}

	public static enum CurrencyType {
		BONUS_ROLLS(1, CommodityKey.BonusRolls, R.plurals.bonus_roll);

		private int commodityId;
		private int namePluralsResource;
		private CommodityKey commodityKey;
		/**
		 * Takes the commodity key before the plurals resource, unlike the order in which the
		 * fields are declared.
		 */
		private CurrencyType(int commodityId, CommodityKey commodityKey, int namePluralsResource) {
			this.commodityId = commodityId;
			this.commodityKey = commodityKey;
			this.namePluralsResource = namePluralsResource;
		}

		public int getCommodityId() {
			return commodityId;
		}

		/**
		 * Passes the plurals resource and the quantity to Res.getQuantityString, so the quantity
		 * selects the plural form of the currency name.
		 */
		public String getName(int quantity) {
			return Res.getQuantityString(namePluralsResource, quantity);
		}

		public CommodityKey getCommodityKey() {
			return commodityKey;
		}
	}

	public static enum LeaderboardRankMethod {
		FIXED(0), PERCENTAGE(1);

		private int value;

		private LeaderboardRankMethod(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Unmatched codes fall back to FIXED.
		 */
		public static LeaderboardRankMethod valueOf(int value) {
			LeaderboardRankMethod e = FIXED;
			for (LeaderboardRankMethod enumValue : LeaderboardRankMethod.values()) {
				if (enumValue.getValue() == value) {
					e = enumValue;
				}
			}
			return e;
		}
	}

	public static enum TournamentType {
		UNKNOWN(0),
		DAILY(1),
		WEEKLY(2),
		MONTHLY(3),
		LEVELED(4),
		PREMIUM(5);

		private int value;

		private TournamentType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Unmatched codes fall back to DAILY, not UNKNOWN, so valueOf(9) returns DAILY.
		 */
		public static TournamentType valueOf(int value) {
			TournamentType e = DAILY;
			for (TournamentType enumValue : TournamentType.values()) {
				if (enumValue.getValue() == value) {
					e = enumValue;
				}
			}
			return e;
		}
	}

	public static enum TournamentSubType {
		UNKNOWN(0),
		STANDARD(1),
		CHAMPIONSHIP(2);

		private int value;

		private TournamentSubType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Unmatched codes fall back to UNKNOWN.
		 */
		public static TournamentSubType valueOf(int value) {
			TournamentSubType e = UNKNOWN;
			for (TournamentSubType enumValue : TournamentSubType.values()) {
				if (enumValue.getValue() == value) {
					e = enumValue;
				}
			}
			return e;
		}
	}

	public static enum TournamentStatus {
		UNKNOWN(0), PENDING(1), ACTIVE(2), DEACTIVATED(3);

		private int value;

		private TournamentStatus(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Unmatched codes fall back to UNKNOWN.
		 */
		public static TournamentStatus valueOf(int value) {
			TournamentStatus e = UNKNOWN;
			for (TournamentStatus enumValue : TournamentStatus.values()) {
				if (enumValue.getValue() == value) {
					e = enumValue;
				}
			}
			return e;
		}
	}

	/**
	 * Lookup and toString use id, but parceling uses the ordinal; the two happen to coincide only
	 * while the constants keep their current order.
	 */
	public static enum CommodityItemType implements android.os.Parcelable {
		INVENTORY(0), SUBSCRIPTION(1), GIFT(2);

		private int id;

		private CommodityItemType(int id) {
			this.id = id;
		}

		public static CommodityItemType valueOf(int id) {
			CommodityItemType e = INVENTORY;
			for (CommodityItemType type : CommodityItemType.values()) {
				if (type.getId() == id) {
					e = type;
				}
			}
			return e;
		}

		public int getId() {
			return id;
		}

		@Override
		public String toString() {
			return getId() + "";
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel parcel, int i) {
			// Writes the ordinal, not the id; createFromParcel indexes values() with it, so writer
			// and reader must share the same constant order.
			parcel.writeInt(this.ordinal());
		}

		public static android.os.Parcelable.Creator<CommodityItemType> CREATOR = new android.os.Parcelable.Creator<CommodityItemType>() {
			@Override
			public CommodityItemType createFromParcel(Parcel parcel) {
				// An int outside 0 to 2 throws ArrayIndexOutOfBoundsException.
				return CommodityItemType.values()[parcel.readInt()];
			}

			@Override
			public CommodityItemType[] newArray(int i) {
				// Creates an array of nulls of the requested length, as the Parcelable contract
				// expects.
				return new CommodityItemType[i];
			}
		};
	}

	public static enum AchievementType {
		Unknown(0),
		Goal(1),
		MetaAchievement(2),
		CyderoAchievement(3),
		Level(4);

		private int value;

		private AchievementType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Unmatched codes fall back to Unknown.
		 */
		public static AchievementType valueOf(int value) {
			AchievementType e = Unknown;
			for (AchievementType enumValue : AchievementType.values()) {
				if (enumValue.getValue() == value) {
					e = enumValue;
				}
			}
			return e;
		}
	}

	public static enum AchievementScope {
		Unknown(0),
		Default(1),
		Daily(2);

		private int value;

		private AchievementScope(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Unmatched codes fall back to Unknown.
		 */
		public static AchievementScope valueOf(int value) {
			AchievementScope e = Unknown;
			for (AchievementScope enumValue : AchievementScope.values()) {
				if (enumValue.getValue() == value) {
					e = enumValue;
				}
			}
			return e;
		}
	}

	public static enum AchievementTrackingMethod {
		Unknown(0),
		None(1),
		ClientTracksPerGame(2),
		ClientTracksCrossGame(3),
		ServerTracks(4);

		private int value;

		private AchievementTrackingMethod(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Unmatched codes fall back to Unknown.
		 */
		public static AchievementTrackingMethod valueOf(int value) {
			AchievementTrackingMethod e = Unknown;
			for (AchievementTrackingMethod enumValue : AchievementTrackingMethod.values()) {
				if (enumValue.getValue() == value) {
					e = enumValue;
				}
			}
			return e;
		}
	}

	public static enum AchievementRewardType {
		Unknown(0),
		Star(1),
		Commodity(2);

		private int value;

		private AchievementRewardType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Unmatched codes fall back to Unknown.
		 */
		public static AchievementRewardType valueOf(int value) {
			AchievementRewardType e = Unknown;
			for (AchievementRewardType enumValue : AchievementRewardType.values()) {
				if (enumValue.getValue() == value) {
					e = enumValue;
				}
			}
			return e;
		}
	}

	public static enum AchievementStatus {
		Incomplete(0),
		ReadyForCompletion(1),
		Complete(2),
		/**
		 * Uses 15, leaving a gap after 2.
		 */
		ClientMarkedReadyForCompletion(15);

		private int value;

		private AchievementStatus(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Unmatched codes, such as 3 in the gap, fall back to Incomplete.
		 */
		public static AchievementStatus valueOf(int value) {
			AchievementStatus e = Incomplete;
			for (AchievementStatus enumValue : AchievementStatus.values()) {
				if (enumValue.getValue() == value) {
					e = enumValue;
				}
			}
			return e;
		}
	}

	public static enum AchievementIncrementMode {
		INCREMENT(0), SET(1);

		private int value;

		private AchievementIncrementMode(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Unmatched codes fall back to INCREMENT.
		 */
		public static AchievementIncrementMode valueOf(int value) {
			AchievementIncrementMode e = INCREMENT;
			for (AchievementIncrementMode enumValue : AchievementIncrementMode.values()) {
				if (enumValue.getValue() == value) {
					e = enumValue;
				}
			}
			return e;
		}
	}
}

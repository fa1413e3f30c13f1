/*
 * Turns push messages into system notifications. Each push type gets a fixed id: 10 for chat, 20
 * for turns and 30 for everything else, so a new push replaces the previous one of its kind.
 * clearNotifications cancels by those same ids. A notification is built in three steps:
 * createDefaultBuilder sets the title, text, timestamp, sound and sender picture,
 * createPendingIntent picks the screen a tap opens, and setBuilderStyle adds type-specific styling
 * and action buttons.
 */
package com.renvifen.core.notification;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.squareup.picasso.Picasso;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.chat.ChatFragment;
import com.renvifen.core.home.api.v3.User;
import com.renvifen.core.invite.enums.InviteContext;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.promo.PromoController;
import com.renvifen.core.push.Message;
import com.renvifen.core.push.PushType;
import com.renvifen.core.settings.SettingsController;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.events.OtherEvents;
import com.renvifen.yahtzee.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import timber.log.Timber;

public class NotificationController {

	/**
	 * Only used to read the current user's id when collecting games where it is your turn.
	 */
	Preferences mPreferences = Preferences.getInstance();

	public NotificationController() {};

	/**
	 * 7 is the value that cancels every notification.
	 */
	public static void clearNotifications() {
		clearNotifications(7);
	}

	/**
	 * Each value is matched exactly rather than as bit flags. 7 cancels everything, 1 cancels the
	 * turn notification (id 20), 2 cancels the chat notification (id 10), and any other value
	 * cancels nothing.
	 */
	public static void clearNotifications(int notifyType) {
		NotificationManager nm = (NotificationManager) Application.getContext().
			getSystemService(Context.NOTIFICATION_SERVICE);
		if (notifyType == 0x07) {
			nm.cancelAll();
		} else {
			if (notifyType == 0x01)
				nm.cancel(20);
			if (notifyType == 0x02)
				nm.cancel(10);
		}
	}

	public void notifyForPush(Message message) {
		updateNotification(message);
	}

	private void updateNotification(Message message) {
		int notificationType = getNotificationType(message.getType());
		NotificationManager nm = (NotificationManager)
			Application.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder builder = createDefaultBuilder(message,
            message.getType().isSoundEnabled());

		PendingIntent contentIntent = createPendingIntent(message);
		builder.setContentIntent(contentIntent);

		NotificationCompat.Builder withStyle = setBuilderStyle(builder, message);

		try {
			// A SecurityException is logged and the notification is dropped.
			nm.notify(notificationType, withStyle.build());
		} catch (SecurityException e) {
			Timber.e(e, "Caught security exception");
		}
	}

	private NotificationCompat.Builder setBuilderStyle(NotificationCompat.Builder builder, Message message) {
		switch (message.getType()) {
			case MESSAGE_NEW:
				ArrayList<Message> unreadList = getUnreadMessages();
				int unreadMessages = unreadList.size();
				// With more than one unread message, an inbox list replaces the single message
				// text.
				if (unreadMessages > 1) {
					builder.setContentTitle(Res.phrase(R.string.notification_you_have_unread_messages).put("quantity", unreadMessages).format());
					NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
					// At most the first five unread messages become lines, and the summary counts
					// the rest. For example, 8 unread shows 5 lines plus "and 3 more".
					for(int index = 0; index < unreadMessages && index < 5; ++index) {
						inboxStyle.addLine(Res.phrase(R.string.x_colon_x)
							.put("first", unreadList.get(index).getSenderName())
							.put("second", unreadList.get(index).getText())
							.format());
					}
					if (unreadMessages > 5) {
						inboxStyle.setSummaryText(Res.phrase(R.string.notification_and_more).put("quantity", unreadMessages - 5).format());
					}
					builder.setStyle(inboxStyle);
				} else {
					builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message.getText()));
				}
				builder.setPriority(Notification.PRIORITY_DEFAULT);
				builder.addAction(R.drawable.icon_notification_chat,
					Res.getString(R.string.notification_chat_back),
					PendingIntent.getActivity(
						Application.getContext(),
						2,
						new Intents.Builder("chat.VIEW")
							.add("game.id",getGameId(message))
							.add("com.renvifen.core.chat.Chat.extra_sender_id",message.getSenderId())
							.add("com.renvifen.core.chat.Chat.extra_recipient_id", message.getRecipientId())
							.toIntent(),
						PendingIntent.FLAG_UPDATE_CURRENT))
					.addAction(R.drawable.icon_notification_invite,
						Res.getString(R.string.notification_invite_friends),
						PendingIntent.getActivity(
							Application.getContext(),
							1,
							new Intents.Builder("invite.VIEW").
								add("inviteContext", InviteContext.NotificationAction).
								toIntent(),
							PendingIntent.FLAG_UPDATE_CURRENT));
				break;
			case TURN:
				// The list always ends with the sender of this push, so it has at least one entry.
				ArrayList<Long> turnList = getPlayableOpponentIds(message);
				int yourTurns = turnList.size();
				if (yourTurns > 1) {
					builder.setContentTitle(Res.phrase(R.string.notification_you_have_turns).put("quantity", yourTurns).format());
					NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
					// The loop walks backward from the newest entry and shows at most five lines.
					// For example, 7 turns shows indices 6 down to 2, with a summary of "and 2
					// more".
					for (int index = yourTurns - 1; index >= 0 && index >= yourTurns - 5; --index) {
						Long opponentId = turnList.get(index);
						String userName;
						User opponent = User.get(opponentId);
						if (opponent != null) {
							userName = opponent.getDisplayName();
						} else {
							// An opponent who is not stored locally is named from the push only
							// when they are the newest entry, that is, the sender of this push.
							// Other unknown opponents get the generic new-challenger text.
							if (index == yourTurns - 1) {
								userName = message.getSenderName();
								if (userName == null)
									userName = parseName(message.getText());
							} else {
								userName = Res.getString(R.string.notification_new_challenger);
							}
						}
						inboxStyle.addLine(Res.phrase(R.string.notification_your_move_with)
							.put("name", userName)
							.format());

					}
					if (yourTurns > 5) {
						inboxStyle.setSummaryText(Res.phrase(R.string.notification_and_more).put("quantity", yourTurns - 5).format());
					}
					builder.setStyle(inboxStyle);
				} else {
					builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message.getText()));
				}
				builder.setPriority(Notification.PRIORITY_DEFAULT);
				builder.addAction(R.drawable.icon_notification_play,
					Res.getString(R.string.notification_play_turn),
					PendingIntent.getActivity(
						Application.getContext(),
						2,
						new Intents.Builder("game.VIEW").add("game.id",message.getGameId()).toIntent(),
						PendingIntent.FLAG_UPDATE_CURRENT))
					.addAction(R.drawable.icon_notification_chat,
						Res.getString(R.string.notification_chat),
						PendingIntent.getActivity(
							Application.getContext(),
							1,
							new Intents.Builder("chat.VIEW")
								.add("game.id",message.getGameId())
								.add("com.renvifen.core.chat.Chat.extra_sender_id",message.getSenderId())
								.add("com.renvifen.core.chat.Chat.extra_recipient_id", message.getRecipientId())
								.toIntent(),
							PendingIntent.FLAG_UPDATE_CURRENT));
				break;
			default:
				builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message.getText()));
				break;
		}
		return builder;
	}

	private ArrayList<Message> getUnreadMessages() {
		return new ArrayList<>();
	}

	/**
	 * Collects the opponent of each stored game that is not a tournament and not local, where it
	 * is really your turn, excluding the game this push refers to. The push sender is appended
	 * last.
	 */
	private ArrayList<Long> getPlayableOpponentIds(Message message) {
		long meId = mPreferences.getUserId();
		ArrayList<Long> opponentList = new ArrayList<>();
		for (DiceGame game : Application.getStorage().getAll(DiceGame.class)) {
			if (game != null && !game.isTournament() && game.isReallyYourTurn(meId) && !game.isLocal() && !game.getGameId().equals(message.getGameId())) {
				opponentList.add(game.getOpponentUserId(meId));
			}
		}
		opponentList.add(message.getSenderId());
		return opponentList;
	}

	/**
	 * These ids are shared with clearNotifications, so changing them requires updating its cancel
	 * calls too.
	 */
	private int getNotificationType(PushType type) {
		int notifyType;
		switch (type) {
			case MESSAGE_NEW:
				notifyType = 10;
				break;
			case TURN:
				notifyType = 20;
				break;
            default:
				notifyType = 30;

		}
		return notifyType;
	}

	private PendingIntent createPendingIntent(Message message) {
		Intents.Builder intentBuilder;
		switch (message.getType()) {
			case MESSAGE_NEW:
                String gameId = getGameId(message);
                // A null or empty game id sends the tap to the home screen instead of chat, but
                // the chat extras are still attached.
                if (gameId != null && gameId.length() != 0) {
                    intentBuilder = new Intents.Builder("chat.VIEW");
                } else {
                    intentBuilder = new Intents.Builder("home.VIEW");
                }

				intentBuilder.add("game.id", gameId);
				intentBuilder.add("com.renvifen.core.chat.Chat.extra_recipient_id", message.getRecipientId());
				intentBuilder.add("com.renvifen.core.chat.Chat.extra_sender_id", message.getSenderId());
				String opponentName = message.getSenderName();
				// When the push carries no sender name, the name is taken from the text after its
				// last space.
				if (opponentName == null)
					opponentName = parseName(message.getText());
				intentBuilder.add(ChatFragment.EXTRA_OPPONENT_DISPLAY_NAME, opponentName);
                intentBuilder.add("com.renvifen.core.chat.isloadedfrompush", true);
				break;
			case TURN:
				intentBuilder = new Intents.Builder("game.VIEW");
				intentBuilder.add("game.id", message.getGameId());
				break;
			case PROMO:
				intentBuilder = new Intents.Builder("home.VIEW");
				// A promo push forces a promo sync and marks the promo to launch before the home
				// screen opens.
				PromoController.forceSync();
				PromoController.setForceLaunchPromo(message.getPromoId());
				intentBuilder.add("promo.id", message.getPromoId());
				break;
			case SOCIAL_PUSH:
				intentBuilder = new Intents.Builder("home.VIEW");
				intentBuilder.add("social.senderName", message.getSenderName());
				intentBuilder.add("social.senderId", message.getSenderId());
				break;
			case TOURNAMENT_INVITE:
				intentBuilder = new Intents.Builder("home.VIEW");
				intentBuilder.add("tournament.invite", true);
				intentBuilder.add("invite.text", message.getText());
				break;
            default:
                intentBuilder = new Intents.Builder("home.VIEW");
                break;
		}
		// Every tap intent carries a PushOpen analytics event with the push id.
		intentBuilder.add(new OtherEvents.PushOpen(message.getPushId()));
		Intent intent = intentBuilder.toIntent();
		// On large tablets the existing activity is reused via clear-top and single-top; elsewhere
		// the intent starts in a new task.
		if (Config.isLargeTablet()) {
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
							Intent.FLAG_ACTIVITY_SINGLE_TOP);
		} else {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching tap intent, such as
		// one with the same action, and replaces it with this one.
		return PendingIntent.getActivity(
				Application.getContext(),
				0,
				intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
	}

	private String getGameId(Message message) {
		return message.getGameId();
	}

	private NotificationCompat.Builder createDefaultBuilder(Message message, boolean isSoundEnabled) {
		boolean canPlaySounds = SettingsController.areNotificationSoundsEnabled();
		String title = message.getAndroidTitle();
		if (title == null)
			title = Res.getString(R.string.GAME_NAME);
		String text = message.getAndroidText();
		if (text == null)
			text = message.getText();
		// The ticker prefixes the Android title only when the push provides one; otherwise it is
		// just the text.
		String ticker = message.getAndroidTitle() == null ? text : message.getAndroidTitle() + " " + text;
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(Application.getContext())
				.setContentTitle(title)
				.setContentText(text)
				.setTicker(ticker)
				.setSmallIcon(R.drawable.notification_icon);
		long messageTime = message.getTimestamp().getTime();
		long currentTime = new Date().getTime();
		// One week is 604,800,000 ms. A timestamp further from now in either direction leaves the
		// builder's default time in place.
		if (Math.abs(currentTime - messageTime) < (7 * 24 * 60 * 60 * 1000.)) { // Only set timestamp if it is within a week
			builder.setWhen(messageTime);
		}
		// Sound needs both the global setting and the push type's own sound flag.
		if (canPlaySounds && isSoundEnabled) {
			builder.setSound(
					Uri.parse("android.resource://" + Application.getContext().getPackageName() + "/2131165194"),
					AudioManager.STREAM_NOTIFICATION);
		}
		// Only on release "4.2" without the VIBRATE permission are vibration and sound cleared.
		if(Application.getContext().checkCallingOrSelfPermission(Manifest.permission.VIBRATE) == PackageManager.PERMISSION_DENIED &&
				Build.VERSION.RELEASE.equals("4.2")) {
			builder.setVibrate(null);
			builder.setSound(null);
		}

		User sender = User.get(message.getSenderId());
		if(sender != null && sender.getPictureUrlMedium() != null) {
			// Pushes are notified on a worker thread, so Picasso loads the picture here, before the
			// notification is posted. A failed load falls back to the launcher icon.
			try {
				builder.setLargeIcon(Picasso.with(Application.getContext())
						.load(sender.getPictureUrlMedium())
						.get());
			} catch (IOException e) {
				builder.setLargeIcon(BitmapFactory.decodeResource(Application.getRes(), R.drawable.ic_launcher));
			}
		}
		return builder;
	}

	/**
	 * Returns everything from the last space to the end, including that space. For example, "Your
	 * move with Sam" gives " Sam". With no space, or only a leading one, the result is the empty
	 * string.
	 */
	private static String parseName(String title) {
		String rtn = "";
		int beg = title.lastIndexOf(" ");
		if (beg > 0) {
			rtn = title.substring(beg);
		}
		return rtn;
	}
}

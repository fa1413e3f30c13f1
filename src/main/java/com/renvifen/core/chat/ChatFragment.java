/*
 * Runs the chat screen for one opponent. onBundle reads the game, user and opponent ids, takes the
 * ChatRoom from Chat, loads or marks messages read and sets the action bar title. The list adapter
 * reads the room's message list on every call. Send, load-earlier and clear show a spinner, and
 * results come back as ChatChangeEvent on the event bus. onEventMainThread handles those events
 * for this room's opponent. The fragment registers on the bus in onCreateView and unregisters in
 * onDestroyView. The Block menu item asks for confirmation, sends a block-list request, then
 * leaves the chat on success.
 */
package com.renvifen.core.chat;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.dialog.AlertDialogBuilder;
import com.renvifen.core.home.HomeTabletActivity;
import com.renvifen.core.notification.NotificationController;
import com.renvifen.core.settings.api.BlockListAddRequest;
import com.renvifen.core.settings.api.BlockListAddResponseDto;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.analytics.events.OtherEvents;
import com.renvifen.jarcore.chat.model.ChatMessage;
import com.renvifen.yahtzee.R;

import java.text.Format;
import java.text.SimpleDateFormat;

public class ChatFragment extends BaseFragment {
    private static final String TAG = ChatFragment.class.getCanonicalName();
    /**
     * Bundle keys derived from the class's canonical name.
     */
    public static final String EXTRA_OPPONENT_DISPLAY_NAME = TAG + ".OPPONENT_DISPLAY_NAME";
    public static final String EXTRA_PREPOPULATED_TEXT = TAG + ".PREPOPULATED_TEXT";
    private ChatMessageListAdapter chatMessageListAdapter;
    /**
     * True only between onResume and onPause. Incoming chat events use it to decide whether to
     * clear notifications.
     */
    private boolean isVisible = false;

    private Button testCheckForNewMessages;
    private ListView chatMessageListView;
    private EditText chatMessageText;
    private View chatSendButton;
    private View chatLoadEarlier;
    private View chatClear;
    private Preferences prefs;

    /**
     * An empty room is in place until onBundle replaces it, so the adapter and updateUI always
     * have a message list to read.
     */
    private ChatRoom room = new ChatRoom();
    private long userId;
    private long opponentId;
    private String gameId;

    /**
     * Kept from onCreateView so onRootCreated can build the adapter with it.
     */
    LayoutInflater inflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        final View root = inflater.inflate(R.layout.fragment_chat, container, false);
        chatMessageListView = (ListView) root.findViewById(R.id.chatMessageList);
        chatMessageText = (EditText) root.findViewById(R.id.chatMessageText);
        chatSendButton = root.findViewById(R.id.chatSendButton);
        chatLoadEarlier = root.findViewById(R.id.chatLoadEarlier);
        chatClear = root.findViewById(R.id.chatClear);
        testCheckForNewMessages = (Button) root.findViewById(R.id.testCheckForNewMessages);
        // Paired with the unregister call in onDestroyView. Without it, onEventMainThread would
        // never receive room updates.
        Application.getEventBus().register(this);
        return root;
    }

    @Override
    public void onRootCreated(View root, Bundle savedInstanceState) {
        prefs = Preferences.getInstance();
        chatMessageListAdapter = new ChatMessageListAdapter(inflater);
        chatMessageListView.setAdapter(chatMessageListAdapter);
        chatSendButton.setOnClickListener(sendListener);
        chatLoadEarlier.setOnClickListener(chatLoadEarlierListener);
        chatClear.setOnClickListener(chatClearListener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.chat_menu, menu);
        MenuItem blockItem = menu.findItem(R.id.menu_block);
        // The Block item is shown only if the inflated menu contains it.
        if(blockItem!=null) {
            blockItem.setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == R.id.menu_block) {
            showBlockUserConfirmationDialog();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();

        final Activity activity = getActivity();
        if (activity != null) {
            // Keeps the soft keyboard hidden when the chat returns to the foreground. hideKeyboard
            // also closes one that is already open.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        hideKeyboard();
        isVisible = true;
        NotificationController.clearNotifications(10);
        Application.getAnalytics().log(new OtherEvents.ScreenShown(OtherEvents.Screen.CHAT));
    }

    private void updateUI() {
        // Clear and Load earlier make sense only with messages, so with zero messages both are
        // disabled.
        boolean enableStuff = room.getMessageList().size() > 0;
        chatClear.setEnabled(enableStuff);
        chatLoadEarlier.setEnabled(enableStuff);
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    /**
     * Ends the spinner started by send, load-earlier or clear, then redraws rows from the room's
     * current list.
     */
    public void onChatRoomMessages() {
        hideSpinner();
        chatMessageListAdapter.notifyDataSetChanged();
        updateUI();
    }

    private void hideKeyboard() {
        final InputMethodManager imm = (InputMethodManager) Application.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(chatMessageText.getWindowToken(),0);
    }

    private void getNewMessages() {
        room.getMessagesAndMarkRead();
    }

    @Override
    protected void onBundle(Bundle bundle, boolean isAfterPostAndRemove, String action) {
        gameId = bundle.getString("game.id");
        // The recipient extra is this user and the sender extra is the opponent. Either one is -1
        // when missing.
        userId = bundle.getLong("com.renvifen.core.chat.Chat.extra_recipient_id", -1);
        opponentId = bundle.getLong("com.renvifen.core.chat.Chat.extra_sender_id",-1);
        room = Chat.getRoomForOpponentAndGameId(opponentId, gameId);
        boolean isPushRequest = bundle.getBoolean("com.renvifen.core.chat.isloadedfrompush",false);
        // Full fetch only when opened from a push or when unread messages exist, for example an
        // unread count of 3. Otherwise the room is only marked read.
        if (isPushRequest || room.getUnreadCount() > 0) {
            room.getMessagesAndMarkRead();
        } else {
            room.markMessagesRead();
        }

        // Redraws at once with what the room holds now. Later changes arrive as ChatChangeEvent.
        onChatRoomMessages();

        if(bundle.containsKey(EXTRA_PREPOPULATED_TEXT))  {
            chatMessageText.setText(bundle.getString(EXTRA_PREPOPULATED_TEXT));
        }

        Activity activity;
        try {
            // With no attached activity there is no action bar to title, so the method stops here.
            activity = getCheckedActivity();
        } catch (FragmentException e) {
            return;
        }
        final ActionBar actionBar = activity.getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(room.getChatRoomName());
    }

    private void onFailure() {
        hideSpinner();
    }

    private View.OnClickListener chatClearListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showSpinner();
            // The spinner stays until a matching messageListUpdated or messageCallFailed event
            // reaches onEventMainThread.
            room.clearMessages();
        }
    };

    private View.OnClickListener chatLoadEarlierListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Loading earlier needs at least one message, so an empty list does nothing and no
            // spinner is shown.
            if (room.getMessageList().size() > 0) {
                showSpinner();
                room.getEarlierMessages();
            }
        }
    };

    @Override
    public boolean onBackPressed() {
        // Outside large tablets, a real game id (not null and not "0") reopens that game's screen.
        // The method always returns false either way.
        if(!Config.isLargeTablet() && (gameId!=null) && !gameId.equals("0")) {
            Intents.Builder intentBuilder = new Intents.Builder("game.VIEW");
            intentBuilder.add("game.id", gameId);
            startActivity(intentBuilder.toIntent());
        }
        return false;
    }

    private View.OnClickListener sendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Editable text = chatMessageText.getText();
            if (text != null) {
                final String message = text.toString();
                if (message.length() != 0) {
                    room.sendMessage(message);
                    // The field is cleared and a spinner shown only for non-empty text, so empty
                    // input sends nothing.
                    chatMessageText.setText("");
                    // Scrolls to the last row present at this moment.
                    chatMessageListView.setSelection(chatMessageListAdapter.getCount() - 1);
                    showSpinner();
                }
            }
        }
    };

    private View.OnClickListener testCheckForNewMessagesOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            getNewMessages();
        }
    };

    @Override
    public void onDestroyView() {
        Activity activity;
        try {
            activity = getCheckedActivity();
            // Undoes the title display enabled in onBundle.
            activity.getActionBar().setDisplayShowTitleEnabled(false);
        } catch (FragmentException e) {
            // No attached activity, so there is no action bar title to reset.
        }
        Application.getEventBus().unregister(this);
        super.onDestroyView();
    }

    /**
     * Reads room.getMessageList() on every call rather than holding a copy, so it follows both
     * list changes and the room swapped in by onBundle.
     */
    private class ChatMessageListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public ChatMessageListAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return room.getMessageList().size();
        }

        @Override
        public Object getItem(int position) {
            return room.getMessageList().get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ChatMessage message = (ChatMessage) getItem(position);
            int layoutId = R.layout.fragment_chat_message_their;
            final long fromPlayerId = message.getFromPlayerId();
            // A sender id of -1 or the signed-in user's id uses the "your" layout. Any other
            // sender uses "their". System messages override both.
            if (fromPlayerId == -1 || fromPlayerId == prefs.getUserId()) {
                layoutId = R.layout.fragment_chat_message_your;
            }
            if(message.isSystem()) {
                layoutId = R.layout.fragment_chat_message_system;
            }

            View view;
            // Delimiter rows use only the day layout and ignore the layoutId chosen above.
            if (message.isDelimiter()) {
                view = inflater.inflate(R.layout.fragment_chat_day_delimiter,null);
                Format formatter = new SimpleDateFormat("MMM dd, yyyy");
                final String day = formatter.format(message.getCreatedDate());
                TextView textView = (TextView) view.findViewById(R.id.day);
                textView.setText(day);
            } else {
                view = inflater.inflate(layoutId, null);

                final TextView timestampTextView = (TextView) view.findViewById(R.id.timestampText);
                final TextView chatMessageTextView = (TextView) view.findViewById(R.id.chatMessageText);
                long timeSinceSentInSeconds = 0;
                // The null check covers inflated layouts that have no timestamp view.
                if (timestampTextView != null) {
                    if (position != 0) {  //don't try to access message at an index of -1
                        final ChatMessage previousMessage = (ChatMessage) getItem(position - 1);
                        timeSinceSentInSeconds = (message.getCreatedDate().getTime() - previousMessage.getCreatedDate().getTime()) / 1000;
                    }
                    // The first row always shows a time. Later rows show one only if more than 300
                    // seconds passed since the previous message: 6 minutes (360 s) shows it, while
                    // 4 minutes (240 s) or exactly 300 s hides it.
                    if (timeSinceSentInSeconds > 60 * 5 || position == 0) {
                        Format formatter = new SimpleDateFormat("MMM dd, hh:mm aaa");
                        timestampTextView.setText(formatter.format(message.getCreatedDate()));
                        timestampTextView.setVisibility(View.VISIBLE);
                    } else {
                        timestampTextView.setVisibility(View.GONE);
                    }
                }
                if (chatMessageTextView != null) {
                    chatMessageTextView.setText(message.getText());
                }
            }
            return view;
        }

    }

    /**
     * Notifications are cleared for any chat event while the screen is visible. Only events for
     * this room's opponent change the UI, and messagesRead and general are ignored.
     */
    public void onEventMainThread(ChatChangeEvent event) {
        if (isVisible) {
            NotificationController.clearNotifications();
        }
        if (event.opponentId == room.getOpponentId()) {
            switch (event.type) {
                case messageListUpdated:
                    onChatRoomMessages();
                    break;
                case unreadCountIncremented:
                    // A new unread message triggers a fetch, whose result returns as
                    // messageListUpdated.
                    getNewMessages();
                    break;
                case messageCallFailed:
                    onFailure();
                    break;
            }
        }
    }


    private void showBlockUserConfirmationDialog() {
        AlertDialogBuilder alertBuilder = new AlertDialogBuilder(getActivity());
        alertBuilder.setTitle(R.string.fragment_chat_block_dialog_title);
        alertBuilder.setMessage(R.string.fragment_chat_block_dialog_message);
        alertBuilder.setPositiveButton(R.string.fragment_chat_block_dialog_positive_button,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        blockUser();
                    }

                });

        alertBuilder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }

                });
        alertBuilder.show();
    }

    private void blockUser() {
        // An opponent id of 0 sends no request.
        if (opponentId != 0) {
            BlockListAddRequest blockListAddRequest = new BlockListAddRequest(prefs.getUserId(), opponentId);
            APIAsyncClient.run(blockListAddRequest.toAPIRequest(), blockListAddResponseHandler);
            showSpinner();
        }
    }

    private TypedAsyncHttpResponseHandler<BlockListAddResponseDto> blockListAddResponseHandler = new TypedAsyncHttpResponseHandler<BlockListAddResponseDto>(new TypeToken<APIResponse<BlockListAddResponseDto>>() {
    }) {
        @Override
        public void onSuccess(APIResponse<BlockListAddResponseDto> content) {
            // The toast names the blocked user from the response data, then the chat is left.
            SafeToast.showLong(Res.phrase(R.string.fragment_chat_user_blocked_toast)
                    .put("name", content.getData().getName())
                    .format());
            hideSpinner();
            Activity activity = getActivity();
            // A standalone ChatActivity is finished. On the tablet home screen, a back press takes
            // the user away from the chat instead.
            if (activity instanceof ChatActivity) {
                activity.finish();
            } else if (activity instanceof HomeTabletActivity) {
                activity.onBackPressed();
            }
        }

        @Override
        public void onFailure(APIResponse<BlockListAddResponseDto> response) {
            hideSpinner();
            // The server's error message is shown briefly. onError only hides the spinner.
            SafeToast.show(response.getErrorMessage(), Toast.LENGTH_SHORT);
        }

        @Override
        public void onError(Throwable e) {
            hideSpinner();
        }
    };
}

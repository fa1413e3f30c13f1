/*
 * Keeps the signed-in player's aid inbox in memory and drives the flows for accepting, sending and
 * requesting aid against the server and Facebook. A lazily created singleton fetches the inbox and
 * the suggestions when it is constructed. The two handlers then replace the shared synchronized
 * lists accepted, requested and suggested, and post an AidInboxChangeEvent so views reload.
 * Accepting posts the chosen request ids, removes successes from accepted and toasts the outcome.
 * Sending and requesting open a Facebook invite for the recipients' ids and report the returned
 * request id to the server, whose success prunes the matching list and posts the change event
 * again.
 */
package com.renvifen.core.social.aid;

import android.app.Activity;
import android.widget.Toast;

import com.android.internal.util.Predicate;
import com.google.gson.reflect.TypeToken;
import com.cydero.functional.FP;
import com.cydero.functional.Function;
import com.cydero.io.StringUtils;
import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.handlers.DefaultHttpResponseHandler;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.invite.api.v2.FBContact;
import com.renvifen.core.social.Inviting;
import com.renvifen.core.social.aid.api.AidAcceptPostRequest;
import com.renvifen.core.social.aid.api.AidAcceptPostResponse;
import com.renvifen.core.social.aid.api.AidInboxGetRequest;
import com.renvifen.core.social.aid.api.AidInboxGetResponse;
import com.renvifen.core.social.aid.api.AidInboxSuggestionsGetRequest;
import com.renvifen.core.social.aid.api.AidInboxSuggestionsGetResponse;
import com.renvifen.core.social.aid.api.AidRequestPostRequest;
import com.renvifen.core.social.aid.api.AidSendPostRequest;
import com.renvifen.core.social.aid.api.dto.AcceptResponseDto;
import com.renvifen.core.social.aid.api.dto.AcceptedDto;
import com.renvifen.core.social.aid.api.dto.RequestedDto;
import com.renvifen.core.social.facebook.FacebookInvitingHelper;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.analytics.events.StandardEvents;
import com.renvifen.core.util.config.Settings;
import com.renvifen.dice.analytics.DiceEvents;
import com.renvifen.yahtzee.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class AidInboxManager {

    private static final String TAG = AidInboxManager.class.getCanonicalName();
    private static AidInboxManager instance;
    /**
     * Entries the player can accept: received aid first, then invitable requests, in the order
     * inboxHandler adds them. getAccepted returns this same list object, so callers see later
     * refreshes and removals.
     */
    private List<AcceptedDto> accepted = Collections.synchronizedList(new ArrayList<AcceptedDto>());
    /**
     * Friends asking the player for aid. helpAndAsk removes the helped entries and respondToAll
     * empties it, in both cases only after the server confirms the send.
     */
    private List<RequestedDto> requested = Collections.synchronizedList(new ArrayList<RequestedDto>());
    /**
     * Friends the player could ask for aid, listed by the deep-link selector. requestAid removes
     * entries once the server records the request.
     */
    private List<FBContact> suggested = Collections.synchronizedList(new ArrayList<FBContact>());

    /**
     * Replaces accepted and requested with a fresh inbox response and notifies listeners.
     */
    private TypedAsyncHttpResponseHandler<AidInboxGetResponse> inboxHandler = new TypedAsyncHttpResponseHandler<AidInboxGetResponse>(new TypeToken<APIResponse<AidInboxGetResponse>>() {}) {

        @Override
        public void onSuccess(int statusCode, APIResponse<AidInboxGetResponse> content) {
            // A null body or null data leaves the old lists untouched and posts no event, so views
            // keep showing the previous inbox.
            if (content != null && content.getData() != null) {
                // Both lists are cleared before refilling, so repeated updates do not accumulate
                // duplicate entries.
                accepted.clear();
                requested.clear();
                accepted.addAll(content.getData().getAidReceived());
                accepted.addAll(content.getData().getInvitableAidRequested());
                requested.addAll(content.getData().getAidRequested());
                postToEventBus();
            }
        }

        @Override
        public void onFailure(APIResponse<AidInboxGetResponse> response) {
            super.onFailure(response);
        }

        @Override
        public void onError(Throwable error) {
            super.onError(error);
        }

    };

    /**
     * Same pattern for suggestions: plain suggestions are added first, then invitable ones, and
     * the event is posted only when data is present.
     */
    private TypedAsyncHttpResponseHandler<AidInboxSuggestionsGetResponse> suggestionsHandler = new TypedAsyncHttpResponseHandler<AidInboxSuggestionsGetResponse>(new TypeToken<APIResponse<AidInboxSuggestionsGetResponse>>() {}) {
        @Override
        public void onSuccess(int statusCode, APIResponse<AidInboxSuggestionsGetResponse> content) {
            if (content != null && content.getData() != null) {
                suggested.clear();
                suggested.addAll(content.getData().getSuggestions());
                suggested.addAll(content.getData().getInvitableSuggestions());
                postToEventBus();
            }
        }

        @Override
        public void onFailure(APIResponse<AidInboxSuggestionsGetResponse> response) {
            super.onFailure(response);
        }

        @Override
        public void onError(Throwable error) {
            super.onError(error);
        }
    };

    /**
     * Marker type with no members, posted on the event bus each time any of the inbox lists
     * changes.
     */
    public static interface AidInboxChangeEvent {}

    public static interface SendAidListener { public void onComplete(List<RequestedDto> needy); }
    public static interface AcceptAidListener { public void onComplete(List<AcceptedDto> accepted, List<AcceptedDto> failed); }

    /**
     * The first call constructs the instance, and the constructor calls update(), so the first
     * caller also starts both network fetches.
     */
    public static AidInboxManager getInstance() {
        if (instance == null) {
            instance = new AidInboxManager();
        }
        return instance;
    }

    private AidInboxManager() {
        update();
    }

    public List<AcceptedDto> getAccepted() {
        return accepted;
    }

    public List<RequestedDto> getRequested() {
        return requested;
    }

    /**
     * Without stored credentials nothing is requested and the lists keep their current content,
     * which is empty on first use. The two requests run independently, so either handler may
     * finish first and each posts its own change event.
     */
    public void update() {
        if (!Preferences.haveCredentials()) {
            Timber.d("Skipping aid without credentials");
        } else {
            APIAsyncClient.run(new AidInboxGetRequest(), inboxHandler);
            APIAsyncClient.run(new AidInboxSuggestionsGetRequest(), suggestionsHandler);
        }
    }

    public void postToEventBus() {
        Application.getEventBus().post(new AidInboxChangeEvent() {});
    }

    /**
     * Badge total: for example, 2 accepted and 3 requested give 5. Suggestions are not counted.
     */
    public int getRequestCount() {
        return accepted.size() + requested.size();
    }

    public int getAcceptedCount() {
        return accepted.size();
    }

    /**
     * Accepts the items and forwards the outcome to the optional listener. If at least one item
     * succeeded, it then sends a thank-you invite to those friends, with the count of existing
     * users feeding only analytics. The server call for the thank-you uses the shared
     * DefaultHttpResponseHandler.INSTANCE, so no list changes follow it.
     */
    public void acceptAndThank(final Activity activity, final AcceptAidListener listener, final AcceptedDto... items) {
        this.acceptAid(new AcceptAidListener() {
            @Override
            public void onComplete(List<AcceptedDto> accepted, List<AcceptedDto> failed) {
                if (listener != null) {
                    listener.onComplete(accepted, failed);
                }
                if (!accepted.isEmpty()) {
                    String message = Settings.getMutableString(R.string.fragment_aid_fb_thank_message);
                    sendAid(activity, message, getPreexisting(accepted).size(), DefaultHttpResponseHandler.INSTANCE, getFacebookIds(accepted));
                }
            }
        }, items);
    }

    /**
     * With no items, the listener receives two empty lists at once and no request is made.
     */
    public void acceptAid(final AcceptAidListener listener, AcceptedDto... items) {
        if (items.length == 0) {
            listener.onComplete(new ArrayList<AcceptedDto>(), new ArrayList<AcceptedDto>());
        } else {
            // The server keys its results by Facebook request id, and the loop below matches each
            // key back to an entry.
            APIAsyncClient.run(new AidAcceptPostRequest(getRequestIds(Arrays.asList(items))), new TypedAsyncHttpResponseHandler<AidAcceptPostResponse>(new TypeToken<APIResponse<AidAcceptPostResponse>>(){}.getType()) {
                @Override
                public void onSuccess(int statusCode, APIResponse<AidAcceptPostResponse> content) {
                    if (content != null && content.getData() != null) {
                        Map<String, AcceptResponseDto> results = content.getData().getResults();
                        String errorMessage = null;
                        List<AcceptedDto> accepted = new ArrayList<AcceptedDto>();
                        List<AcceptedDto> failed = new ArrayList<AcceptedDto>();
                        for (final Map.Entry<String, AcceptResponseDto> result : results.entrySet()) {
                            // The lookup searches the manager's own accepted list, not the items
                            // passed in, comparing each entry's Facebook request id with the
                            // result key.
                            AcceptedDto item = FP.find(new Predicate<AcceptedDto>() {
                                @Override
                                public boolean apply(AcceptedDto integer) {
                                    return integer.getFacebookRequestId().equals(result.getKey());
                                }
                            }, AidInboxManager.this.accepted);
                            // Successes leave the inbox, while failures stay in it. Only the last
                            // failure's message is kept, because each failure overwrites
                            // errorMessage.
                            if (result.getValue().isSuccess()) {
                                accepted.add(item);
                                AidInboxManager.this.accepted.remove(item);
                            } else {
                                failed.add(item);
                                errorMessage = result.getValue().getError().getMessage();
                            }
                        }
                        // The success line and the error message are joined with a newline. For
                        // example, 2 accepted and one failure show the plural "accepted" phrase
                        // above that failure's error text.
                        CharSequence toastText = null;
                        if (!accepted.isEmpty()) {
                            toastText = Res.phrase(R.string.fragment_aid_toast_aid_accepted).put("x_friends", Res.pluralPhrase(R.plurals.x_friend, accepted.size()).format()).format();
                        }
                        if (errorMessage != null) {
                            toastText = (toastText == null) ? errorMessage : toastText + "\n" + errorMessage;
                        }
                        SafeToast.show(toastText, Toast.LENGTH_SHORT);
                        if (listener != null) {
                            listener.onComplete(accepted, failed);
                        }
                        // Posted after the listener runs, so refreshed views no longer contain the
                        // accepted entries.
                        postToEventBus();
                    }
                }
            });
        }
    }

    /**
     * Sends aid to the given requesters through one Facebook invite. On server success the
     * listener receives the items, they drop out of requested and the change event fires.
     */
    public void helpAndAsk(Activity activity, final SendAidListener listener, final RequestedDto... items) {
        String message = Res.phrase(R.string.fragment_aid_fb_sent_message).put("game", Config.GAME_NAME).format().toString();
        sendAid(activity,
                message,
                getPreexisting(Arrays.asList(items)).size(),
                new DefaultHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        if (listener != null) {
                            listener.onComplete(Arrays.asList(items));
                        }
                        // Removal waits for server confirmation, so an invite that never reaches
                        // the server leaves the requesters in the inbox.
                        requested.removeAll(Arrays.asList(items));
                        postToEventBus();
                    }
                },
                getFacebookIds(Arrays.asList(items)));
    }

    /**
     * Accepts every pending entry, then sends aid in one invite to both the newly accepted friends
     * and everyone in requested. The array passed to acceptAid is taken from accepted at call
     * time.
     */
    public void respondToAll(final Activity activity, final AcceptAidListener acceptListener, final SendAidListener sendListener) {
        acceptAid(new AcceptAidListener() {
            @Override
            public void onComplete(final List<AcceptedDto> accepted, List<AcceptedDto> failed) {
                if (acceptListener != null) {
                    acceptListener.onComplete(accepted, failed);
                }
                String fbMessage = Res.phrase(R.string.fragment_aid_fb_sent_message).put("game", Config.GAME_NAME).format().toString();
                List<FBContact> recipients = new ArrayList<FBContact>();
                recipients.addAll(accepted);
                // requested is read only when acceptance completes, so it reflects any refresh
                // that finished in between.
                recipients.addAll(requested);
                // When nothing was accepted and nobody is asking, no invite opens.
                if (!recipients.isEmpty()) {
                    sendAid(activity,
                            fbMessage,
                            getPreexisting(accepted).size(),
                            new DefaultHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, String content) {
                                    if (sendListener != null) {
                                        // The listener receives the live requested list just
                                        // before it is cleared, so it must copy anything it wants
                                        // to keep.
                                        sendListener.onComplete(requested);
                                    }
                                    requested.clear();
                                    postToEventBus();
                                }
                            },
                            getFacebookIds(recipients));
                }
            }
        }, accepted.toArray(new AcceptedDto[accepted.size()]));
    }

    /**
     * Keeps the entries whose isExistingUser is true. Callers use only the size, as the
     * existing-user count for analytics.
     */
    private static List<AcceptedDto> getPreexisting(List<? extends AcceptedDto> accepted) {
        return FP.filter(new Predicate<AcceptedDto>() {
            @Override
            public boolean apply(AcceptedDto user) {
                return user.isExistingUser();
            }
        }, accepted);
    }

    /**
     * Logs two analytics events with the recipient count before the invite opens, so they count
     * attempts even when no server call follows. The server is told only when Facebook returns a
     * non-null request id and at least one recipient; invite failure does nothing.
     */
    private void sendAid(Activity activity, String message, int preexistingCount, DefaultHttpResponseHandler callback, String... fbids) {
        Application.getAnalytics().log(new DiceEvents.AidSend(fbids.length, preexistingCount));
        Application.getAnalytics().log(new StandardEvents.Viral("facebook", fbids.length, false, "aid send"));
        // The ids are comma-joined into one string, for example {"1","2"} becomes "1,2".
        FacebookInvitingHelper.getInstance().invite(activity, StringUtils.join(fbids, "," ), message, new Inviting.ParsedOnInviteSuccessListener() {
            @Override
            public void onInviteSuccess(String requestId, List<String> facebookRecipients) {
                if (requestId != null && !facebookRecipients.isEmpty()) {
                    // Reports the recipients returned by Facebook rather than the original fbids.
                    APIAsyncClient.run(new AidSendPostRequest(requestId, facebookRecipients.toArray(new String[facebookRecipients.size()])), callback);
                }
            }
        }, new Inviting.OnInviteFailureListener() {
            @Override
            public void onInviteFailure() {

            }
        });
    }

    /**
     * Asks the given contacts for aid. Once the server records the request, they are removed from
     * suggested and the change event fires.
     */
    public void requestAid(Activity activity, final FBContact... facebookContacts) {
        String message = Res.phrase(R.string.fragment_aid_fb_request_message).put("game", Config.GAME_NAME).format().toString();
        DefaultHttpResponseHandler responseHandler = new DefaultHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, String content) {
                suggested.removeAll(Arrays.asList(facebookContacts));
                postToEventBus();
            }
        };
        requestAid(activity, message, responseHandler, getFacebookIds(Arrays.asList(facebookContacts)));
    }

    /**
     * Forwards whatever request id and recipient list Facebook returns to the server, with
     * responseHandler receiving the reply. Invite failure does nothing.
     */
    private void requestAid(Activity activity, String message, final DefaultHttpResponseHandler responseHandler, String... fbids) {
        FacebookInvitingHelper.getInstance().invite(activity, StringUtils.join(fbids,","), message, new Inviting.ParsedOnInviteSuccessListener() {
            @Override
            public void onInviteSuccess(String requestId, List<String> facebookRecipients) {
                APIAsyncClient.run(new AidRequestPostRequest(requestId, facebookRecipients), responseHandler);
            }
        }, new Inviting.OnInviteFailureListener() {
            @Override
            public void onInviteFailure() {

            }
        });
    }

    public List<FBContact> getSuggested() {
        return suggested;
    }

    private <T extends FBContact> String[] getFacebookIds(List<T> contacts) {
        return getFacebookIdList(contacts).toArray(new String[contacts.size()]);
    }

    /**
     * Builds the request ids for the accept call, in the same order as contacts.
     */
    private <T extends AcceptedDto> String[] getRequestIds(List<T> contacts) {
        return getRequestIdList(contacts).toArray(new String[contacts.size()]);
    }

    /**
     * Maps each contact to getFacebookIdOrToken, which supplies the recipient string for invites.
     */
    private <T extends FBContact> List<String> getFacebookIdList(List<T> contacts) {
        return FP.map(new Function<T, String>() {
            @Override
            public String evaluate(T value) {
                return value.getFacebookIdOrToken();
            }
        }, contacts);
    }

    private <T extends AcceptedDto> List<String> getRequestIdList(List<T> contacts) {
        return FP.map(new Function<T, String>() {
            @Override
            public String evaluate(T value) {
                return value.getFacebookRequestId();
            }
        }, contacts);
    }

}

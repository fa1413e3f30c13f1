/*
 * Manages one tournament, identified by its id, on the client: it caches the tournament's
 * TournamentDto in application storage, refreshes it from the API, decides whether the player can
 * enter, starts the tournament game, fetches leaderboard pages, runs the tournament's promo and
 * sends invites. Entry starts in enterTournament and goes through canEnterTournament, which picks
 * one CanEnterTournamentHandler callback from the cached dto and the player's currency balance.
 * The free and paid branches end in startTournamentGame, which creates the game on the server,
 * deducts the entry cost from the local inventory and lets the listener open the game screen. The
 * dto field is the shared state: update and setDto replace it, and the leaderboard fetches call
 * update first while it is still null. Most work is asynchronous, so results arrive through
 * listeners rather than return values.
 */
package com.renvifen.core.tournaments.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.cydero.services.util.OnActivityResultObservable;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.handlers.DefaultHttpResponseHandler;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.dialog.AlertDialogBuilder;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.game.manager.interfaces.LoadGameListener;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.leaderboards.LeaderboardListener;
import com.renvifen.core.leaderboards.LeaderboardType;
import com.renvifen.core.leaderboards.models.LeaderboardEntry;
import com.renvifen.core.promo.ExceptionPromo;
import com.renvifen.core.promo.PromoController;
import com.renvifen.core.promo.PromoMessage;
import com.renvifen.core.promo.PromoResponseAction;
import com.renvifen.core.promo.PromoStep;
import com.renvifen.core.promo.PromoStepCompleteHandler;
import com.renvifen.core.purchasing.DefaultPurchasingListener;
import com.renvifen.core.purchasing.FastTrack;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.purchasing.vendor.cydero.CyderoPurchasingManager;
import com.renvifen.core.tournaments.TournamentListener;
import com.renvifen.core.tournaments.Tournaments;
import com.renvifen.core.tournaments.datasource.TournamentCommodity;
import com.renvifen.core.tournaments.datasource.TournamentDto;
import com.renvifen.core.tournaments.datasource.api.LeaderboardsGetRequest;
import com.renvifen.core.tournaments.datasource.api.LeaderboardsGetResponse;
import com.renvifen.core.tournaments.datasource.api.TournamentGetRequest;
import com.renvifen.core.tournaments.datasource.api.TournamentInvitePostRequest;
import com.renvifen.core.tournaments.interfaces.CanEnterTournamentHandler;
import com.renvifen.core.tournaments.interfaces.TournamentGetListener;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.IntentHandler;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.dice.analytics.DiceEvents;
import com.renvifen.yahtzee.R;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

public class TournamentController {
    /**
     * Cached tournament data. It is null until it is loaded from storage or fetched by update, and
     * the entry, leaderboard and promo paths all read it.
     */
    private TournamentDto dto;
    /**
     * Static, so one grouping DecimalFormat built lazily by getFormatter is shared by all
     * instances and all leaderboard responses.
     */
    private static DecimalFormat formatter;
    /**
     * Key for the storage lookup and for the tournament and invite API requests. It is set only in
     * the constructor.
     */
    private String tournamentId;

    /**
     * The update(null) call below is asynchronous, so getDto can still return null right after
     * construction until the fetched dto is stored through setDto.
     */
    public TournamentController(String tournamentId) {
        this.tournamentId = tournamentId;
        dto = Application.getStorage().get(tournamentId, TournamentDto.class);
        // Nothing cached for this tournament yet; fetch it.
        if (dto == null) {
            update(null);
        }
    }

    /**
     * Builds the standard handler for the four entry outcomes and passes it on. currentTournament
     * is captured once here, so the confirmation dialog shows the dto as it was when this call
     * began.
     */
    public void enterTournament(final Activity activity, final Enums.StartContext startContext) {
        final TournamentDto currentTournament = getDto();

        CanEnterTournamentHandler canEnterTournamentHandler = new CanEnterTournamentHandler() {
            // Reached when there is no cached dto or the dto reports it is not enterable.
            @Override
            public void onNoTournamentAvailable() {
                AlertDialog.Builder builder = new AlertDialogBuilder(activity);
                builder.setTitle(R.string.dialog_tournament_unavailable_title).setMessage(R.string.dialog_tournament_unavailable_message);
                builder.show();
            }

            @Override
            public void onTournamentFree() {
                // The caller shows the spinner, and startTournamentGame hides it on success, on
                // failure, or when the dto is missing.
                SpinnerHelper.showSpinner(activity);
                startTournamentGame(startContext, new TournamentListener() {
                    @Override
                    public void onTournamentGameCreated(String gameId) {
                        Intent intent = getIntentsBuilder(gameId).toIntent();
                        activity.startActivity(intent);
                    }
                });
            }

            @Override
            public void onSufficientCurrency(int entryCost, List<TournamentCommodity> grandPrize) {
                // Paid entry goes through the confirmation dialog first. The dialog reads the cost
                // and prize from currentTournament, not from this callback's arguments.
                showTournamentConfirmationDialog(activity, startContext, currentTournament, new TournamentListener() {
                    @Override
                    public void onTournamentGameCreated(String gameId) {
                        Intent intent = getIntentsBuilder(gameId).toIntent();
                        activity.startActivity(intent);
                    }
                });
            }

            @Override
            public void onInsufficientCurrency(final int currencyShortfall) {
                final GenericPurchasingManager purchasingManager = GenericPurchasingManager.getDefaultPurchasingManager();
                final CyderoPurchasingManager cyderoManager = new CyderoPurchasingManager();
                final OnActivityResultObservable dialogObservable;

                // Fast track needs an activity that can relay activity results. Both purchasing
                // managers are initialized against it only in that case, and dialogObservable
                // stays null otherwise, so the OK button skips fast track.
                if (FastTrack.isFastTrackEnabled() && activity instanceof OnActivityResultObservable) {
                    dialogObservable = (OnActivityResultObservable) activity;
                    purchasingManager.initialize(activity, dialogObservable, new DefaultPurchasingListener());
                    cyderoManager.initialize(activity, dialogObservable, new DefaultPurchasingListener());
                } else {
                    dialogObservable = null;
                }

                AlertDialog.Builder builder = new AlertDialogBuilder(activity);
                // currencyShortfall arrives negative (balance minus cost), so it is negated for
                // the plural message. For example, a balance of 3 against a cost of 10 gives -7,
                // and the dialog states 7.
                builder.setMessage(Res.pluralPhrase(R.plurals.dialog_tournament_insufficient_currency_message, currencyShortfall * -1).format());

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        IntentHandler intentHandler = new IntentHandler() {
                            @Override
                            public boolean handleIntent(Intent intent) {
                                activity.startActivity(intent);
                                return true;
                            }
                        };

                        // Stays false when fast track was not set up, so the store screen opens.
                        boolean endOfFastTrack = false;

                        if (dialogObservable != null) {
                            endOfFastTrack = FastTrack.doFastTrack(activity, purchasingManager, cyderoManager, intentHandler, null, Enums.IapContext.TOURNAMENT);
                        }


                        // Opens the plain store view whenever doFastTrack returned false or was
                        // not called.
                        if (!endOfFastTrack) {
                            Intents.Builder builder = new Intents.Builder("store.VIEW");
                            activity.startActivity(builder.toIntent());
                        }
                    }
                });

                builder.setNegativeButton(R.string.maybe_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining destroys the default purchasing manager created for this
                        // dialog.
                        purchasingManager.destroy();
                    }
                });

                builder.show();
            }
        };

        // Delegates to the public overload, which callers can also use with their own handler.
        enterTournament(activity, canEnterTournamentHandler);
    }

    public void enterTournament(final Activity activity, CanEnterTournamentHandler canEnterTournamentHandler) {
        canEnterTournament(activity, canEnterTournamentHandler);
    }

    /**
     * Chooses exactly one callback in this order: unavailable when the dto is null or not
     * enterable, then free entry, then a currency check against the entry cost.
     */
    private void canEnterTournament(final Activity activity, CanEnterTournamentHandler canEnterTournamentHandler) {
        final TournamentDto currentTournament = getDto();

        if (currentTournament == null || !currentTournament.isEnterable()) {
            canEnterTournamentHandler.onNoTournamentAvailable();
        } else if (currentTournament.hasFreeEntry()) {
            canEnterTournamentHandler.onTournamentFree();
        } else {
            // Player's balance of the configured currency, taken from the local inventory.
            final int playerRolls = InventoryManager.getQuantity(Config.CURRENCY.getCommodityKey());
            // A missing entry cost counts as 0, so a tournament that is neither free nor priced
            // still reaches onSufficientCurrency.
            final int neededRolls = (currentTournament.getMyEntryCost() == null) ? 0 : currentTournament.getMyEntryCost().getQuantity();
            // For example, holding 12 against a cost of 10 gives 2 and entry proceeds, while
            // holding 4 gives -6. A result of exactly 0 counts as enough.
            final int currencyShortfall = playerRolls - neededRolls;

            if (currencyShortfall < 0) {
                canEnterTournamentHandler.onInsufficientCurrency(currencyShortfall);
            } else {
                canEnterTournamentHandler.onSufficientCurrency(
                        currentTournament.getMyEntryCost() == null ? 0 : currentTournament.getMyEntryCost().getQuantity(),
                        currentTournament.getGrandPrizes()
                );
            }
        }
    }

    /**
     * Expects the caller to have shown a spinner already, and each path here hides it. The
     * listener is called only after the server has created the game.
     */
    private void startTournamentGame(final Enums.StartContext startContext, final TournamentListener tournamentListener) {
        final TournamentDto tournamentDto = getDto();

        if (tournamentDto == null) {
            SpinnerHelper.hideSpinner();
        } else {
            final TournamentCommodity entryCost = tournamentDto.getMyEntryCost();

            // Sends the entry cost quantity and commodity key to the server. With no cost set, it
            // sends 0 and a null key.
            GameManager.createTournamentGame(
                    tournamentDto.getId(),
                    entryCost == null ? 0 : entryCost.getQuantity(),
                    entryCost == null ? null : entryCost.getKey(),
                    startContext,
                    new LoadGameListener() {
                        @Override
                        public void onGame(String gameId) {
                            Application.getAnalytics().log(new DiceEvents.TournamentEnter(tournamentDto, startContext));
                            SpinnerHelper.hideSpinner();

                            // Deducts the cost from the local inventory and triggers an inventory
                            // update only after the server has created the game, so a failed
                            // creation leaves the local balance unchanged.
                            final TournamentCommodity entryCost = tournamentDto.getMyEntryCost();
                            if (entryCost != null) {
                                InventoryManager.adjust(entryCost.getKey(), -entryCost.getQuantity());
                                InventoryManager.update();
                            }

                            // The tournament refresh starts before the listener opens the game
                            // screen.
                            Tournaments.update(true);
                            tournamentListener.onTournamentGameCreated(gameId);
                        }

                        @Override
                        public void onFailure(FailureReason reason) {
                            SpinnerHelper.hideSpinner();
                            // On failure nothing is deducted locally, and a short error toast is
                            // shown.
                            SafeToast.show(R.string.error_tournament_could_not_enter, Toast.LENGTH_SHORT);
                        }
                    }
            );

            InventoryLineItem currency = InventoryManager.getLineItem(Config.CURRENCY.getCommodityKey());
            int currentBalance = (currency == null) ? 0 : currency.getQuantity();
        }
    }

    /**
     * Shared by both entry paths to open the new game: a game.VIEW intent carrying the game id and
     * game.isTournament set to true.
     */
    private Intents.Builder getIntentsBuilder(final String gameId) {
        Intents.Builder builder = new Intents.Builder("game.VIEW");
        builder.add("game.id", gameId);
        builder.add("game.isTournament", true);
        return builder;
    }

    /**
     * Public so other screens can confirm entry directly. The message fills "prize" with the dto's
     * prize description and "cost" with the fee as a bonus-rolls quantity string, using 0 when no
     * entry cost is set.
     */
    public void showTournamentConfirmationDialog(final Activity activity, final Enums.StartContext startContext, final TournamentDto tournamentDto, final TournamentListener tournamentListener) {
        AlertDialog.Builder builder = new AlertDialogBuilder(activity);

        builder.setTitle(activity.getString(R.string.dialog_tournament_confirmation_title));

        int entryFee = (tournamentDto.getMyEntryCost() == null ? 0 : tournamentDto.getMyEntryCost().getQuantity());

        builder.setMessage(Res.phrase(R.string.dialog_tournament_confirmation_message).put("prize", tournamentDto.getPrizeDescription()).put("cost", CommodityKey.BonusRolls.getQuantString(entryFee)).format());
        builder.setPositiveButton(activity.getString(R.string.play), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Shows the spinner first, because startTournamentGame hides it when it finishes.
                SpinnerHelper.showSpinner(activity);
                startTournamentGame(startContext, tournamentListener);
            }
        });

        // Cancel only dismisses the dialog: no game is created and nothing is charged.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();
    }

    public TournamentDto getDto() {
        return dto;
    }

    /**
     * Fetches the entries from start to end for the chosen board type. With no cached dto, it
     * first fetches the tournament and then sends the same request from onReceive. inviteListener
     * may be null.
     */
    public void fetchLeaderboardEntries(final LeaderboardType type, final long start, final long end, final LeaderboardListener leaderboardListener, final LeaderboardListener inviteListener) {
        if (dto != null) {
            LeaderboardsGetRequest request = new LeaderboardsGetRequest(getLeaderboardId(dto, type), start, end, type);
            APIAsyncClient.run(request, getResponseHandler(leaderboardListener, inviteListener));
        } else {
            update(new TournamentGetListener() {
                @Override
                public void onReceive(TournamentDto tournament) {
                    // By this point update has already stored the fetched dto in the field through
                    // setDto, which runs before onReceive.
                    LeaderboardsGetRequest request = new LeaderboardsGetRequest(getLeaderboardId(dto, type), start, end, type);
                    APIAsyncClient.run(request, getResponseHandler(leaderboardListener, inviteListener));
                }

                @Override
                public void onFailure() {
                    // A failed tournament fetch is reported only to leaderboardListener.
                    // inviteListener is not called.
                    leaderboardListener.onFailure();
                }
            });
        }
    }

    /**
     * BUDDY boards use the buddies leaderboard id, and every other type uses the main leaderboard
     * id.
     */
    private static String getLeaderboardId(TournamentDto dto, LeaderboardType type) {
        return type == LeaderboardType.BUDDY ? dto.getBuddiesLeaderboardId() : dto.getLeaderboardId();
    }

    /**
     * Shared by both fetch paths. It formats the entries, reports them with their rank range to
     * leaderboardListener, and then, when inviteListener is set, sends it the invite list.
     */
    private TypedAsyncHttpResponseHandler<LeaderboardsGetResponse> getResponseHandler(final LeaderboardListener leaderboardListener, final LeaderboardListener inviteListener) {
        return new TypedAsyncHttpResponseHandler<LeaderboardsGetResponse>(new TypeToken<APIResponse<LeaderboardsGetResponse>>() {
        }) {
            @Override
            public void onSuccess(final int statusCode, final APIResponse<LeaderboardsGetResponse> content) {
                // Each entry is processed in place with the shared formatter before any listener
                // sees it.
                List<LeaderboardEntry> entries = content.getData().getLeaderboard();

                DecimalFormat formatter = getFormatter();
                for (LeaderboardEntry entry : entries) {
                    entry.process(formatter);
                }

                // Both stay -1 for an empty page. A page whose first entry has rank 21 and whose
                // last has rank 40 reports 21 and 40, along with the server's total entry count.
                long first = -1;
                long last = -1;
                if (!entries.isEmpty()) {
                    first = entries.get(0).getRank();
                    last = entries.get(entries.size() - 1).getRank();
                }
                leaderboardListener.onSuccess(entries, first, last, content.getData().getTotalEntries());

                if (inviteListener != null) {
                    List<LeaderboardEntry> entriesToInvite = content.getData().getInviteList();
                    if (entriesToInvite != null) {
                        // Invite entries are sorted by LeaderboardEntry's natural ordering, and -1
                        // is passed for the range and the total.
                        Collections.sort(entriesToInvite);
                        for (LeaderboardEntry entry : entriesToInvite) {
                            entry.process(formatter);
                        }
                        inviteListener.onSuccess(entriesToInvite, -1, -1, -1);
                    } else {
                        // A missing invite list fails only the invite listener, because
                        // leaderboardListener has already received its success above.
                        inviteListener.onFailure();
                    }
                }
            }

            // API failures and transport errors below both go only to leaderboardListener.
            // inviteListener is not told.
            @Override
            public void onFailure(APIResponse<LeaderboardsGetResponse> response) {
                leaderboardListener.onFailure();
            }

            @Override
            public void onError(Throwable error) {
                leaderboardListener.onFailure();
            }
        };
    }

    /**
     * Created on first use and then reused. With grouping on, a score such as 1234567 prints with
     * separators, for example 1,234,567 in a US-style default locale.
     */
    private static DecimalFormat getFormatter() {
        if (formatter == null) {
            formatter = new DecimalFormat();
            formatter.setGroupingUsed(true);
        }
        return formatter;
    }

    /**
     * Requests the entries around the current user's id on the main leaderboard. BUDDY is answered
     * at once with onFailure, a missing dto is fetched first, and the handler gets no invite
     * listener.
     */
    public void fetchNearbyLeaderboardEntries(final LeaderboardType type, final LeaderboardListener aroundUserListener) {
        if (type != LeaderboardType.BUDDY) {
            if (dto != null) {
                LeaderboardsGetRequest request = new LeaderboardsGetRequest(dto.getLeaderboardId(), Preferences.getInstance().getUserId(), type);
                APIAsyncClient.run(request, getResponseHandler(aroundUserListener, null));
            } else {
                update(new TournamentGetListener() {
                    @Override
                    public void onReceive(TournamentDto tournament) {
                        LeaderboardsGetRequest request = new LeaderboardsGetRequest(dto.getLeaderboardId(), Preferences.getInstance().getUserId(), type);
                        APIAsyncClient.run(request, getResponseHandler(aroundUserListener, null));
                    }

                    @Override
                    public void onFailure() {
                        aroundUserListener.onFailure();
                    }
                });

            }
        } else {
            aroundUserListener.onFailure();
        }
    }

    /**
     * Replaces the cached dto and persists it under its own id, which is the key the constructor
     * reads. dto must not be null.
     */
    public void setDto(TournamentDto dto) {
        this.dto = dto;
        Application.getStorage().put(dto.getId(), dto);
        Timber.d("Wizzy Tournament saved: %s", dto.getId());
    }

    /**
     * Loads the promo named by the dto's promo id and runs its steps in order. Nothing happens
     * when no dto is cached or the promo fails to load.
     */
    public void runPromo(final Activity activity) {
        TournamentDto dto = getDto();
        if (dto != null) {
            int promoId = dto.getPromoId();
            PromoController.getPromo(promoId, new PromoController.PromoGetListener() {
                @Override
                public void onPromoLoaded(final PromoMessage message) {
                    // Steps run through runOnUiThread on the given activity rather than on the
                    // thread that delivered the promo.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            List<PromoStep> steps = message.getSteps();

                            try {
                                for (PromoStep step : steps) {
                                    // Only the keyed completion does anything. It runs each
                                    // response action whose response key equals the key, and
                                    // ignores any ExceptionPromo those actions throw.
                                    step.setStepCompleteHandler(new PromoStepCompleteHandler() {
                                        @Override
                                        public void stepComplete(Activity activity) {
                                            // no op
                                        }

                                        @Override
                                        public void stepComplete(Activity activity, String key) {
                                            List<PromoResponseAction> responseActions = message.getResponses();

                                            for (PromoResponseAction responseAction : responseActions) {
                                                if (responseAction.getResponseKey().equals(key)) {
                                                    try {
                                                        responseAction.run(activity);
                                                    } catch (ExceptionPromo exceptionPromo) {
                                                    }
                                                }
                                            }
                                        }
                                    });


                                    // An ExceptionPromo thrown while running a step ends the loop,
                                    // so the remaining steps do not run.
                                    message.runStep(step, activity);
                                }
                            } catch (ExceptionPromo exceptionPromo) {
                                // no op
                            }
                        }
                    });
                }

                @Override
                public void onPromoFailed() {
                    // no op
                }
            });
        }
    }

    /**
     * Refreshes the dto from the API unless the cached one is finalized, in which case it is
     * handed straight to the listener with no request. Without stored credentials it returns
     * without calling the listener at all.
     */
    public void update(final TournamentGetListener listener) {
        if (!Preferences.haveCredentials()) {
            Timber.d("Skipping tournament update without credentials");
        } else {
            final TournamentDto dto = getDto();
            if (dto == null || !dto.isFinalized()) {
                TournamentGetRequest request = new TournamentGetRequest(tournamentId);
                APIAsyncClient.run(request.toAPIRequest(), new TypedAsyncHttpResponseHandler<TournamentDto>(new TypeToken<APIResponse<TournamentDto>>() {
                }) {
                    @Override
                    public void onSuccess(int statusCode, APIResponse<TournamentDto> content) {
                        TournamentDto dto = content.getData();
                        // A response with no data is treated as a failure, and nothing is cached.
                        if (dto == null) {
                            if (listener != null) {
                                listener.onFailure();
                            }
                        } else {
                            // Stamps the fetch time before setDto caches and persists the dto.
                            dto.setLastUpdated(new Date());
                            setDto(dto);

                            if (listener != null) {
                                listener.onReceive(content.getData());
                            }
                        }
                    }

                    @Override
                    public void onFailure(APIResponse<TournamentDto> error) {
                        // listener may be null, as in the constructor's call, so each callback
                        // checks it first.
                        if (listener != null) {
                            listener.onFailure();
                        }
                    }
                });
            } else {
                if (listener != null) {
                    listener.onReceive(dto);
                }
            }
        }
    }

    /**
     * Posts an invite for the given user ids to this tournament. The shared default handler takes
     * the response, so the caller gets no result back.
     */
    public void invite(List<Long> recipientUserIds) {
        TournamentInvitePostRequest request = new TournamentInvitePostRequest(recipientUserIds, tournamentId);
        APIAsyncClient.run(request, DefaultHttpResponseHandler.INSTANCE);
    }
}

/*
 * Runs one static state machine that fetches promo messages from the server, loads and verifies
 * them, picks one to show at app entry or at the end of a turn, walks the user through its steps
 * and responses, and reports the outcome. The public entry points all go through setState, which
 * loops over proposed states until a case proposes none, checking the current state under a shared
 * lock. The inventory list, the current message, step and response, the state and a debug clock
 * are static and shared by every caller. Server calls answer through PromoDataSource listeners
 * that re-enter setState, loading runs on a worker thread, and listener and log callbacks are
 * posted to the main looper. The nested Debug class drives the machine for testing, and Response
 * holds the fields sent in the report.
 */
package com.renvifen.core.promo;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.JsonParser;
import com.renvifen.core.promo.datasource.PromoDataSource;
import com.renvifen.core.promo.datasource.PromoReportDto;
import com.renvifen.core.promo.datasource.V3PromosGetResponseDto;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.config.Settings;
import com.renvifen.yahtzee.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;

import timber.log.Timber;

public class PromoController {

    /**
     * Held for every state check and transition and while the current message, step and response
     * change. The inventory is a CopyOnWriteArrayList, so code that iterates it without the lock
     * sees a stable snapshot.
     */
    private static final Object lock = new Object();

    /**
     * Replaced by a new list on each CLEAN. LOAD_AND_VERIFY compares references to learn whether a
     * clean happened while it was loading.
     */
    private static CopyOnWriteArrayList<PromoMessage> promoMessages;
    /**
     * The current message, step and response are set when STEP_PENDING starts a promo, advanced by
     * RESPONSE_COMPLETE, and cleared by READY.
     */
    private static PromoMessage currentPromoMessage;
    private static PromoStep currentPromoStep;
    private static PromoResponseAction currentPromoResponseAction;

    /**
     * Starts as NEW and becomes CLEAN in the static initializer. NEW can never be proposed
     * afterwards.
     */
    private static State state = State.NEW;
    /**
     * When non-null, getNow returns this instead of the wall clock, and it is pushed into
     * LimitedEvent around each counter call. Debug.modifyDate sets it.
     */
    private static Date debugNow = null;

    /**
     * Builds a new list rather than clearing the old one, so a load still holding the old
     * reference can tell that it is stale.
     */
    private static void init() {
        promoMessages = new CopyOnWriteArrayList<PromoMessage>();
        currentPromoMessage = null;
        currentPromoStep = null;
        currentPromoResponseAction = null;
    }

    static {
        // Makes promoMessages non-null before any other member runs. An exception here is only
        // logged, so class loading still succeeds.
        try {
            PromoController.setState(State.CLEAN);
        } catch (Exception e) {
            Timber.e(e, "exception in initializer");
        }
    }

    public static void onCreate() {
        // The SYNC_STARTED case cleans first when needed, then asks the server for promos. The
        // result arrives later in promosGetListener.
        PromoController.setState(State.SYNC_STARTED);
    }

    public static boolean shouldBlockForSync(SyncCompleteListener syncCompleteListener) {
        // Returns true only with stored credentials and a state other than READY. The listener is
        // then notified once, on the main thread, at the next syncComplete. Without credentials it
        // never blocks.
        boolean rtn = false;
        if (Preferences.haveCredentials() && state != State.READY) {
            addSyncCompleteListener(syncCompleteListener);
            rtn = true;
        }
        return rtn;
    }


    public static boolean isAppEntry() {
        // This is not a pure query. If a forced promo id is set and that promo is found while
        // READY, findRunnablePromo clears the forced id.
        return findRunnablePromo(PromoMessageAppEntry.class) != null;
    }

    public static boolean onTurnEnd(Activity activity) {
        PromoMessage promoMessage = findRunnablePromo(PromoMessageEndOfTurn.class);
        // The result is true only when the first step of a promo actually started from READY. A
        // missing promo, a wrong state or a failed step all count the turn toward
        // EVENT_TURNS_SINCE_PROMO instead.
        boolean rtn = setState(State.STEP_PENDING, activity, promoMessage);
        if (!rtn) {
            PromoController.occur("EVENT_TURNS_SINCE_PROMO");
        }
        return rtn;
    }

    public static boolean isTurnEnd() {
        // Like isAppEntry, this can clear a forced promo id as a side effect.
        return findRunnablePromo(PromoMessageEndOfTurn.class) != null;
    }

    public static void stepComplete(Activity activity, String resultName) {
        // The result name is matched against the message's response keys. A null name, as the
        // overload below passes, matches nothing, so the flow goes straight on to
        // RESPONSE_COMPLETE.
        setState(State.RESPONSE_STARTED, activity, resultName);
    }

    public static void stepComplete(Activity activity) {
        setState(State.RESPONSE_STARTED, activity, null);
    }

    public static void responseComplete(Activity activity) {
        // Ends a response that asked to extend the promo. Only RESPONSE_STARTED or
        // RESPONSE_PENDING accept this, and other states stop without a log line.
        setState(State.RESPONSE_COMPLETE, activity);
    }

    public static boolean onResume(Activity activity, boolean isNew) {
        boolean rtn = false;
        if (Preferences.haveCredentials()) {

            // finish any pending promo response first.
            boolean wasResponse = setState(State.RESPONSE_COMPLETE, activity);
            // After a pending response finishes, neither an app-entry promo nor a server sync is
            // considered on this resume.
            boolean checkPromoSync = !wasResponse;
            if (!wasResponse) {
                // Only a new launch can show an app-entry promo or count an open.
                if (isNew) {
                    // by rule, only one of the next two.
                    PromoMessage promoMessage = findRunnablePromo(PromoMessageAppEntry.class);
                    if (promoMessage != null) {
                        // Returns right away, so a resume that starts a promo skips the sync
                        // check.
                        setState(State.STEP_PENDING, activity, promoMessage);
                        return true;
                    } else {
                        // A launch that shows no promo counts toward the opens threshold used by
                        // shouldShowForDisplayPoint.
                        PromoController.occur("EVENT_OPENS_SINCE_PROMO");
                    }
                }
            }

            if (checkPromoSync) {
                LimitedEvent.setDebugNow(PromoController.debugNow);
                // The mutable setting wins. A zero or negative value falls back to the packaged
                // resource value for the same key.
                int syncFreq = Settings.getMutableInt(R.integer.android_minutes_for_promo_sync);
                if (syncFreq <= 0) {
                    syncFreq = Res.getInteger(R.integer.android_minutes_for_promo_sync);
                }
                // EVENT_PROMO_SERVER_SYNC is recorded only by the SYNC_COMPLETE case, so this
                // interval is measured from the last sync that delivered a promo list.
                boolean shouldSyncWithServer = LimitedEvent.sinceInterval("EVENT_PROMO_SERVER_SYNC", syncFreq, TimeUnit.MINUTES);
                LimitedEvent.clearDebugNow();
                if (shouldSyncWithServer) {
                    // RESYNC is refused while a promo is running or a report is in progress.
                    setState(State.RESYNC);
                }
            }
        }
        // Stays false on this path. Only starting an app-entry promo above returns true.
        return rtn;
    }

    public static void forceSync() {
        // Subject to the same state rule as the resync in onResume.
        setState(State.RESYNC);
    }

    /**
     * Holds an int promo id in the default shared preferences. -1, the default, means no promo is
     * forced.
     */
    private static final String PREF_FORCE_LAUNCH_PROMO = "force_launch_promo"; // key

    public static void setForceLaunchPromo(int promoId) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(PREF_FORCE_LAUNCH_PROMO, promoId);
        editor.apply();
    }

    public static int getForceLaunchPromo() {
        // A value of another type stored under the key raises ClassCastException and is read as
        // -1.
        int rtn = -1;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
        try {
            rtn = sharedPreferences.getInt(PREF_FORCE_LAUNCH_PROMO, -1);
        } catch (ClassCastException e) {
        }
        return rtn;
    }

    /*
    getPromo callback: the promo comes from the inventory or from the server.
     */
    public interface PromoGetListener {
        /**
         * Both callbacks are invoked from a worker thread started by getPromo, not from the main
         * thread.
         */
        void onPromoLoaded(PromoMessage promoMessage);

        void onPromoFailed();
    }



    public static PromoMessage getPromoFromInventory(int promoId) {
        // Returns the first match by id, or null when none matches. Iterating the copy-on-write
        // list needs no lock.
        PromoMessage rtn = null;
        for (PromoMessage promoMessage : promoMessages) {
            if (promoMessage.getPromoId() == promoId) {
                rtn = promoMessage;
                break;
            }
        }
        return rtn;
    }

    private static void addPromoToInventory(PromoMessage promoMessage) {
        // Appends without a duplicate check. Only getPromo calls this, after a server fetch.
        promoMessages.add(promoMessage);
    }

    /**
     * An inventory hit is loaded and verified again on a new thread. A miss asks the server for
     * that id, builds each returned DTO whose id matches, then loads, verifies and stores it. The
     * listener is called once per matching DTO, so a response with no match calls neither
     * callback.
     */
    public static void getPromo(final int promoId, final PromoGetListener listener) {
        final PromoMessage message = getPromoFromInventory(promoId);

        if (message != null) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        message.load();
                        message.verify();
                        listener.onPromoLoaded(message);
                    } catch (ExceptionPromo exceptionPromo) {
                        listener.onPromoFailed();
                    }
                }
            }.start();
        } else {
            new PromoDataSource().withPromosGetListener(new PromoDataSource.PromosGetListener() {
                @Override
                public void onPromosGetComplete(final List<V3PromoMessageDto> promoMessageDtos) {
                    // A null list is reported as a failure, not as an empty result.
                    if ( null == promoMessageDtos) {
                        Timber.e("promoMessageDtos was null...");
                        listener.onPromoFailed();
                        return;
                    }
                    new Thread() {
                        @Override
                        public void run() {
                            for (V3PromoMessageDto promoMessageDto : promoMessageDtos) {
                                if (promoMessageDto.promoId == promoId) {
                                    PromoMessage promoMessage;
                                    try {
                                        promoMessage = PromoMessage.build(promoMessageDto);
                                        promoMessage.load();
                                        promoMessage.verify();
                                        // Stored only after it verifies, so a later getPromo for
                                        // the same id takes the inventory path.
                                        addPromoToInventory(promoMessage);
                                        listener.onPromoLoaded(promoMessage);
                                    } catch (ExceptionPromo exceptionPromo) {
                                        Timber.e(exceptionPromo, "Promo invalid");
                                        listener.onPromoFailed();
                                    }
                                }
                            }
                        }
                    }.start();
                }

                @Override
                public void onPromosGetFailure(Throwable t) {
                    listener.onPromoFailed();
                }
            }).getPromo(promoId);
        }


    }

    /**
     * Each case sets proposedState to the next state to chain within this call, or to null to
     * stop. Every chained case gets the same objects array. SYNC_COMPLETE expects the DTO list at
     * [0], STEP_PENDING expects Activity then PromoMessage, RESPONSE_STARTED expects Activity then
     * result key, and later cases reuse [0] as the Activity. Example: stepComplete(a, "k") from
     * STEP_PENDING runs response k. If k returns false, RESPONSE_COMPLETE looks up k's next step;
     * if that exists, STEP_PENDING runs it on a, otherwise REPORT_START sends the report.
     */
    private static boolean setState(State proposedState, Object... objects) {
        Activity activity;
        String resultKey;
        PromoMessage promoMessage;
        List<PromoMessage> promoMessagesNext;
        List<PromoMessage> inventory;
        boolean rtn = false;
        while (proposedState != null) {
            switch (proposedState) {
                case NEW:
                    // NEW exists only as the starting value.
                    throw new IllegalArgumentException("Can't set to " + State.NEW.name());
                case CLEAN:
                    // The log line appears only on a re-initialization, not on the first clean.
                    if (state != State.NEW) {
                        log("re-initializing Promo system.");
                    }
                    // CLEAN is accepted from any state and also drops any promo in progress,
                    // because init clears the current fields.
                    synchronized (lock) {
                        init();
                        loggedStateTransition(State.CLEAN);
                        proposedState = null;
                    }
                    break;
                case SYNC_STARTED:
                    synchronized (lock) {
                        if (state != State.CLEAN) {
                            // Java monitors are reentrant, so this nested setState does not
                            // deadlock on lock.
                            setState(State.CLEAN);
                        }
                        loggedStateTransition(State.SYNC_STARTED);
                        new PromoDataSource().withPromosGetListener(promosGetListener).getPromos();
                        proposedState = null;
                    }
                    break;
                case RESYNC:
                    synchronized (lock) {
                        // Accepted only from the listed idle or syncing states. It then becomes
                        // SYNC_STARTED, which cleans and fetches again.
                        if (state != State.NEW && state != State.CLEAN && state != State.SYNC_STARTED
                                && state != State.SYNC_COMPLETE
                                && state != State.LOAD_STARTED
                                && state != State.LOAD_AND_VERIFY
                                && state != State.LOAD_COMPLETE
                                && state != State.VERIFY_STARTED
                                && state != State.READY) {
                            log("Can't resync now, state=" + state.name());
                            proposedState = null;
                        } else {
                            proposedState = State.SYNC_STARTED;
                        }
                    }
                    break;
                case SYNC_TEST_STARTED:
                    // No break: this falls through into SYNC_COMPLETE with state forced to
                    // SYNC_STARTED. The supplied DTO list is processed as if the server had
                    // returned it, with no fetch.
                    synchronized (lock) {
                        init();
                        state = State.SYNC_STARTED;
                        proposedState = State.SYNC_COMPLETE;
                    }
                case SYNC_COMPLETE:
                    synchronized (lock) {
                        // A promo list arriving after a clean or a second sync is ignored here.
                        if (state != State.SYNC_STARTED) {
                            logUnexpectedProposedState(proposedState);
                            proposedState = null;
                        } else {
                            // Unchecked cast. The caller must pass a List of V3PromoMessageDto at
                            // [0].
                            List<V3PromoMessageDto> dtoList = (List<V3PromoMessageDto>) objects[0];
                            ArrayList<PromoMessage> messages = new ArrayList<PromoMessage>();
                            for (V3PromoMessageDto dto : dtoList) {
                                try {
                                    promoMessage = PromoMessage.build(dto);
                                    PromoMessage.QualifiedAs q = promoMessage.qualify(getNow());
                                    // Keeps promos that can run now or later. Other qualification
                                    // results, and DTOs that fail to build, are logged and
                                    // dropped.
                                    if (q == PromoMessage.QualifiedAs.CAN_RUN_NOW || q == PromoMessage.QualifiedAs.CANNOT_RUN_NOW) {
                                        messages.add(promoMessage);
                                    } else {
                                        log(String.format("ignoring %s: %s", dto.promoId, q.toString()));
                                    }
                                } catch (ExceptionPromo e) {
                                    log(String.format("bad promo %s: %s", dto.promoId, e.getLocalizedMessage()));
                                    continue;
                                }
                            }

                            // Refills the same list object created by the preceding CLEAN, so the
                            // reference check in LOAD_AND_VERIFY still sees the current inventory.
                            promoMessages.clear();
                            promoMessages.addAll(messages);

                            log(String.format("%d verified promos received", promoMessages.size()));
                            loggedStateTransition(State.SYNC_COMPLETE);
                            proposedState = State.LOAD_STARTED;
                            // Waiters are released without waiting for the load and verify that
                            // follow, so the state may not be READY yet when their callbacks run.
                            PromoController.occur("EVENT_PROMO_SERVER_SYNC");
                            PromoController.syncComplete();
                        }
                    }
                    break;
                case LOAD_STARTED:
                    synchronized (lock) {
                        // A mismatch only logs a warning. The transition still happens.
                        if (state != State.SYNC_COMPLETE) {
                            log("warning:");
                            logUnexpectedProposedState(proposedState);
                        }
                        loggedStateTransition(State.LOAD_STARTED);
                        // Moves loading off the caller's thread, which is often a network
                        // callback. The new thread re-enters setState with LOAD_AND_VERIFY.
                        new Thread() {
                            @Override
                            public void run() {
                                setState(PromoController.State.LOAD_AND_VERIFY);
                            }
                        }.start();
                        proposedState = null;
                    }
                    break;
                case LOAD_AND_VERIFY:
                    synchronized (lock) {
                        if (state != State.LOAD_STARTED) {
                            logUnexpectedProposedState(proposedState);
                            proposedState = null;
                            break;
                        }
                        loggedStateTransition(State.LOAD_AND_VERIFY);
                        // Keeps the reference so the check after loading can tell whether the
                        // inventory was replaced.
                        inventory = promoMessages;
                    }
                    // Loads run outside the lock; a clean meanwhile (resync, debug clear) makes a
                    // new inventory, and then this load's result is dropped.
                    promoMessagesNext = new ArrayList(inventory.size());
                    for (PromoMessage m : inventory) {
                        try {
                            m.load();
                            m.verify();
                            promoMessagesNext.add(m);
                        } catch (Exception e) {
                            log(String.format("Problem with promo #%d: %s", m.getPromoId(), e.getMessage()));
                        }
                    }
                    synchronized (lock) {
                        // A different reference means a CLEAN ran during loading. The stale result
                        // is discarded and the loop stops.
                        if (promoMessages != inventory) {
                            logUnexpectedProposedState(proposedState);
                            proposedState = null;
                            break;
                        }
                        promoMessages.clear();
                        promoMessages.addAll(promoMessagesNext);
                        // READY accepts LOAD_AND_VERIFY as its predecessor.
                        proposedState = State.READY;
                    }
                    break;
                case READY:
                    synchronized (lock) {
                        // READY is reached from loading, from a failed follow-up step, or after a
                        // report. It clears the current promo so findRunnablePromo can choose
                        // again.
                        switch (state) {
                            case LOAD_AND_VERIFY:
                            case STEP_PENDING:
                            case REPORT_COMPLETE:
                                loggedStateTransition(State.READY);
                                currentPromoMessage = null;
                                currentPromoStep = null;
                                currentPromoResponseAction = null;
                                proposedState = null;
                                break;
                            default:
                                logUnexpectedProposedState(proposedState);
                                proposedState = null;
                                break;
                        }
                    }
                    break;
                case STEP_PENDING:
                    synchronized (lock) {
                        switch (state) {
                            case READY:
                                // Starting from READY always runs the message's first step.
                                activity = (Activity) objects[0];
                                promoMessage = (PromoMessage) objects[1];
                                // A null message, meaning nothing runnable, leaves the state READY
                                // and the result false.
                                if (promoMessage == null) {
                                    log("No promos available");
                                } else {
                                    try {
                                        currentPromoMessage = promoMessage;
                                        // The message must have at least one step. The state
                                        // changes only after runStep succeeds, so a failure here
                                        // leaves it READY.
                                        currentPromoStep = currentPromoMessage.getSteps().get(0);
                                        currentPromoMessage.runStep(currentPromoStep, activity);
                                        loggedStateTransition(State.STEP_PENDING);
                                        // Starts a fresh report for this message, marked as the
                                        // first step started.
                                        Response.init(currentPromoMessage);
                                        Response.setStep(currentPromoStep);
                                        Response.setStepStatus(Response.StepStatus.STARTED);

                                        // reset the promo opportunity limitedEvents
                                        PromoController.occur("EVENT_PROMO_SHOWN");
                                        LimitedEvent.reset("EVENT_OPENS_SINCE_PROMO");
                                        LimitedEvent.reset("EVENT_TURNS_SINCE_PROMO");
                                        PromoController.occur(promoMessage.getMessageId());
                                        rtn = true;
                                    } catch (ExceptionPromo p) {
                                        log("Promo step failed: " + p.getLocalizedMessage());
                                    }
                                }
                                proposedState = null;
                                break;
                            // Runs the next step chosen by RESPONSE_COMPLETE on the Activity
                            // passed to the original entry call.
                            case RESPONSE_COMPLETE:
                                try {
                                    loggedStateTransition(State.STEP_PENDING);
                                    activity = (Activity) objects[0];
                                    currentPromoMessage.runStep(currentPromoStep, activity);
                                    Response.setStep(currentPromoStep);
                                    Response.setStepStatus(Response.StepStatus.STARTED);
                                    proposedState = null;
                                } catch (ExceptionPromo p) {
                                    log("Promo step failed: " + p.getLocalizedMessage());
                                    // READY accepts STEP_PENDING, which was logged just before the
                                    // step ran, so a failed follow-up step ends the promo without
                                    // a report.
                                    proposedState = State.READY;
                                }
                                break;
                            default:
                                logUnexpectedProposedState(proposedState);
                                proposedState = null;
                                break;
                        }
                    }
                    break;
                case RESPONSE_STARTED:
                    synchronized (lock) {
                        switch (state) {
                            // Any other state stops the loop here without logging.
                            case STEP_PENDING:
                                loggedStateTransition(State.RESPONSE_STARTED);
                                Response.setStepStatus(Response.StepStatus.COMPLETED);
                                activity = (Activity) objects[0];
                                resultKey = (String) objects[1];
                                currentPromoResponseAction = findResponse(currentPromoMessage, resultKey);
                                // No key or no matching response leads to completion with a null
                                // action, which finds no next step and goes to the report.
                                if (currentPromoResponseAction == null) {
                                    proposedState = State.RESPONSE_COMPLETE;
                                    break;
                                }
                                Response.setResponse(currentPromoResponseAction);
                                Response.setStepStatus(Response.StepStatus.COMPLETED);
                                try {
                                    // Analytics are logged before the response runs, so a failing
                                    // response is still recorded.
                                    Application.getAnalytics().log(PromoAnalytics.getAnalyticsEvent(currentPromoMessage, currentPromoStep, currentPromoResponseAction));
                                    boolean shouldExtendPromoFirst = currentPromoResponseAction.run(activity);
                                    // True means the response continues on its own. The machine
                                    // waits in RESPONSE_PENDING until responseComplete or onResume
                                    // proposes RESPONSE_COMPLETE.
                                    if (shouldExtendPromoFirst) {
                                        proposedState = State.RESPONSE_PENDING;
                                    } else {
                                        proposedState = State.RESPONSE_COMPLETE;
                                    }
                                } catch (ExceptionPromo p) {
                                    log("Promo response failed: " + p.getLocalizedMessage());
                                    // A failed response still completes, and its next step is
                                    // still looked up.
                                    proposedState = State.RESPONSE_COMPLETE;
                                    break;
                                }
                                break;
                            default:
                                proposedState = null;
                                break;
                        }
                    }
                    break;
                case RESPONSE_PENDING:
                    synchronized (lock) {
                        switch (state) {
                            case RESPONSE_STARTED:
                                // Only reachable from RESPONSE_STARTED.
                                loggedStateTransition(State.RESPONSE_PENDING);
                                proposedState = null;
                                break;
                            default:
                                logUnexpectedProposedState(proposedState);
                                proposedState = null;
                        }
                    }
                    break;
                case RESPONSE_COMPLETE:
                    synchronized (lock) {
                        switch (state) {
                            case RESPONSE_STARTED:
                            case RESPONSE_PENDING:
                                // True here tells onResume that a response was finished.
                                rtn = true;
                                loggedStateTransition(State.RESPONSE_COMPLETE);
                                if (currentPromoResponseAction == null) {
                                    currentPromoStep = null;
                                } else {
                                    // Looks the next step up by name. No match, or no next step,
                                    // sends the flow to the report.
                                    currentPromoStep = findStep(currentPromoMessage, currentPromoResponseAction.getNextStep());
                                }
                                if (currentPromoStep == null) {
                                    proposedState = State.REPORT_START;
                                } else {
                                    proposedState = State.STEP_PENDING;
                                }
                                break;
                            default:
                                proposedState = null;
                                break;
                        }
                    }
                    break;
                case REPORT_START:
                    synchronized (lock) {
                        switch (state) {
                            case RESPONSE_COMPLETE:
                                loggedStateTransition(State.REPORT_START);
                                // Sends the report JSON built from Response. The answer arrives in
                                // promoPutListener, which proposes REPORT_COMPLETE.
                                new PromoDataSource().withPromoPutListener(promoPutListener).putReport(Response.toJson());
                                break;
                            default:
                                logUnexpectedProposedState(proposedState);
                                break;
                        }
                        // The loop always stops here. The flow continues only through the put
                        // callback.
                        proposedState = null;
                    }
                    break;
                case REPORT_COMPLETE:
                    synchronized (lock) {
                        switch (state) {
                            case REPORT_START:
                                loggedStateTransition(State.REPORT_COMPLETE);
                                break;
                            default:
                                logUnexpectedProposedState(proposedState);
                                break;
                        }
                    }
                    // READY is proposed even when REPORT_COMPLETE was rejected. The READY case
                    // then checks the actual state again.
                    proposedState = State.READY;
                    break;
            }
        }
        return rtn;
    }

    private static void logUnexpectedProposedState(State proposedState) {
        log(String.format("Unexpected Promo state transition:\ncurrent:%s proposed:%s?",
                state.name(), proposedState.name()));
    }

    /**
     * Every shown call is made while holding lock. Apart from SYNC_TEST_STARTED, this is the only
     * place the state is written, and it logs only real changes.
     */
    private static void loggedStateTransition(State newState) {

        if (state != newState) {
            log(String.format("%s-> %s", state.name(), newState.name()));
        }

        state = newState;
    }

    private static void occur(String event) {
        // The debug clock is applied so the event's recorded time follows the simulated date.
        LimitedEvent.setDebugNow(debugNow);
        LimitedEvent.occur(event);
        LimitedEvent.clearDebugNow();
    }

    private static PromoResponseAction findResponse(PromoMessage promoMessage, String responseKey) {
        // A null key always returns null. Otherwise the first response whose key is equal wins.
        if (responseKey != null) {
            for (PromoResponseAction response : promoMessage.getResponses()) {
                if (response.getResponseKey().equals(responseKey)) {
                    return response;
                }
            }
        }
        return null;
    }

    private static PromoStep findStep(PromoMessage promoMessage, String stepName) {
        // The first step with an equal name wins. A null stepName matches nothing and returns
        // null.
        for (PromoStep step : promoMessage.getSteps()) {
            if (step.getName().equals(stepName)) {
                return step;
            }
        }
        return null;
    }

    /*
    only returns if it can run NOW which means it must be in the cache, qualified
    and verified to not be expired or not yet up.
     */
    private static PromoMessage findRunnablePromo(Class<? extends PromoMessage> displayPoint) {
        // After three filters (verified, never shown, can run now), the first promo that needs no
        // waiting returns at once. Otherwise the first scheduled promo that is due is chosen over
        // everything else. Failing both, only the first candidate that reaches the last check is
        // tested. Example for end of turn, with inventory [X app-entry, Y end-of-turn with a
        // three-turn wait]: X sets the scanning flag and fails the test, so Y is never tested and
        // the result is null.
        PromoMessage rtn = null;

        // Without credentials nothing is runnable, whatever the state.
        if (!Preferences.haveCredentials()) {
            return null;
        }

        LimitedEvent.setDebugNow(debugNow);

        // A forced promo wins over all selection rules. It still has to be verified, and the state
        // has to be READY.
        int forceLaunchPromo = PromoController.getForceLaunchPromo();
        // -1 means nothing is forced. The forced id is consumed as soon as a verified promo with
        // that id is found while READY, so it launches once.
        if (forceLaunchPromo != -1) {
            synchronized (lock) {
                for (PromoMessage promo : promoMessages) {
                    if (state == State.READY && forceLaunchPromo == promo.getPromoId() && promo.getState() == PromoMessage.State.VERIFIED) {
                        PromoController.setForceLaunchPromo(-1);
                        return promo;
                    }
                }
            }
        }

        if (state == State.READY) {
            boolean foundScheduledPromo = false;
            boolean scanningForAnyValidPromo = false;

            for (PromoMessage m : promoMessages) {
                if (m.getState() != PromoMessage.State.VERIFIED) {
                    PromoController.logWhy(m, "state != VERIFIED");
                    continue;
                }

                // The message id is recorded when its promo is shown, so any nonzero count marks a
                // promo that was already shown.
                int promoCount = LimitedEvent.getCount(m.getMessageId());
                if (promoCount != 0) {
                    PromoController.logWhy(m, "shown");
                    continue;
                }
                PromoMessage.QualifiedAs qualifiedAs = m.qualify(PromoController.getNow());
                if (qualifiedAs != PromoMessage.QualifiedAs.CAN_RUN_NOW) {
                    PromoController.logWhy(m, qualifiedAs.toString());
                    continue;
                }

                if (shouldShowImmediatelyForDisplayPoint(m, displayPoint)) {
                    // this promo has no limitations - we can immediately return it.
                    rtn = m;
                    break;
                }

                //if any scheduled promos are available, that takes precedence
                if (!foundScheduledPromo && shouldShowScheduledPromoForDisplayPoint(m, displayPoint)) {
                    foundScheduledPromo = true;
                    rtn = m;
                    continue;
                }

                // The scanning flag is set by the first candidate that reaches here, even when its
                // check fails.
                if (!scanningForAnyValidPromo && rtn == null) {
                    scanningForAnyValidPromo = true;
                    // this promo is valid - if it is the only one then we can return it.
                    if (PromoController.shouldShowForDisplayPoint(m, displayPoint)) {
                        rtn = m;
                    }
                }
            }
        } else {
            // Outside READY the result is always null.
            PromoController.logWhy(null, "state != READY");
        }

        LimitedEvent.clearDebugNow();
        return rtn;
    }

    private static boolean shouldShowScheduledPromoForDisplayPoint(PromoMessage m, Class<? extends PromoMessage> displayPoint) {
        // Both date comparisons are strict. With a schedule at 10:00 and expiry at 12:00, 11:00
        // qualifies, but exactly 10:00 does not.
        return displayPoint.isInstance(m) &&
                m.getScheduledDate() != null && PromoController.getNow().after(m.getScheduledDate()) &&
                (m.getExpirationDate() == null || PromoController.getNow().before(m.getExpirationDate()));
    }

    private static boolean shouldShowForDisplayPoint(PromoMessage m, Class<? extends PromoMessage> displayPoint) {
        // Only one of the turn and open tests can apply: turns for end-of-turn promos, opens for
        // app-entry promos. The hours test applies to both. For example, a three-turn minimum with
        // four counted turns passes even if the hours have not elapsed.
        boolean isForDisplayPoint = displayPoint.isInstance(m);
        boolean isNotExpired = m.getExpirationDate() == null || PromoController.getNow().before(m.getExpirationDate());
        boolean isNotScheduled = m.getScheduledDate() == null;
        boolean haveTurns = PromoMessageEndOfTurn.class.isInstance(m) &&
                m.getMinimumWaitTurns() <= LimitedEvent.getCount("EVENT_TURNS_SINCE_PROMO");
        boolean haveOpens = PromoMessageAppEntry.class.isInstance(m) &&
                m.getMinimumWaitOpens() <= LimitedEvent.getCount("EVENT_OPENS_SINCE_PROMO");
        boolean haveTime = LimitedEvent.sinceInterval("EVENT_PROMO_SHOWN", m.getMinimumWaitHours(), TimeUnit.HOURS);
        return isForDisplayPoint && isNotExpired && isNotScheduled && (haveTurns || haveOpens || haveTime);
    }

    private static boolean shouldShowImmediatelyForDisplayPoint(PromoMessage m, Class<? extends PromoMessage> displayPoint) {
        // True only for an unscheduled, unexpired promo of this display point with zero wait hours
        // and zero wait in its own counter, opens or turns.
        boolean promoWillRunImmediatelyForDisplayPoint = displayPoint.isInstance(m) && m.getMinimumWaitHours() == 0 &&
                m.getScheduledDate() == null &&
                ((PromoMessageAppEntry.class.isInstance(m) && m.getMinimumWaitOpens() == 0) ||
                (PromoMessageEndOfTurn.class.isInstance(m) && m.getMinimumWaitTurns() == 0)) &&
                (m.getExpirationDate() == null || PromoController.getNow().before(m.getExpirationDate()));

        return promoWillRunImmediatelyForDisplayPoint;
    }

    private static Date getNow() {
        // The debug clock, when set, replaces the current time in every date comparison here.
        return PromoController.debugNow != null ? PromoController.debugNow : new Date();
    }

    private static void logWhy(PromoMessage promoMessage, String reason) {
        // A null promo logs only the reason. Message ids longer than 20 characters are cut to
        // their first 20.
        if (promoMessage == null) {
            log(reason);
        } else {
            String abbrev = promoMessage.getMessageId();
            if (abbrev.length() > 20) {
                abbrev = abbrev.substring(0, 20);
            }
            log(abbrev + ": " + reason);
        }
    }

    /*
     * callback interface
     */
    public interface SyncCompleteListener {
        /**
         * Called on the main thread, once per registration, after which the list is emptied.
         */
        void onSyncComplete();
    }

    /**
     * Success proposes SYNC_COMPLETE. Failure releases waiters and then cleans, leaving an empty
     * inventory that a later onCreate or resync refills.
     */
    private static PromoDataSource.PromosGetListener promosGetListener =
            new PromoDataSource.PromosGetListener() {
                @Override
                public void onPromosGetComplete(List<V3PromoMessageDto> dtoList) {
                    setState(State.SYNC_COMPLETE, dtoList);
                }

                @Override
                public void onPromosGetFailure(Throwable t) {
                    log("Get Promos failed: " + t.getLocalizedMessage());
                    syncComplete();
                    setState(State.CLEAN);
                }
            };

    /**
     * Success finishes the report and returns to READY. Failure cleans, which empties the
     * inventory until the next sync.
     */
    private static PromoDataSource.PromoPutListener promoPutListener =
            new PromoDataSource.PromoPutListener() {
                @Override
                public void onPromoPutComplete(int statusCode, String statusDescription) {
                    log("report status=" + statusCode);
                    setState(State.REPORT_COMPLETE);
                }

                @Override
                public void onPromoPutFailure(Throwable t) {
                    log("Get Promos failed: " + t.getLocalizedMessage());
                    setState(State.CLEAN);
                }
            };

    /**
     * Adds happen under this list's own monitor, not under lock. Duplicates are ignored.
     */
    private static final List<SyncCompleteListener> syncCompleteListenerList = new ArrayList<SyncCompleteListener>();

    private static void addSyncCompleteListener(SyncCompleteListener syncCompleteListener) {
        synchronized (PromoController.syncCompleteListenerList) {
            if (!PromoController.syncCompleteListenerList.contains(syncCompleteListener)) {
                PromoController.syncCompleteListenerList.add(syncCompleteListener);
            }
        }
    }

    private static void syncComplete() {
        // Posting to the main looper makes the callbacks run on the UI thread. Clearing afterwards
        // makes each registration fire once.
        Handler h = new Handler(Application.getContext().getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                for (SyncCompleteListener listener: syncCompleteListenerList) {
                    listener.onSyncComplete();
                }
                syncCompleteListenerList.clear();
            }
        });
    }

    /*
    LOG observers
     */

    public interface DebugLogListener {
        void onPromoLog(String s);
    }

    /**
     * Guarded by its own monitor for add and remove. Duplicate observers are ignored.
     */
    private static final List<DebugLogListener> debugLogListenerList = new ArrayList<DebugLogListener>();

    public static void observe(DebugLogListener debugLogListener) {
        synchronized (PromoController.debugLogListenerList) {
            if (!PromoController.debugLogListenerList.contains(debugLogListener)) {
                PromoController.debugLogListenerList.add(debugLogListener);
            }
        }
    }

    public static void unobserve(DebugLogListener debugLogListener) {
        synchronized (PromoController.debugLogListenerList) {
            if (PromoController.debugLogListenerList.contains(debugLogListener)) {
                PromoController.debugLogListenerList.remove(debugLogListener);
            }
        }
    }

    public static void log(final String s) {
        // Safe to call from any thread. Timber gets the line at once, while observers receive it
        // later on the main thread through a new Handler.
        Timber.d(s);

        Handler h = new Handler(Application.getContext().getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                logOnUI(s);
            }
        });

    }

    private static void logOnUI(String s) {
        // Runs on the main thread, posted by log.
        for (DebugLogListener listener : debugLogListenerList) {
            listener.onPromoLog(s);
        }
    }

    /*
    * State class for the promo process.
    * this state machine controls the state of the inbox
    * and its promos, as well as state for running the promo.
     */
    private enum State {
        NEW,
        CLEAN,
        SYNC_STARTED,
        SYNC_COMPLETE,
        /**
         * RESYNC and SYNC_TEST_STARTED are only proposed, never stored as the state. They redirect
         * to SYNC_STARTED and SYNC_COMPLETE.
         */
        RESYNC,
        SYNC_TEST_STARTED,
        LOAD_STARTED,
        LOAD_AND_VERIFY,
        LOAD_COMPLETE,
        VERIFY_STARTED,
        READY,
        STEP_PENDING,
        RESPONSE_STARTED,
        RESPONSE_PENDING,
        RESPONSE_COMPLETE,
        REPORT_START,
        REPORT_COMPLETE
    }

    public static class Debug {
        /**
         * The CLEAN inside creates a new list anyway, so any load still running discards its
         * result.
         */
        public static void promoClear() {
            synchronized (lock) {
                promoMessages.clear();
                setState(State.CLEAN);
            }
        }

        public static void cacheClear() {
            // Per-promo failures are logged and do not stop the loop.
            for (PromoMessage p : promoMessages) {
                try {
                    p.clear();
                } catch (ExceptionPromo e) {
                    log(e.getMessage());
                }
            }
        }

        public static void eventClear() {
            LimitedEvent.resetAll();
        }

        /**
         * cacheClear must run before promoClear, because promoClear empties the list that
         * cacheClear iterates.
         */
        public static void allClear() {
            eventClear();
            cacheClear();
            promoClear();
        }

        /**
         * "C" restores the real clock. Otherwise the string needs at least three characters: a '-'
         * at index 0 means go back, index 2 names the unit (h, d, m of 30 days, y of 365 days),
         * and index 1 is not read. Example: "-1d" moves the clock back 24 hours, and "+5d" also
         * adds only one day. An unknown unit leaves the time unchanged, but the debug clock is
         * still pinned to now.
         */
        public static void modifyDate(String amount) {
            if (amount.equals("C")) {
                debugNow = null;
            } else {
                int mul;
                char modifier = amount.charAt(0);
                if (modifier == '-') {
                    mul = -1;
                } else {
                    mul = 1;
                }
                char type = amount.charAt(2);

                if (debugNow == null) {
                    debugNow = new Date();
                }

                switch (type) {
                    case 'h': {
                        debugNow.setTime(debugNow.getTime() + mul * 60L * 60L * 1000L);
                        break;
                    }
                    case 'd': {
                        debugNow.setTime(debugNow.getTime() + mul * 24L * 60L * 60L * 1000L);
                        break;
                    }
                    case 'm': {
                        debugNow.setTime(debugNow.getTime() + mul * 30L * 24L * 60L * 60L * 1000L);
                        break;
                    }
                    case 'y': {
                        debugNow.setTime(debugNow.getTime() + mul * 365L * 24L * 60L * 60L * 1000L);
                        break;
                    }
                }
                log(debugNow.toLocaleString());
            }
        }

        /**
         * Bypasses the state machine. All steps run back to back on the UI thread without waiting
         * for completion, and each step's handler runs every response whose key matches the
         * result. Nothing is reported and failures are silent.
         */
        public static void forcePromo(int promoId, final PromoRunnerActivity promoRunnerActivity) {
            getPromo(promoId, new PromoGetListener() {
                @Override
                public void onPromoLoaded(final PromoMessage promoMessage) {
                    promoRunnerActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            List<PromoStep> steps = promoMessage.getSteps();
                            try {
                                for (PromoStep step: steps) {
                                    step.setStepCompleteHandler(new PromoStepCompleteHandler() {
                                        @Override
                                        public void stepComplete(Activity activity) {

                                        }

                                        @Override
                                        public void stepComplete(Activity activity, String resultKey) {
                                            List<PromoResponseAction> responses = promoMessage.getResponses();
                                            for (PromoResponseAction response : responses) {
                                                String responseKey = response.getResponseKey();
                                                // A response with a null key is logged and skipped,
                                                // so the equals call cannot throw.
                                                if (responseKey == null) {
                                                    Timber.e("promo response key is null");
                                                } else if (responseKey.equals(resultKey)) {
                                                    try {
                                                        response.run(activity);
                                                    } catch (ExceptionPromo exceptionPromo) {
                                                    }
                                                }
                                            }
                                        }
                                    });

                                    promoMessage.runStep(step, promoRunnerActivity);
                                }


                            } catch (ExceptionPromo exceptionPromo) {
                            }

                        }
                    });
                }

                @Override
                public void onPromoFailed() {
                }
            });
        }

        /**
         * Logs the state and both opportunity counters first, then one block per promo, reusing
         * the same builder.
         */
        public static void dump() {
            StringBuilder b = new StringBuilder();
            b.append("state = ").append(PromoController.state.name()).append('\n');
            b.append("OSP = ").append(LimitedEvent.getCount("EVENT_OPENS_SINCE_PROMO")).append('\n');
            b.append("TSP = ").append(LimitedEvent.getCount("EVENT_TURNS_SINCE_PROMO")).append('\n');
            log(b.toString());

            for (PromoMessage m : promoMessages) {
                String displayPoint = null;
                try {
                    // An unreadable display point is shown as text instead of stopping the dump.
                    displayPoint = PromoMessage.DisplayPoint.fromValue(m.getDisplayPoint()).name();
                } catch (ExceptionPromo exceptionPromo) {
                    displayPoint = "INVALID: '" + m.getDisplayPoint() + "'";
                }

                String scheduledDate = "null";
                if (m.getScheduledDate() != null) {
                    scheduledDate = m.getScheduledDate().toLocaleString();
                }

                String expirationD = "null";
                if (m.getExpirationDate() != null) {
                    expirationD = m.getExpirationDate().toLocaleString();
                }

                // Uses the debug clock, so the result matches what shouldShowForDisplayPoint would
                // decide.
                LimitedEvent.setDebugNow(PromoController.debugNow);
                boolean enoughTime = LimitedEvent.sinceInterval("EVENT_PROMO_SHOWN", m.getMinimumWaitHours(), TimeUnit.HOURS);
                LimitedEvent.clearDebugNow();

                b.setLength(0);
                b.append("Message: ").append(m.getMessageId()).append('\n')
                        .append(" Campaign: ").append(m.getCampaignName()).append('\n')
                        .append(" PromoId: ").append(m.getPromoId()).append('\n')
                        .append(" DisplayPoint: ").append(displayPoint).append('\n')
                        .append(" MWait Hours/Opens/Turns:")
                        .append(m.getMinimumWaitHours()).append('/')
                        .append(m.getMinimumWaitOpens()).append('/')
                        .append(m.getMinimumWaitTurns()).append('\n')
                        .append(" enoughTime: ").append(enoughTime).append('\n')
                        .append(" SchedD: ").append(scheduledDate).append('\n')
                        .append(" ExpireD: ").append(expirationD).append('\n')
                        .append(" Steps: ").append(m.getSteps().size()).append('\n')
                        .append(" Responses: ").append(m.getResponses().size());
                log(b.toString());
            }
        }

        public static void forceInbox(String promoName) {
            String configJson;
            StringWriter writer = new StringWriter();
            InputStream inputStream = null;
            try {
                // Reads testassets/promo/<name>/config.json from the app assets. A missing file
                // logs and returns without touching the state.
                inputStream = Application.getContext().getAssets().open("testassets/promo/" + promoName + "/config.json");
                IOUtils.copy(inputStream, writer, Charset.defaultCharset());
                configJson = writer.toString();
                log("Forcing inbox to " + promoName);
            } catch (IOException e) {
                log("Bad promo - no config.json");
                return;
            } finally {
                // commons-io closeQuietly accepts null, which covers an open that failed.
                IOUtils.closeQuietly(inputStream);
            }
            Gson gson = JsonParser.getDeserializingInstance();
            Type type = new TypeToken<APIResponse<V3PromosGetResponseDto>>() {
            }.getType();
            PromoMacroResolver macroResolver = new PromoMacroResolver();
            // Macros are resolved in the raw text before parsing, so they may appear anywhere in
            // the JSON.
            configJson = macroResolver.resolve(configJson);
            APIResponse<V3PromosGetResponseDto> response = gson.fromJson(configJson, type);
            List<V3PromoMessageDto> promoMessageDtoList = response.getData().promoMessages;
            // Uses the same envelope type as the server GET, then goes through SYNC_TEST_STARTED
            // into the normal completion, load and verify path.
            setState(State.SYNC_TEST_STARTED, promoMessageDtoList);
        }

        /**
         * Only logs the asset's raw config. Nothing is parsed or changed.
         */
        public static void about(String promo) {
            String configJson;
            StringWriter writer = new StringWriter();
            InputStream configInputSteam = null;
            try {
                configInputSteam = Application.getContext().getAssets().open("testassets/promo/" + promo + "/config.json");
                IOUtils.copy(configInputSteam, writer, Charset.defaultCharset());
                configJson = writer.toString();
                log("ABOUT: " + promo);
                log(configJson);
            } catch (IOException e) {
                log("Bad promo - no config.json");
            } finally {
                IOUtils.closeQuietly(configInputSteam);
            }
        }

    }

    /**
     * Holds the one report for the promo currently running, as static fields. STEP_PENDING calls
     * init on the first step, then updates the step and status, and RESPONSE_STARTED adds the
     * chosen response.
     */
    public static class Response {
        private static String messageId;
        private static PromoResponseAction response;
        private static PromoStep step;
        private static StepStatus stepStatus;

        public static void init(PromoMessage promoMessage) {
            step = null;
            response = null;
            stepStatus = StepStatus.NOT_STARTED;
            // Only the message id is kept, not the message itself.
            messageId = promoMessage.getMessageId();
        }

        public static void setStep(PromoStep value) {
            step = value;
        }

        public static void setResponse(PromoResponseAction value) {
            response = value;
        }

        public static void setStepStatus(StepStatus value) {
            stepStatus = value;
        }

        public static String toJson() {
            // Builds a single update. A missing step or response becomes null. stepStatus must
            // already have been set by init, because its value is always read.
            PromoReportDto reportDto = new PromoReportDto(Arrays.asList(new PromoReportDto.Update(
                            step == null ? null : step.name,
                            response != null ? response.responseKey : null,
                            stepStatus.value,
                            messageId)
            ));
            Gson gson = com.renvifen.core.api.JsonParser.getSerializingInstance();
            return gson.toJson(reportDto);
        }

        /**
         * The int codes, not the names, are what toJson sends.
         */
        public enum StepStatus {
            FAILED(-30),
            NOT_STARTED(0),
            STARTED(10),
            COMPLETED(20);

            private int value;

            StepStatus(int v) {
                value = v;
            }
        }
    }

}

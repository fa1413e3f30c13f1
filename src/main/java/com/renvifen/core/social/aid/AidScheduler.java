/*
 * Decides when to open the aid inbox automatically. On each session start it counts the session
 * and sets a flag only if auto-show is enabled, the player is Facebook-authenticated, the count
 * passes an offset and is a multiple of a period, and enough hours have passed since the last
 * forced show. The next main-menu event consumes the flag, starts the inbox activity and records
 * the show. registerForEvents must be called before either handler can run.
 */
package com.renvifen.core.social.aid;

import com.cydero.services.auth.FacebookHelper;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.home.gamelist.GameListFragment;
import com.renvifen.core.shared.SessionStartEvent;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.config.Settings;
import com.renvifen.yahtzee.R;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public class AidScheduler {

    private static final String TAG = AidScheduler.class.getCanonicalName();

    /**
     * Pending-show flag, set by the session handler and consumed by the main-menu handler. It is
     * atomic because the two handlers can run on different threads.
     */
    private AtomicBoolean show = new AtomicBoolean(false);

    private static final String SESSION_START = "com.renvifen.core.social.aid.aidscheduler.sessionstart";
    private static final String AID_INBOX_FORCED = "com.renvifen.core.social.aid.aidscheduler.aidinboxforced";

    public void registerForEvents() {
        Application.getEventBus().register(this);
    }

    public void onEventAsync(SessionStartEvent event) {
        // The session count is bumped on every start, even when auto-show is off or the player is
        // not authenticated.
        LimitedEvent.State sessionState = LimitedEvent.occur(SESSION_START);
        LimitedEvent.State aidShown = LimitedEvent.getState(AID_INBOX_FORCED);
        if (Settings.getMutableBoolean(R.bool.aid_auto_show_enabled) && FacebookHelper.getInstance().isAuthenticated()) {
            int count = sessionState.getCount();
            // For example, with offset 2 and period 3, sessions 3, 6 and 9 qualify, while sessions
            // 1 and 2 never do.
            if (count > Settings.getMutableInt(R.integer.aid_auto_show_offset) && count % Settings.getMutableInt(R.integer.aid_auto_show_period) == 0) {
               long timeSinceLastShown = new Date().getTime() - aidShown.getLast();
                // The gap is measured in milliseconds: for example, 24 hours gives 24 × 60 × 60 ×
                // 1000 = 86,400,000.
                if (timeSinceLastShown > Settings.getMutableInt(R.integer.aid_auto_show_min_gap_hours) * 60 * 60 * 1000) {
                    show.set(true);
                }
            }
        }
    }

    public void onEventMainThread(GameListFragment.MainMenuShownEvent event) {
        if (show.get()) {
            // Cleared before the activity starts, so a repeated menu event does not open the inbox
            // twice.
            show.set(false);
            Intents.Builder builder = new Intents.Builder("aidInbox.VIEW")
                    .add("com.renvifen.core.social.aid.aidinboxfragment.extra.surfacedfrom",
                            AidInboxFragment.SurfacedFrom.MAIN_MAIN_AUTO_SHOW);
            event.getActivity().startActivity(builder.toIntent());
            // Recorded only when the inbox actually opens, which restarts the gap checked in
            // onEventAsync.
            LimitedEvent.occur(AID_INBOX_FORCED);
        }
    }

}

/*
 * A FrameLayout that draws a user's game stats (counts, win ratio, comparison bars and scores)
 * under a header with name and XP. fetchStatsAndXp is the entry point: it records the user and
 * level, loads cached Stats and XP from application storage, then requests fresh data or redraws
 * from cache. The two response handlers write into cachedStats and cachedXP and into storage, then
 * call setStatsAndXp, which redraws every field from those two values. A single fetch can
 * therefore redraw more than once: first from cache, then again when a response arrives.
 */
package com.renvifen.core.stats;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.cydero.adapper.utils.ViewUtils;
import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.stats.v2.V2StatsGetRequest;
import com.renvifen.core.stats.v2.V2StatsGetResponse;
import com.renvifen.core.stats.v2.V2UsersStats;
import com.renvifen.core.stats.v3.Stats;
import com.renvifen.core.stats.v4.V4XPGetRequest;
import com.renvifen.core.stats.v4.V4XPGetResponse;
import com.renvifen.core.stats.v4.XP;
import com.renvifen.core.stats.widgets.Bar;
import com.renvifen.core.util.Preferences;
import com.renvifen.yahtzee.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class StatsView extends FrameLayout {
    /**
     * Created on first use and shared by every instance.
     */
    private static TypeToken<APIResponse<V2StatsGetResponse>> typeTokenStatsGetResponse;
    /**
     * Cached stats or XP older than this (300,000 ms) are refetched.
     */
    private static final long FETCH_INTERVAL_MS = TimeUnit.MINUTES.toMillis(5);

    private TextView gamesPlayed, winRatio, wins, losses, ties, forfeits;
    private Bar winsBar, lossesBar, drawsBar, forfeitsBar;
    private TextView highestScore;
    private TextView lowestScore;
    private TextView averageScore;
    private NumberFormat formatter;

    /**
     * The last known values for userId. Every redraw reads these, never the responses directly.
     */
    private Stats cachedStats;
    private XP cachedXP;

    private long userId;
	private Button headToHeadStatsButton;
	private int levelInt;

    /**
     * Looks up this view's user in the id-keyed stats map. Success stamps lastFetched with the
     * current time so the five-minute window restarts, and the stats are kept in memory only. With
     * no data or no entry, the redraw uses whatever cachedStats already held.
     */
    private TypedAsyncHttpResponseHandler<V2StatsGetResponse> v2StatsGetResponseHandler = new TypedAsyncHttpResponseHandler<V2StatsGetResponse>(
            getTypeTokenStatsGetResponse()) {
        @Override
        public void onSuccess(int httpStatus, APIResponse<V2StatsGetResponse> response) {
            V2StatsGetResponse data = response.getData();
            if (data != null) {
                V2UsersStats v2UsersStats = data.getStats().get(userId);
                if (v2UsersStats != null) {
                    Stats stats = v2UsersStats.toStats();
                    cachedStats = stats;
                    cachedStats.setLastFetched(new Date());
                    Application.getStorage().putInMemoryOnly(userId, cachedStats);
                    onStatsLoaded();
                    return;
                }
            }
            onStatsLoaded();
        }
        @Override
        public void onFailure(APIResponse<V2StatsGetResponse> response) {
            onStatsLoaded();
        }
        public void onError(Throwable error) {
            onStatsLoaded();
        };
    };

	/**
	 * A value of -1 counts as no XP for the user. cachedXP then keeps the value loaded in
	 * fetchStatsAndXp, and that value is what gets stored. XP is written with put, unlike stats,
	 * which use putInMemoryOnly.
	 */
	private TypedAsyncHttpResponseHandler<V4XPGetResponse> v4XPGetResponseTypedAsyncHttpResponseHandler = new TypedAsyncHttpResponseHandler<V4XPGetResponse>(new TypeToken<APIResponse<V4XPGetResponse>>() {}) {
        @Override
        public void onSuccess(int statusCode, APIResponse<V4XPGetResponse> content) {
            if (content.getData() != null && content.getData().getXpByUserId(userId) != -1) {
                cachedXP = new XP(content.getData().getXpByUserId(userId));
                cachedXP.setLastFetched(new Date());
            }

            Application.getStorage().put(userId, cachedXP);
            onXPLoaded();
        }

        @Override
        public void onFailure(APIResponse<V4XPGetResponse> content) {
            onXPLoaded();
        }

        @Override
        public void onError(Throwable error) {
            onXPLoaded();
        }
    };

    public StatsView(Context context) {
        super(context);
        initialize();
    }
    public StatsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }
    public StatsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Shared by all three constructors. It inflates the layout into this view and caches its
     * children. The grouping formatter turns 12345 into "12,345" under an English locale.
     */
    private void initialize() {
        inflate(getContext(), R.layout.stats_view, this);
        gamesPlayed = (TextView) findViewById(R.id.stats_games_played);
        winRatio = (TextView) findViewById(R.id.stats_win_ratio);
        wins = (TextView) findViewById(R.id.stats_wins);
        losses = (TextView) findViewById(R.id.stats_losses);
        ties = (TextView) findViewById(R.id.stats_draws);
        forfeits = (TextView) findViewById(R.id.stats_forfeits);
        winsBar = (Bar) findViewById(R.id.wins_bar);
        lossesBar = (Bar) findViewById(R.id.losses_bar);
        drawsBar = (Bar) findViewById(R.id.draws_bar);
        forfeitsBar = (Bar) findViewById(R.id.forfeits_bar);
        highestScore = (TextView) findViewById(R.id.stats_highest_score);
        lowestScore = (TextView) findViewById(R.id.stats_lowest_score);
        averageScore = (TextView) findViewById(R.id.stats_average_score);
        headToHeadStatsButton = (Button) findViewById(R.id.head_to_head_stats);
        formatter = new DecimalFormat();
        formatter.setGroupingUsed(true);
    }

    /**
     * The current user's header loads itself from the id alone. Anyone else's header is filled
     * from the cached stats, XP and the level passed in. This matches the XP fetch being skipped
     * for the current user.
     */
    private void setNameAndXp() {
        boolean currentUser = userId == Preferences.getInstance().getUserId();

        if (currentUser) {
            ((StatsViewHeader) findViewById(R.id.statsViewHeader)).setUserId(userId);
        }
        else {
            ((StatsViewHeader) findViewById(R.id.statsViewHeader)).setDetails(userId, cachedStats, cachedXP, levelInt);
        }
    }

    private void setStatsAndXp() {
        setNameAndXp();

        if (cachedStats == null) {
            setBlankStats();
        }
        else {
            // Submits the highest score once. The flag is set only after the call returns, so a
            // context that is not a BaseActivity, or a null, leaves it unset and it is tried again
            // on the next redraw.
            if (!Preferences.getInstance().hasSyncedGoogleLeaderboard()) {
                try {
                    BaseActivity activity = (BaseActivity) getContext();
                    activity.sendToGoogleLeaderboard(cachedStats.getHighestScore());
                    Preferences.set("syncedGoogleLeaderboard", true, true);
                } catch (ClassCastException c) {
                } catch (NullPointerException ne) {
                }
            }
            setFieldToFormattedNumber(gamesPlayed, cachedStats.getGamesCompleted());

            // For example, 7 wins out of 20 games played gives 35.0, shown as "35%". Format "%.0f"
            // rounds, so 2 of 3 gives "67%".
            float winRatioCalculation = 0f;
            if (cachedStats.getGamesCompleted() > 0) {
                winRatioCalculation = 100f * cachedStats.getWins() / (float) cachedStats.getGamesPlayed();
            }
            winRatio.setText(String.format("%.0f%%", winRatioCalculation));
            setFieldToFormattedNumber(wins, cachedStats.getWins());
            setFieldToFormattedNumber(losses, cachedStats.getLosses());
            setFieldToFormattedNumber(ties, cachedStats.getTies());
            setFieldToFormattedNumber(forfeits, cachedStats.getResigns());
            // The largest of the four counts becomes every bar's max so the bars share one scale.
            // For wins 7, losses 10, ties 1 and resigns 2, all four get max 10.
            int winBarLength = Math.max(Math.max(cachedStats.getWins(), cachedStats.getLosses()), Math.max(cachedStats.getTies(), cachedStats.getResigns()));
            winsBar.setMax(winBarLength);
            winsBar.setValue(cachedStats.getWins());
            lossesBar.setMax(winBarLength);
            lossesBar.setValue(cachedStats.getLosses());
            drawsBar.setMax(winBarLength);
            drawsBar.setValue(cachedStats.getTies());
            forfeitsBar.setMax(winBarLength);
            forfeitsBar.setValue(cachedStats.getResigns());
            // Each score line fills the x_dash_x phrase, with the label as "first" and the bold
            // number as "second".
            highestScore.setText(
                    Res.phrase(R.string.x_dash_x)
                    .put("first", Res.getString(R.string.highest_score))
                    .put("second", Res.spanString("" + cachedStats.getHighestScore(), new StyleSpan(Typeface.BOLD)))
                    .format());
            lowestScore.setText(
                    Res.phrase(R.string.x_dash_x)
                            .put("first", Res.getString(R.string.lowest_score))
                            .put("second", Res.spanString("" + cachedStats.getLowestScore(), new StyleSpan(Typeface.BOLD)))
                            .format());
            averageScore.setText(
                    Res.phrase(R.string.x_dash_x)
                            .put("first", Res.getString(R.string.average_score))
                            .put("second", Res.spanString("" + cachedStats.getAverageScore(), new StyleSpan(Typeface.BOLD)))
                            .format());
        }
    }

    /**
     * Takes a double so int counts widen into it; whole numbers print with no decimals.
     */
    private void setFieldToFormattedNumber(TextView field, double number) {
        field.setText(formatter.format(number));
    }

    /**
     * Used when there are no stats: counts show "0", and the ratio and scores show the bold
     * not-applicable text.
     */
    private void setBlankStats() {
        CharSequence dash = Res.spanString(R.string.not_applicable, new StyleSpan(Typeface.BOLD));
        wins.setText("0");
        ties.setText("0");
        losses.setText("0");
        forfeits.setText("0");
        gamesPlayed.setText("0");
        winRatio.setText(dash);
        highestScore.setText(Res.phrase(R.string.x_dash_x)
                .put("first", Res.getString(R.string.highest_score))
                .put("second", dash)
                .format());
        lowestScore.setText(Res.phrase(R.string.x_dash_x)
                .put("first", Res.getString(R.string.lowest_score))
                .put("second", dash)
                .format());
        averageScore.setText(Res.phrase(R.string.x_dash_x)
                .put("first", Res.getString(R.string.average_score))
                .put("second", dash)
                .format());
    }

    public void fetchStatsAndXp(long userId, int levelInt) {
        fetchStatsAndXp(userId, levelInt, false);
    }

    /**
     * userId is stored before the requests go out. Handlers read it when the response arrives, so
     * a later call for another user changes which entry a pending response picks. Stats are
     * refetched when there is no cache, when it is over five minutes old, when the user's last
     * finished game is newer than the fetch, or when forced is true.
     */
    public void fetchStatsAndXp(long userId, int levelInt, boolean forced) {
        this.userId = userId;
        this.levelInt = levelInt;
        Date now = new Date();
        cachedStats = Application.getStorage().get(userId, Stats.class);
        Date lastGameCompletionDate = GameManager.getLastGameOverDate(userId);

        // Always fetch stats if one of the players just finished a game.
        if (cachedStats == null || now.getTime() -  cachedStats.getLastFetched().getTime() > FETCH_INTERVAL_MS ||
                (lastGameCompletionDate != null && lastGameCompletionDate.after(cachedStats.getLastFetched())) ||
                forced) {

            V2StatsGetRequest v2StatsGetRequest = new V2StatsGetRequest(userId);
            APIAsyncClient.run(v2StatsGetRequest.toAPIRequest(), v2StatsGetResponseHandler);
		} else {
            // The cache is fresh enough, so it redraws at once with no request.
            onStatsLoaded();
        }

        boolean currentUser = userId == Preferences.getInstance().getUserId();

        cachedXP = Application.getStorage().get(userId, XP.class);
        // XP is not fetched for the current user, whose header loads itself, nor when cached XP is
        // five minutes old or less. Either way the view is redrawn.
        if (currentUser || (cachedXP != null && now.getTime() - cachedXP.getLastFetched().getTime() <= FETCH_INTERVAL_MS)) {
            onStatsLoaded();
        } else {
            V4XPGetRequest v4XPGetRequest = new V4XPGetRequest(userId);
            APIAsyncClient.run(v4XPGetRequest.toAPIRequest(), v4XPGetResponseTypedAsyncHttpResponseHandler);

        }
    }

    /**
     * Both load callbacks redraw everything, since stats and XP share one header and layout.
     */
    private void onStatsLoaded() {
   	 	setStatsAndXp();

    }
    
    private void onXPLoaded() {
   	 	setStatsAndXp();
    }

    public static TypeToken<APIResponse<V2StatsGetResponse>> getTypeTokenStatsGetResponse() {
        if (typeTokenStatsGetResponse == null) {
            typeTokenStatsGetResponse = new TypeToken<APIResponse<V2StatsGetResponse>>() {};
        }
        return typeTokenStatsGetResponse;
    }
    
    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * After each layout, every child of title_bar gets the smallest text size among them, in
	 * pixels: sizes of 14 and 12 px both become 12. Every child must be a TextView, because each
	 * one is cast.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		ViewGroup statsTitles = (ViewGroup) findViewById(R.id.title_bar);
		
		// extract min text size
		float minSize = Float.MAX_VALUE;
		for(View child:ViewUtils.getChildren(statsTitles)) {
			minSize = Math.min(minSize, ((TextView)child).getTextSize());
		}
		
		// apply text size to all
		for(View child:ViewUtils.getChildren(statsTitles)) {
			((TextView)child).setTextSize(TypedValue.COMPLEX_UNIT_PX, minSize);
		}
	}
}

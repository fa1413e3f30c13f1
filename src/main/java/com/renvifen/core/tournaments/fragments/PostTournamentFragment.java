/*
 * Shows the tournament result screen after a dice game finishes. onBundle picks the finished
 * game's summary by id and starts an asynchronous fetch of its tournament; when that arrives,
 * setup runs on the UI thread and fills the views from both the summary and the tournament,
 * including the prize tier reached. The click listeners read summary and tournament, so they are
 * attached only at the end of setup. A failed fetch shows a toast and closes the activity except
 * on large tablets.
 */
package com.renvifen.core.tournaments.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.home.api.v2.DiceGameSummary;
import com.renvifen.core.inventory.api.CommodityIcons;
import com.renvifen.core.scratchers.Scratchers;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.tournaments.Tournaments;
import com.renvifen.core.tournaments.datasource.StandingsDto;
import com.renvifen.core.tournaments.datasource.TournamentCommodity;
import com.renvifen.core.tournaments.datasource.TournamentDto;
import com.renvifen.core.tournaments.interfaces.TournamentGetListener;
import com.renvifen.core.tournaments.views.EnterButton;
import com.renvifen.core.util.Config;
import com.renvifen.yahtzee.R;

import java.util.List;

public class PostTournamentFragment extends BaseFragment{

    /**
     * Shared by every instance and passed to getPrizeSequence for both the grand-prize line and
     * the reached-prize line, so both use the same inline icons.
     */
    private static CommodityIcons inlineIcons = new CommodityIcons(
            R.drawable.icon_commodity_bonus_roll_inline_tournaments_post, 0
            , R.drawable.icon_commodity_xp_inline_tournaments_post
            , R.color.icon_commodity_xp_inline_tournaments_post
    );

    /**
     * Highlight colors applied as spans to the numbers in the score lines, not to their labels.
     */
    public static final int COLOR_TEXT_CURRENT_SCORE = Color.parseColor("#a0ff00");
    public static final int COLOR_TEXT_CURRENT_FIRST_SCORE = Color.parseColor("#0bacf0");

    private TournamentDto tournament;
    private DiceGameSummary summary;

    private ViewGroup root;
    private TextView title, yourScore, qualifiedFor, currentFirstScore, firstPrize, currentScore, currentPrize;
    private EnterButton enter;
    private Button leaderboards;

    /**
     * Game id from the launch bundle, used to pick the matching summary from GameManager.
     */
    private String cachedGameId;

    private final View.OnClickListener enterListener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            // Enters the same tournament as the finished game, tagged with the post-game start
            // context.
            Tournaments.enterTournament(summary.getTournamentId(), (BaseActivity)getActivity(), Enums.StartContext.TournamentPostGame);
        }
    };

    private final View.OnClickListener leaderboardsListener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            Intents.Builder leaderboardsBuilder = new Intents.Builder("tournamentLeaderboards.VIEW");
            // Here tournament is already set, because setup attaches this listener only after the
            // fetch stored it.
            leaderboardsBuilder.add("tournament.id", tournament.getId());
            startActivity(leaderboardsBuilder.toIntent());
        }
    };

    @Override
    protected boolean handlesIntent(Intent intent){
        return Intents.isTargetAction(intent, "postGame.VIEW");
    }

    @Override
    protected void onBundle(Bundle bundle, boolean fromLaunch, String action){
        // A missing game.id leaves this null; equals is called on each summary's id with it as
        // argument, so nothing matches and no fetch starts.
        cachedGameId = bundle.getString("game.id");
        // The loop does not stop at the first match, so each summary with this id assigns summary
        // and starts its own fetch.
        for(final DiceGameSummary s : GameManager.getSummaries()){
            if(s.getGameId().equals(cachedGameId)){
                summary = s;
                loadTournament();
            }
        }
        // The scratcher is offered whether or not a summary was found; a FragmentException from
        // this block is swallowed so the screen still loads.
        if(Scratchers.shouldShowScratcher()){
            try{
                Scratchers.getAndShow(getCheckedActivity(),
                        getCheckedActivity().getPurchasingManager(),
                        "Tournament",
                        false);
            }
            catch(FragmentException e){ }
        }
    }

    /**
     * Any type other than PREMIUM uses the regular colors.
     */
    private void setType(Enums.TournamentType type){
        int omega, alpha;
        if(type == Enums.TournamentType.PREMIUM){
            omega = getResources().getColor(R.color.fragment_tournament_gradient_premium_end);
            alpha = getResources().getColor(R.color.fragment_tournament_gradient_premium_start);

        }
        else{
            omega = getResources().getColor(R.color.fragment_tournament_gradient_regular_end);
            alpha = getResources().getColor(R.color.fragment_tournament_gradient_regular_start);
        }
        // The gradient runs from the start color at the top to the end color at the bottom and is
        // drawn on the root's first child, while root itself is filled with the start color.
        Drawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{alpha, omega});
        root.setBackgroundColor(alpha);
        root.getChildAt(0).setBackgroundDrawable(drawable);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Only caches view references; setup writes into them later, so it must not run before
        // this method has.
        View view = inflater.inflate(R.layout.fragment_tournaments_post_game, container, false);
        root = (ViewGroup)view.findViewById(R.id.root);
        title = (TextView)root.findViewById(com.cydero.fontain.R.id.title);
        yourScore = (TextView)root.findViewById(R.id.yourScore);
        qualifiedFor = (TextView)root.findViewById(R.id.qualifiedFor);
        currentFirstScore = (TextView)root.findViewById(R.id.currentFirstScore);
        firstPrize = (TextView)root.findViewById(R.id.firstPrize);
        currentScore = (TextView)root.findViewById(R.id.currentScore);
        currentPrize = (TextView)root.findViewById(R.id.currentPrize);
        enter = (EnterButton)root.findViewById(R.id.enter);
        leaderboards = (Button)root.findViewById(R.id.leaderboards);
        return view;
    }

    private void loadTournament(){
        // The spinner is hidden in both callbacks before the activity check, so it is cleared even
        // when the fragment has lost its activity.
        showSpinner();
        Tournaments.fetchTournament(summary.getTournamentId(), new TournamentGetListener() {
            @Override
            public void onReceive(TournamentDto remoteTournament) {
                hideSpinner();
                // Stored even when no activity is attached, in which case setup is never run.
                tournament = remoteTournament;
                if (getActivity() != null){
                    // Here runOnUiThread moves setup onto the main thread, since it touches views.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setup();
                        }
                    });
                }
            }

            @Override
            public void onFailure() {
                hideSpinner();
                if (getActivity() != null){
                    Toast.makeText(getActivity(), R.string.tournament_error_loading_tournament, Toast.LENGTH_SHORT).show();
                    //if tablet, don't exit activity
                    if(!Config.isLargeTablet()){
                        // On phones the activity closes rather than leave an unfilled result
                        // screen; large tablets keep it open.
                        getActivity().finish();
                    }
                }
            }
        });
    }

    private void setup(){
        setType(tournament.getType());

        // The raw game score is shown before ptScore is raised to the standings high score, so
        // yourScore reflects this game only.
        int ptScore = summary.getPlayer1Score();
        yourScore.setText("" + ptScore);
        int first = tournament.getStandings().getPlayerHighScore();
        // From here ptScore is the best of this game and the recorded high score: a game of 180
        // with a recorded high of 220 shows 180 as your score but uses 220 below.
        ptScore = Math.max(ptScore, first);

        // The score to beat never drops below the player's own best: grand-prize score 250 with
        // ptScore 220 gives 250, and ptScore 300 gives 300.
        int firstPlaceScore = Math.max(tournament.getStandings().getGrandPrizeScore(), ptScore);

        enter.set(tournament);

        title.setText(tournament.getName());
        leaderboards.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);

        currentScore.setText(
                Res.phrase(R.string.x_colon_x)
                        .put("first",Res.getString(R.string.your_high_score))
                        .put("second",Res.spanString("" + ptScore, new CharacterStyle[]{new ForegroundColorSpan(COLOR_TEXT_CURRENT_SCORE)}))
                        .format()
        );

        currentFirstScore.setText(
                Res.phrase(R.string.x_colon_x)
                        .put("first", Res.getString(tournament.isExpired() ? R.string.winning_score : R.string.score_to_beat))
                        .put("second", Res.spanString("" + firstPlaceScore, new CharacterStyle[]{new ForegroundColorSpan(COLOR_TEXT_CURRENT_FIRST_SCORE)}))
                        .format()
        );

        CharSequence firstPlacePrize =
                Tournaments.getPrizeSequence(tournament.getGrandPrizes(), "&", inlineIcons);
        firstPrize.setText(firstPlacePrize);
        StandingsDto standing = tournament.getStandings();
        List<TournamentCommodity> qualified = null;
        int qualifiedText;

        //ended
        if (tournament.isExpired()){
            // Thresholds are tested from grand prize down, and the first one ptScore meets picks
            // both message and prize list: with grand 250, place 200, honorable 150 and ptScore
            // 220, the winner's circle branch is taken.
            if (ptScore >= standing.getGrandPrizeScore()){
                qualifiedText = R.string.fragment_tournament_post_you_won_grand_prize;
                qualified = tournament.getGrandPrizes();
            }
            else if (ptScore >= standing.getPlaceScore()){
                qualifiedText = R.string.fragment_tournament_post_you_won_winners_circle;
                qualified = tournament.getPlacePrizes();
            }

            else if (ptScore >= standing.getHonorableMentionScore()){
                qualifiedText = R.string.fragment_tournament_post_you_won_honorable_mention;
                qualified = tournament.getHonorableMentionPrizes();
            }

            else{
                // No threshold met leaves qualified null, which later selects the try-again text.
                qualifiedText = R.string.fragment_tournament_post_you_did_not_win_prize;
            }
        }
        //not ended
        else
        {
            // Same threshold order as the expired branch, with qualified-for wording since the
            // tournament is still running.
            if (ptScore >= standing.getGrandPrizeScore()){
                qualifiedText = R.string.fragment_tournament_post_qualified_for_grand_prize;
                qualified = tournament.getGrandPrizes();
            }
            else if (ptScore >= standing.getPlaceScore()){
                qualifiedText = R.string.fragment_tournament_post_qualified_for_winners_circle;
                qualified = tournament.getPlacePrizes();
            }
            else if (ptScore >= standing.getHonorableMentionScore()){
                qualifiedText = R.string.fragment_tournament_post_qualified_for_honorable_mention;
                qualified = tournament.getHonorableMentionPrizes();
            }
            else{
                qualifiedText = R.string.fragment_tournament_post_you_are_not_qualified_for_prize;
            }
        }

        // A status of 7 with a recorded high score of 0 overrides any tier chosen above: no prize
        // list, and the no-prize message for the tournament's state.
        if (standing.getPlayerHighScore() == 0 && summary.getStatus() == 7){
            qualified = null;

            if (tournament.isExpired()){
                qualifiedText = R.string.fragment_tournament_post_you_did_not_win_prize;
            }
            else{
                qualifiedText = R.string.fragment_tournament_post_you_are_not_qualified_for_prize;
            }
        }

        qualifiedFor.setText(qualifiedText);
        qualifiedFor.setVisibility(View.VISIBLE);

        // A null list, from no tier met or the override above, shows the try-again text instead of
        // a prize line.
        if (qualified != null){
            currentPrize.setText(
                    Res.phrase(tournament.isExpired() ? R.string.you_won_x : R.string.you_could_win_x)
                            .put("prize", Tournaments.getPrizeSequence(qualified, "&", inlineIcons))
                            .format()
            );
        }
        else{
            currentPrize.setText(R.string.try_again_excl);
        }

        enter.setOnClickListener(enterListener);
        leaderboards.setOnClickListener(leaderboardsListener);
    }

}

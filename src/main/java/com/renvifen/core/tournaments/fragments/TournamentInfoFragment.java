/*
 * Shows one tournament's summary: title, the player's best score, three prize tiers with their
 * rank ranges and scores to beat, and buttons to enter or open the leaderboards. onCreateView
 * reads the tournament from the "tournament.id" argument, caches the views and applies a default
 * DAILY look. onRootCreated then wires the click listeners, fills every view from the tournament
 * and, half a second later, runs the TournamentFragmentOnCreate flow. setType and
 * setMultiColoredBoxes restyle the background and the 2×3 box grid for premium or regular
 * tournaments, and setUpPrizes rebuilds each tier's prize row.
 */
package com.renvifen.core.tournaments.fragments;

import android.app.Activity;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.os.Handler;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydero.fontain.utils.FontViewUtils;
import com.cydero.fontain.views.FontTextView;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.flow.Flow;
import com.renvifen.core.flow.FlowManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.tournaments.Tournaments;
import com.renvifen.core.tournaments.datasource.StandingsDto;
import com.renvifen.core.tournaments.datasource.TournamentCommodity;
import com.renvifen.core.tournaments.datasource.TournamentDto;
import com.renvifen.core.tournaments.views.EnterButton;
import com.renvifen.core.util.views.ShadeViewPromptController;
import com.renvifen.yahtzee.R;

import java.util.Date;
import java.util.List;

public class TournamentInfoFragment extends BaseFragment {

    /**
     * Fully qualified class name, usable as a logging tag.
     */
    private static final String TAG = TournamentInfoFragment.class.getCanonicalName();
    private EnterButton enterButton;
    private Button leaderboardsButton;
    private ViewGroup winnersCircleContainer, grandPrizeContainer, honorableMentionContainer;
    private TextView grandPrizeRange, winnersCircleRange, honorableMentionRange;
    private TextView tournamentTitleTextView;
    private TextView myScoreTextview;
    private TextView grandPrizeScoreToBeatTextView;
    private TextView winnersCircleScoreToBeatTextView;
    private TextView honorableMentionScoreToBeatTextView;
    /**
     * Inner "rootView" of the inflated layout; every view lookup goes through it, and the gradient
     * background is set on it rather than on the outer root.
     */
    private View effectiveRoot;
    /**
     * Stays null when the argument has no id; setupTournamentUI then shows the "no current
     * tournament" state.
     */
    private TournamentDto currentTournament;
    private ImageButton tournamentInfoImageButton;

    /**
     * Only released in onDestroyView; it is cleared there so a later teardown does not destroy it
     * twice.
     */
    ShadeViewPromptController shadeViewPromptController = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() must be non-null, so the fragment has to be created with an arguments
        // bundle, as the leaderboard fragments' withTournamentId does.
        String id = getArguments().getString("tournament.id");
        if (id != null) currentTournament = Tournaments.getDto(id);

        // Inflated with no parent, so the layout's root attributes are not resolved against the
        // container.
        View root = inflater.inflate(R.layout.fragment_tournament_info, null);
        effectiveRoot = root.findViewById(R.id.rootView);

        tournamentTitleTextView = (TextView) effectiveRoot.findViewById(R.id.tournamentTitleTextView);

        enterButton = (EnterButton) effectiveRoot.findViewById(R.id.enterButton);
        leaderboardsButton = (Button) effectiveRoot.findViewById(R.id.leaderboardsButton);
        // Each tier's include (grandPrize, winnersCircle, honorableMention) reuses the same child
        // ids, so the lookup is scoped to the include first; a plain scoreToBeat lookup on the
        // root would return the same view for all three.
        grandPrizeScoreToBeatTextView = (TextView) effectiveRoot.findViewById(R.id.grandPrize).findViewById(R.id.scoreToBeat);
        winnersCircleScoreToBeatTextView = (TextView) effectiveRoot.findViewById(R.id.winnersCircle).findViewById(R.id.scoreToBeat);
        honorableMentionScoreToBeatTextView = (TextView) effectiveRoot.findViewById(R.id.honorableMention).findViewById(R.id.scoreToBeat);
        grandPrizeContainer = (ViewGroup) effectiveRoot.findViewById(R.id.grandPrize).findViewById(R.id.container);
        winnersCircleContainer = (ViewGroup) effectiveRoot.findViewById(R.id.winnersCircle).findViewById(R.id.container);
        honorableMentionContainer = (ViewGroup) effectiveRoot.findViewById(R.id.honorableMention).findViewById(R.id.container);
        // The range labels are the lower-row cells of the box grid, so setMultiColoredBoxes sets
        // these same views' backgrounds.
        grandPrizeRange = (TextView) effectiveRoot.findViewById(R.id.row2column1);
        winnersCircleRange = (TextView) effectiveRoot.findViewById(R.id.row2column2);
        honorableMentionRange = (TextView) effectiveRoot.findViewById(R.id.row2column3);
        myScoreTextview = (TextView) effectiveRoot.findViewById(R.id.myScore);

        // Gives the screen a styled background and box grid before any tournament data is applied;
        // setupTournamentUI calls setType again with the real type.
        setType(Enums.TournamentType.DAILY);

        return root;
    }

    @Override
    public void onRootCreated(View view, Bundle savedInstanceState) {
        // Listeners come first so the buttons work as soon as the views are filled; the flow is
        // delayed 500 ms on this thread's looper, after the UI is populated.
        setOnClickListeners();
        setupTournamentUI();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setupFlows();
            }
        }, 500L);

    }

    private void setOnClickListeners() {
        if (tournamentInfoImageButton != null) {
            tournamentInfoImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intents.Builder tournamentInfoIntentBuilder = new Intents.Builder("tournamentInfo.VIEW");
                    TournamentInfoFragment.this.startActivity(tournamentInfoIntentBuilder.toIntent());
                    getActivity().overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
                }
            });
        }

        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured as a final local so the deferred runnable uses the activity present at
                // click time.
                final Activity activity = getActivity();
                Runnable insteadRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Needs currentTournament non-null; when it is null the button was
                        // disabled in setupTournamentUI.
                        Tournaments.enterTournament(currentTournament.getId(), (BaseActivity) activity, Enums.StartContext.TournamentStandings);
                    }
                };
                // The entry action is handed to FlowManager under the
                // TournamentFragmentOnEnterPressed injection point instead of being run directly.
                FlowManager.execute(Flow.InjectionPoint.TournamentFragmentOnEnterPressed, insteadRunnable, activity);
            }
        });

        leaderboardsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intents.Builder leaderboardsBuilder = new Intents.Builder("tournamentLeaderboards.VIEW");
                // Passes the id under the same "tournament.id" key that
                // TournamentLeaderboardFragment.onBundle reads.
                leaderboardsBuilder.add("tournament.id", currentTournament.getId());
                TournamentInfoFragment.this.startActivity(leaderboardsBuilder.toIntent());
            }
        });
    }

    /**
     * Fills every view from currentTournament, or shows the empty state when it is null. It relies
     * on onCreateView having cached the views and on getStandings() being non-null.
     */
    private void setupTournamentUI() {
        if (currentTournament != null) {
            enterButton.set(currentTournament);

            setType(currentTournament.getType());

            tournamentTitleTextView.setText(currentTournament.getName());

            StandingsDto standings = currentTournament.getStandings();
            int playerHighScore = standings.getPlayerHighScore();
            CharSequence charSequence;
            // A high score of 0 is treated as "not entered". Any other score, for example 245,
            // becomes the x_colon_x phrase with the my_score label as "first" and "245" as
            // "second", that number colored with the premium or regular standout color.
            if (playerHighScore == 0) {
                charSequence = Res.getString(R.string.not_entered);
            } else {
                int color = Res.getColor(currentTournament.getType() == Enums.TournamentType.PREMIUM ? R.color.fragment_tournament_text_standout_premium
                        : R.color.fragment_tournament_text_standout_regular);
                charSequence = Res.phrase(R.string.x_colon_x).put("first", Res.getString(R.string.my_score)).put("second", Res.spanString(playerHighScore + "",
                        new CharacterStyle[]{new ForegroundColorSpan(color)})).format();
            }
            myScoreTextview.setText(charSequence);

            String currentTournamentIconUrl = currentTournament.getIconUrl();
            if (currentTournamentIconUrl != null) {
                setTournamentPictureImageViewImageResource(currentTournamentIconUrl);
            }

            setUpPrizes(grandPrizeContainer, currentTournament.getGrandPrizes());
            setUpPrizes(winnersCircleContainer, currentTournament.getPlacePrizes());
            setUpPrizes(honorableMentionContainer, currentTournament.getHonorableMentionPrizes());

            // The grand prize tier is always labeled as the top 1. The other two tiers use the
            // tournament's place rank and honorable-mention rank, for example top_x with 10.
            grandPrizeRange.setText(Res.pluralPhrase(R.plurals.top_x, 1).format());
            winnersCircleRange.setText(Res.pluralPhrase(R.plurals.top_x, currentTournament.getPlaceRank()).format());
            honorableMentionRange.setText(Res.pluralPhrase(R.plurals.top_x, currentTournament.getHonorableMentionRank()).format());

            int grandPrizeScore = standings.getGrandPrizeScore();
            int winnersCircleScore = standings.getPlaceScore();
            int honorableMentionScore = standings.getHonorableMentionScore();

            // A score of 0 shows "-" in place of a number; 180 shows "180".
            grandPrizeScoreToBeatTextView.setText(grandPrizeScore == 0 ? "-" : "" + grandPrizeScore);
            winnersCircleScoreToBeatTextView.setText(winnersCircleScore == 0 ? "-" : "" + winnersCircleScore);
            honorableMentionScoreToBeatTextView.setText(honorableMentionScore == 0 ? "-" : "" + honorableMentionScore);

            // The leaderboard is shown only once the start time has passed; a future start hides
            // it.
            if (currentTournament.getStart().before(new Date())) {
                leaderboardsButton.setVisibility(View.VISIBLE);
            } else {
                leaderboardsButton.setVisibility(View.GONE);
            }


        } else {
            tournamentTitleTextView.setText(R.string.fragment_tournament_info_no_current_tournament);
            leaderboardsButton.setVisibility(View.GONE);
            // Disabling the button keeps its click listener from reaching
            // currentTournament.getId() while there is no tournament.
            enterButton.setEnabled(false);
        }
    }

    /**
     * Sets the box grid, the root's background gradient and the enter button's background from the
     * tournament type. Premium uses the premium colors and light-background button; every other
     * type, including the DAILY default, uses the regular set.
     */
    private void setType(Enums.TournamentType type) {
        setMultiColoredBoxes(type);

        int end, start, enterButtonResId;
        if (type == Enums.TournamentType.PREMIUM) {
            end = getResources().getColor(R.color.fragment_tournament_gradient_premium_end);
            start = getResources().getColor(R.color.fragment_tournament_gradient_premium_start);
            enterButtonResId = R.drawable.selector_widget_button_primary_light_background;
        } else {
            end = getResources().getColor(R.color.fragment_tournament_gradient_regular_end);
            start = getResources().getColor(R.color.fragment_tournament_gradient_regular_start);
            enterButtonResId = R.drawable.selector_widget_button_primary_dark_background;
        }

        // Copied into finals so the anonymous ShaderFactory can capture them.
        final int gradientEnd = end, gradientStart = start;
        PaintDrawable drawable = new PaintDrawable();
        drawable.setShape(new RectShape());

        // The shader is rebuilt on each resize so the gradient spans the drawable's current
        // height.
        drawable.setShaderFactory(new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                // Vertical gradient from start color at the top to end color at 40% of the height,
                // then an immediate step back to the start color at 40.1%. CLAMP keeps the start
                // color from there to the bottom, giving a banded top over a flat lower area.
                return new LinearGradient(
                        0, 0,
                        0, height,
                        new int[]{gradientStart, gradientEnd, gradientStart},
                        new float[]{0, .4f, 0.401f},
                        Shader.TileMode.CLAMP
                );
            }
        });
        effectiveRoot.setBackgroundDrawable(drawable);
        enterButton.setBackgroundResource(enterButtonResId);
    }

    /**
     * Row 1 mixes drawable corners with a plain color in the middle, while row 2 is all colors.
     * Both kinds are set with setBackgroundResource, which accepts drawable and color resource ids
     * alike.
     */
    private void setMultiColoredBoxes(Enums.TournamentType type) {
        int[][] resources;

        if (type == Enums.TournamentType.PREMIUM) {
            resources = new int[][]{
                    {R.drawable.fragment_tournament_box_premium_upperleft,
                            R.color.fragment_tournament_box_premium_upper_middle,
                            R.drawable.fragment_tournament_box_premium_upperright},
                    {R.color.fragment_tournament_box_premium_lower_left,
                            R.color.fragment_tournament_box_premium_lower_middle,
                            R.color.fragment_tournament_box_premium_lower_right}};
        } else {
            resources = new int[][]{
                    {R.drawable.fragment_tournament_box_upperleft,
                            R.color.fragment_tournament_box_upper_middle,
                            R.drawable.fragment_tournament_box_upperright},
                    {R.color.fragment_tournament_box_lower_left,
                            R.color.fragment_tournament_box_lower_middle,
                            R.color.fragment_tournament_box_lower_right}};
        }

        effectiveRoot.findViewById(R.id.row1column1).setBackgroundResource(resources[0][0]);
        effectiveRoot.findViewById(R.id.row1column2).setBackgroundResource(resources[0][1]);
        effectiveRoot.findViewById(R.id.row1column3).setBackgroundResource(resources[0][2]);
        effectiveRoot.findViewById(R.id.row2column1).setBackgroundResource(resources[1][0]);
        effectiveRoot.findViewById(R.id.row2column2).setBackgroundResource(resources[1][1]);
        effectiveRoot.findViewById(R.id.row2column3).setBackgroundResource(resources[1][2]);
    }

    /**
     * Clears the container, then adds a capitalized "prizes:" label, then a quantity text and an
     * icon for each commodity in list order. An empty list leaves only the label.
     */
    private void setUpPrizes(ViewGroup container, List<TournamentCommodity> prizes) {
        container.removeAllViews();
        TextView prizeText = new FontTextView(container.getContext());
        prizeText.setText(FontViewUtils.capitalizeCharSequence(Res.getString(R.string.prizes) + ":", 2));
        container.addView(prizeText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView textView;
        ImageView imageView;

        for (TournamentCommodity commodity : prizes) {
            textView = new FontTextView(container.getContext());
            textView.setText(commodity.getQuantity() + "");
            imageView = new ImageView(container.getContext());

            // Only BonusRolls and Stars get an icon; other keys still add an ImageView with no
            // image.
            if (CommodityKey.BonusRolls.equals(commodity.getKey())) {
                imageView.setImageResource(R.drawable.icon_commodity_bonus_roll_tournament_info);
            } else if (CommodityKey.Stars.equals(commodity.getKey())) {
                imageView.setImageResource(R.drawable.icon_commodity_xp_tournament_info);
            }

            container.addView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void setTournamentPictureImageViewImageResource(String uri) {
    }

    public void setupFlows() {
        try {
            // getCheckedActivity throws FragmentException when no usable activity is available,
            // which matters here because this runs 500 ms after onRootCreated.
            Activity activity = getCheckedActivity();
            FlowManager.execute(Flow.InjectionPoint.TournamentFragmentOnCreate, null, activity);
        } catch (FragmentException e) {
            // no usable activity; skip the flows
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (shadeViewPromptController != null) {
            shadeViewPromptController.destroy();
            shadeViewPromptController = null;
        }
    }
}

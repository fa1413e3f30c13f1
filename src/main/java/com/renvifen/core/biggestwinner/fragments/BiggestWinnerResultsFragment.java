/*
 * Full-screen dialog showing the result of the most recently ended season: the badge of the tier
 * reached, an optional rank-prize line, and the prizes won. Callers pass the results through
 * show(List, ...), which stores them before showing. onViewCreated wires the two buttons, then
 * populates the dialog. That step sorts the results newest end date first and dismisses the dialog
 * when there are none. The info button opens the info screen and appears only while a current
 * season exists.
 */
package com.renvifen.core.biggestwinner.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.biggestwinner.BiggestWinner;
import com.renvifen.core.biggestwinner.models.RankPrize;
import com.renvifen.core.biggestwinner.models.SeasonResultSummary;
import com.renvifen.core.biggestwinner.models.Tier;
import com.renvifen.core.inventory.api.CommodityIcons;
import com.renvifen.yahtzee.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BiggestWinnerResultsFragment extends DialogFragment {
    /**
     * Icon set handed to getPrizeSequence, which draws commodity icons inline in the prize text.
     */
    private static CommodityIcons inlineIcons = new CommodityIcons(R.drawable.icon_commodity_bonus_roll_inline_biggest_winner, 0, R.drawable.icon_commodity_xp_inline_biggest_winner, R.color.icon_commodity_xp_inline_biggest_winner);

    private ImageView levelView;
    public static final String TAG = BiggestWinnerResultsFragment.class.getName() + "TAG";
    private TextView resultsTextView;
    private Button skip;
    private Button tellMore;
    
    /**
     * Set only by show(List, ...). A dialog shown any other way finds it null and closes itself in
     * populate.
     */
    private List<SeasonResultSummary> results;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the bare full-screen dialog theme before the view is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Dialog_Bare_Full);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_biggest_winner_results, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        skip = (Button)view.findViewById(R.id.skip);
        tellMore = (Button)view.findViewById(R.id.tellMore);
        levelView = (ImageView)view.findViewById(R.id.seasonLevelView);
        resultsTextView = (TextView)view.findViewById(R.id.prizeText);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tellMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, then the info screen is started from this fragment.
                dismiss();
                
                BiggestWinnerResultsFragment.this.startActivity(new Intents.Builder("biggestWinnerInfo.VIEW").toIntent());
            }
        });
        populate();
    }    

    private void populate() {
        // Null and empty lists are handled the same way: the dialog closes with nothing shown.
        if (results == null || results.isEmpty()) {
            this.dismiss();
            return;
        }
        // Sorts the caller's list in place, comparing the right-hand end date with the left. A
        // later end date therefore sorts first, and index 0 is the latest-ending season.
        Collections.sort(results, new Comparator<SeasonResultSummary>() {
           @Override
           public int compare(SeasonResultSummary lhs, SeasonResultSummary rhs) {
               return rhs.getEndDate().compareTo(lhs.getEndDate());
           }
        });
        SeasonResultSummary mostRecent = results.get(0);
        populate(mostRecent);
        // Hidden when BiggestWinner has no current season.
        tellMore.setVisibility(BiggestWinner.getCurrentSeason() == null ? View.GONE : View.VISIBLE);
    }
    
    private void populate(SeasonResultSummary summary) {
        Tier tierAchieved = summary.getTierAchieved();
        levelView.setImageDrawable(Tier.getLargeImgResId(levelView.getContext(), tierAchieved));
        SpannableStringBuilder sb = new SpannableStringBuilder();
        RankPrize rankPrize = summary.getRankPrize();
        // When a rank prize exists, the text reads "<top X phrase>, <you won>:" then a newline and
        // the prizes. Without one, it starts at "<you won>:".
        if (rankPrize != null) {
            sb.append(Res.phrase(R.string.fragment_biggestwinner_and_in_the_top_x)
                .put("quantity", rankPrize.getRankThresholdFormatted()).format());
            sb.append(", ");
        }
        sb.append(getString(R.string.you_won));
        sb.append(":");
        sb.append("\n");
        // Prizes are joined with " & " and shown with the inline icons above.
        sb.append(BiggestWinner.getPrizeSequence(summary.getTotalPrizes(), " & ", inlineIcons));
        resultsTextView.setText(sb);
    }
 
    /**
     * Results are stored before showing, because populate reads them once onViewCreated runs.
     */
    public void show(List<SeasonResultSummary> results, FragmentManager fragmentManager, String tag) {
        this.results = results;
        show(fragmentManager, tag);
    }
}

/*
 * Fills one row of the player's tournament history from a TournamentHistoryDto. onFinishInflate
 * looks up the child views once, and setModel must come after it. setModel then sets a corner tag
 * by tournament type, the tournament name, a score-and-rank line with both numbers in a highlight
 * colour, and a prize line. Prizes are listed as quantities joined by " & ", each followed by an
 * inline icon for known commodity keys.
 */
package com.renvifen.core.tournaments.views;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydero.adapper.interfaces.Populatable;
import com.renvifen.core.Res;
import com.renvifen.core.api.enums.Enums.TournamentType;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.tournaments.datasource.TournamentCommodity;
import com.renvifen.core.tournaments.datasource.TournamentDto;
import com.renvifen.core.tournaments.datasource.TournamentHistoryDto;
import com.renvifen.core.tournaments.datasource.TournamentPlayerDto;
import com.renvifen.core.widgets.ShadowedLinearLayout;
import com.renvifen.yahtzee.R;

import java.text.DecimalFormat;
import java.util.List;

public class TournamentHistoryItemView extends ShadowedLinearLayout implements Populatable<TournamentHistoryDto> {

    /**
     * Resolved once, when the class loads, and shared by all rows.
     */
    private static int highlightColor = Res.getColor(R.color.fragment_tournament_history_highlight);
    /**
     * One shared formatter with grouping turned on. For example, rank 12345 formats as "12,345" in
     * a locale that uses a comma separator.
     */
    private static final DecimalFormat formatter = new DecimalFormat();
    static {
        formatter.setGroupingUsed(true);
    }
    
    protected TextView title;
    protected TextView scoreAndRankView, prizes;
    protected ImageView corner;

    public TournamentHistoryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The title id comes from the fontain library's R class; the other ids come from the app's
        // R class.
        title = (TextView) findViewById(com.cydero.fontain.R.id.title);
        scoreAndRankView = (TextView) findViewById(R.id.scoreAndRank);
        prizes = (TextView) findViewById(R.id.prizes);
        corner = (ImageView) findViewById(R.id.corner);
    }
    
    /**
     * Returns a one-character string carrying an ImageSpan for bonus rolls or stars. resId 0 marks
     * any other key, which gets an empty string, so that prize shows only its number.
     */
    private CharSequence getImageSpan(CommodityKey key) {
        int resId = 0;
        if (CommodityKey.BonusRolls.equals(key)) {
            resId = R.drawable.icon_commodity_bonus_roll_tournament_history;
        } else if (CommodityKey.Stars.equals(key)) {
            resId = R.drawable.icon_commodity_xp_tournament_history;
        }
        if (resId == 0) {
            return "";
        }
        SpannableString ss = new SpannableString(" ");
        // The single space at index 0 to 1 is the character the drawable is drawn in place of.
        ss.setSpan(new ImageSpan(getContext(), resId), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    @Override
    public void setModel(TournamentHistoryDto item) {
        TournamentDto tournament = item.getTournament();
        TournamentPlayerDto player = item.getPlayer();
        // Only DAILY gets the regular tag; every other type gets the premium tag.
        if (tournament.getType() == TournamentType.DAILY) {
            corner.setImageResource(R.drawable.tournaments_tag_regular);
        } else {
            corner.setImageResource(R.drawable.tournaments_tag_premium);
        }
        title.setText(tournament.getName());
        // The score is converted by string concatenation, with no grouping, while the rank goes
        // through the grouping formatter. A score of 1234 shows "1234", while a rank of 1234 shows
        // "1,234".
        scoreAndRankView.setText(Res.phrase(R.string.fragment_tournament_history_score_and_rank)
                .put("score", Res.spanString("" + player.getMaxScore(), new CharacterStyle[]{new ForegroundColorSpan(highlightColor)}))
                .put("rank", Res.spanString(formatter.format(player.getFinalRank()), new CharacterStyle[]{new ForegroundColorSpan(highlightColor)}))
                .format());
        // A null or empty prize list shows the "none" string instead of prize text.
        prizes.setText(Res.phrase(R.string.fragment_tournament_history_prizes)
                .put("prize", player.getPrizesWon() != null && player.getPrizesWon().size() > 0 ? 
                        getPrizes(player.getPrizesWon()) : 
                        Res.getString(R.string.none)).format());
    }
    
    /**
     * For example, 5 bonus rolls and 100 stars give "5" plus the roll icon, " & ", then "100" plus
     * the star icon. The first flag keeps a separator from appearing before the first prize.
     */
    private CharSequence getPrizes(List<TournamentCommodity> prizes) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        boolean first = true;
        for (TournamentCommodity c : prizes) {
            if (!first) {
                ssb.append(" & ");
            }
            SpannableStringBuilder prize = new SpannableStringBuilder()
                    .append(String.valueOf(c.getQuantity()))
                    .append(getImageSpan(c.getKey()));
            ssb.append(prize);
            first = false;
        }
        return ssb;
    }

}

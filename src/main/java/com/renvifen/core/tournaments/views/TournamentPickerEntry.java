/*
 * A picker card for one tournament type. setType must come before setTournament, because the type
 * chooses the backgrounds, the fallback title, the highlight colour and the prize icons. It is
 * also the key the enter button uses. setTournament(null) hides the details and shows the fallback
 * title; a tournament fills the title, prizes, both scores, the more-info link and the enter
 * button.
 */
package com.renvifen.core.tournaments.views;

import android.app.Activity;
import android.content.Context;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydero.fontain.utils.FontViewUtils;
import com.cydero.fontain.views.FontTextView;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.api.enums.Enums.StartContext;
import com.renvifen.core.api.enums.Enums.TournamentType;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.tournaments.Tournaments;
import com.renvifen.core.tournaments.datasource.TournamentCommodity;
import com.renvifen.core.tournaments.datasource.TournamentDto;
import com.renvifen.core.util.Utils;
import com.renvifen.yahtzee.R;

import java.util.List;

public class TournamentPickerEntry extends LinearLayout {

    private TextView title;
    private TextView myScoreTextview;
    private TextView scoreToBeatTextView;
    private Button moreInfoButton;

    /**
     * Defaults to DAILY, so the colours and icons have a value even before setType is called.
     */
    private TournamentType type = TournamentType.DAILY;
    private EnterButton enterButton;
    /**
     * Set only by setType. Before that it is null, and a null tournament would show an empty
     * title.
     */
    private CharSequence fallbackTitle;
    private ViewGroup prizeContainer;
    private TournamentDto dto;

    public TournamentPickerEntry(Context context) {
        super(context);
    }

    public TournamentPickerEntry(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TournamentPickerEntry(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        title = (TextView) findViewById(com.cydero.fontain.R.id.title);

        prizeContainer = (ViewGroup) findViewById(R.id.prizeContainer);

        moreInfoButton = (Button) findViewById(R.id.moreInfo);

        scoreToBeatTextView = (TextView) findViewById(R.id.scoreToBeat);

        myScoreTextview = (TextView) findViewById(R.id.myScore);

        enterButton = (EnterButton) findViewById(R.id.enterButton);
    }

    private void setPremium() {
        enterButton.setBackgroundResource(R.drawable.selector_widget_button_primary_light_background);
        setBackgroundResource(R.drawable.fragment_tournament_picker_premium_background);
        fallbackTitle = FontViewUtils.capitalizeCharSequence(getResources().getString(R.string.premium_tournament), 2);

    }

    private void setRegular() {
        enterButton.setBackgroundResource(R.drawable.selector_widget_button_primary_dark_background);
        setBackgroundResource(R.drawable.fragment_tournament_picker_regular_background);
        fallbackTitle = FontViewUtils.capitalizeCharSequence(getResources().getString(R.string.tournament), 2);
    }

    public void setType(TournamentType type) {
        this.type = type;
        // Only DAILY and PREMIUM are handled; any other type keeps the previous background and
        // fallback title.
        switch (type) {
        case DAILY:
            setRegular();
            break;
        case PREMIUM:
            setPremium();
            break;
        }
    }

    public void setTournament(TournamentDto dto) {
        this.dto = dto;
        if (dto == null) {
            setNoTournament();
        } else {
            // Shows again the views that setNoTournament hid, so a card can switch from empty to
            // filled.
            moreInfoButton.setVisibility(VISIBLE);
            myScoreTextview.setVisibility(VISIBLE);
            scoreToBeatTextView.setVisibility(VISIBLE);
            setTitle(dto.getName());
            setPrizes(dto.getGrandPrizes());
            // Standings are read without a null check, so the dto must carry them.
            setScoreToBeat(dto.getStandings().getGrandPrizeScore());
            setMyScore(dto.getStandings().getPlayerHighScore());
            setMoreInfo(dto.getId());
            setEnterButton(dto);
        }
    }

    private void setMoreInfo(final String id) {
        moreInfoButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the tournament info screen by action string, passing the tournament id as
                // an extra.
                getContext().startActivity(new Intents.Builder("tournamentInfo.VIEW").add("tournament.id", id).toIntent());
            }

        });
    }

    private void setNoTournament() {
        // INVISIBLE rather than GONE keeps the card's layout size unchanged when it is empty.
        moreInfoButton.setVisibility(INVISIBLE);
        prizeContainer.removeAllViews();
        myScoreTextview.setVisibility(INVISIBLE);
        scoreToBeatTextView.setVisibility(INVISIBLE);
        title.setText(fallbackTitle);

        // With no tournament to use, the button works out its state from the type alone, for
        // example a coming-soon countdown.
        enterButton.set(type);
    }

    private void setMyScore(int score) {
        // A score of zero means "not entered". For example, a score of 250 fills the my-score
        // phrase with "250" in the highlight colour.
        myScoreTextview.setText(score == 0 ?
                Res.getString(R.string.not_entered) :
                    Res.phrase(R.string.x_colon_x)
                        .put("first", Res.getString(R.string.my_score))
                        .put("second", Res.spanString("" + score, new CharacterStyle[]{new ForegroundColorSpan(getStandoutColor())}))
                        .format());
    }

    private void setScoreToBeat(int score) {
        scoreToBeatTextView.setText(Res.phrase(R.string.x_colon_x)
                .put("first", Res.getString(R.string.score_to_beat))
                .put("second", Res.spanString("" + score, new CharacterStyle[]{new ForegroundColorSpan(getStandoutColor())}))
                .format());
    }

    private void setPrizes(List<TournamentCommodity> prizes) {
        // Clears earlier prize views so repeated calls do not add duplicates.
        prizeContainer.removeAllViews();
        for (TournamentCommodity prize : prizes) {
            FontTextView textView = new FontTextView(getContext());
            textView.setText("" + prize.getQuantity());
            textView.setTextColor(getStandoutColor());
            // Places the icon to the right of the number; an id of 0 leaves no icon.
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, getIcon(prize), 0);
            // 5 dp converted to pixels for the gap between number and icon.
            textView.setCompoundDrawablePadding(Utils.pixelsFromDp(5));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            prizeContainer.addView(textView);
        }
    }

    private int getStandoutColor() {
        // PREMIUM uses the premium colour; every other type uses the regular colour.
        return getResources().getColor(
                type == TournamentType.PREMIUM ?
                        R.color.fragment_tournament_text_standout_premium : 
                            R.color.fragment_tournament_text_standout_regular);
    }

    private int getIcon(TournamentCommodity prize) {
        // Stars map to the xp icon and bonus rolls to the roll icon, each in a premium or regular
        // variant. Any other key gets 0, which means no icon.
        return CommodityKey.Stars.equals(prize.getKey()) ?
                type == TournamentType.PREMIUM ?
                        R.drawable.icon_commodity_xp_tournament_picker_premium :
                            R.drawable.icon_commodity_xp_tournament_picker_regular :
                                CommodityKey.BonusRolls.equals(prize.getKey()) ?
                                        type == TournamentType.PREMIUM ?
                                                R.drawable.icon_commodity_bonus_roll_tournament_picker_premium :
                                                    R.drawable.icon_commodity_bonus_roll_tournament_picker_regular :
                                                        0;
    }

    private void setEnterButton(final TournamentDto dto) {
        // The button's state comes from Tournaments for this card's type, not from the dto passed
        // here.
        enterButton.set(type);
        enterButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Entry starts only when the view's context is an Activity, which enterTournament
                // needs.
                if (dto != null && v.getContext() instanceof Activity) {
                    Tournaments.enterTournament(dto.getId(), (Activity) v.getContext(), StartContext.TournamentStandings);
                }
            }

        });
    }

    private void setTitle(String name) {
        title.setText(name);
    }

}

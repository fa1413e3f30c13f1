/*
 * Shows a tournament-results promo as a dialog inflated from a built-in layout rather than
 * downloaded content. verify accepts only two contentUrl values. For "TournamentsV3Promo", load
 * requests promo data and blocks on a holder until the callback fills it. run builds the dialog
 * only for "TournamentPromo", filling it from the message metadata (decoded through
 * TournamentResultsDto) and from the modal text of the message's steps. Buttons are matched to the
 * message's responses by view tag.
 */
package com.renvifen.core.promo;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.cydero.functional.FP;
import com.cydero.functional.Function;
import com.cydero.io.StringUtils;
import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.tournaments.datasource.StandingsDto;
import com.renvifen.core.tournaments.datasource.TournamentCommodity;
import com.renvifen.core.tournaments.datasource.api.TournamentsMorningAfterPromoGetRequest;
import com.renvifen.core.tournaments.datasource.api.TournamentsMorningAfterPromoGetResponse;
import com.renvifen.core.util.Holder;
import com.renvifen.core.util.Preferences;
import com.renvifen.yahtzee.R;

import java.lang.reflect.Type;
import java.util.Map;

import timber.log.Timber;

public class PromoStepNativeModal extends PromoStep
{
    /**
     * Filled by load from the TournamentsV3Promo request. onFailure and onError store nothing in
     * the holder it reads from.
     */
    private TournamentsMorningAfterPromoGetResponse promoGetResponse;

    @Override
    public void verify() throws ExceptionPromo
    {
        // Any contentUrl other than the two tournament promo names, including null, fails
        // verification.
        if (contentUrl == null || (!"TournamentPromo".equals(contentUrl) && !"TournamentsV3Promo".equals(contentUrl)))
        {
            throw new ExceptionPromo("Android doesn't support promos with contentUrl: " + contentUrl);
        }
    }

    @Override
    public void load() throws ExceptionPromo
    {
        // Only the V3 variant fetches data. Its tournament id comes from the TournamentId entry of
        // this step's modal text, and nothing is fetched when the modal text is null.
        if (contentUrl != null && contentUrl.equals("TournamentsV3Promo"))
        {
            Map<String, String> modalText = getModalText();
            if (modalText != null)
            {
                String tournamentId = modalText.get("TournamentId");
                // The async callback stores into this holder while the current thread waits on it,
                // which turns the request into a blocking call.
                final Holder<TournamentsMorningAfterPromoGetResponse> response = new Holder<>();
                TournamentsMorningAfterPromoGetRequest request = new TournamentsMorningAfterPromoGetRequest(tournamentId, Preferences.getInstance().getUserId());
                APIAsyncClient.run(request, new TournamentsPromoResponseHandler()
                {
                    @Override
                    public void onSuccess(int statusCode, APIResponse<TournamentsMorningAfterPromoGetResponse> content)
                    {
                        response.set(content.getData());
                    }

                    @Override
                    public void onFailure(APIResponse<TournamentsMorningAfterPromoGetResponse> errorResponse)
                    {

                    }

                    @Override
                    public void onError(Throwable throwable)
                    {

                    }
                });
                try
                {
                    // Blocks in Holder.await until it returns. Only an interrupt is turned into an
                    // ExceptionPromo, with the message "Server too slow".
                    response.await(5000, 300);
                    promoGetResponse = response.get();
                }
                catch (InterruptedException e)
                {
                    throw new ExceptionPromo("Server too slow");
                }
            }
        }
    }

    @Override
    public void run(final PromoMessage promoMessage, final Activity activity) throws ExceptionPromo
    {
        // contentUrl.equals throws NullPointerException on null; verify rejects null beforehand
        // when it runs first.
        if (contentUrl.equals("TournamentPromo"))
        {
            runTournamentPromo(promoMessage, activity);
        }
    }

    private void runTournamentPromo(final PromoMessage promoMessage, final Activity activity) throws ExceptionPromo
    {
        try
        {
            // Same dimmed, untitled translucent dialog style as the zip-based modal, but the
            // window fills the screen with the inflated layout.
            final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            WindowManager.LayoutParams windowParams = dialog.getWindow().getAttributes();
            windowParams.gravity = Gravity.CENTER;
            windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            windowParams.dimAmount = 0.7f;
            windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

            LayoutInflater inflater = LayoutInflater.from(activity);
            ViewGroup rootLayout = (ViewGroup)inflater.inflate(R.layout.promo_tournament_win, null);

            TextView mainText = (TextView)rootLayout.findViewById(R.id.mainText);
            TextView placeText = (TextView)rootLayout.findViewById(R.id.placeText);

            // The message metadata holds a TournamentResultsDto whose tournamentResults field is
            // itself a JSON string, decoded by getResults.
            TournamentResultsDto results = promoMessage.getMetadataAs(TournamentResultsDto.class);
            TournamentResultsDto.Results res = results.getResults();
            StandingsDto standing = res.standings;

            // Each won prize becomes its quantity string, and the strings are joined with " & ".
            // The joined text is enlarged 1.5 times and given the stand-out theme colour before it
            // goes into the main sentence.
            CharSequence prizeText = StringUtils.join(FP.map(new Function<TournamentCommodity, String>()
            {
                @Override
                public String evaluate(TournamentCommodity tournamentCommodity)
                {
                    return tournamentCommodity.getKey().getQuantString(tournamentCommodity.getQuantity());
                }
            }, res.wonPrizes), " & ");

            prizeText = Res.spanString(
                    prizeText,
                    new CharacterStyle[]{
                            new RelativeSizeSpan(1.5f),
                            new ForegroundColorSpan(Res.getColor(R.color.theme_text_stand_out))});

            mainText.setText(Res.phrase(R.string.promo_tournmanet_you_won_x_in_the_x_tournament)
                                .put("prize", prizeText)
                                .put("tournament_name", res.name)
                                .format());

            int playerScore = standing.getPlayerHighScore();
            int stringId;
            // Thresholds are checked from highest to lowest, so the best tier reached wins. For
            // example, with grand prize 500, place 300 and honourable mention 100, a score of 350
            // picks the winners circle text. Below every threshold, no dialog is shown and the
            // step completes at once.
            if (playerScore >= standing.getGrandPrizeScore())
            {
                stringId = R.string.promo_tournament_your_score_earned_grand_prize;
            }
            else if (playerScore >= standing.getPlaceScore())
            {
                stringId = R.string.promo_tournament_your_score_earned_winners_circle_prize;
            }
            else if (playerScore >= standing.getHonorableMentionScore())
            {
                stringId = R.string.promo_tournament_your_score_earned_honorable_mention_prize;
            }
            else
            {
                stepCompleteHandler.stepComplete(activity);
                return;
            }

            placeText.setText(Res.getString(stringId));

            // Each response of the message needs a view whose tag equals its response key. If one
            // is missing, an exception is thrown and wrapped by the catch below, so no dialog is
            // shown.
            for (final PromoResponseAction response : promoMessage.getResponses())
            {
                ImageButton button = (ImageButton)rootLayout.findViewWithTag(response.getResponseKey());
                if (button == null)
                {
                    throw new ExceptionPromo(String.format("Response key (%s) does not match view tag", response.getResponseKey()));
                }
                button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // On click, the dialog is dismissed and the step completed without a name,
                        // then analytics is logged and the response runs. A failing response is
                        // only logged.
                        dialog.dismiss();
                        stepCompleteHandler.stepComplete(activity);
                        try
                        {
                            Application.getAnalytics().log(PromoAnalytics.getAnalyticsEvent(promoMessage, PromoStepNativeModal.this, response));
                            response.run(activity);
                        }
                        catch (ExceptionPromo e)
                        {
                            Timber.e(e, "Failed to run promo response");
                        }
                    }
                });
            }

            // Modal text from every step of the message fills any view whose tag matches a key.
            // Keys without a matching view are ignored, and later steps overwrite earlier ones for
            // the same tag.
            for (PromoStep step : promoMessage.getSteps())
            {
                Map<String, String> modalText = step.getModalText();
                if (modalText == null)
                {
                    continue;
                }
                for (Map.Entry<String, String> textEntry : modalText.entrySet())
                {
                    String key = textEntry.getKey();
                    String value = textEntry.getValue();
                    TextView textView = (TextView)rootLayout.findViewWithTag(key);
                    if (textView != null)
                    {
                        textView.setText(value);
                    }
                }
            }

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
            {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent)
                {
                    // Back completes the step on key-up and returns false, so the dialog still
                    // handles the key itself.
                    if ((keyEvent.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK))
                    {
                        stepCompleteHandler.stepComplete(activity);
                    }
                    return false;
                }
            });

            dialog.setContentView(rootLayout);
            dialog.show();
        }
        catch (Exception e)
        {
            // Any failure while building the dialog, such as missing metadata or an unmatched
            // response key, is wrapped in one ExceptionPromo with the cause attached.
            throw new ExceptionPromo("Error running tournament promo", e);
        }
    }

    /**
     * Passes the full generic type APIResponse<TournamentsMorningAfterPromoGetResponse> to the
     * base handler, because erasure hides it at run time. TypeToken captures it once in a static
     * field.
     */
    private static abstract class TournamentsPromoResponseHandler extends TypedAsyncHttpResponseHandler<TournamentsMorningAfterPromoGetResponse>
    {
        private static final Type TYPE = new TypeToken<APIResponse<TournamentsMorningAfterPromoGetResponse>>() {}.getType();

        public TournamentsPromoResponseHandler()
        {
            super(TYPE);
        }
    }
}

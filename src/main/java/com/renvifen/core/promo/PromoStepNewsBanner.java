/*
 * A news-banner step that always fails verification on Android; if run is called anyway, it only
 * shows a placeholder toast.
 */
package com.renvifen.core.promo;

import android.app.Activity;
import android.widget.Toast;

public class PromoStepNewsBanner extends PromoStep
{
    @Override
    public void verify() throws ExceptionPromo
    {
        throw new ExceptionPromo("News banner promo not supported on Android");
    }

    @Override
    public void run(PromoMessage promoMessage, Activity activity) throws ExceptionPromo
    {
        Toast.makeText(activity, String.format("Should show a NewsBanner here"), Toast.LENGTH_LONG).show();
    }
}

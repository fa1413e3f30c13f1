package com.renvifen.dice.tutorial;

import android.content.Intent;

import com.renvifen.core.Intents;
import com.renvifen.core.util.dispatch.Action;
import com.renvifen.core.util.dispatch.LinkAction;

import java.util.Map;

public class TutorialLink extends LinkAction {

    public TutorialLink(Action action, Map<String, String> urlParams) {
        super(action, urlParams);
    }

    @Override
    public Intent toIntent() {
        return new Intents.Builder("tutorial.VIEW").toIntent();
    }
}

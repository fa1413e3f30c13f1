package com.renvifen.dice.tutorial;

import com.renvifen.core.newGameMenu.api.v2.DicePlayer;
import com.renvifen.core.newGameMenu.api.v2.DiceState;
import com.renvifen.core.util.Preferences;

import java.util.Random;

public class DicePlayerBuilder {


    public static String TAG=DicePlayerBuilder.class.getCanonicalName();

    public String name;
    public String pictureUrl;
    public long userId;
    private int score;
    private int[] rolledDice;
    private DiceState state;

    public DicePlayerBuilder withUserId(long userId) {
        this.userId = userId;
        return this;
    }

    public DicePlayerBuilder withName(String name) {
        this.name = name;
        return this;
    }


    public DicePlayerBuilder withPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
        return this;
    }

    public DicePlayerBuilder withDice(int[] dice){
        this.rolledDice = dice;
        return this;
    }

    public DicePlayerBuilder withState(DiceStateBuilder builder) {
        return this.withState(builder.build());
    }

    public DicePlayerBuilder withState(DiceState state) {
        this.state = state;

        // build the score to match the state
        for (int i : state.getGameBoard()) {
            score = score + (i != -1 ? i : 0);
        }
        return this;
    }

    public DicePlayer build() {
        DicePlayer player = new DicePlayer();
        player.setUserId(userId);
        player.setName(name);
        player.setDisplayName(name);
        player.setPictureUrlMedium(pictureUrl);
        player.setStateVersion(0L);
        player.setRolledDice(rolledDice != null ? rolledDice : rollDice());
        player.setState(state);
        player.setScore(score);
        return player;
    }

    private static int[] rollDice() {
        Random generator = new Random();

        int[] dice = new int[20];
        for (int i = 0; i < 20; i++) {
            dice[i] = generator.nextInt(6) + 1;
        }
        return dice;
    }

    public static DicePlayerBuilder getDefaultPlayer1() {
        return new DicePlayerBuilder()
            .withName(Preferences.getInstance().getName())
            .withPictureUrl(Preferences.getInstance().getMediumUrl())
            .withUserId(Preferences.getInstance().getUserId());
    }

    public static DicePlayerBuilder getDefaultPlayer2() {
        return new DicePlayerBuilder()
            .withName("Buddy")
            .withUserId(-2);
    }
}

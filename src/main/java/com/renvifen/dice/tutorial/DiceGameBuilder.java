package com.renvifen.dice.tutorial;

import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.api.v2.DicePlayer;

import java.util.Date;
import java.util.UUID;

public class DiceGameBuilder {

    public static String TAG=DiceGameBuilder.class.getCanonicalName();

    private String id;
    private DicePlayer player1;
    private DicePlayer player2;

    public DiceGameBuilder withPlayer1(DicePlayerBuilder builder) {
        player1 = builder.build();
        return this;
    }

    public DiceGameBuilder withPlayer2(DicePlayerBuilder builder) {
        player2 = builder.build();
        return this;
    }

    public DiceGame build() {
        DiceGame diceGame = new DiceGame();

        if (this.id != null) {
            diceGame.setGameId(this.id);
        } else {
            diceGame.setGameId(UUID.randomUUID().toString());
        }

        diceGame.setCreatedDate(new Date());
        diceGame.setVersion(0L);
        diceGame.setStatus(3);
        diceGame.setPlayer1(player1);
        diceGame.setPlayer2(player2);

        diceGame.setCurrentPlayerId(player1.getUserId());

        return diceGame;
    }

    public DiceGameBuilder withId(String id) {
        this.id = id;
        return this;
    }
}

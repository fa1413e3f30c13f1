/*
 * Plays one award flow against Online's server: a guest opens a random game, forfeits it, follows
 * the unlocked-award banner to AwardsActivity, claims the award, checks level, bonus rolls and XP,
 * then opens the help and the leaderboards. Online.start and Online.stop bracket each test. Every
 * UI step waits with Online.await until the view it needs is shown, since server results arrive
 * asynchronously. The helpers award, rows and text read back what the lists and labels show, so
 * assertions compare plain strings.
 */
package com.renvifen.core.achievements;

import static com.renvifen.core.Online.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvifen.core.Intents;
import com.renvifen.core.Online;
import com.renvifen.core.game.GameActivity;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.util.Preferences;
import com.renvifen.yahtzee.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AwardsJobTest {
    @Before
    public void start() throws Exception {
        Online.start();
    }

    @After
    public void stop() {
        Online.stop();
    }

    @Test
    public void finishingAGameUnlocksAnAwardWhoseClaimLevelsThePlayerUp() throws Exception {
        // The guest session comes first; the game created for it is opened by its id through a
        // game.VIEW intent.
        Online.guest();
        String created = Online.newGame(GameManager::createRandomGame);
        GameActivity game = Robolectric.buildActivity(GameActivity.class,
                new Intents.Builder("game.VIEW").add("game.id", created).toIntent()).setup().get();
        // The roll button being shown is taken as the sign that the board has loaded.
        await(() -> game.findViewById(R.id.rollButton).isShown());

        // Resigning ends the player's first game: the game shows the awards it unlocked; the server completes the goal (10 XP).
        shadowOf(game).clickMenuItem(R.id.menu_forfeit);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The banner may not exist yet, so the null check precedes isShown to avoid a
        // NullPointerException while polling.
        await(() -> game.findViewById(R.id.achievement_unlocked) != null && game.findViewById(R.id.achievement_unlocked).isShown());
        assertEquals("Achievement unlocked!\nPlay your first game", text(game.findViewById(R.id.achievement_unlocked)));
        game.findViewById(R.id.achievement_unlocked).performClick();
        // Robolectric records the intent the banner tap started but does not start it, so the
        // activity is built by hand from that intent.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(AwardsActivity.class.getName(), intent.getComponent().getClassName());
        AwardsActivity awards = Robolectric.buildActivity(AwardsActivity.class, intent).setup().get();
        // The achievements page lists the award ready to claim; claiming it pays 15 stars, enough for level 2 (5 + 10 + 15 XP).
        await(() -> awards.findViewById(R.id.achievement_claim) != null && awards.findViewById(R.id.achievement_claim).isShown());
        // award returns the list row in which the claim button is shown, so the title read is the
        // claimable award's.
        assertEquals("Finish a game", text(award(awards, R.id.achievement_claim).findViewById(com.cydero.fontain.R.id.title)));
        awards.findViewById(R.id.achievement_claim).performClick();
        // Polled until the level reads "Level 2!"; per the numbers above, 5 + 10 + 15 gives 30 XP.
        await(() -> awards.findViewById(R.id.levelTextView) != null && text(awards.findViewById(R.id.levelTextView)).equals("Level 2!"));
        assertEquals("+2", text(awards.findViewById(R.id.rewardTextView)));
        awards.findViewById(com.cydero.ads.R.id.continue_button).performClick();
        await(() -> InventoryManager.getQuantity(CommodityKey.BonusRolls) == 7);
        await(() -> text(awards.findViewById(R.id.name_and_xp)).endsWith("| 30 XP"));
        // With 30 XP earned and 20 more needed, level 3 sits at 50 XP.
        assertEquals("20 XP needed to reach level 3", text(awards.findViewById(R.id.level)));
        // After the claim, the same award's row shows claimed_badge in place of the claim button.
        assertEquals("Finish a game", text(award(awards, R.id.claimed_badge).findViewById(com.cydero.fontain.R.id.title)));

        // The help, and the leaderboards by stars: everyone, and the player's buddies.
        shadowOf(awards).clickMenuItem(R.id.action_info);
        // One second of looper time lets the help dialog be built before its message is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(awards.getString(R.string.fragment_achievements_help), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        awards.findViewById(R.id.btn_leaderboards).performClick();
        String me = Preferences.getInstance().getName();
        // The opponent's name is read from the stored game, so the expected rows need no fixed
        // names.
        String opponent = GameManager.getGame(created).getOpponentPlayer().getDisplayName();
        // Page 1, the buddies, must list exactly two rows; page 0, everyone, may list more, so
        // only its first two are compared.
        await(() -> rows(awards, 1).size() == 2);
        assertEquals("[1 " + me + " 30 XP, 2 " + opponent + " 20 XP]", rows(awards, 0).subList(0, 2).toString());
        // Only the opponent's row on the buddies page shows a challenge button, which appends
        // "Play".
        assertEquals("[1 " + me + " 30 XP, 2 " + opponent + " 20 XP Play]", rows(awards, 1).toString());
    }

    /** The award row that shows the view with this id. */
    static View award(Activity activity, int shown) {
        // Only direct children of achievementsList are rows; findViewById then searches each row's
        // subtree. null comes back when no row shows the id, e.g. before the list loads.
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.achievementsList);
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(shown);
            if (view != null && view.isShown()) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The rows shown on a page of the leaderboards: rank, name, stars and the challenge button. */
    static List<String> rows(Activity activity, int page) {
        // Pages are children of fragment_root in order, so index 0 is everyone and 1 is buddies.
        ViewGroup list = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.fragment_root)).getChildAt(page).findViewById(R.id.listView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (int id : new int[]{R.id.rank, R.id.name, R.id.xp, R.id.challenge}) {
                TextView part = (TextView) list.getChildAt(i).findViewById(id);
                // Hidden or empty parts are skipped, so a row without a challenge gives "1 Me 30
                // XP" and one with it gives "2 Opp 20 XP Play".
                if (part.getVisibility() == View.VISIBLE && part.getText().length() > 0) {
                    row.append(row.length() > 0 ? " " : "").append(part.getText());
                }
            }
            rows.add(row.toString());
        }
        return rows;
    }

    static String text(View view) {
        // A view that is not a TextView throws ClassCastException here.
        return ((TextView) view).getText().toString();
    }
}

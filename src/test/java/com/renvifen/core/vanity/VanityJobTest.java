package com.renvifen.core.vanity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvifen.core.Online;
import com.renvifen.core.achievements.AwardsActivity;
import com.renvifen.core.content.BitmapResource;
import com.renvifen.core.content.Content;
import com.renvifen.core.game.GameActivity;
import com.renvifen.core.home.HomeActivity;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.newGameMenu.NewGameMenuActivity;
import com.renvifen.core.purchasing.CommodityFetcher;
import com.renvifen.core.purchasing.DefaultPurchasingListener;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.dice.game.gameboard.widgets.DiceButton;
import com.renvifen.yahtzee.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class VanityJobTest {
    private static final CommodityKey RED = CommodityKey.fromString("VanityDice.Red");

    @Before
    public void start() throws Exception {
        Online.start();
        // Dice art is fetched on Wi-Fi only.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
    }

    @After
    public void stop() {
        Online.stop();
    }

    /** The custom dice grid as its groups show it: group title to the dice in it. */
    private static Map<String, List<String>> grid(AwardsActivity awards) {
        ListView list = (ListView) awards.findViewById(R.id.vanity_dice_grid);
        Map<String, List<String>> groups = new LinkedHashMap<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof VanityDiceRowData) {
                VanityDiceRowData row = (VanityDiceRowData) list.getAdapter().getItem(i);
                for (VanityItem item : row.getVanityItemsForRow()) {
                    groups.computeIfAbsent(row.getVanityGroup().getGroupName(), k -> new ArrayList<>()).add(item.getName());
                }
            }
        }
        return groups;
    }

    /** Opens a die's page from its cell and taps the page's action button. */
    private static void tapAction(AwardsActivity awards, String name) throws InterruptedException {
        ListView list = (ListView) awards.findViewById(R.id.vanity_dice_grid);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof VanityDiceRowData) {
                VanityDiceRowData row = (VanityDiceRowData) list.getAdapter().getItem(i);
                for (VanityItem item : row.getVanityItemsForRow()) {
                    if (item.getName().equals(name)) {
                        ((VanityItemGridRow) list.getAdapter().getView(i, null, list)).onClick(item);
                    }
                }
            }
        }
        DialogFragment detail = Online.await(() -> (DialogFragment) awards.getSupportFragmentManager().findFragmentByTag(VanityDiceDetailDialog.TAG));
        View page = Online.await(() -> {
            for (View p : pages(detail.getDialog().getWindow().getDecorView(), new ArrayList<>())) {
                if (name.contentEquals(((TextView) p.findViewById(R.id.vanity_dice_name)).getText())) return p;
            }
            return null;
        });
        page.findViewById(R.id.vanity_dice_action_button).performClick();
        detail.dismiss();
    }

    private static List<View> pages(View view, List<View> found) {
        if (view instanceof VanityDiceDetailView) found.add(view);
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            pages(((android.view.ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /** What the first die of a new local game's first roll draws (legacy graphics keep a description). */
    private static String firstDie() throws InterruptedException {
        NewGameMenuActivity menu = Robolectric.buildActivity(NewGameMenuActivity.class).setup().get();
        menu.findViewById(R.id.localPlay).performClick();
        GameActivity game = Robolectric.buildActivity(GameActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        game.findViewById(R.id.rollButton).performClick();
        DiceButton die = (DiceButton) game.findViewById(R.id.dice1);
        Online.await(() -> die.getValue() > 0);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        die.layout(0, 0, 100, 100);
        die.draw(canvas);
        return shadowOf(canvas).getDescription();
    }

    @Test
    public void diceBoughtWithBonusRollsAreUnlockedEquippedAndRolledOnTheBoard() throws Exception {
        Online.guest();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StoreCommodity red = Online.await(() -> {
            List<StoreCommodity> found = new CommodityFetcher().withSkus("dice_red").get();
            return found.isEmpty() ? null : found.get(0);
        });
        GenericPurchasingManager manager = GenericPurchasingManager.getDefaultPurchasingManagerForCommodity(red);
        manager.initialize(home, home, new DefaultPurchasingListener());
        manager.purchase(red);
        Online.await(() -> InventoryManager.getQuantity(RED) == 1);

        shadowOf(home).clickMenuItem(R.id.menu_awards);
        Intent awardsIntent = shadowOf(home).getNextStartedActivity();
        AwardsActivity awards = Robolectric.buildActivity(AwardsActivity.class, awardsIntent).setup().get();
        // Owned: the classic dice and the red; locked: the gold, won by an achievement (the blue
        // has none, so it is not shown); the locked gold is featured above the grid.
        Online.await(() -> grid(awards).size() == 2);
        assertEquals("{Your Dice Collection=[Classic, Red Dice], Locked dice=[Gold Dice]}", grid(awards).toString());
        assertEquals("Gold Dice", ((TextView) awards.findViewById(R.id.vanity_dice_grid).findViewById(R.id.featured_dice_name)).getText().toString());

        assertFalse(firstDie().contains("die_"));
        tapAction(awards, "Red Dice");
        Online.await(() -> VanityItemManager.getInstance().isItemEquipped(VanityDomain.VanityDice, VanityItemManager.getInstance().getAllVanityDice().get(RED)));
        // Its art came from the server as a zip of faces, and the board's dice now wear it.
        Online.await(() -> VanityDiceContentManager.getInstance().getContent(RED) != null);
        String face = firstDie();
        assertTrue(face, face.contains(Content.getContent(RED).getPath() + "/die_unselected_"));

        // Choosing the classic dice again unequips the red on the server.
        tapAction(awards, "Classic");
        Online.await(() -> VanityItemManager.getInstance().getEquippedVanityItem(VanityDomain.VanityDice) == null);
        assertFalse(firstDie().contains("die_"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void downloadedDiceArtIsDrawnUnderNativeGraphics() throws Exception {
        File face = new File(RuntimeEnvironment.getApplication().getFilesDir(), "die_unselected_1.png");
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(face)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(Color.RED, ((BitmapDrawable) new BitmapResource(face).getDrawable()).getBitmap().getPixel(4, 4));
    }
}

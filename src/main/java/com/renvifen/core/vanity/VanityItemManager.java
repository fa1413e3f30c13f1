/*
 * Keeps the signed-in player's vanity dice in memory (the full catalog, the owned dice, the locked
 * remainder, a featured list and the equipped item per domain) and tells screens about changes by
 * posting VanityItemChangeEvent on the app event bus. A lazily built single instance registers for
 * bus events and starts a catalog fetch. A successful fetch merges the catalog, rebuilds the
 * owned, locked and featured collections from inventory, maps reward keys to achievements, and
 * then fetches equipped items. Equip and unequip change local state only after the server accepts
 * them. Other players' owned dice are fetched on demand and held in a small cache, and the "seen"
 * state is kept in app storage under one key.
 */
package com.renvifen.core.vanity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.LruCache;

import com.android.internal.util.Predicate;
import com.google.gson.reflect.TypeToken;
import com.cydero.core.LoginService;
import com.cydero.functional.FP;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.achievements.AchievementManager;
import com.renvifen.core.achievements.datasource.AchievementRewardDto;
import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.handlers.AsyncHttpResponseHandler;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.chat.ChatFragment;
import com.renvifen.core.content.Content;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.api.InventoryGetResponse;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.inventory.interfaces.InventoryEvent;
import com.renvifen.core.newGameMenu.api.v2.DicePlayer;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.Utils;
import com.renvifen.core.vanity.api.CommodityListGetRequest;
import com.renvifen.core.vanity.api.EquipItemPostRequest;
import com.renvifen.core.vanity.api.EquippedItemGetRequest;
import com.renvifen.core.vanity.api.EquippedItemGetResponse;
import com.renvifen.core.vanity.api.UnequipItemDeleteRequest;
import com.renvifen.core.vanity.api.VanityDiceInventoryGetRequest;
import com.renvifen.core.widgets.WinMoment;
import com.renvifen.dice.analytics.DiceEvents;
import com.renvifen.dice.game.gameboard.moments.AchievementWinMoment;
import com.renvifen.yahtzee.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

/**
 * The getters hand out the live maps and list rather than copies. The unlocked map is refilled in
 * place, but the locked map and featured list are replaced on each rebuild, so a caller holding an
 * old reference to those keeps the old contents.
 */
public class VanityItemManager {

    /**
     * Created on the first getInstance call and never reset afterwards.
     */
    private static VanityItemManager sInstance;
    /**
     * Set by the unlock moment's onShow and cleared by its onDismiss, so
     * showQueuedVanityDiceUnlockMoments does not open a second moment over one that is already
     * showing.
     */
    private static boolean unlockMomentShowing;

    /**
     * Maps each domain to the commodity key equipped there. The equipped fetch replaces the whole
     * map, while equip and unequip edit single entries. When the dice domain has no entry,
     * isItemEquipped treats CLASSIC_DIE as the equipped item.
     */
    private Map<VanityDomain, CommodityKey> equippedVanityItemCommodityKeys = new HashMap<>();
    /**
     * The catalog, keyed by commodity key. Fetches only add or replace entries, so keys from an
     * earlier fetch stay in the map.
     */
    private Map<CommodityKey, VanityItem> allVanityDice = new HashMap<>();
    /**
     * Filled only from inventory line items, so CLASSIC_DIE is not stored here; isItemUnlocked and
     * the change event add it separately.
     */
    private Map<CommodityKey, VanityItem> unlockedVanityDice = new HashMap<>();
    /**
     * Rebuilt as the catalog minus the unlocked keys each time updateVanityItemMaps runs.
     */
    private Map<CommodityKey, VanityItem> lockedVanityDice = new HashMap<>();
    /**
     * Maps a reward commodity key to the achievement that grants it. In-progress achievements take
     * precedence over the others (see updateAchievementMap).
     */
    private Map<CommodityKey, AchievementWithProgressDto> commodityAchievementsMap = new HashMap<>();
    /**
     * Holds the locked items in no particular order. The no-argument VanityItemChangeEvent sorts
     * this same list in place.
     */
    private List<VanityItem> featuredDice = new ArrayList<>();
    /**
     * An android.util.LruCache with the default size of one per entry, so it holds owned-dice
     * lists for at most 5 other users.
     */
    private LruCache<Long, List<VanityItem>> otherPlayersVanityItems = new LruCache<>(5);

    /**
     * Orders items by the featurePriority in their metadata, lowest first. For example, priorities
     * 1 and 3 give 1 - 3 = -2, so the priority-1 die comes first.
     */
    static Comparator<VanityItem> featuredDiceComparator = new Comparator<VanityItem>() {
        @Override
        public int compare(final VanityItem lhs, final VanityItem rhs) {
            VanityItemMetadata lhsMetadata = lhs.getMetadataAs(VanityItemMetadata.class);
            VanityItemMetadata rhsMetadata = rhs.getMetadataAs(VanityItemMetadata.class);
            return Utils.nullableCompare(lhsMetadata, rhsMetadata, new Comparator<VanityItemMetadata>() {
                @Override
                public int compare(VanityItemMetadata lhs, VanityItemMetadata rhs) {
                    // to the 'right' in the list is positive
                    return lhs.getFeaturePriority() - rhs.getFeaturePriority();
                }
            }, false);
        }
    };

    /**
     * CLASSIC_DIE always sorts to the front, and every other pair is ordered by unlock date
     * through Utils.nullableCompare.
     */
    static Comparator<VanityItem> unlockedDiceComparator = new Comparator<VanityItem>() {
        @Override
        public int compare(final VanityItem lhs, final VanityItem rhs) {
            int result;
            if (lhs.equals(VanityItem.CLASSIC_DIE)) {
                result = -1;
            } else if (rhs.equals(VanityItem.CLASSIC_DIE)) {
                result = 1;
            } else {
                Date lhsUnlockDate = lhs.getUnlockDate();
                Date rhsUnlockDate = rhs.getUnlockDate();
                result = Utils.nullableCompare(lhsUnlockDate, rhsUnlockDate, false);
            }
            return result;
        }
    };

    /**
     * Orders locked dice by their related achievements using
     * AchievementWithProgressDto.ORDER_COMPARATOR.
     */
    static Comparator<VanityItem> lockedDiceComparator = new Comparator<VanityItem>() {
        @Override
        public int compare(final VanityItem lhs, final VanityItem rhs) {
            AchievementWithProgressDto lhsAchievement = lhs.getRelatedAchievement();
            AchievementWithProgressDto rhsAchievement = rhs.getRelatedAchievement();
            return Utils.nullableCompare(lhsAchievement, rhsAchievement, new Comparator<AchievementWithProgressDto>() {
                @Override
                public int compare(AchievementWithProgressDto lhs, AchievementWithProgressDto rhs) {
                    return Utils.multiDimensionalCompare(lhs, rhs, AchievementWithProgressDto.ORDER_COMPARATOR);
                }
            }, false);
        }
    };

    /**
     * Keeps an item only when it has a related achievement and that achievement is active. An item
     * with no achievement is filtered out.
     */
    public static Predicate<VanityItem> expiredDiceExclusionFilter = new Predicate<VanityItem>() {
        @Override
        public boolean apply(final VanityItem vanityItem) {
            return vanityItem.getRelatedAchievement() != null && vanityItem.getRelatedAchievement().isActive();
        }
    };

    // region Initialization and Updates

    private VanityItemManager() {
        // Registration lets the onEvent handlers below run, including the one for
        // LoginCompleteEvent, which repeats the catalog fetch when the fetch below was skipped for
        // lack of credentials.
        Application.getEventBus().register(this);
        fetchAllVanityDice();
    }

    /**
     * The first call builds the instance, which registers it on the bus and starts a network fetch
     * as a side effect.
     */
    public static VanityItemManager getInstance() {
        if (sInstance == null) {
            sInstance = new VanityItemManager();
        }
        return sInstance;
    }

    private void fetchEquippedVanityItems() {
        fetchEquippedVanityItems(null);
    }


    /**
     * On success it replaces the whole equipped map with the server's, acquires content for each
     * equipped key and marks each one as seen, so an equipped die is never reported as new. If the
     * response data is null, neither callback method runs.
     */
    private void fetchEquippedVanityItems(final GetEquippedVanityItemsCallback callback) {
        EquippedItemGetRequest equippedItemGetRequest = new EquippedItemGetRequest();
        APIAsyncClient.run(equippedItemGetRequest.toAPIRequest(), new TypedAsyncHttpResponseHandler<EquippedItemGetResponse>(new TypeToken<APIResponse<EquippedItemGetResponse>>() {}) {
            @Override
            public void onSuccess(int httpStatus, APIResponse<EquippedItemGetResponse> content) {
                EquippedItemGetResponse equippedItemsGetResponse = content.getData();
                if (equippedItemsGetResponse != null) {
                    equippedVanityItemCommodityKeys = content.getData().getItems();
                    for(CommodityKey key : equippedVanityItemCommodityKeys.values()){
                        Content.acquire(key, true, false, null, null);
                        // Each call reads, changes and writes back the entire seen set in storage.
                        markItemAsSeen(key);
                    }
                    if (callback != null) {
                        callback.onSuccess(equippedVanityItemCommodityKeys);
                    }
                }
            }

            @Override
            public void onFailure(APIResponse<EquippedItemGetResponse> response) {
                super.onFailure(response);
                if (callback != null) { callback.onFailure(); }
            }

            @Override
            public void onError(Throwable error) {
                super.onError(error);
                if (callback != null) { callback.onFailure(); }
            }
        });
    }

    private void fetchAllVanityDice() {
        fetchAllVanityDice(null);
    }

    public void update() {
        fetchAllVanityDice();
    }

    /**
     * Without credentials it returns at once and the callback is never called. A later
     * LoginCompleteEvent runs it again.
     */
    private void fetchAllVanityDice(final GetAllVanityItemsCallback callback) {
        if (!Preferences.haveCredentials()) {
            Timber.d("Skipping commodity list fetch without credentials");
            return;
        }

        CommodityListGetRequest commodityListGetRequest = new CommodityListGetRequest(CommodityCategoryKey.VanityDice);
        APIAsyncClient.run(commodityListGetRequest.toAPIRequest(), new TypedAsyncHttpResponseHandler<List<VanityItem>>(new TypeToken<APIResponse<List<VanityItem>>>(){}) {
            @Override
            public void onSuccess(int httpStatus, APIResponse<List<VanityItem>> content) {
                if (content == null || content.getData() == null) {
                    return;
                }
                List<VanityItem> allVanityDiceList = content.getData();

                for (VanityItem vanityItem : allVanityDiceList) {
                    // Entries are put by key without clearing the map first, so a die dropped from
                    // the response keeps its old entry.
                    allVanityDice.put(vanityItem.getCommodityKey(), vanityItem);
                }

                if (callback != null) {
                    // The callback runs before the maps below are rebuilt, so at this point the
                    // unlocked and locked maps still reflect the previous catalog.
                    callback.onSuccess(allVanityDice);
                }

                // This must follow the merge, because the locked map is computed as the catalog
                // minus the unlocked keys.
                updateVanityItemMaps();
                updateAchievementMap();
                // Runs last so that getEquippedVanityItem can resolve the fetched keys against the
                // catalog that was just merged.
                fetchEquippedVanityItems();

            }

            @Override
            public void onFailure(APIResponse<List<VanityItem>> response) {
                super.onFailure(response);
               if (callback != null) { callback.onFailure(); }
            }

            @Override
            public void onError(Throwable error) {
                super.onError(error);
            }
        });
    }

    // endregion

    // region Data Getters


    public Map<CommodityKey, VanityItem> getAllVanityDice() {
        return allVanityDice;
    }

    /**
     * Returns null when the domain has no equipped key, or when that key is not in the catalog
     * (for example, before the catalog has loaded).
     */
    public VanityItem getEquippedVanityItem(VanityDomain vanityDomain) {
        if (equippedVanityItemCommodityKeys != null && equippedVanityItemCommodityKeys.containsKey(vanityDomain)) {
            return allVanityDice.get(equippedVanityItemCommodityKeys.get(vanityDomain));
        }
        return null;
    }

    /**
     * The local map changes and VanityItemChangeEvent is posted only in the success handler. The
     * analytics line below runs as soon as the request is sent, whatever the outcome, and it
     * always reports VanityDomain.VanityDice along with the current count of unlocked dice.
     */
    public void equipItem(final VanityDomain vanityDomain, final VanityItem vanityItem, final VanityItemActionCallback vanityItemActionCallback) {
        EquipItemPostRequest equipItemPostRequest = new EquipItemPostRequest(vanityDomain, vanityItem);
        APIAsyncClient.run(equipItemPostRequest.toAPIRequest(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int httpStatus, String content) {
                equippedVanityItemCommodityKeys.put(vanityDomain, vanityItem.getCommodityKey());
                // The no-argument event builds its lists from the manager's state at the moment it
                // is posted, so it already includes the new equipped entry.
                Application.getEventBus().post(new VanityItemChangeEvent() {});
                if (vanityItemActionCallback != null) {
                    vanityItemActionCallback.onSuccess();
                }
            }
            @Override
            public void onFailure(int httpStatus, String content) {
                if (vanityItemActionCallback != null) {
                    vanityItemActionCallback.onFailure();
                }
            }
        });

        Application.getAnalytics().log(new DiceEvents.VanityItemEquipped(vanityItem.getCommodityKey().getKey(), getUnlockedVanityDice().size(), false, VanityDomain.VanityDice.getKey()));
    }

    /**
     * After the entry is removed, getEquippedVanityItem returns null for that domain, and for the
     * dice domain isItemEquipped then reports CLASSIC_DIE as equipped.
     */
    public void unequipItem(final VanityDomain vanityDomain, final VanityItemActionCallback vanityItemActionCallback) {
        UnequipItemDeleteRequest unequipItemDeleteRequest = new UnequipItemDeleteRequest(vanityDomain);
        APIAsyncClient.run(unequipItemDeleteRequest.toAPIRequest(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int httpStatus, String content) {
                equippedVanityItemCommodityKeys.remove(vanityDomain);
                Application.getEventBus().post(new VanityItemChangeEvent() {});
                if (vanityItemActionCallback != null) {
                    vanityItemActionCallback.onSuccess();
                }
            }

            @Override
            public void onFailure(int httpStatus, String content) {
                if (vanityItemActionCallback != null) {
                    vanityItemActionCallback.onFailure();
                }
            }
        });

        // Logged with a null key and the unequip flag set to true, at the moment the request is
        // sent.
        Application.getAnalytics().log(new DiceEvents.VanityItemEquipped(null, getUnlockedVanityDice().size(), true, VanityDomain.VanityDice.getKey()));
    }

    public Map<CommodityKey, VanityItem> getUnlockedVanityDice() {
        return unlockedVanityDice;
    }

    /**
     * There are three paths. For the local user, it posts an event built from local state. For a
     * cached user, it posts the cached list. Otherwise it fetches that user's dice inventory,
     * caches the result and posts it. In the two other-user paths the event carries only the
     * unlocked list, and its getters turn the null locked and featured lists into empty ones.
     */
    public void acquireUnlockedVanityDiceForUser(final long userId) {
        if (userId == Preferences.getInstance().getUserId()) {
            Application.getEventBus().post(new VanityItemChangeEvent());
        } else if (otherPlayersVanityItems.get(userId) != null) {
            Application.getEventBus().post(new VanityItemChangeEvent(userId, null, otherPlayersVanityItems.get(userId), null));
        } else {
            VanityDiceInventoryGetRequest vanityDiceInventoryGetRequest = new VanityDiceInventoryGetRequest(userId);
            APIAsyncClient.run(vanityDiceInventoryGetRequest.toAPIRequest(), new TypedAsyncHttpResponseHandler<InventoryGetResponse>(new TypeToken<APIResponse<InventoryGetResponse>>() {}) {
                @Override
                public void onSuccess(int httpStatus, APIResponse<InventoryGetResponse> content) {
                    List<VanityItem> unlockedVanityItems = new ArrayList<>();
                    // Added first so the list starts with CLASSIC_DIE, ahead of the inventory
                    // items.
                    unlockedVanityItems.add(VanityItem.CLASSIC_DIE);
                    if (content == null || content.getData() == null) {
                        return;
                    }
                    for (InventoryLineItem inventoryLineItem : content.getData().getItems()) {
                        unlockedVanityItems.add(VanityItem.fromInventoryLineItem(inventoryLineItem));
                    }
                    // Caching a sixth distinct user evicts the least recently used of the five
                    // entries.
                    otherPlayersVanityItems.put(userId, unlockedVanityItems);
                    Application.getEventBus().post(new VanityItemChangeEvent(userId, null, unlockedVanityItems, null));
                }

                @Override
                public void onFailure(APIResponse<InventoryGetResponse> response) {
                    super.onFailure(response);
                }

                @Override
                public void onError(Throwable error) {
                    super.onError(error);
                }
            });
        }
    }

    // endregion

    // region Event Handlers

    public void onEvent(InventoryEvent inventoryEvent) {
        updateVanityItemMaps();
    }


    /**
     * Rebuilds the reward-to-achievement map whenever the achievements change.
     */
    public void onEvent(AchievementManager.AchievementEvent achievementEvent) {
        updateAchievementMap();
    }

    /**
     * Retries the catalog fetch after login, since the fetch started by the constructor returns
     * early without credentials.
     */
    public void onEvent(LoginService.LoginCompleteEvent loginCompleteEvent) {
        fetchAllVanityDice();
    }

    /**
     * Acquires content again for every equipped key when content is updated.
     */
    public void onEvent(Content.ContentUpdatedEvent event) {
        for(CommodityKey key : equippedVanityItemCommodityKeys.values()){
            Content.acquire(key, true, false, null, null);
        }
    }

    // endregion

    // region Data Manipulation
    private void updateAchievementMap() {
        List<AchievementWithProgressDto> achievements = AchievementManager.getInstance().getAllAchievementsInProgress();
        for (AchievementWithProgressDto achievement : achievements) {
            commodityAchievementsMap.put(achievement.getRewardCommodityKey(), achievement);
        }
        List<AchievementWithProgressDto> allAchievements = AchievementManager.getInstance().getAllAchievements();
        for (AchievementWithProgressDto achievement : allAchievements) {
            for (AchievementRewardDto achievementRewardDto : achievement.getAchievementRewards()) {
                if (!commodityAchievementsMap.containsKey(achievementRewardDto.getCommodityKey())) {
                    commodityAchievementsMap.put(achievementRewardDto.getCommodityKey(), achievement);
                }
            }
        }
        Application.getEventBus().post(new VanityItemChangeEvent());
    }

    private void updateVanityItemMaps() {
        // Items with a null value or a null category are dropped, along with any item outside the
        // VanityDice category.
        List<InventoryLineItem> inventoryLineItems = FP.filter(new Predicate<InventoryLineItem>() {
            @Override
            public boolean apply(InventoryLineItem o) {
                return o != null && o.getCategoryKey() != null && o.getCategoryKey().equals(CommodityCategoryKey.VanityDice);
            }
        }, InventoryManager.getLineItems());

        // The map is cleared in place, so references already returned by getUnlockedVanityDice see
        // the new contents.
        unlockedVanityDice.clear();
        for (InventoryLineItem inventoryLineItem : inventoryLineItems) {
            unlockedVanityDice.put(inventoryLineItem.getCommodityKey(), VanityItem.fromInventoryLineItem(inventoryLineItem));
        }

        lockedVanityDice = new HashMap<>();
        lockedVanityDice.putAll(allVanityDice);
        // Removing keys through the keySet view also removes the matching entries. For example, a
        // catalog of {A, B, C} with owned dice {B} gives locked dice {A, C}.
        lockedVanityDice.keySet().removeAll(unlockedVanityDice.keySet());

        // Every locked die is featured. The list is ordered only when a no-argument change event
        // sorts it.
        featuredDice = new ArrayList<>(lockedVanityDice.values());

        Application.getEventBus().post(new VanityItemChangeEvent());
    }

    public Map<CommodityKey, VanityItem> getLockedVanityDice() {
        return lockedVanityDice;
    }

    public AchievementWithProgressDto getAchievementForCommodityKey(CommodityKey commodityKey) {
        return commodityAchievementsMap.get(commodityKey);
    }

    public List<VanityItem> getFeaturedVanityDice() {
        return featuredDice;
    }

    /**
     * The && binds tighter than the ||. The result is true when the equipped item equals
     * vanityItem, or when the dice domain has nothing equipped and vanityItem is CLASSIC_DIE.
     */
    public boolean isItemEquipped(VanityDomain vanityDomain, VanityItem vanityItem) {
        return getEquippedVanityItem(vanityDomain) != null && getEquippedVanityItem(vanityDomain).equals(vanityItem)
                || (getEquippedVanityItem(vanityDomain) == null && vanityDomain == VanityDomain.VanityDice && vanityItem.equals(VanityItem.CLASSIC_DIE));
    }

    public boolean isItemUnlocked(VanityItem vanityItem) {
        // CLASSIC_DIE counts as unlocked even though it never appears in the unlocked map.
        return unlockedVanityDice.containsKey(vanityItem.getCommodityKey()) || vanityItem.equals(VanityItem.CLASSIC_DIE);
    }

    /**
     * An item is new only when it is unlocked, not equipped in the dice domain, not CLASSIC_DIE,
     * and absent from the stored seen set. A missing seen set counts as empty.
     */
    public boolean isItemNew(VanityItem vanityItem) {
        final String SEEN_VANITY_DICE_KEY = "SEEN_VANITY_DICE";
        HashSet<CommodityKey> seenItems = Application.getStorage().get(SEEN_VANITY_DICE_KEY, HashSet.class);
        return isItemUnlocked(vanityItem) && !(isItemEquipped(VanityDomain.VanityDice, vanityItem)) && !vanityItem.equals(VanityItem.CLASSIC_DIE) && (seenItems == null || !seenItems.contains(vanityItem.getCommodityKey()));
    }

    public void markItemAsSeen(VanityItem vanityItem) {
        markItemAsSeen(vanityItem.getCommodityKey());
    }

    /**
     * Returns as soon as it finds the first new item. An empty map gives false.
     */
    public boolean hasNewItems() {
        if (unlockedVanityDice != null && unlockedVanityDice.size() > 0) {
            for (VanityItem vanityItem : unlockedVanityDice.values()) {
                if (isItemNew(vanityItem)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Starts a new set when storage holds none, so the first die marked creates the stored set.
     */
    private void markItemAsSeen(CommodityKey commodityKey) {
        final String SEEN_VANITY_DICE_KEY = "SEEN_VANITY_DICE";
        HashSet<CommodityKey> seenItems = Application.getStorage().get(SEEN_VANITY_DICE_KEY, HashSet.class);
        if (seenItems == null) {
            seenItems = new HashSet<>();
        }
        seenItems.add(commodityKey);

        Application.getStorage().put(SEEN_VANITY_DICE_KEY, seenItems);
    }

    public boolean isItemLimitedTime(VanityItem vanityItem) {
        AchievementWithProgressDto achievementWithProgressDto = vanityItem.getRelatedAchievement();
        // True only when the item has a related achievement and that achievement is seasonal.
        return achievementWithProgressDto != null && achievementWithProgressDto.isSeasonal();
    }

    public boolean isVanityDiceAwardingAchievement(AchievementWithProgressDto achievement) {
        // Checks only the achievement's getRewardCommodityKey, not each entry in its reward list.
        return allVanityDice.containsKey(achievement.getRewardCommodityKey());
    }

    /**
     * Falls back to CLASSIC_DIE when the player has no equipped data or no key for the domain. A
     * key that is missing from the catalog yields null instead.
     */
    public VanityItem getEquippedVanityItemForPlayer(DicePlayer player, VanityDomain vanityDomain) {
        EquippedVanityItems equippedVanityItems = player.getEquippedVanityItems();
        if (equippedVanityItems != null && equippedVanityItems.getItems() != null) {
            CommodityKey commodityKey = equippedVanityItems.getItems().get(vanityDomain);
            if (commodityKey != null) {
                return allVanityDice.get(commodityKey);
            }
        }
        return VanityItem.CLASSIC_DIE;
    }

    /**
     * Fills the compliment text with the die's name and starts the chat view. The recipient extra
     * is set to the local user's id and the sender extra to userId.
     */
    public static void compliment(Context context, VanityItem vanityItem, long userId) {
        String complimentBody = Res.phrase(R.string.fragment_vanity_dice_compliment_message).put("name", vanityItem.getName()).format().toString();

        Intent intent = new Intents.Builder("chat.VIEW")
                .add("com.renvifen.core.chat.Chat.extra_recipient_id", Preferences.getInstance().getUserId())
                .add("com.renvifen.core.chat.Chat.extra_sender_id", userId)
                .add(ChatFragment.EXTRA_PREPOPULATED_TEXT, complimentBody)
                .toIntent();
        context.startActivity(intent);
    }

    /**
     * The queue is copied into a set (so duplicates collapse) and cleared before the moment is
     * shown, so a later call will not show the same dice again. While a moment is showing, the
     * queue is left untouched for a later call.
     */
    public static void showQueuedVanityDiceUnlockMoments(Activity activity) {
        if (!unlockMomentShowing && AchievementManager.getInstance().getQueuedUnlockedVanityDice().size() > 0) {
            Set<VanityItem> unlockedVanityDice = new HashSet<>(AchievementManager.getInstance().getQueuedUnlockedVanityDice());
            AchievementManager.getInstance().clearQueuedUnlockedVanityDice();
            new AchievementWinMoment(activity, unlockedVanityDice, new WinMoment.WinMomentListener() {
                @Override
                public void onShow() {
                    unlockMomentShowing = true;
                }

                @Override
                public void onDismiss() {
                    unlockMomentShowing = false;
                }
            }).show();
        }
    }

    // endregion

    // region Events and Interfaces
    public static class VanityItemChangeEvent {
        private long userId;
        private List<VanityItem> lockedItems;
        private List<VanityItem> unlockedItems;
        private List<VanityItem> featuredItems;

        /**
         * Builds a snapshot of the local user's state. The locked and unlocked lists are copies,
         * and CLASSIC_DIE is inserted and then stays first after sorting because of
         * unlockedDiceComparator. The featured list is not copied, so sorting it here reorders the
         * manager's own list.
         */
        public VanityItemChangeEvent() {
            this.userId = Preferences.getInstance().getUserId();
            this.lockedItems = new ArrayList<>(VanityItemManager.getInstance().getLockedVanityDice().values());
            this.unlockedItems = new ArrayList<>(VanityItemManager.getInstance().getUnlockedVanityDice().values());
            this.unlockedItems.add(0, VanityItem.CLASSIC_DIE);
            this.featuredItems = VanityItemManager.getInstance().getFeaturedVanityDice();

            // Sort our unlocked dice by unlock date
            Collections.sort(unlockedItems, unlockedDiceComparator);

            // Sort our locked dice by their related achievement
            Collections.sort(this.lockedItems, lockedDiceComparator);
            Collections.sort((this.featuredItems), featuredDiceComparator);
        }

        /**
         * Stores the given lists as they are, and any of them may be null.
         */
        public VanityItemChangeEvent(long userId, List<VanityItem> lockedItems, List<VanityItem> unlockedItems, List<VanityItem> featuredItems) {
            this.userId = userId;
            this.lockedItems = lockedItems;
            this.unlockedItems = unlockedItems;
            this.featuredItems = featuredItems;
        }

        public long getUserId() {
            return userId;
        }

        public List<VanityItem> getLockedItems() {
            // A null list is returned as a new empty list, so callers never get null.
            return lockedItems != null ? lockedItems : new ArrayList<VanityItem>();
        }

        public List<VanityItem> getUnlockedItems() {
            return unlockedItems != null ? unlockedItems : new ArrayList<VanityItem>();
        }

        public List<VanityItem> getFeaturedItems() {
            return featuredItems != null ? featuredItems : new ArrayList<VanityItem>();
        }
    }

    /**
     * Receives the merged catalog after a successful fetch, or a failure notice.
     */
    public interface GetAllVanityItemsCallback {
        public void onSuccess(Map<CommodityKey, VanityItem> allVanityItems);
        public void onFailure();
    }

    /**
     * Receives the domain-to-key map after a successful equipped fetch, or a failure notice.
     */
    public interface GetEquippedVanityItemsCallback {
        public void onSuccess(Map<VanityDomain, CommodityKey> equippedVanityItems);
        public void onFailure();
    }

    /**
     * Reports whether an equip or unequip request succeeded.
     */
    public interface VanityItemActionCallback {
        public void onSuccess();
        public void onFailure();
    }

    // endregion
}

package gameserver;

import static gameserver.GameServer.BASE;
import static gameserver.GameServer.date;
import static gameserver.GameServer.m;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import gameserver.GameServer.Fail;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * The server's state and the calls about accounts, sessions, inventory and the store, vanity dice
 * and content, achievements, leaderboards, tournaments, stats and the social features.
 */
final class World {
    static final String BONUS_ROLL = "BonusRoll";
    static final String STARS = "Stars";
    static final String NO_ADS = "NoAds";
    static final String SCRATCHER = "UnknownScratcher";
    private static final String DICE = "VanityDice";
    /** Stars needed for levels 1 to 6. */
    private static final int[] LEVELS = {0, 20, 50, 100, 200, 400};
    private static final String[] DIE_FILES = {"die_selected_", "die_unselected_"};

    /** Commodity key to {id, name, category}, and a die set's colour. */
    private static final Map<String, Object[]> COMMODITIES = new LinkedHashMap<>();
    /** Price id, sku, commodity key, quantity, price, denomination key, price category. */
    private static final Object[][] PRODUCTS = {
            {101, "goog_bonus_rolls_1", BONUS_ROLL, 5, 0.99f, "USD", 0},
            {102, "goog_bonus_rolls_2", BONUS_ROLL, 20, 2.99f, "USD", 0},
            {103, "goog_bonus_rolls_3", BONUS_ROLL, 50, 4.99f, "USD", 0},
            {104, "goog_remove_ads", NO_ADS, 1, 2.99f, "USD", 1},
            {105, "goog_remove_ads_month", NO_ADS, 1, 0.99f, "USD", 1},
            {201, "dice_red", "VanityDice.Red", 1, 5f, BONUS_ROLL, 2},
            {202, "dice_blue", "VanityDice.Blue", 1, 15f, BONUS_ROLL, 2},
            // Each kind of scratch card wins one prize, bought with the card; the others show as teasers.
            {301, "scratcher_prize_2", BONUS_ROLL, 2, 1f, SCRATCHER, 3},
            {302, "scratcher_prize_5", BONUS_ROLL, 5, 1f, "Scratcher.Silver", 3},
            {303, "scratcher_prize_10", BONUS_ROLL, 10, 1f, "Scratcher.Gold", 3},
    };
    /** Subscription skus to the days one purchase adds. */
    private static final Map<String, Integer> SUBSCRIPTION_DAYS = Collections.singletonMap("goog_remove_ads_month", 30);
    /** Offer code to bonus rolls. */
    private static final Map<String, Integer> OFFERS = Collections.singletonMap("WELCOME5", 5);

    static {
        COMMODITIES.put(BONUS_ROLL, new Object[]{1, "Bonus Rolls", "BonusRolls"});
        COMMODITIES.put(STARS, new Object[]{2, "Stars", STARS});
        COMMODITIES.put(NO_ADS, new Object[]{3, "Remove Ads", "Advertisements"});
        COMMODITIES.put(SCRATCHER, new Object[]{4, "Scratchers", "Scratchers"});
        COMMODITIES.put("Scratcher.Silver", new Object[]{5, "Silver Scratchers", "Scratchers"});
        COMMODITIES.put("Scratcher.Gold", new Object[]{6, "Gold Scratchers", "Scratchers"});
        COMMODITIES.put("VanityDice.Red", new Object[]{11, "Red Dice", DICE, 0xC62828});
        COMMODITIES.put("VanityDice.Blue", new Object[]{12, "Blue Dice", DICE, 0x1565C0});
        COMMODITIES.put("VanityDice.Gold", new Object[]{13, "Gold Dice", DICE, 0xB8860B});
    }

    final Map<Long, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final Map<String, Account> devices = new HashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private final Set<String> creditedOrders = new HashSet<>();
    private final List<Tournament> tournaments = new ArrayList<>();
    private final List<Season> seasons = new ArrayList<>();
    final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private long nextUserId = 1;

    /** A tournament: its fixed terms and each entrant's best score. */
    static final class Tournament {
        final String id;
        final String name;
        final int type;
        final int entryCost;
        final boolean freeEntry;
        final Date start;
        Date end;
        final int[] prizes;
        /** Once it has ended and been ranked: each entrant's prizes. */
        Map<Long, List<Object>> won;
        final Map<Long, Integer> best = new LinkedHashMap<>();
        final Map<Long, Integer> entries = new HashMap<>();
        final Set<Long> invited = new HashSet<>();

        Tournament(String id, String name, int type, int entryCost, boolean freeEntry, int days, int... prizes) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.entryCost = entryCost;
            this.freeEntry = freeEntry;
            // It opens at the hour the server starts, so its last entry, an hour before its end, is hours away at any time of day.
            Calendar hour = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            hour.set(Calendar.MINUTE, 0);
            hour.set(Calendar.SECOND, 0);
            hour.set(Calendar.MILLISECOND, 0);
            this.start = hour.getTime();
            this.end = new Date(start.getTime() + days * 86400000L);
            this.prizes = prizes;
        }
    }

    /** A biggest winner season: its dates, each player's wins in it and who has claimed its prizes. */
    static final class Season {
        final String id;
        final Date start;
        Date end;
        final Map<Long, Integer> wins = new HashMap<>();
        final Set<Long> claimed = new HashSet<>();

        Season(String id, Date start, Date end) {
            this.id = id;
            this.start = start;
            this.end = end;
        }
    }

    World() {
        // The first season runs for a week from the start of today (UTC).
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE), 0, 0, 0);
        day.set(Calendar.MILLISECOND, 0);
        seasons.add(new Season("season-1", day.getTime(), new Date(day.getTimeInMillis() + 7 * 86400000L)));
        for (String name : new String[]{"Ada", "Bruno", "Chen"}) {
            newAccount(name + " (bot)", true);
        }
        nextUserId = 100;
        tournaments.add(new Tournament("daily", "Daily Tournament", 1, 2, true, 1, 20, 5, 1));
        tournaments.add(new Tournament("premium", "Premium Tournament", 5, 10, false, 7, 100, 25, 5));
    }

    // region accounts

    Account newAccount(String name, boolean bot) {
        long id = nextUserId++;
        Account account = new Account(id, name == null ? "Player" + id : name, bot);
        account.nameAutoGenerated = name == null;
        account.add(BONUS_ROLL, 5);
        accounts.put(id, account);
        return account;
    }

    synchronized Account session(String token) {
        return token == null ? null : sessions.get(token);
    }

    Account account(long id) {
        Account account = accounts.get(id);
        if (account == null) {
            throw new Fail(404, 404, "No such user " + id);
        }
        return account;
    }

    private Account find(Predicate<Account> test) {
        for (Account account : accounts.values()) {
            if (test.test(account)) {
                return account;
            }
        }
        return null;
    }

    Account byName(String name) {
        return name == null ? null : find(a -> a.name.equalsIgnoreCase(name.trim()));
    }

    private Account byEmail(String email) {
        return email == null ? null : find(a -> email.equalsIgnoreCase(a.email));
    }

    private Account byFacebook(String uid) {
        return uid == null ? null : find(a -> uid.equals(a.facebookUid));
    }

    private Account byGoogle(String token) {
        return token == null ? null : find(a -> token.equals(a.googleToken));
    }

    /** The Facebook stand-in's tokens read "localfb.<app id>.<user id>.<random>". */
    private static String facebookUid(String token) {
        String[] parts = token == null ? new String[0] : token.split("\\.");
        return parts.length >= 4 && parts[0].equals("localfb") ? parts[parts.length - 2] : null;
    }

    private Map<String, Object> login(Account account, Req req, boolean firstLogin) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, account);
        if (req.q("c_android_id") != null) {
            devices.put(req.q("c_android_id"), account);
        }
        return m("UserId", account.id, "Name", account.name, "SessionToken", token, "IsGuest", account.guest,
                "IsNameAutoGenerated", account.nameAutoGenerated, "Email", account.email, "FirstLoginForGame", firstLogin);
    }

    static int level(Account account) {
        int level = 0;
        while (level < LEVELS.length && account.starsEarned >= LEVELS[level]) {
            level++;
        }
        return level;
    }

    Map<String, Object> user(Account a) {
        return m("UserId", a.id, "Name", a.name, "DisplayName", a.name, "Level", level(a),
                "PictureUrlSmall", a.picture, "PictureUrlMedium", a.picture, "PictureUrlLarge", a.picture);
    }

    synchronized byte[] picture(String name) {
        return pictures.get(name);
    }

    private void checkName(String name, Account self) {
        Account other = byName(name);
        if (other != null && other != self) {
            throw new Fail(409, 2003, "That name is taken");
        }
    }

    private void checkEmail(String email, Account self) {
        Account other = byEmail(email);
        if (other != null && other != self) {
            throw new Fail(409, 2002, "That e-mail address is already in use");
        }
    }

    private void linkFacebook(Account account, String uid) {
        if (uid == null) {
            throw new Fail(401, 2005, "Facebook login expired");
        }
        Account other = byFacebook(uid);
        if (other != null && other != account) {
            throw new Fail(409, 2004, "That Facebook account belongs to another player");
        }
        account.facebookUid = uid;
        // Whoever invited this Facebook user gets two bonus rolls, once.
        for (Account inviter : accounts.values()) {
            if (inviter.invitedFacebookUids.remove(uid)) {
                inviter.add(BONUS_ROLL, 2);
            }
        }
    }

    // endregion

    void routes(GameServer s) {
        accountRoutes(s);
        storeRoutes(s);
        achievementRoutes(s);
        competitionRoutes(s);
        socialRoutes(s);
    }

    private void accountRoutes(GameServer s) {
        s.on("POST", "/v2/users", r -> {
            String name = r.s("Name");
            if (name != null) {
                checkName(name, null);
            }
            checkEmail(r.s("Email"), null);
            String uid = r.s("FacebookUid") != null ? r.s("FacebookUid") : facebookUid(r.s("FacebookAccessToken"));
            if (byFacebook(uid) != null) {
                throw new Fail(409, 2004, "That Facebook account belongs to another player");
            }
            Account account = newAccount(name, false);
            account.guest = r.b("IsGuest");
            account.email = r.s("Email");
            account.password = r.s("Password");
            account.googleToken = r.s("GoogleAccessToken");
            if (uid != null) {
                linkFacebook(account, uid);
            }
            return login(account, r, true);
        });
        s.on("POST", "/v2/sessions", r -> {
            Account account;
            if (r.s("Email") != null) {
                account = byEmail(r.s("Email"));
                if (account == null || account.password == null || !account.password.equals(r.s("Password"))) {
                    throw new Fail(401, 4001, "Wrong e-mail address or password");
                }
            } else if (r.s("FacebookAccessToken") != null || r.s("SsoToken") != null) {
                account = r.s("SsoToken") != null ? byGoogle(r.s("SsoToken")) : byFacebook(facebookUid(r.s("FacebookAccessToken")));
                if (account == null) {
                    throw new Fail(404, 4003, "No player has this login yet");
                }
            } else {
                throw new Fail(400, 4000, "No credentials");
            }
            return login(account, r, false);
        });
        s.on("GET", "/v3/autologins/{}", r -> {
            Account account = devices.get(r.q("c_android_id"));
            if (account == null) {
                throw new Fail(404, 4004, "No player has played on this device");
            }
            return m("UserId", account.id, "SecretKey", account.secretKey, "Name", account.name, "HasFacebook", account.facebookUid != null);
        });
        s.on("POST", "/v3/autologins/{}", r -> {
            Account account = account(r.l("UserId"));
            if (!account.secretKey.equals(r.s("SecretKey"))) {
                throw new Fail(401, 4001, "Wrong key");
            }
            return login(account, r, false);
        });
        s.on("POST", "/v3/identities", r -> {
            List<Object> found = new ArrayList<>();
            for (JsonElement e : r.e("Identities").getAsJsonArray()) {
                String type = Req.str(e.getAsJsonObject(), "Type");
                String identifier = Req.str(e.getAsJsonObject(), "Identifier");
                Account account = "EmailAddress".equals(type) ? byEmail(identifier) : "FacebookUserId".equals(type) ? byFacebook(identifier) : null;
                if (account != null) {
                    found.add(m("Type", type, "Identifier", identifier, "Users", Arrays.asList(user(account))));
                }
            }
            return m("Identities", found);
        });
        s.on("GET", "/v2/users/{}", r -> {
            Account a = account(r.argLong(0));
            boolean self = a == r.user();
            return m("UserId", a.id, "Name", a.name, "Email", self ? a.email : null, "PictureUrlSmall", a.picture,
                    "PictureUrlMedium", a.picture, "PictureUrlLarge", a.picture, "FacebookUid", a.facebookUid,
                    "BonusRollCount", a.quantity(BONUS_ROLL), "IsGuest", a.guest, "IsNameAutoGenerated", a.nameAutoGenerated,
                    "ShowAds", a.quantity(NO_ADS) == 0);
        });
        s.on("PUT", "/v2/users/{}", r -> {
            Account a = self(r);
            if (r.s("Name") != null) {
                checkName(r.s("Name"), a);
                a.name = r.s("Name").trim();
                a.nameAutoGenerated = false;
            }
            if (r.s("Email") != null) {
                checkEmail(r.s("Email"), a);
                a.email = r.s("Email");
            }
            if (r.s("Password") != null) {
                a.password = r.s("Password");
            }
            if (r.s("FacebookAccessToken") != null) {
                linkFacebook(a, facebookUid(r.s("FacebookAccessToken")));
            }
            if (r.s("GoogleAccessToken") != null) {
                a.googleToken = r.s("GoogleAccessToken");
            }
            a.guest = a.guest && a.email == null && a.facebookUid == null && a.googleToken == null;
            return m();
        });
        s.on("POST", "/v2/users/{}/picture", r -> {
            Account a = self(r);
            String name = a.id + "-" + (pictures.size() + 1) + ".jpg";
            pictures.put(name, r.bytes);
            a.picture = BASE + "/pictures/" + name;
            return m();
        });
        s.on("GET", "/v2/users/{}/blocklist", r -> {
            List<Object> list = new ArrayList<>();
            for (long id : self(r).blocked) {
                list.add(m("Id", id, "Name", account(id).name));
            }
            return list;
        });
        s.on("POST", "/v2/users/{}/blocklist", r -> {
            Account blocked = account(r.l("BlockedUserId"));
            self(r).blocked.add(blocked.id);
            return m("Id", blocked.id, "Name", blocked.name);
        });
        s.on("DELETE", "/v2/users/{}/blocklist/{}", r -> {
            self(r).blocked.remove(r.argLong(1));
            return m();
        });
        s.on("POST", "/v2/open", r -> m("SessionId", UUID.randomUUID().toString()));
        s.on("POST", "/v3/installs/{}", r -> {
            received.add("POST " + r.path + " " + r.body);
            return m();
        });
        s.on("POST", "/v3/events/{}", r -> {
            received.add("POST " + r.path + " " + r.body);
            return m();
        });
        // The server sends no settings of its own, so the app keeps its resource defaults.
        s.on("GET", "/v3/settings/{}", r -> m());
    }

    /** The session's own account, for calls whose path names it. */
    private static Account self(Req r) {
        if (r.argLong(0) != r.user().id) {
            throw new Fail(403, 403, "Not your account");
        }
        return r.user();
    }

    // region inventory and store

    private static Map<String, Object> lineItem(String key, int quantity) {
        Object[] c = COMMODITIES.getOrDefault(key, new Object[]{0, key, null});
        return m("CommodityId", c[0], "CommodityName", c[1], "Quantity", quantity, "CommodityKey", key, "CategoryKey", c[2]);
    }

    List<Object> lineItems(Account a, String category) {
        List<Object> items = new ArrayList<>();
        for (Map.Entry<String, Integer> e : a.inventory.entrySet()) {
            Object[] c = COMMODITIES.get(e.getKey());
            if (e.getValue() > 0 && (category == null || c != null && category.equalsIgnoreCase((String) c[2]))) {
                items.add(lineItem(e.getKey(), e.getValue()));
            }
        }
        return items;
    }

    /** Every subscription the player has bought, expired ones too, with the date it ends. */
    private static List<Object> subscriptions(Account a) {
        List<Object> items = new ArrayList<>();
        for (Map.Entry<String, Date> e : a.subscriptions.entrySet()) {
            Map<String, Object> item = lineItem(e.getKey(), 1);
            item.put("ExpirationDate", date(e.getValue()));
            items.add(item);
        }
        return items;
    }

    Map<String, Object> inventory(Account a) {
        return m("Items", lineItems(a, null), "Subscriptions", subscriptions(a), "Gifts", new ArrayList<>());
    }

    private static Map<String, Object> product(Object[] p) {
        String key = (String) p[2];
        Object[] c = COMMODITIES.get(key);
        boolean dollars = "USD".equals(p[5]);
        int days = SUBSCRIPTION_DAYS.getOrDefault(p[1], 0);
        Map<String, Object> credit = m("CommodityKey", key, "CategoryKey", c[2], "Name", c[1], "Quantity", p[3], "ItemType", days > 0 ? 1 : 0);
        return m("CommodityKey", key, "CategoryKey", c[2], "Name", p[3] + " " + c[1], "Quantity", p[3], "SortOrder", p[0],
                "Price", p[4], "Credits", Arrays.asList(credit), "LocalizedPrice", dollars ? "$" + p[4] : String.valueOf(((Float) p[4]).intValue()),
                "ItemType", days > 0 ? 1 : 0, "SubscriptionLengthDays", days, "IsConsumable", !NO_ADS.equals(key) && !DICE.equals(c[2]),
                "CommodityPriceId", p[0], "Sku", p[1], "IAPSku", p[1], "DenominationCommodityKey", p[5], "DenominationCommodityId",
                dollars ? 1 : COMMODITIES.get(p[5])[0], "DenominationCommodityCategoryKey", dollars ? null : COMMODITIES.get(p[5])[2],
                "PriceCategory", p[6], "Metadata", m(), "Subtitle", !NO_ADS.equals(key) ? null : days > 0 ? "Monthly" : "Once");
    }

    private static Object[] productWhere(int column, Object value) {
        for (Object[] p : PRODUCTS) {
            if (p[column].equals(value)) {
                return p;
            }
        }
        throw new Fail(404, 15003, "No such product " + value);
    }

    /** Credits a product; a subscription runs its days on from today or from its current end. */
    private Map<String, Object> purchase(Account a, Object[] p) {
        Integer days = SUBSCRIPTION_DAYS.get(p[1]);
        if (days == null) {
            a.add((String) p[2], (Integer) p[3]);
        } else {
            Date from = a.subscriptions.getOrDefault(p[2], new Date());
            a.subscriptions.put((String) p[2], new Date(Math.max(from.getTime(), System.currentTimeMillis()) + days * 86400000L));
        }
        // Every line the player has held, so a balance spent down to nothing reads 0.
        List<Object> inventory = subscriptions(a);
        for (Map.Entry<String, Integer> e : a.inventory.entrySet()) {
            inventory.add(lineItem(e.getKey(), e.getValue()));
        }
        return m("Purchases", Arrays.asList(product(p)), "Inventory", inventory, "Gifts", new ArrayList<>());
    }

    private void storeRoutes(GameServer s) {
        s.on("GET", "/v3/inventory/{}", r -> inventory(r.user()));
        s.on("POST", "/v3/inventory/{}", r -> {
            Account a = r.user();
            String key = r.s("CommodityKey");
            if (key == null) {
                for (Map.Entry<String, Object[]> c : COMMODITIES.entrySet()) {
                    if (c.getValue()[0].equals((int) r.l("CommodityId"))) {
                        key = c.getKey();
                    }
                }
            }
            int quantity = (int) r.l("Quantity");
            if (key == null || a.quantity(key) + quantity < 0) {
                throw new Fail(402, 15002, "Not enough to spend");
            }
            a.add(key, quantity);
            return inventory(a);
        });
        s.on("GET", "/v3/inventory/{}/{}/{}", r -> m("Items", lineItems(account(r.argLong(1)), r.arg(2)),
                "Subscriptions", new ArrayList<>(), "Gifts", new ArrayList<>()));
        s.on("GET", "/v3/iap/{}/all", r -> {
            Map<String, List<Object>> categories = new LinkedHashMap<>();
            for (Object[] p : PRODUCTS) {
                categories.computeIfAbsent(String.valueOf(p[6]), k -> new ArrayList<>()).add(product(p));
            }
            return m("PriceCategories", categories);
        });
        // A store receipt: the stand-in trusts it, and credits each order once.
        s.on("POST", "/v3/iap/{}", r -> {
            JsonObject receipt = JsonParser.parseString(r.s("StoreReceiptData")).getAsJsonObject();
            Object[] p = productWhere(1, Req.str(receipt, "productId"));
            String order = Req.str(receipt, "orderId") != null ? Req.str(receipt, "orderId") : Req.str(receipt, "purchaseToken");
            if (!creditedOrders.add(String.valueOf(order))) {
                throw new Fail(409, 15001, "This purchase was credited already",
                        m("Purchases", Arrays.asList(product(p)), "Inventory", lineItems(r.user(), null), "Gifts", new ArrayList<>()));
            }
            return purchase(r.user(), p);
        });
        // A purchase paid with something the player holds, such as bonus rolls.
        s.on("POST", "/v3/iap/{}/internal", r -> {
            Object[] p = productWhere(0, (int) r.l("CommodityPriceId"));
            Account a = r.user();
            int price = ((Float) p[4]).intValue();
            if ("USD".equals(p[5]) || a.quantity((String) p[5]) < price) {
                throw new Fail(402, 15002, "Not enough " + p[5]);
            }
            a.add((String) p[5], -price);
            return purchase(a, p);
        });
        s.on("POST", "/v2/offers", r -> {
            String code = String.valueOf(r.s("Code")).toUpperCase();
            Integer amount = OFFERS.get(code);
            if (amount == null || !r.user().redeemedOffers.add(code)) {
                throw new Fail(404, 16001, amount == null ? "Unknown offer code" : "This code was redeemed already");
            }
            r.user().add(BONUS_ROLL, amount);
            return m("Amount", amount, "Commodity", m("CommodityKey", BONUS_ROLL, "CategoryKey", "BonusRolls", "Quantity", amount, "Name", "Bonus Rolls"));
        });
        s.on("GET", "/v4/commodity-list/dice/{}", r -> {
            List<Object> items = new ArrayList<>();
            for (Map.Entry<String, Object[]> c : COMMODITIES.entrySet()) {
                if (c.getValue()[2].equals(r.arg(0))) {
                    items.add(m("CommodityKey", c.getKey(), "CommodityName", c.getValue()[1], "Metadata", m("FeaturePriority", items.size())));
                }
            }
            return items;
        });
        s.on("GET", "/v4/vanity/dice", r -> m("Items", r.user().equippedDice == null ? m() : m(DICE, r.user().equippedDice)));
        s.on("POST", "/v4/vanity/dice", r -> {
            if (r.user().quantity(r.s("CommodityKey")) == 0) {
                throw new Fail(403, 27001, "Those dice are not unlocked");
            }
            r.user().equippedDice = r.s("CommodityKey");
            return m();
        });
        s.on("DELETE", "/v4/vanity/dice", r -> {
            r.user().equippedDice = null;
            return m();
        });
        s.on("GET", "/v4/content/dice", r -> {
            List<Object> content = new ArrayList<>();
            for (Map.Entry<String, Object[]> c : COMMODITIES.entrySet()) {
                if (DICE.equals(c.getValue()[2])) {
                    content.add(m("Item", c.getKey(), "Url", BASE + "/content/" + c.getKey() + ".zip",
                            "ThumbnailLargeUrl", BASE + "/content/" + c.getKey() + ".png"));
                }
            }
            return m("Version", "1", "Content", content);
        });
    }

    /**
     * A die set's content: a zip of the twelve face images the app reads, or its thumbnail (a
     * five). A face shows its pips in the set's colour on white; held (selected), white on the set's colour.
     */
    byte[] contentFile(String name) {
        String key = name.replaceAll("\\.(zip|png)$", "");
        for (Object[] def : PROMOS) {
            if (key.equals("promo-" + def[0]) && name.endsWith(".zip") && (Integer) def[7] == 4) {
                return zip(Collections.singletonMap("index.html", promoPage(def)));
            }
        }
        if (!COMMODITIES.containsKey(key) || !DICE.equals(COMMODITIES.get(key)[2])) {
            return null;
        }
        Color colour = new Color((Integer) COMMODITIES.get(key)[3]);
        try {
            if (name.endsWith(".png")) {
                return face(colour, 5, false, 128);
            }
            Map<String, byte[]> faces = new LinkedHashMap<>();
            for (String prefix : DIE_FILES) {
                for (int face = 1; face <= 6; face++) {
                    faces.put(prefix + face + ".png", face(colour, face, prefix.equals(DIE_FILES[0]), 96));
                }
            }
            return zip(faces);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A zip of the given files, by name. */
    private static byte[] zip(Map<String, byte[]> files) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(file.getValue());
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** Pips of faces 1 to 6, as cells 0 to 8 of a three by three grid. */
    private static final int[][] PIPS = {{4}, {0, 8}, {0, 4, 8}, {0, 2, 6, 8}, {0, 2, 4, 6, 8}, {0, 2, 3, 5, 6, 8}};

    private static byte[] face(Color colour, int value, boolean held, int size) throws IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.DARK_GRAY);
        g.fillRect(0, 0, size, size);
        g.setColor(held ? colour : Color.WHITE);
        g.fillRect(size / 24, size / 24, size - size / 12, size - size / 12);
        g.setColor(held ? Color.WHITE : colour);
        for (int pip : PIPS[value - 1]) {
            g.fillOval(size * (1 + pip % 3 * 2) / 6 - size / 10, size * (1 + pip / 3 * 2) / 6 - size / 10, size / 5, size / 5);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    // endregion

    // region achievements

    /** Id, type, metric, quantity, reward key, reward quantity, title, level (0 for goals). */
    private static final Object[][] ACHIEVEMENTS = {
            {1, 1, "dice.GamesPlayed", 1, STARS, 10, "Play your first game", 0},
            {2, 1, "dice.GamesWon", 3, BONUS_ROLL, 3, "Win 3 games", 0},
            {3, 1, "dice.GamesWon", 10, "VanityDice.Gold", 1, "Win 10 games", 0},
            {4, 3, "dice.GamesPlayed", 1, STARS, 15, "Finish a game", 0},
            {102, 4, "dice.Stars", LEVELS[1], BONUS_ROLL, 2, "Level 2", 2},
            {103, 4, "dice.Stars", LEVELS[2], BONUS_ROLL, 2, "Level 3", 3},
            {104, 4, "dice.Stars", LEVELS[3], BONUS_ROLL, 3, "Level 4", 4},
            {105, 4, "dice.Stars", LEVELS[4], BONUS_ROLL, 3, "Level 5", 5},
            {106, 4, "dice.Stars", LEVELS[5], BONUS_ROLL, 5, "Level 6", 6},
    };

    private static int metric(Account a, String metric) {
        switch (metric) {
            case "dice.GamesPlayed":
                return a.games;
            case "dice.GamesWon":
                return a.wins;
            default:
                return a.starsEarned;
        }
    }

    private static int status(Account a, Object[] def) {
        int progress = metric(a, (String) def[2]) + a.achievementProgress.getOrDefault((Integer) def[0], 0);
        return a.achievementsCompleted.contains((Integer) def[0]) ? 2 : progress >= (Integer) def[3] ? 1 : 0;
    }

    private static Map<String, Object> achievement(Account a, Object[] def) {
        boolean stars = STARS.equals(def[4]);
        Object[] reward = COMMODITIES.get(def[4]);
        int progress = metric(a, (String) def[2]) + a.achievementProgress.getOrDefault((Integer) def[0], 0);
        return m("ShowProgress", true, "Id", def[0], "Game", 0, "Title", def[6], "Description", def[6], "Status", status(a, def),
                "Type", def[1], "Scope", 1, "RewardType", stars ? 1 : 2, "RewardQuantity", def[5], "RewardCommodityId", reward[0],
                "TrackingMethod", 4, "Metric", def[2], "MetricQuantity", def[3], "MetricProgress", Math.min(progress, (Integer) def[3]),
                "Order", def[0], "RewardCommodityKey", def[4], "IncrementMode", 0,
                "AchievementRewards", stars ? new ArrayList<>() : Arrays.asList(m("CommodityKey", def[4], "Quantity", def[5])),
                "Metadata", (Integer) def[7] > 0 ? "{\"Level\":" + def[7] + "}" : null);
    }

    /** The ids of the player's achievements that are ready to be claimed or completed. */
    Set<Integer> readyAchievements(Account a) {
        Set<Integer> ready = new HashSet<>();
        for (Object[] def : ACHIEVEMENTS) {
            if (status(a, def) >= 1) {
                ready.add((Integer) def[0]);
            }
        }
        return ready;
    }

    List<Object> achievements(Account a, Collection<Integer> ids) {
        List<Object> list = new ArrayList<>();
        for (Object[] def : ACHIEVEMENTS) {
            if (ids.contains(def[0])) {
                list.add(achievement(a, def));
            }
        }
        return list;
    }

    private Map<String, Object> achievementProgress(Account a) {
        Map<String, List<Object>> byType = new LinkedHashMap<>();
        for (Object[] def : ACHIEVEMENTS) {
            byType.computeIfAbsent(String.valueOf(def[1]), k -> new ArrayList<>()).add(achievement(a, def));
        }
        return m("Achievements", m("1", byType), "UserAchievements", m("StarsInInventory", a.quantity(STARS), "TotalStarsEarned", a.starsEarned));
    }

    private void complete(Account a, Object[] def) {
        a.achievementsCompleted.add((Integer) def[0]);
        if (STARS.equals(def[4])) {
            earnStars(a, (Integer) def[5]);
        } else {
            a.add((String) def[4], (Integer) def[5]);
        }
    }

    /** Goals are the server's to complete, with their rewards, once reached; the app claims those that award dice. */
    void completeGoals(Account a) {
        for (Object[] def : ACHIEVEMENTS) {
            if ((Integer) def[1] == 1 && status(a, def) == 1 && !DICE.equals(COMMODITIES.get(def[4])[2])) {
                complete(a, def);
            }
        }
    }

    void earnStars(Account a, int stars) {
        a.add(STARS, stars);
        a.starsEarned += stars;
    }

    private void achievementRoutes(GameServer s) {
        s.on("GET", "/v4/achievements/{}/manifest", r -> {
            List<Integer> all = new ArrayList<>();
            for (Object[] def : ACHIEVEMENTS) {
                all.add((Integer) def[0]);
            }
            return m("Achievements", achievements(r.user(), all));
        });
        s.on("GET", "/v4/achievements/{}", r -> achievementProgress(r.user()));
        s.on("POST", "/v4/achievements/{}/progress", r -> {
            for (Map.Entry<String, JsonElement> e : Req.obj(r.body, "Quantities").entrySet()) {
                r.user().achievementProgress.merge(Integer.valueOf(e.getKey()), e.getValue().getAsInt(), Integer::sum);
            }
            return achievementProgress(r.user());
        });
        s.on("POST", "/v4/achievements/{}/complete", r -> {
            Account a = r.user();
            for (JsonElement id : r.e("ids").getAsJsonArray()) {
                for (Object[] def : ACHIEVEMENTS) {
                    if (def[0].equals(id.getAsInt()) && status(a, def) == 1) {
                        complete(a, def);
                    }
                }
            }
            return achievementProgress(a);
        });
    }

    // endregion

    // region leaderboards, tournaments, stats

    /**
     * A ranked page: around a user when the query names one, else ranks Start to End (from 1).
     * Buddy boards hold the player and the players they have had games with.
     */
    private Map<String, Object> leaderboard(Req r, Collection<Account> players, ToIntFunction<Account> score, boolean buddies) {
        List<Account> ranked = new ArrayList<>();
        for (Account a : players) {
            if (!buddies || a == r.user() || r.user().buddies.contains(a.id)) {
                ranked.add(a);
            }
        }
        ranked.sort((x, y) -> Integer.compare(score.applyAsInt(y), score.applyAsInt(x)));
        int from;
        int to;
        if (r.q("AroundUser") != null && Long.parseLong(r.q("AroundUser")) >= 0) {
            int at = ranked.indexOf(accounts.get(Long.parseLong(r.q("AroundUser"))));
            from = Math.max(0, at - 5);
            to = at < 0 ? 10 : at + 6;
        } else {
            from = Math.max(1, Integer.parseInt(r.query.getOrDefault("Start", "1"))) - 1;
            to = Integer.parseInt(r.query.getOrDefault("End", String.valueOf(from + 25)));
        }
        List<Object> entries = new ArrayList<>();
        for (int i = from; i < Math.min(to, ranked.size()); i++) {
            Account a = ranked.get(i);
            entries.add(m("UserId", a.id, "Rank", i + 1, "Score", score.applyAsInt(a),
                    "Player", m("DisplayName", a.name, "PictureUrlMedium", a.picture, "StarLevel", level(a))));
        }
        return m("Leaderboard", entries, "TotalEntries", ranked.size(), "InviteList", new ArrayList<>());
    }

    private Tournament tournament(String id) {
        for (Tournament t : tournaments) {
            if (t.id.equalsIgnoreCase(id)) {
                return t;
            }
        }
        throw new Fail(404, 404, "No such tournament " + id);
    }

    private List<Integer> scores(Tournament t) {
        List<Integer> scores = new ArrayList<>(t.best.values());
        scores.sort((x, y) -> y - x);
        return scores;
    }

    private Map<String, Object> tournamentDto(Tournament t, Account a) {
        List<Integer> scores = scores(t);
        List<Object> cost = Arrays.asList(m("Key", BONUS_ROLL, "Quantity", t.entryCost, "IsHidden", false));
        return m("Id", t.id, "Name", t.name, "Start", date(t.start), "End", date(t.end), "LastEntry", date(new Date(t.end.getTime() - 3600000L)),
                "EntryCommodities", cost, "Type", t.type, "SubType", 1, "HasFreeEntry", t.freeEntry && !t.entries.containsKey(a.id),
                "IsReentry", t.entries.containsKey(a.id), "LeaderboardId", t.id, "BuddiesLeaderboardId", t.id,
                "Standings", m("PlayerHighScore", t.best.getOrDefault(a.id, 0), "GrandPrizeScore", scores.isEmpty() ? 0 : scores.get(0),
                        "PlaceScore", scores.size() < 3 ? 0 : scores.get(2), "HonorableMentionScore", scores.size() < 10 ? 0 : scores.get(9)),
                "GrandPrizes", prize(t.prizes[0]), "PlacePrizes", prize(t.prizes[1]), "HonorableMentionPrizes", prize(t.prizes[2]),
                "PlaceRank", 3, "HonorableMentionRank", 10);
    }

    private static List<Object> prize(int bonusRolls) {
        return Arrays.asList(m("Key", BONUS_ROLL, "Quantity", bonusRolls, "IsHidden", false));
    }

    /** Enters a tournament: the first entry of a free-entry one costs nothing, others cost the fee. */
    int enterTournament(String id, Account a, int expectedCost) {
        Tournament t = tournament(id);
        if (new Date().after(t.end)) {
            throw new Fail(410, 24001, "This tournament is over");
        }
        int cost = t.freeEntry && !t.entries.containsKey(a.id) ? 0 : t.entryCost;
        if (cost != expectedCost) {
            throw new Fail(409, 24002, "The entry fee has changed");
        }
        if (a.quantity(BONUS_ROLL) < cost) {
            throw new Fail(402, 15002, "Not enough bonus rolls");
        }
        a.add(BONUS_ROLL, -cost);
        t.entries.merge(a.id, 1, Integer::sum);
        return cost;
    }

    /** Ranks each tournament whose end has passed, once, and credits the prizes of the places it lists. */
    private void settleTournaments() {
        for (Tournament t : tournaments) {
            if (t.won == null && !t.end.after(new Date())) {
                t.won = new HashMap<>();
                List<Integer> scores = scores(t);
                for (Map.Entry<Long, Integer> e : t.best.entrySet()) {
                    int rank = scores.indexOf(e.getValue()) + 1;
                    int rolls = rank == 1 ? t.prizes[0] : rank <= 3 ? t.prizes[1] : rank <= 10 ? t.prizes[2] : 0;
                    accounts.get(e.getKey()).add(BONUS_ROLL, rolls);
                    t.won.put(e.getKey(), rolls > 0 ? prize(rolls) : new ArrayList<>());
                }
            }
        }
    }

    /** A player's entry in a tournament: rank, best score and, once it has ended, the prizes won. */
    private Map<String, Object> entry(Tournament t, Account a) {
        return m("Tournament", tournamentDto(t, a), "Player", m("FinalRank", scores(t).indexOf(t.best.get(a.id)) + 1,
                "MaxScore", t.best.get(a.id), "PrizesWon", t.won == null ? new ArrayList<>() : t.won.get(a.id)));
    }

    /** Ends a tournament now, as its end time would. */
    synchronized void endTournament(String id) {
        tournament(id).end = new Date();
    }

    void tournamentScore(String id, Account a, int score) {
        tournament(id).best.merge(a.id, score, Math::max);
    }

    String tournamentName(String id) {
        return tournament(id).name;
    }

    private void competitionRoutes(GameServer s) {
        s.on("GET", "/v3/tournaments/{}", r -> {
            settleTournaments();
            List<Object> list = new ArrayList<>();
            for (Tournament t : tournaments) {
                // Without filters[i].type in the query every tournament is listed.
                boolean wanted = r.q("filters[0].type") == null;
                for (int i = 0; r.q("filters[" + i + "].type") != null; i++) {
                    wanted |= Integer.parseInt(r.q("filters[" + i + "].type")) == t.type;
                }
                if (wanted) {
                    list.add(tournamentDto(t, r.user()));
                }
            }
            return m("Tournaments", list);
        });
        s.on("GET", "/v3/tournaments/{}/history", r -> {
            settleTournaments();
            List<Object> history = new ArrayList<>();
            for (Tournament t : tournaments) {
                if (t.best.containsKey(r.user().id)) {
                    history.add(entry(t, r.user()));
                }
            }
            return m("History", history);
        });
        s.on("GET", "/v3/tournaments/{}/{}", r -> tournamentDto(tournament(r.arg(1)), r.user()));
        s.on("GET", "/v3/tournaments/{}/{}/player/{}", r -> {
            settleTournaments();
            return entry(tournament(r.arg(1)), account(r.argLong(2)));
        });
        s.on("POST", "/v3/tournaments/{}/{}/invite", r -> {
            for (JsonElement id : r.e("UserIds").getAsJsonArray()) {
                tournament(r.arg(1)).invited.add(id.getAsLong());
            }
            return m();
        });
        s.on("GET", "/v3/leaderboards/{}/{}", r -> tournamentBoard(r, false));
        s.on("GET", "/v3/leaderboards/{}/{}/buddies", r -> tournamentBoard(r, true));
        s.on("GET", "/v4/taggedleaderboards/{}", r -> taggedBoard(r, false));
        s.on("GET", "/v4/taggedleaderboards/{}/buddies", r -> taggedBoard(r, true));
        s.on("GET", "/v4/seasons/{}", r -> {
            List<Object> active = new ArrayList<>();
            boolean pending = false;
            for (Season season : seasons) {
                if (season.end.after(new Date())) {
                    active.add(m("Season", seasonJson(season), "SeasonProgress", season.wins.getOrDefault(r.user().id, 0)));
                } else {
                    pending |= season.wins.containsKey(r.user().id) && !season.claimed.contains(r.user().id);
                }
            }
            return m("ActiveSeasons", active, "PendingPrizeClaims", pending);
        });
        // Each ended season's result is given once: its tier and rank prizes go to the inventory.
        s.on("POST", "/v4/seasons/{}/claim", r -> {
            List<Object> results = new ArrayList<>();
            for (Season season : seasons) {
                if (!season.end.after(new Date()) && season.wins.containsKey(r.user().id) && season.claimed.add(r.user().id)) {
                    results.add(seasonResult(season, r.user()));
                }
            }
            return m("SeasonResultSummaries", results);
        });
        s.on("GET", "/v2/dice/stats", r -> {
            Map<String, Object> stats = new LinkedHashMap<>();
            for (String id : String.valueOf(r.q("UserIds")).split(",")) {
                Account a = account(Long.parseLong(id.trim()));
                stats.put(id.trim(), m("Wins", a.wins, "Losses", a.losses, "Resigns", a.resigns, "Ties", a.ties, "TotalGames", a.games,
                        "NumberOfGamesPlayed", a.games, "HighestScore", a.highScore, "LowestScore", a.lowScore,
                        "AverageScore", a.games == 0 ? 0 : a.totalScore / a.games, "PictureUrlMedium", a.picture, "Name", a.name,
                        "LastUpdated", date(new Date())));
            }
            return m("Stats", stats);
        });
        s.on("GET", "/v4/xp/{}", r -> {
            Map<String, Object> xp = new LinkedHashMap<>();
            for (String id : String.valueOf(r.q("Ids")).split(",")) {
                xp.put(id.trim(), account(Long.parseLong(id.trim())).starsEarned);
            }
            return m("XpByUser", xp);
        });
    }

    private Map<String, Object> tournamentBoard(Req r, boolean buddies) {
        Tournament t = tournament(r.arg(1));
        List<Account> entrants = new ArrayList<>();
        for (long id : t.best.keySet()) {
            entrants.add(accounts.get(id));
        }
        Map<String, Object> board = leaderboard(r, entrants, a -> t.best.get(a.id), buddies);
        // On the buddies board, buddies who have not entered, and were not invited yet, may be invited.
        List<Object> invites = new ArrayList<>();
        for (long id : buddies ? r.user().buddies : Collections.<Long>emptySet()) {
            if (!t.best.containsKey(id) && !t.invited.contains(id)) {
                Account a = accounts.get(id);
                invites.add(m("UserId", a.id, "Score", 0, "Player", m("DisplayName", a.name, "PictureUrlMedium", a.picture, "StarLevel", level(a))));
            }
        }
        board.put("InviteList", invites);
        return board;
    }

    private Map<String, Object> taggedBoard(Req r, boolean buddies) {
        boolean stars = String.valueOf(r.q("Tags")).contains(STARS);
        for (Season season : seasons) {
            if (season.id.equals(r.q("Tags"))) {
                return leaderboard(r, accounts.values(), a -> season.wins.getOrDefault(a.id, 0), buddies);
            }
        }
        return leaderboard(r, accounts.values(), a -> stars ? a.starsEarned : a.wins, buddies);
    }

    // endregion

    // region biggest winner seasons

    /** Tiers: wins needed and bonus rolls won, with their names; rank prizes: method, threshold, bonus rolls. */
    private static final int[][] TIERS = {{1, 1}, {2, 2}, {4, 3}, {6, 5}, {8, 8}, {10, 12}};
    private static final String[] TIER_NAMES = {"Bronze", "Silver", "Gold", "Platinum", "Diamond", "Champion"};
    private static final int[][] RANK_PRIZES = {{0, 1, 10}, {1, 10, 3}};

    private static List<Object> rolls(int quantity) {
        return Arrays.asList(m("CommodityKey", BONUS_ROLL, "Quantity", quantity, "SubscriptionLengthDays", 0));
    }

    private static Map<String, Object> tier(int i) {
        return m("Threshold", TIERS[i][0], "TierLevel", i + 1, "TierName", TIER_NAMES[i], "Prizes", rolls(TIERS[i][1]));
    }

    private static Map<String, Object> rankPrize(int[] p) {
        return m("RankMethod", p[0], "RankThreshold", p[1], "Prizes", rolls(p[2]));
    }

    private static Map<String, Object> seasonJson(Season season) {
        List<Object> tiers = new ArrayList<>();
        for (int i = 0; i < TIERS.length; i++) {
            tiers.add(tier(i));
        }
        List<Object> rankPrizes = new ArrayList<>();
        for (int[] p : RANK_PRIZES) {
            rankPrizes.add(rankPrize(p));
        }
        return m("SeasonId", season.id, "StartDate", date(season.start), "EndDate", date(season.end), "Tiers", tiers, "RankPrizes", rankPrizes);
    }

    /**
     * A player's result in an ended season, with its prizes credited: the highest tier their wins
     * reached, paying the prizes of every tier up to it as the season screen counts them, and the first rank prize their rank among the season's players earns (top N places,
     * or top N percent, at least one place).
     */
    private Map<String, Object> seasonResult(Season season, Account a) {
        int wins = season.wins.get(a.id);
        int rank = 1;
        for (int other : season.wins.values()) {
            rank += other > wins ? 1 : 0;
        }
        int reached = -1;
        int tierRolls = 0;
        while (reached + 1 < TIERS.length && wins >= TIERS[reached + 1][0]) {
            tierRolls += TIERS[++reached][1];
        }
        Map<String, Object> tierAchieved = reached < 0 ? null : tier(reached);
        if (reached >= 0) {
            a.add(BONUS_ROLL, tierRolls);
            tierAchieved.put("Prizes", rolls(tierRolls));
        }
        Map<String, Object> rankPrize = null;
        for (int[] p : RANK_PRIZES) {
            int places = p[0] == 0 ? p[1] : Math.max(1, season.wins.size() * p[1] / 100);
            if (rankPrize == null && rank <= places) {
                rankPrize = rankPrize(p);
                a.add(BONUS_ROLL, p[2]);
            }
        }
        return m("SeasonId", season.id, "EndDate", date(season.end), "TierAchieved", tierAchieved, "RankPrize", rankPrize);
    }

    /** The running season that a game started and ended at these times counts in, or null. */
    Season season(Date started, Date over) {
        for (Season season : seasons) {
            if (!started.before(season.start) && !over.after(season.end)) {
                return season;
            }
        }
        return null;
    }

    /** Ends the running season now and starts the next, a week long. */
    synchronized void endSeason() {
        Season ended = seasons.get(seasons.size() - 1);
        ended.end = new Date();
        seasons.add(new Season("season-" + (seasons.size() + 1), ended.end, new Date(ended.end.getTime() + 7 * 86400000L)));
    }

    // endregion

    // region social

    private List<Account> facebookFriends(Account self) {
        List<Account> friends = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (a != self && a.facebookUid != null && !self.blocked.contains(a.id)) {
                friends.add(a);
            }
        }
        return friends;
    }

    private void socialRoutes(GameServer s) {
        s.on("GET", "/v3/suggestedusers/{}", r -> {
            List<Object> users = new ArrayList<>();
            for (Account a : accounts.values()) {
                if (a != r.user() && (a.bot || r.user().buddies.contains(a.id)) && !r.user().blocked.contains(a.id)) {
                    users.add(m("Id", a.id, "Name", a.name, "DisplayName", a.name, "PictureMedium", a.picture, "PictureLarge", a.picture,
                            "Type", a.bot ? 3 : 5, "Level", level(a), "StarLevel", level(a)));
                }
            }
            return users;
        });
        // The Facebook stand-in knows no friends, so every other Facebook player counts as one.
        s.on("GET", "/v2/users/{}/friends", r -> {
            if (facebookUid(r.q("FacebookAccessToken")) == null) {
                throw new Fail(401, 2005, "Facebook login expired");
            }
            List<Object> friends = new ArrayList<>();
            for (Account a : facebookFriends(self(r))) {
                friends.add(m("Id", a.id, "Name", a.name, "FacebookUserId", a.facebookUid, "PictureMedium", a.picture));
            }
            return m("Friends", friends, "InvitableFriends", new ArrayList<>());
        });
        s.on("GET", "/v4/aid/{}/suggestions", r -> {
            List<Object> suggestions = new ArrayList<>();
            for (Account a : facebookFriends(r.user())) {
                suggestions.add(m("Type", 1, "Id", a.id, "Name", a.name, "DisplayName", a.name, "FacebookUserId", a.facebookUid,
                        "PictureMedium", a.picture));
            }
            return m("Suggestions", suggestions, "InvitableSuggestions", new ArrayList<>());
        });
        s.on("GET", "/v4/aid/{}/inbox", r -> {
            List<Object> received = new ArrayList<>();
            List<Object> requested = new ArrayList<>();
            for (Map<String, Object> item : r.user().aidInbox) {
                ((Integer) item.get("Type") == 0 ? received : requested).add(item);
            }
            return m("AidReceived", received, "AidRequested", requested, "InvitableAidRequested", new ArrayList<>());
        });
        s.on("POST", "/v4/aid/{}/send", r -> aid(r, 0));
        s.on("POST", "/v4/aid/{}/request", r -> aid(r, 1));
        // Accepting a gift credits it; accepting a request sends a bonus roll back.
        s.on("POST", "/v4/aid/{}/accept", r -> {
            Map<String, Object> results = new LinkedHashMap<>();
            for (JsonElement id : r.e("RequestIds").getAsJsonArray()) {
                Map<String, Object> item = null;
                for (Map<String, Object> candidate : r.user().aidInbox) {
                    if (id.getAsString().equals(candidate.get("FacebookRequestId"))) {
                        item = candidate;
                    }
                }
                if (item == null) {
                    results.put(id.getAsString(), m("Success", false, "Error", m("Code", 404, "Message", "No such request", "HttpCode", 404)));
                    continue;
                }
                r.user().aidInbox.remove(item);
                if ((Integer) item.get("Type") == 0) {
                    r.user().add(BONUS_ROLL, (Integer) item.get("CommodityQuantity"));
                } else {
                    Account asker = byFacebook((String) item.get("FriendFacebookUserId"));
                    if (asker != null) {
                        asker.aidInbox.add(aidItem(r.user(), 0, id.getAsString()));
                    }
                }
                results.put(id.getAsString(), m("Success", true));
            }
            return m("Results", results);
        });
        s.on("GET", "/v3/invites/{}", r -> m("Incentives", new ArrayList<>()));
        s.on("POST", "/v3/invites/{}/facebookrequest", r -> {
            for (JsonElement uid : r.e("RecipientFacebookUids").getAsJsonArray()) {
                if (byFacebook(uid.getAsString()) == null) {
                    r.user().invitedFacebookUids.add(uid.getAsString());
                }
            }
            return m("Message", "Come and play with me!", "InviteCode", Long.toString(r.user().id, 36).toUpperCase(),
                    "CommodityKey", BONUS_ROLL, "Quantity", 0, "CommodityId", 1);
        });
        // The inbox holds the promotions the player has not yet completed; the reports are kept.
        s.on("GET", "/v3/promos/{}/inbox", r -> {
            List<Object> inbox = new ArrayList<>();
            for (Map<String, Object> promo : promos(r.user())) {
                if (!completedPromos(r.user()).contains(promo.get("MessageId"))) {
                    inbox.add(promo);
                }
            }
            return m("PromoMessages", inbox);
        });
        s.on("GET", "/v3/promos/{}/{}", r -> {
            for (Map<String, Object> promo : promos(r.user())) {
                if (String.valueOf(promo.get("PromoId")).equals(r.arg(1))) {
                    return promo;
                }
            }
            throw new Fail(404, 404, "No such promotion");
        });
        s.on("PUT", "/v3/promos/{}", r -> {
            r.user().promoReports.add(r.body);
            return m();
        });
    }

    /**
     * Id, display point (10 app entry, 20 end of turn), title, message, the action of its "yes"
     * button, and its step: 1 an alert, 4 a web page, shown three turns after the last promotion at the soonest.
     */
    private static final Object[][] PROMOS = {
            {1, 10, "Welcome gift", "Claim 5 free bonus rolls?", 40, "OfferRedemptionCode", "WELCOME5", 1},
            {2, 20, "Bonus roll sale", "20 bonus rolls, on sale now", 20, "Sku", "goog_bonus_rolls_2", 1},
            {3, 20, "Big bonus roll sale", "50 bonus rolls, on sale this week", 20, "Sku", "goog_bonus_rolls_3", 4},
    };

    /** The fixed promotions, and a native modal with the results of each ended tournament the player won prizes in. */
    private List<Map<String, Object>> promos(Account a) {
        settleTournaments();
        List<Map<String, Object>> promos = new ArrayList<>();
        for (Object[] def : PROMOS) {
            promos.add(promo(def));
        }
        for (Tournament t : tournaments) {
            if (t.won != null && t.won.containsKey(a.id) && !t.won.get(a.id).isEmpty()) {
                String results = GameServer.GSON.toJson(m("Name", t.name, "Standings", tournamentDto(t, a).get("Standings"), "WonPrizes", t.won.get(a.id)));
                promos.add(m("MessageId", "promo-" + t.id, "PromoId", 100 + tournaments.indexOf(t), "CampaignName", t.name, "DisplayPoint", 10,
                        "SentDate", date(t.end), "Metadata", m("TournamentResults", results), "Steps", Arrays.asList(m("Name", "results",
                                "DisplayType", 3, "ContentUrl", "TournamentPromo", "ModalText", m("title", t.name + " results"))),
                        "Responses", Arrays.asList(m("ResponseKey", "collect", "ActionType", 0), m("ResponseKey", "close", "ActionType", 0))));
            }
        }
        return promos;
    }

    /** One alert step, or a web page, with "No thanks" (dismiss) and "Yes" (the promotion's action). */
    private static Map<String, Object> promo(Object[] def) {
        Map<String, Object> alert = m("Title", def[2], "Message", def[3], "Buttons",
                Arrays.asList(m("Text", "No thanks", "ResponseKey", "no"), m("Text", "Yes", "ResponseKey", "yes")));
        boolean web = (Integer) def[7] == 4;
        return m("MessageId", "promo-" + def[0], "PromoId", def[0], "CampaignName", def[2], "DisplayPoint", def[1],
                "SentDate", date(new Date()), "MinimumWaitTurns", web ? 3 : 0, "MinimumWaitHours", web ? 24 : 0,
                "Steps", Arrays.asList(web ? m("Name", "page", "DisplayType", 4, "ContentUrl", BASE + "/content/promo-" + def[0] + ".zip")
                        : m("Name", "ask", "DisplayType", 1, "Alert", alert)),
                "Responses", Arrays.asList(m("ResponseKey", "no", "ActionType", 0),
                        m("ResponseKey", "yes", "ActionType", def[4], "ActionParams", m(def[5], def[6]))));
    }

    /** A web promotion's page: its title and message, and links the app reads as the answers. */
    private static byte[] promoPage(Object[] def) {
        return ("<html><body><h1>" + def[2] + "</h1><p>" + def[3] + "</p><p><a href=\"promo://yes\">Yes</a> "
                + "<a href=\"promo://no\">No thanks</a></p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    /** The message ids the player's reports mark as completed (step status 20). */
    private static Set<String> completedPromos(Account a) {
        Set<String> done = new HashSet<>();
        for (Object report : a.promoReports) {
            JsonElement updates = Req.get((JsonObject) report, "Updates");
            for (JsonElement u : updates == null ? new JsonArray() : updates.getAsJsonArray()) {
                if (Req.get(u.getAsJsonObject(), "StepStatus") != null && Req.get(u.getAsJsonObject(), "StepStatus").getAsInt() == 20) {
                    done.add(Req.str(u.getAsJsonObject(), "MessageId"));
                }
            }
        }
        return done;
    }

    /** Sends a gift (type 0) or a request (type 1) to the Facebook users named in the call. */
    private Object aid(Req r, int type) {
        for (JsonElement uid : r.e("FacebookUserIds").getAsJsonArray()) {
            Account friend = byFacebook(uid.getAsString());
            if (friend != null) {
                friend.aidInbox.add(aidItem(r.user(), type, r.s("RequestId")));
            }
        }
        return m();
    }

    private static Map<String, Object> aidItem(Account from, int type, String requestId) {
        return m("Type", type, "FriendFacebookUserId", from.facebookUid, "FriendName", from.name, "FriendImage", from.picture,
                "CommodityKey", BONUS_ROLL, "CommodityNameFormatted", "1 Bonus Roll", "CommodityQuantity", 1, "FacebookRequestId", requestId);
    }

    // endregion
}

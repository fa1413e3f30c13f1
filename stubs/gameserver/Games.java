package gameserver;

import static gameserver.GameServer.date;
import static gameserver.GameServer.m;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.api.v2.DiceState;
import com.renvifen.dice.game.DieRoll;
import com.renvifen.dice.game.ScoreCalculator;

import gameserver.GameServer.Fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Games between two accounts (or one player's tournament game): creation, the dice each player
 * rolls in a turn, turns posted and checked, the stand-in opponent's turns, the end and the
 * winner, chat and nudges. Scores are the app's own: ScoreCalculator and DiceGame.getScore.
 */
final class Games {
    private static final int ROWS = DiceGame.ScoreTypes.values().length;
    /** The app's own JSON form of its game types. */
    private static final Gson APP_JSON = com.renvifen.core.api.JsonParser.getDeserializingInstance();
    private static final DiceGame RULES = new DiceGame();

    private final World world;
    private final Map<Long, Game> games = new LinkedHashMap<>();
    private final Random random = new Random();
    private long nextGameId = 1001;

    /** One player's side of a game; account is null for a tournament game's empty side. */
    private static final class Seat {
        final Account account;
        DiceState state;
        long version;
        int score;
        int[] dice;
        int unread;
        /** The bonus rolls the game itself grants this player; others come from the inventory. */
        int freeRolls;
        Map<String, Object> lastRoll;

        Seat(Account account) {
            this.account = account;
        }

        int[] board() {
            int[] board = state == null ? null : state.getGameBoard();
            if (board == null) {
                board = new int[ROWS];
                Arrays.fill(board, -1);
            }
            return board;
        }

        boolean full() {
            for (int score : board()) {
                if (score < 0) {
                    return false;
                }
            }
            return true;
        }
    }

    private static final class Game {
        final long id;
        final Seat[] seats;
        final String tournament;
        final Date created = new Date();
        final List<Map<String, Object>> messages = new ArrayList<>();
        final Set<Long> hiddenFor = new HashSet<>();
        int status = 1;
        long current;
        long winner = -1;
        long resigner = -1;
        long version = 1;
        boolean accepted;
        int pricePaid;
        Date acceptedDate;
        Date over;
        Date lastMove;
        Date lastNudge;
        Map<String, Object> lastRoll;

        Game(long id, Account player1, Account player2, String tournament) {
            this.id = id;
            this.seats = new Seat[]{new Seat(player1), new Seat(player2)};
            this.tournament = tournament;
            this.current = player1.id;
        }
    }

    Games(World world) {
        this.world = world;
    }

    void routes(GameServer s) {
        s.on("POST", "/v2/dice/games", this::create);
        s.on("GET", "/v2/dice/games", this::list);
        s.on("GET", "/v2/dice/games/{}", r -> response(game(r.argLong(0), r.user()), r.user(), new ArrayList<>()));
        s.on("DELETE", "/v2/dice/games/{}", r -> {
            game(r.argLong(0), r.user()).hiddenFor.add(r.user().id);
            return m();
        });
        s.on("POST", "/v2/dice/games/{}/turns", this::turn);
        s.on("POST", "/v2/dice/games/{}/nudges", r -> {
            Game g = game(r.argLong(0), r.user());
            if (g.over != null) {
                throw new Fail(409, 6012, "This game is over");
            }
            if (g.current == r.user().id) {
                throw new Fail(409, 6010, "It's your turn");
            }
            if (g.lastNudge != null && System.currentTimeMillis() - g.lastNudge.getTime() < 3600000L) {
                throw new Fail(429, 6011, "You nudged less than an hour ago");
            }
            g.lastNudge = new Date();
            return m();
        });
        s.on("GET", "/v2/{}/games/{}/messages", this::messages);
        s.on("POST", "/v2/{}/games/{}/messages", r -> {
            Game g = game(r.argLong(1), r.user());
            Map<String, Object> message = m("MessageId", g.id + "-" + (g.messages.size() + 1), "FromPlayerId", r.user().id,
                    "ToPlayerId", r.l("RecipientPlayerId"), "Message", r.s("Message"), "CreatedDate", date(new Date()), "IsSystem", false);
            g.messages.add(message);
            other(g, seat(g, r.user())).unread++;
            return message;
        });
        s.on("PUT", "/v2/{}/games/{}/messages", r -> {
            seat(game(r.argLong(1), r.user()), r.user()).unread = 0;
            return m();
        });
        s.on("POST", "/GameService/ResetMessageCount/{}/{}", r -> {
            seat(game(r.argLong(0), r.user()), r.user()).unread = 0;
            return m();
        });
        s.on("GET", "/pvpstatistics/dice/{}/{}", this::headToHead);
        s.on("GET", "/v3/buddies/{}", this::buddies);
    }

    // region lookups and JSON

    private Game game(long id, Account user) {
        Game g = games.get(id);
        if (g == null || seat(g, user) == null) {
            throw new Fail(404, 404, "No such game " + id);
        }
        return g;
    }

    private static Seat seat(Game g, Account user) {
        for (Seat seat : g.seats) {
            if (seat.account == user) {
                return seat;
            }
        }
        return null;
    }

    private static Seat other(Game g, Seat seat) {
        return g.seats[0] == seat ? g.seats[1] : g.seats[0];
    }

    private Map<String, Object> player(Game g, Seat seat, Account viewer) {
        Account a = seat.account;
        Map<String, Object> p = a == null
                ? m("UserId", 0L, "Name", world.tournamentName(g.tournament), "DisplayName", world.tournamentName(g.tournament))
                : m("UserId", a.id, "Name", a.name, "DisplayName", a.name, "Level", World.level(a),
                "PictureUrlSmall", a.picture, "PictureUrlMedium", a.picture, "GameBonusRollCount", seat.freeRolls);
        p.put("State", seat.state == null ? null : APP_JSON.toJsonTree(seat.state));
        p.put("StateVersion", seat.version);
        p.put("Score", seat.score);
        p.put("LastRoll", seat.lastRoll);
        // Only the player who rolls them sees the dice of their next turn.
        p.put("RolledDice", a != null && a == viewer ? seat.dice : null);
        if (a != null && a.equippedDice != null) {
            p.put("EquippedVanityItems", m("Items", m("VanityDice", a.equippedDice)));
        }
        return p;
    }

    private Map<String, Object> gameJson(Game g, Account viewer) {
        return m("GameId", String.valueOf(g.id), "CreatedDate", date(g.created), "AcceptedDate", date(g.acceptedDate),
                "GameOverDate", date(g.over), "LastMoveDate", date(g.lastMove), "Player1", player(g, g.seats[0], viewer),
                "Player2", player(g, g.seats[1], viewer), "CurrentPlayerId", g.current, "WinningPlayerId", g.winner,
                "ResigningPlayerId", g.resigner, "IsGameAccepted", g.accepted, "Status", g.status, "TournamentId", g.tournament,
                "TournamentPricePaid", g.pricePaid, "Version", g.version);
    }

    private Map<String, Object> response(Game g, Account viewer, List<Object> completedAchievements) {
        Seat mine = seat(g, viewer);
        return m("Game", gameJson(g, viewer), "Messages", g.messages, "ProjectedScore", g.tournament == null ? 0 : mine.score,
                "CompletedAchievements", completedAchievements, "SeasonProgress", g.winner == viewer.id && season(g) != null ? 1 : 0);
    }

    /** The biggest winner season a finished game counts in: from its acceptance (or creation) to its end. */
    private World.Season season(Game g) {
        return g.tournament == null && g.over != null ? world.season(g.acceptedDate != null ? g.acceptedDate : g.created, g.over) : null;
    }

    private Map<String, Object> summary(Game g, Account viewer) {
        Seat mine = seat(g, viewer);
        Map<String, Object> opponent = player(g, other(g, mine), null);
        return m("GameId", String.valueOf(g.id), "Id", String.valueOf(g.id), "CreatedDate", date(g.created),
                "OpponentUserId", opponent.get("UserId"), "OpponentName", opponent.get("Name"), "OpponentDisplayName", opponent.get("Name"),
                "OpponentPictureUrlSmall", opponent.get("PictureUrlSmall"), "OpponentPictureUrlMedium", opponent.get("PictureUrlMedium"),
                "IsYourTurn", g.over == null && g.current == viewer.id, "Player1", player(g, g.seats[0], null),
                "Player2", player(g, g.seats[1], null), "LastMoveDate", date(g.lastMove), "UsersTurn", g.current,
                "UnreadMessageCount", mine.unread, "Version", g.version, "Status", g.status, "WinningPlayerId", g.winner,
                "ResigningPlayerId", g.resigner, "GameOverDate", date(g.over), "TournamentId", g.tournament, "LastRoll", g.lastRoll);
    }

    // endregion

    // region calls

    /** A new game against a stand-in player (random), a player found by name or id, or a tournament. */
    private Object create(Req r) {
        Account me = r.user();
        Game g;
        if (r.s("TournamentId") != null) {
            int paid = world.enterTournament(r.s("TournamentId"), me, (int) r.l("ExpectedEntryCost"));
            g = new Game(nextGameId++, me, null, r.s("TournamentId"));
            g.pricePaid = paid;
            // A tournament game grants its player one free bonus roll.
            g.seats[0].freeRolls = 1;
            g.accepted = true;
            g.status = 3;
        } else {
            Account opponent;
            if (r.b("IsRandom")) {
                opponent = standInFor(me);
            } else {
                opponent = r.s("OpponentName") != null ? world.byName(r.s("OpponentName")) : world.accounts.get(r.l("OpponentUserId"));
            }
            if (opponent == null || opponent.blocked.contains(me.id)) {
                throw new Fail(404, 6001, "No such player");
            }
            if (opponent == me) {
                throw new Fail(400, 6003, "You cannot play yourself");
            }
            if (!r.b("AllowDuplicate") && playing(me, opponent)) {
                throw new Fail(409, 6004, "You already have a game with " + opponent.name);
            }
            g = new Game(nextGameId++, me, opponent, null);
            me.buddies.add(opponent.id);
            opponent.buddies.add(me.id);
        }
        return response(open(g), me, new ArrayList<>());
    }

    private Game open(Game g) {
        for (Seat seat : g.seats) {
            seat.dice = rollDice();
        }
        games.put(g.id, g);
        return g;
    }

    /** A random stand-in player this one has no game in progress with, or null. */
    private Account standInFor(Account me) {
        List<Account> bots = new ArrayList<>();
        for (Account a : world.accounts.values()) {
            if (a.bot && !playing(me, a)) {
                bots.add(a);
            }
        }
        return bots.isEmpty() ? null : bots.get(random.nextInt(bots.size()));
    }

    /** A stand-in player starts a game with this one and plays its first turn. */
    long challenge(Account player) {
        Account bot = standInFor(player);
        Game g = open(new Game(nextGameId++, bot, player, null));
        bot.buddies.add(player.id);
        player.buddies.add(bot.id);
        standInTurn(g, g.seats[0]);
        return g.id;
    }

    private boolean playing(Account a, Account b) {
        for (Game g : games.values()) {
            if (g.over == null && seat(g, a) != null && seat(g, b) != null) {
                return true;
            }
        }
        return false;
    }

    private Object list(Req r) {
        Account me = r.user();
        List<Object> show = new ArrayList<>();
        for (Game g : games.values()) {
            if (seat(g, me) != null && !g.hiddenFor.contains(me.id)) {
                show.add(summary(g, me));
            }
        }
        // The games the app holds are sent as {"GameId":..,"Version":..} objects joined by commas.
        List<Object> hide = new ArrayList<>();
        String held = r.q("Games");
        if (held != null && !held.trim().isEmpty()) {
            for (JsonElement e : JsonParser.parseString("[" + held + "]").getAsJsonArray()) {
                String id = Req.str(e.getAsJsonObject(), "GameId");
                Game g = id != null && id.matches("\\d+") ? games.get(Long.parseLong(id)) : null;
                if (g == null || seat(g, me) == null || g.hiddenFor.contains(me.id)) {
                    hide.add(m("GameId", id));
                }
            }
        }
        return m("ShowGames", show, "HideGames", hide);
    }

    private Object turn(Req r) {
        Account me = r.user();
        Game g = game(r.argLong(0), me);
        Seat mine = seat(g, me);
        Seat theirs = other(g, mine);
        Set<Integer> readyBefore = world.readyAchievements(me);
        if (g.over != null) {
            throw new Fail(409, 666, "This game is over", response(g, me, new ArrayList<>()));
        }
        if (r.b("Declined")) {
            if (mine != g.seats[1] || g.accepted) {
                throw new Fail(400, 6002, "Only an invited player can decline");
            }
            g.status = 2;
            g.over = new Date();
            g.version++;
        } else if (r.b("Resigned")) {
            g.resigner = me.id;
            g.winner = theirs.account == null ? -1 : theirs.account.id;
            g.status = 6;
            finish(g);
        } else {
            if (g.current != me.id || r.l("StateVersion") != mine.version) {
                throw new Fail(409, 666, "The game has moved on", response(g, me, new ArrayList<>()));
            }
            JsonObject posted = r.e("State").getAsJsonObject();
            DiceState state = APP_JSON.fromJson(posted, DiceState.class);
            check(mine, state, posted);
            if (r.b("UsedBonusRoll") && mine.freeRolls > 0) {
                mine.freeRolls--;
            } else if (r.b("UsedBonusRoll")) {
                me.add(World.BONUS_ROLL, -1);
            }
            play(g, mine, state);
            if (g.over == null && theirs.account != null && theirs.account.bot) {
                standInTurn(g, theirs);
            }
        }
        Set<Integer> ready = world.readyAchievements(me);
        ready.removeAll(readyBefore);
        return response(g, me, world.achievements(me, ready));
    }

    private Object messages(Req r) {
        Game g = game(r.argLong(1), r.user());
        // Fetching the conversation reads it; loading earlier messages (BeforeDate) leaves it unread.
        if (r.q("BeforeDate") == null) {
            seat(g, r.user()).unread = 0;
        }
        List<Object> list = new ArrayList<>();
        boolean afterSeen = r.q("AfterId") == null;
        for (Map<String, Object> message : g.messages) {
            long created = Long.parseLong(((String) message.get("CreatedDate")).replaceAll("\\D", ""));
            // Sender and recipient name the two sides of the conversation, in either direction.
            List<String> between = Arrays.asList(String.valueOf(message.get("FromPlayerId")), String.valueOf(message.get("ToPlayerId")));
            if (afterSeen && (r.q("SenderUserId") == null || between.contains(r.q("SenderUserId")))
                    && (r.q("RecipientUserId") == null || between.contains(r.q("RecipientUserId")))
                    && (r.q("BeforeDate") == null || created < Long.parseLong(r.q("BeforeDate")))) {
                list.add(message);
            }
            afterSeen |= message.get("MessageId").equals(r.q("AfterId"));
        }
        return list;
    }

    /**
     * Everyone the player has a game with, each with the games still on: game id to whether it is
     * the player's turn.
     */
    @SuppressWarnings("unchecked")
    private Object buddies(Req r) {
        Account me = r.user();
        Map<Long, Map<String, Object>> buddies = new LinkedHashMap<>();
        for (Game g : games.values()) {
            Seat mine = seat(g, me);
            Account them = mine == null ? null : other(g, mine).account;
            if (them == null || me.blocked.contains(them.id)) {
                continue;
            }
            Map<String, Object> buddy = buddies.computeIfAbsent(them.id, id -> m("Id", id, "Name", them.name,
                    "DisplayName", them.name, "PictureUrlMedium", them.picture, "CurrentGames", new LinkedHashMap<String, Boolean>()));
            if (g.over == null) {
                ((Map<String, Boolean>) buddy.get("CurrentGames")).put(String.valueOf(g.id), g.current == me.id);
            }
        }
        return new ArrayList<>(buddies.values());
    }

    private Object headToHead(Req r) {
        long me = r.argLong(0);
        long them = r.argLong(1);
        int wins = 0, losses = 0, forfeits = 0, played = 0, high = 0, low = 0, total = 0, streak = 0;
        int theirHigh = 0, theirLow = 0, theirTotal = 0, theirForfeits = 0;
        for (Game g : games.values()) {
            Seat mine = null;
            Seat theirs = null;
            for (Seat seat : g.seats) {
                mine = seat.account != null && seat.account.id == me ? seat : mine;
                theirs = seat.account != null && seat.account.id == them ? seat : theirs;
            }
            if (mine == null || theirs == null || g.over == null || g.status == 2) {
                continue;
            }
            played++;
            high = Math.max(high, mine.score);
            low = played == 1 ? mine.score : Math.min(low, mine.score);
            total += mine.score;
            theirHigh = Math.max(theirHigh, theirs.score);
            theirLow = played == 1 ? theirs.score : Math.min(theirLow, theirs.score);
            theirTotal += theirs.score;
            forfeits += g.resigner == me ? 1 : 0;
            theirForfeits += g.resigner == them ? 1 : 0;
            // Wins and losses leave out forfeits, which the app adds to the other side's wins.
            if (g.winner == me) {
                wins += g.resigner == them ? 0 : 1;
                streak = Math.max(streak, 0) + 1;
            } else if (g.winner == them) {
                losses += g.resigner == me ? 0 : 1;
                streak = Math.min(streak, 0) - 1;
            }
        }
        return m("Wins", wins, "Losses", losses, "Forfeits", forfeits, "TotalPlayed", played, "HighScore", high, "LowScore", low,
                "TotalScore", total, "WinLossStreak", streak, "OpponentHighScore", theirHigh, "OpponentLowScore", theirLow,
                "OpponentTotalScore", theirTotal, "OpponentForfeits", theirForfeits);
    }

    // endregion

    // region rules

    private int[] rollDice() {
        // Enough for three rolls of five and a bonus roll, as the app consumes them.
        int[] dice = new int[20];
        for (int i = 0; i < dice.length; i++) {
            dice[i] = random.nextInt(6) + 1;
        }
        return dice;
    }

    /**
     * A posted turn must fill exactly one open row, with the score ScoreCalculator gives the turn's
     * dice, and those dice must be the ones this server dealt, taken in order: every die of the
     * first roll, then each die the previous roll set no longer keeps.
     */
    private static void check(Seat seat, DiceState state, JsonObject posted) {
        int[] before = seat.board();
        int[] after = state.getGameBoard();
        int[] dice = state.getCurrentTurn();
        int row = -1;
        for (int i = 0; after != null && i < ROWS; i++) {
            if (after[i] != before[i]) {
                row = before[i] < 0 && row < 0 ? i : -2;
            }
        }
        if (row < 0 || dice == null || dice.length != 5 || state.getTurnCount() != seat.board().length - open(before) + 1) {
            throw new Fail(400, 6020, "A turn fills one open row");
        }
        JsonElement rolls = Req.get(posted, "Rolls");
        int next = 0;
        JsonArray previous = null;
        for (JsonElement set : rolls == null ? new JsonArray() : rolls.getAsJsonArray()) {
            JsonArray roll = set.getAsJsonArray();
            for (int i = 0; i < 5; i++) {
                boolean thrown = previous == null || !Req.get(previous.get(i).getAsJsonObject(), "Kept").getAsBoolean();
                int expected = !thrown ? die(previous, i) : next < seat.dice.length ? seat.dice[next++] : -1;
                if (die(roll, i) != expected) {
                    throw new Fail(400, 6021, "Those are not the dice that were dealt");
                }
            }
            previous = roll;
        }
        for (int i = 0; i < 5; i++) {
            if (previous == null || die(previous, i) != dice[i]) {
                throw new Fail(400, 6021, "Those are not the dice that were dealt");
            }
        }
        DiceGame.ScoreTypes type = DiceGame.ScoreTypes.values()[row];
        if (after[row] != ScoreCalculator.calculate(type, dice, before[DiceGame.ScoreTypes.KIND5.getId()] > 0)) {
            throw new Fail(400, 6022, "That is not the score of those dice");
        }
    }

    private static int die(JsonArray roll, int i) {
        return Req.get(roll.get(i).getAsJsonObject(), "Die").getAsInt();
    }

    private static int open(int[] board) {
        int open = 0;
        for (int score : board) {
            open += score < 0 ? 1 : 0;
        }
        return open;
    }

    /** Records a checked turn, deals the next turn's dice and passes the turn on. */
    private void play(Game g, Seat seat, DiceState state) {
        int[] before = seat.board();
        state.setNeedsToPlay(false);
        state.setTurnOver(true);
        state.updateTimestamp(++seat.version);
        seat.state = state;
        seat.score = RULES.getScore(state, DiceGame.SubScoreTypes.TOTAL);
        seat.dice = rollDice();
        for (int i = 0; i < ROWS; i++) {
            if (before[i] != seat.board()[i]) {
                g.lastRoll = seat.lastRoll = m("CategoryOrdinal", i, "Points", seat.board()[i], "Dice", state.getCurrentTurn());
            }
        }
        g.lastMove = new Date();
        g.version++;
        if (seat == g.seats[1] && !g.accepted) {
            g.accepted = true;
            g.acceptedDate = g.lastMove;
            g.status = 3;
        }
        if (g.tournament == null) {
            g.current = other(g, seat).account.id;
        }
        if (seat.full() && (g.tournament != null || other(g, seat).full())) {
            Seat first = g.seats[0];
            Seat second = g.seats[1];
            g.status = g.tournament != null || first.score != second.score ? 4 : 5;
            g.winner = g.tournament != null ? first.account.id : first.score == second.score ? -2
                    : (first.score > second.score ? first : second).account.id;
            finish(g);
        }
    }

    /** The stand-in player keeps its first roll and scores it in its first open row. */
    private void standInTurn(Game g, Seat seat) {
        int[] before = seat.board();
        int[] dice = Arrays.copyOf(seat.dice, 5);
        DiceState state = new DiceState();
        state.setGameBoard(before.clone());
        List<DieRoll> roll = new ArrayList<>();
        for (int die : dice) {
            roll.add(new DieRoll(die, true));
        }
        state.addDieRollSet(roll);
        state.setCurrentTurn(dice);
        state.setMove(1);
        int row = 0;
        while (before[row] >= 0) {
            row++;
        }
        DiceGame.ScoreTypes type = DiceGame.ScoreTypes.values()[row];
        state.addScore(type, ScoreCalculator.calculate(type, dice, before[DiceGame.ScoreTypes.KIND5.getId()] > 0));
        state.setTurnCount(ROWS - open(before) + 1);
        play(g, seat, state);
    }

    /** Ends the game and counts it in both players' stats, stars and the tournament's scores. */
    private void finish(Game g) {
        g.over = new Date();
        g.version++;
        for (Seat seat : g.seats) {
            Account a = seat.account;
            if (a == null) {
                continue;
            }
            a.games++;
            a.totalScore += seat.score;
            a.highScore = Math.max(a.highScore, seat.score);
            a.lowScore = a.games == 1 ? seat.score : Math.min(a.lowScore, seat.score);
            boolean won = g.tournament == null && g.winner == a.id;
            a.wins += won ? 1 : 0;
            if (won && season(g) != null) {
                season(g).wins.merge(a.id, 1, Integer::sum);
            }
            // A resignation counts as a forfeit, not as a loss too.
            a.losses += g.tournament == null && g.winner != a.id && g.winner != -2 && g.resigner != a.id ? 1 : 0;
            a.ties += g.winner == -2 ? 1 : 0;
            a.resigns += g.resigner == a.id ? 1 : 0;
            world.earnStars(a, won ? 10 : 5);
            world.completeGoals(a);
            // Each player of a finished game between players gets a scratch card.
            if (g.tournament == null) {
                a.add(World.SCRATCHER, 1);
            }
            if (g.tournament != null && g.status == 4) {
                world.tournamentScore(g.tournament, a, seat.score);
            }
        }
    }

    // endregion
}

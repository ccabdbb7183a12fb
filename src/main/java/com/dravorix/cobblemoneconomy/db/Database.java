package com.dravorix.cobblemoneconomy.db;

import com.dravorix.cobblemoneconomy.mail.MailEntry;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * SQLite storage for the economy: per-currency balances plus the per-player progress tables.
 */
public class Database {
    /**
     * The connection stays null until connect() runs. Every query method uses it directly and
     * holds this object's lock, so all database access is serialized through this one connection.
     */
    private Connection connection;
    private final File dbFile;

    public Database(File dbFile) {
        this.dbFile = dbFile;
    }

    public synchronized void connect() {
        try {
            // Calling connect again while a connection is open returns early, so the schema setup
            // below runs only when a new connection is opened.
            if (connection != null && !connection.isClosed()) return;
            // Loading the driver class registers the SQLite JDBC driver with DriverManager before
            // the URL below is resolved.
            Class.forName("org.sqlite.JDBC");
            // SQLite creates the file at this path if it does not exist yet.
            connection = DriverManager.getConnection("jdbc:sqlite:" + dbFile.getAbsolutePath());
            try (Statement st = connection.createStatement()) {
                // WAL journal mode lets readers proceed while a write is in progress. The mode is
                // stored in the database file itself, so setting it again on every connect is
                // harmless.
                st.execute("PRAGMA journal_mode=WAL;");
                // Every table uses CREATE TABLE IF NOT EXISTS, so connecting to an existing
                // database leaves its tables and data untouched. A column added to one of these
                // statements later reaches only new databases, unless it is also added with
                // addColumnIfMissing.
                st.execute("CREATE TABLE IF NOT EXISTS balances (" +
                        "uuid TEXT NOT NULL, " +
                        "currency TEXT NOT NULL, " +
                        "amount INTEGER NOT NULL DEFAULT 0, " +
                        "PRIMARY KEY (uuid, currency)" +
                        ");");
                st.execute("CREATE TABLE IF NOT EXISTS daily_sell (" +
                        "uuid TEXT PRIMARY KEY, " +
                        "day INTEGER NOT NULL, " +
                        "earned INTEGER NOT NULL DEFAULT 0" +
                        ");");
                st.execute("CREATE TABLE IF NOT EXISTS login_streaks (" +
                        "uuid TEXT PRIMARY KEY, " +
                        "current_streak INTEGER NOT NULL DEFAULT 0, " +
                        "longest_streak INTEGER NOT NULL DEFAULT 0, " +
                        "last_login_day INTEGER NOT NULL DEFAULT -1" +
                        ");");
                st.execute("CREATE TABLE IF NOT EXISTS badges (" +
                        "uuid TEXT NOT NULL, " +
                        "gym_id TEXT NOT NULL, " +
                        "earned_at INTEGER NOT NULL, " +
                        "PRIMARY KEY (uuid, gym_id)" +
                        ");");
                st.execute("CREATE TABLE IF NOT EXISTS gym_trainer_progress (" +
                        "uuid TEXT NOT NULL, " +
                        "gym_id TEXT NOT NULL, " +
                        "trainer_id TEXT NOT NULL, " +
                        "defeated_at INTEGER NOT NULL, " +
                        "PRIMARY KEY (uuid, gym_id, trainer_id)" +
                        ");");
                st.execute("CREATE TABLE IF NOT EXISTS elite_four_progress (" +
                        "uuid TEXT NOT NULL, " +
                        "member_id TEXT NOT NULL, " +
                        "defeated_at INTEGER NOT NULL, " +
                        "PRIMARY KEY (uuid, member_id)" +
                        ");");
                // For a freshly created claim_tiles table, rank_tiles already exists, so the
                // migration call below finds it and does nothing.
                st.execute("CREATE TABLE IF NOT EXISTS claim_tiles (" +
                        "uuid TEXT PRIMARY KEY, " +
                        "purchased INTEGER NOT NULL DEFAULT 0, " +
                        "playtime INTEGER NOT NULL DEFAULT 0, " +
                        "milestone INTEGER NOT NULL DEFAULT 0, " +
                        "rank_tiles INTEGER NOT NULL DEFAULT 0" +
                        ");");
                // Add the column to databases created without it (a no-op when it already exists).
                addColumnIfMissing(st, "claim_tiles", "rank_tiles", "INTEGER NOT NULL DEFAULT 0");
                // In-game mail.
                st.execute("CREATE TABLE IF NOT EXISTS mail (" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "recipient TEXT NOT NULL, " +
                        "label TEXT NOT NULL, " +
                        "contents TEXT NOT NULL, " +
                        "sender TEXT, " +
                        "created_at INTEGER NOT NULL, " +
                        "expires_at INTEGER NOT NULL DEFAULT 0" +    // 0 = never expires
                        ");");
                // Tracks which players have opened each broadcast parcel ('*' recipient), so the
                // same broadcast can be delivered to every player exactly once.
                st.execute("CREATE TABLE IF NOT EXISTS mail_claims (" +
                        "mail_id INTEGER NOT NULL, " +
                        "uuid TEXT NOT NULL, " +
                        "PRIMARY KEY (mail_id, uuid)" +
                        ");");
                // Generic one-time player flags.
                st.execute("CREATE TABLE IF NOT EXISTS player_flags (" +
                        "uuid TEXT NOT NULL, " +
                        "flag TEXT NOT NULL, " +
                        "PRIMARY KEY (uuid, flag)" +
                        ");");
                // Quest progress: a generic counter + a completion timestamp, keyed by quest id.
                st.execute("CREATE TABLE IF NOT EXISTS quest_progress (" +
                        "uuid TEXT NOT NULL, " +
                        "quest_id TEXT NOT NULL, " +
                        "progress INTEGER NOT NULL DEFAULT 0, " +
                        "completed_at INTEGER NOT NULL DEFAULT 0, " +   // 0 = not yet completed
                        "PRIMARY KEY (uuid, quest_id)" +
                        ");");
                // The skindex: a per-player, content-keyed set of skins obtained.
                st.execute("CREATE TABLE IF NOT EXISTS skindex (" +
                        "uuid TEXT NOT NULL, " +
                        "skin_key TEXT NOT NULL, " +
                        "obtained_at INTEGER NOT NULL, " +
                        "PRIMARY KEY (uuid, skin_key)" +
                        ");");
                // Titles a player has unlocked plus the one currently shown, keyed by UUID.
                st.execute("CREATE TABLE IF NOT EXISTS player_titles (" +
                        "uuid TEXT NOT NULL, " +
                        "title_id TEXT NOT NULL, " +
                        "active INTEGER NOT NULL DEFAULT 0, " +      // 1 while this is the selected title
                        "PRIMARY KEY (uuid, title_id)" +
                        ");");
                // Timed/periodic rewards: when each reward id last paid out to a player.
                st.execute("CREATE TABLE IF NOT EXISTS timed_rewards (" +
                        "uuid TEXT NOT NULL, " +
                        "reward_id TEXT NOT NULL, " +
                        "last_at INTEGER NOT NULL, " +
                        "PRIMARY KEY (uuid, reward_id)" +
                        ");");
                // Per-player daily counters. The row keeps the day it belongs to, so a day
                // rollover just reads as zero until it is written again.
                st.execute("CREATE TABLE IF NOT EXISTS daily_counters (" +
                        "uuid TEXT NOT NULL, " +
                        "counter TEXT NOT NULL, " +
                        "day INTEGER NOT NULL, " +
                        "value INTEGER NOT NULL DEFAULT 0, " +
                        "PRIMARY KEY (uuid, counter)" +
                        ");");
                // Faction membership per player, with the day until which switching is locked.
                st.execute("CREATE TABLE IF NOT EXISTS faction_members (" +
                        "uuid TEXT PRIMARY KEY, " +
                        "faction TEXT NOT NULL, " +
                        "joined_at INTEGER NOT NULL, " +
                        "lockout_until INTEGER NOT NULL DEFAULT 0" +
                        ");");
                // Weekly faction score, keyed per player and week.
                st.execute("CREATE TABLE IF NOT EXISTS faction_points (" +
                        "week INTEGER NOT NULL, " +
                        "uuid TEXT NOT NULL, " +
                        "name TEXT NOT NULL, " +
                        "faction TEXT NOT NULL, " +
                        "value INTEGER NOT NULL, " +
                        "PRIMARY KEY (week, uuid)" +
                        ");");
                // Which opponents a player has beaten on each day, so a repeat win is recorded once.
                st.execute("CREATE TABLE IF NOT EXISTS faction_pvp_wins (" +
                        "uuid TEXT NOT NULL, " +
                        "opponent TEXT NOT NULL, " +
                        "day INTEGER NOT NULL, " +
                        "PRIMARY KEY (uuid, opponent, day)" +
                        ");");
                // The weekly faction bingo board: one row per square, claimed by at most one faction.
                st.execute("CREATE TABLE IF NOT EXISTS bingo_board (" +
                        "week INTEGER NOT NULL, " +
                        "slot INTEGER NOT NULL, " +
                        "template TEXT NOT NULL, " +
                        "task TEXT NOT NULL, " +
                        "param TEXT, " +
                        "target INTEGER NOT NULL, " +
                        "reveal_at INTEGER NOT NULL, " +
                        "claimed_by TEXT, " +
                        "claimed_at INTEGER, " +
                        "PRIMARY KEY (week, slot)" +
                        ");");
                // Per-player share of a week's faction spoils.
                st.execute("CREATE TABLE IF NOT EXISTS faction_spoils (" +
                        "week INTEGER NOT NULL, " +
                        "uuid TEXT NOT NULL, " +
                        "faction TEXT NOT NULL, " +
                        "earned INTEGER NOT NULL, " +
                        "PRIMARY KEY (week, uuid)" +
                        ");");
                // Per-faction progress toward a tile's target.
                st.execute("CREATE TABLE IF NOT EXISTS bingo_progress (" +
                        "week INTEGER NOT NULL, " +
                        "slot INTEGER NOT NULL, " +
                        "faction TEXT NOT NULL, " +
                        "value INTEGER NOT NULL, " +
                        "PRIMARY KEY (week, slot, faction)" +
                        ");");
                // Weekly stat leaderboards; all-time totals are aggregated on read.
                st.execute("CREATE TABLE IF NOT EXISTS weekly_stats (" +
                        "week INTEGER NOT NULL, " +
                        "uuid TEXT NOT NULL, " +
                        "stat TEXT NOT NULL, " +
                        "name TEXT NOT NULL, " +
                        "value INTEGER NOT NULL, " +
                        "PRIMARY KEY (week, uuid, stat)" +
                        ");");
            }
        } catch (Exception e) {
            // Any failure, including a missing driver class, is rethrown unchecked and leaves the
            // object unusable.
            throw new RuntimeException("Failed to connect to economy database", e);
        }
    }

    public synchronized void close() {
        try {
            // Does nothing when connect was never called or the connection is already closed. Any
            // error raised while closing is not passed to the caller.
            if (connection != null && !connection.isClosed()) connection.close();
        } catch (SQLException ignored) {
        }
    }

    public synchronized long getBalance(UUID uuid, String currency) {
        String sql = "SELECT amount FROM balances WHERE uuid = ? AND currency = ?";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            ps.setString(2, currency);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) return rs.getLong("amount");
                // A player with no row reads as 0, and the read does not create a row.
                return 0;
            }
        } catch (SQLException e) {
            throw new RuntimeException("Failed to read balance", e);
        }
    }

    /**
     * Unlike addBalance, this writes the amount exactly as given, with no floor at zero.
     */
    public synchronized void setBalance(UUID uuid, String currency, long amount) {
        String sql = "INSERT INTO balances (uuid, currency, amount) VALUES (?, ?, ?) " +
                "ON CONFLICT(uuid, currency) DO UPDATE SET amount = excluded.amount";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            ps.setString(2, currency);
            ps.setLong(3, amount);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new RuntimeException("Failed to write balance", e);
        }
    }

    /** Adds (or subtracts, with a negative delta) and returns the new balance, floored at zero. */
    public synchronized long addBalance(UUID uuid, String currency, long delta) {
        // The read and the write happen under the same lock, so concurrent adds on this object
        // cannot lose an update.
        long current = getBalance(uuid, currency);
        // The balance is floored at zero instead of going negative. Example: a balance of 30 with
        // delta -50 is stored and returned as 0.
        long result = Math.max(0L, current + delta);
        setBalance(uuid, currency, result);
        return result;
    }

    // --- Daily sell cap ---

    /** Amount sold on {@code day} by this player; 0 when the stored day is a different one. */
    public synchronized long getDailySellEarned(UUID uuid, int day) {
        String sql = "SELECT day, earned FROM daily_sell WHERE uuid = ?";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) return 0;
                // There is one row per player, not one per day. A row stamped with an earlier day
                // reads as zero, so the cap resets when the day changes without any cleanup job.
                if (rs.getInt("day") != day) return 0;
                return rs.getLong("earned");
            }
        } catch (SQLException e) {
            throw new RuntimeException("Failed to read daily sell earnings", e);
        }
    }

    public synchronized long addDailySellEarned(UUID uuid, int day, long amount) {
        // The read and the write both run under this object's lock, so two sells in the same
        // process cannot both build on the same old total.
        long newEarned = getDailySellEarned(uuid, day) + amount;
        // The upsert rewrites both the day and the total, which discards the previous day's
        // figure. Example: stored day 10 with 500 earned, then a call for day 11 with 200, leaves
        // day 11 with 200.
        String sql = "INSERT INTO daily_sell (uuid, day, earned) VALUES (?, ?, ?) " +
                "ON CONFLICT(uuid) DO UPDATE SET day = excluded.day, earned = excluded.earned";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            ps.setInt(2, day);
            ps.setLong(3, newEarned);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new RuntimeException("Failed to write daily sell earnings", e);
        }
        return newEarned;
    }

    // --- Login streaks ---

    public synchronized int getCurrentStreak(UUID uuid) {
        String sql = "SELECT current_streak FROM login_streaks WHERE uuid = ?";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) return rs.getInt("current_streak");
                return 0;
            }
        } catch (SQLException e) {
            throw new RuntimeException("Failed to read login streak", e);
        }
    }

    /**
     * Records a login on {@code today} and returns the new streak: one for the first login or after
     * a gap, +1 for a consecutive day. A second login on the same day changes nothing and returns -1.
     */
    public synchronized int recordLoginAndGetStreak(UUID uuid, int today) {
        String selectSql = "SELECT current_streak, longest_streak, last_login_day FROM login_streaks WHERE uuid = ?";
        int currentStreak = 0;
        int longestStreak = 0;
        // The sentinel applies only when the player has no row. It then matches neither today nor
        // today - 1, so a first login starts at a streak of one.
        int lastLoginDay = Integer.MIN_VALUE;
        try (PreparedStatement ps = connection.prepareStatement(selectSql)) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    currentStreak = rs.getInt("current_streak");
                    longestStreak = rs.getInt("longest_streak");
                    lastLoginDay = rs.getInt("last_login_day");
                }
            }
        } catch (SQLException e) {
            throw new RuntimeException("Failed to read login streak", e);
        }
        // A repeat login on the same day writes nothing and returns -1. Callers can use the -1 to
        // tell a repeat login from a real streak of one.
        if (lastLoginDay == today) return -1;
        // Only a login on exactly the previous day extends the streak; any longer gap restarts it
        // at one. Example: stored streak 5 with last day 41, today 42 gives 6; with last day 39 it
        // gives 1. The longest streak only ever grows.
        int newStreak = (lastLoginDay == today - 1) ? currentStreak + 1 : 1;
        int newLongest = Math.max(longestStreak, newStreak);
        String upsertSql = "INSERT INTO login_streaks (uuid, current_streak, longest_streak, last_login_day) " +
                "VALUES (?, ?, ?, ?) ON CONFLICT(uuid) DO UPDATE SET " +
                "current_streak = excluded.current_streak, " +
                "longest_streak = excluded.longest_streak, " +
                "last_login_day = excluded.last_login_day";
        try (PreparedStatement ps = connection.prepareStatement(upsertSql)) {
            ps.setString(1, uuid.toString());
            ps.setInt(2, newStreak);
            ps.setInt(3, newLongest);
            ps.setInt(4, today);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new RuntimeException("Failed to write login streak", e);
        }
        return newStreak;
    }

    // --- Gym badges ---

    public synchronized boolean hasBadge(UUID uuid, String gymId) {
        String sql = "SELECT 1 FROM badges WHERE uuid = ? AND gym_id = ?";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            ps.setString(2, gymId);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next();
            }
        } catch (SQLException e) {
            throw new RuntimeException("Failed to read badge", e);
        }
    }

    /** Grants the badge if not already held. Returns true if it was granted now, false if it already existed. */
    public synchronized boolean grantBadge(UUID uuid, String gymId, long earnedAt) {
        // Both the check and the insert run under this object's lock, so a grant returns true only
        // once per badge.
        if (hasBadge(uuid, gymId)) return false;
        String sql = "INSERT INTO badges (uuid, gym_id, earned_at) VALUES (?, ?, ?)";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            ps.setString(2, gymId);
            ps.setLong(3, earnedAt);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new RuntimeException("Failed to write badge", e);
        }
        return true;
    }

    /** Removes a badge if the player holds it. Returns true if one was removed. */
    public synchronized boolean removeBadge(UUID uuid, String gymId) {
        String sql = "DELETE FROM badges WHERE uuid = ? AND gym_id = ?";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            ps.setString(2, gymId);
            // Returns false when the player did not hold the badge, since no row was deleted.
            return ps.executeUpdate() > 0;
        } catch (SQLException e) {
            throw new RuntimeException("Failed to remove badge", e);
        }
    }

    public synchronized int countBadges(UUID uuid) {
        String sql = "SELECT COUNT(*) AS c FROM badges WHERE uuid = ?";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getInt("c") : 0;
            }
        } catch (SQLException e) {
            throw new RuntimeException("Failed to count badges", e);
        }
    }

    public synchronized List<String> listBadges(UUID uuid) {
        List<String> result = new ArrayList<>();
        // There is no ORDER BY, so the badges come back in no guaranteed order.
        String sql = "SELECT gym_id FROM badges WHERE uuid = ?";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) result.add(rs.getString("gym_id"));
            }
        } catch (SQLException e) {
            throw new RuntimeException("Failed to list badges", e);
        }
        return result;
    }

    // --- Gym trainer progress ---

    /**
     * Records that a player defeated a gym trainer. Returns true if this is a new defeat, false
     * if it was already recorded (idempotent — a repeat defeat does nothing).
     */
    public synchronized boolean markTrainerDefeated(UUID uuid, String gymId, String trainerId, long defeatedAt) {
        // The check lets a repeat defeat return false instead of failing on the table's primary
        // key.
        String checkSql = "SELECT 1 FROM gym_trainer_progress WHERE uuid = ? AND gym_id = ? AND trainer_id = ?";
        try (PreparedStatement ps = connection.prepareStatement(checkSql)) {
            ps.setString(1, uuid.toString());
            ps.setString(2, gymId);
            ps.setString(3, trainerId);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) return false; // already defeated
            }
        } catch (SQLException e) {
            throw new RuntimeException("Failed to read gym trainer progress", e);
        }
        String insertSql = "INSERT INTO gym_trainer_progress (uuid, gym_id, trainer_id, defeated_at) VALUES (?, ?, ?, ?)";
        try (PreparedStatement ps = connection.prepareStatement(insertSql)) {
            ps.setString(1, uuid.toString());
            ps.setString(2, gymId);
            ps.setString(3, trainerId);
            ps.setLong(4, defeatedAt);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new RuntimeException("Failed to write gym trainer progress", e);
        }
        return true;
    }

    /** The trainer ids a player has defeated within a gym (empty when none). */
    public synchronized List<String> listDefeatedTrainers(UUID uuid, String gymId) {
        List<String> result = new ArrayList<>();
        String sql = "SELECT trainer_id FROM gym_trainer_progress WHERE uuid = ? AND gym_id = ?";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            ps.setString(2, gymId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) result.add(rs.getString("trainer_id"));
            }
        } catch (SQLException e) {
            throw new RuntimeException("Failed to list gym trainer progress", e);
        }
        return result;
    }

    // --- Elite Four progress ---

    /** @return true if the player is recorded as having beaten this Elite Four member. */
    public synchronized boolean hasDefeatedEliteFourMember(UUID uuid, String memberId) {
        String sql = "SELECT 1 FROM elite_four_progress WHERE uuid = ? AND member_id = ?";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            ps.setString(2, memberId);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next();
            }
        } catch (SQLException e) {
            throw new RuntimeException("Failed to read elite four progress", e);
        }
    }

    /**
     * Records that a player defeated an Elite Four member. Returns true if this was a new defeat,
     * false if it was already recorded (idempotent — a repeat win does nothing).
     */
    public synchronized boolean markEliteFourMemberDefeated(UUID uuid, String memberId, long defeatedAt) {
        // As with badges, the existence check under the lock turns a repeat win into false rather
        // than a key violation.
        if (hasDefeatedEliteFourMember(uuid, memberId)) return false;
        String sql = "INSERT INTO elite_four_progress (uuid, member_id, defeated_at) VALUES (?, ?, ?)";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            ps.setString(2, memberId);
            ps.setLong(3, defeatedAt);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new RuntimeException("Failed to write elite four progress", e);
        }
        return true;
    }

    // --- Claim tiles (per-source ledger) ---

    /** Returns {@code col} if it is an allowed claim-tile column, else throws; keeps dynamic SQL safe. */
    private static String claimColumn(String col) {
        // This whitelist is the only check between a caller's string and the dynamic SQL in
        // getClaimTiles, addClaimTiles and setClaimTiles. A new source column must be added here
        // and in getClaimTileTotal's sum.
        if ("purchased".equals(col) || "playtime".equals(col) || "milestone".equals(col)
                || "rank_tiles".equals(col)) return col;
        throw new IllegalArgumentException("Unknown claim tile column: " + col);
    }

    /** The tiles the player holds from one source; zero when they have no row yet. */
    public synchronized int getClaimTiles(UUID uuid, String col) {
        // Column names cannot be bound as parameters, so the name is spliced into the SQL. It
        // passes through claimColumn first, so only the four known column names can reach the
        // query text.
        String sql = "SELECT " + claimColumn(col) + " AS v FROM claim_tiles WHERE uuid = ?";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getInt("v") : 0;
            }
        } catch (SQLException e) {
            throw new RuntimeException("Failed to read claim tiles", e);
        }
    }

    /** The total tiles a player holds across every source. */
    public synchronized int getClaimTileTotal(UUID uuid) {
        String sql = "SELECT purchased + playtime + milestone + rank_tiles AS v FROM claim_tiles WHERE uuid = ?";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getInt("v") : 0;
            }
        } catch (SQLException e) {
            throw new RuntimeException("Failed to read claim tile total", e);
        }
    }

    /** Adds to one source column (clamped at zero) and returns the new total. */
    public synchronized int addClaimTiles(UUID uuid, String col, int delta) {
        String column = claimColumn(col);
        int current = getClaimTiles(uuid, column);
        // The clamp works on the single source column. A large negative delta empties only that
        // source and never reduces tiles held from the others.
        int updated = Math.max(0, current + delta);
        // Only the named column is inserted, so a brand-new row gets 0 in every other source
        // column. On conflict only that one column is overwritten and the others keep their
        // values.
        String sql = "INSERT INTO claim_tiles (uuid, " + column + ") VALUES (?, ?) "
                + "ON CONFLICT(uuid) DO UPDATE SET " + column + " = excluded." + column;
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            ps.setInt(2, updated);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new RuntimeException("Failed to write claim tiles", e);
        }
        // The result is the total across all sources, not the column that was changed. Example:
        // purchased 3 and playtime 5, then purchased -5, leaves purchased at 0 (clamped) and
        // returns 5.
        return getClaimTileTotal(uuid);
    }

    /** Overwrites one source column outright (clamped at zero) and returns the new total. */
    public synchronized int setClaimTiles(UUID uuid, String col, int value) {
        String column = claimColumn(col);
        String sql = "INSERT INTO claim_tiles (uuid, " + column + ") VALUES (?, ?) "
                + "ON CONFLICT(uuid) DO UPDATE SET " + column + " = excluded." + column;
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            // Negative values are written as 0.
            ps.setInt(2, Math.max(0, value));
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new RuntimeException("Failed to set claim tiles", e);
        }
        return getClaimTileTotal(uuid);
    }

    /** Adds {@code column} to an existing table when it has not been added yet (migration). */
    private static void addColumnIfMissing(Statement st, String table, String column, String type) {
        try (ResultSet rs = st.executeQuery("PRAGMA table_info(" + table + ")")) {
            while (rs.next()) {
                // SQLite column names are case-insensitive, so a column that differs only in case
                // already counts as present.
                if (column.equalsIgnoreCase(rs.getString("name"))) return;
            }
        } catch (SQLException e) {
            // If the table info cannot be read, the method returns without attempting the ALTER
            // TABLE.
            return;
        }
        try {
            st.execute("ALTER TABLE " + table + " ADD COLUMN " + column + " " + type + ";");
        } catch (SQLException e) {
            throw new RuntimeException("Failed to add column " + column + " to " + table, e);
        }
    }

    /** Deletes the player's whole claim-tile ledger. */
    public synchronized void resetClaimTiles(UUID uuid) {
        try (PreparedStatement ps = connection.prepareStatement(
                "DELETE FROM claim_tiles WHERE uuid = ?")) {
            ps.setString(1, uuid.toString());
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new RuntimeException("Failed to reset claim tiles", e);
        }
    }

    // --- Mail ---

    /**
     * Stores a new mail entry and returns its id (or -1 if none could be read). {@code recipient} is
     * a player UUID string or {@code '*'} for a broadcast; {@code expiresAt} is an absolute
     * timestamp, or 0 for a mail that never expires.
     */
    public synchronized long insertMail(String recipient, String label, String contents, String sender,
                                        long createdAt, long expiresAt) {
        String sql = "INSERT INTO mail (recipient, label, contents, sender, created_at, expires_at) "
                + "VALUES (?, ?, ?, ?, ?, ?)";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, recipient);
            ps.setString(2, label);
            ps.setString(3, contents);
            ps.setString(4, sender);
            ps.setLong(5, createdAt);
            ps.setLong(6, expiresAt);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new RuntimeException("Failed to insert mail", e);
        }
        // last_insert_rowid() reports the most recent insert on this connection. Every method
        // shares the one connection and holds this object's lock, so no other insert can land
        // between the INSERT above and this read, and the id returned belongs to the row just
        // written.
        try (Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("SELECT last_insert_rowid()")) {
            return rs.next() ? rs.getLong(1) : -1;
        } catch (SQLException e) {
            throw new RuntimeException("Failed to read new mail id", e);
        }
    }

    /** A player's unexpired mail: parcels addressed to them plus broadcasts they have not yet opened. */
    public synchronized List<MailEntry> listMailFor(UUID uuid, long now) {
        List<MailEntry> out = new ArrayList<>();
        // Direct parcels are filtered only by expiry. A broadcast is shown until this player has a
        // mail_claims row for it. The uuid is bound twice: once for the recipient match and once
        // for the claims lookup. Ties in created_at are ordered by id, which keeps the list
        // stable.
        String sql = "SELECT id, recipient, label, contents, sender, created_at, expires_at FROM mail "
                + "WHERE (expires_at = 0 OR expires_at > ?) "
                + "AND (recipient = ? OR (recipient = '*' "
                + "AND id NOT IN (SELECT mail_id FROM mail_claims WHERE uuid = ?))) "
                + "ORDER BY created_at ASC, id ASC";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setLong(1, now);
            ps.setString(2, uuid.toString());
            ps.setString(3, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    out.add(new MailEntry(rs.getLong("id"), rs.getString("recipient"), rs.getString("label"),
                            rs.getString("contents"), rs.getString("sender"), rs.getLong("created_at"),
                            rs.getLong("expires_at")));
                }
            }
        } catch (SQLException e) {
            throw new RuntimeException("Failed to list mail", e);
        }
        return out;
    }

    /** How many live, unopened parcels a player has. */
    public synchronized int countMailFor(UUID uuid, long now) {
        // This WHERE clause must stay the same as the one in listMailFor, so that the count always
        // equals the number of entries listed.
        String sql = "SELECT COUNT(*) AS c FROM mail "
                + "WHERE (expires_at = 0 OR expires_at > ?) "
                + "AND (recipient = ? OR (recipient = '*' "
                + "AND id NOT IN (SELECT mail_id FROM mail_claims WHERE uuid = ?)))";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setLong(1, now);
            ps.setString(2, uuid.toString());
            ps.setString(3, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getInt("c") : 0;
            }
        } catch (SQLException e) {
            throw new RuntimeException("Failed to count mail", e);
        }
    }

    /** Deletes one mail parcel by id. */
    public synchronized void deleteMail(long id) {
        // Because the mail id is AUTOINCREMENT, a deleted id is never given to a later parcel. Any
        // claims recorded under the deleted id therefore cannot hide a future broadcast.
        try (PreparedStatement ps = connection.prepareStatement("DELETE FROM mail WHERE id = ?")) {
            ps.setLong(1, id);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new RuntimeException("Failed to delete mail", e);
        }
    }

    /** Marks a broadcast as opened by one player so it is not delivered again. @return true if newly marked. */
    public synchronized boolean markBroadcastClaimed(long mailId, UUID uuid) {
        // A repeat claim is ignored and returns false, so exactly one open per player per
        // broadcast reports true.
        try (PreparedStatement ps = connection.prepareStatement(
                "INSERT OR IGNORE INTO mail_claims (mail_id, uuid) VALUES (?, ?)")) {
            ps.setLong(1, mailId);
            ps.setString(2, uuid.toString());
            return ps.executeUpdate() > 0;
        } catch (SQLException e) {
            throw new RuntimeException("Failed to mark broadcast mail claimed", e);
        }
    }

    /** Removes expired mail and its broadcast claims. Returns the number of mail rows removed. */
    public synchronized int deleteExpiredMail(long now) {
        // Claims are deleted before the mail itself because their subquery finds expired parcels
        // by reading the mail rows. If the mail went first, those claims would have nothing left
        // to match and would never be pruned. The cutoff mirrors listMailFor: a parcel whose
        // expires_at equals now is already treated as expired there, so it is removed here too.
        try (PreparedStatement ps = connection.prepareStatement(
                "DELETE FROM mail_claims WHERE mail_id IN (SELECT id FROM mail WHERE expires_at != 0 AND expires_at <= ?)")) {
            ps.setLong(1, now);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new RuntimeException("Failed to prune mail claims", e);
        }
        try (PreparedStatement ps = connection.prepareStatement(
                "DELETE FROM mail WHERE expires_at != 0 AND expires_at <= ?")) {
            ps.setLong(1, now);
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new RuntimeException("Failed to prune expired mail", e);
        }
    }

    // --- Timed / periodic rewards ---

    /** The time this reward was last paid to this player, or {@code 0} if it never has been. */
    public synchronized long getLastRewardAt(UUID uuid, String rewardId) {
        String sql = "SELECT last_at FROM timed_rewards WHERE uuid = ? AND reward_id = ?";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            ps.setString(2, rewardId);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getLong("last_at") : 0L;
            }
        } catch (SQLException e) {
            throw new RuntimeException("Failed to read timed reward", e);
        }
    }

    /** Records when this reward was last paid out. */
    public synchronized void setLastRewardAt(UUID uuid, String rewardId, long at) {
        String sql = "INSERT INTO timed_rewards (uuid, reward_id, last_at) VALUES (?, ?, ?) "
                + "ON CONFLICT(uuid, reward_id) DO UPDATE SET last_at = excluded.last_at";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            ps.setString(2, rewardId);
            ps.setLong(3, at);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new RuntimeException("Failed to write timed reward", e);
        }
    }

    // --- Daily counters ---

    /** The player's value for {@code counter}, but only while it belongs to {@code today} (else 0). */
    public synchronized int getDailyCounter(UUID uuid, String counter, int today) {
        String sql = "SELECT day, value FROM daily_counters WHERE uuid = ? AND counter = ?";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            ps.setString(2, counter);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) return 0;
                // The day stored in the row decides whether its value still counts. A row from
                // another day is left in place and simply reads as 0.
                return rs.getInt("day") == today ? rs.getInt("value") : 0;
            }
        } catch (SQLException e) {
            throw new RuntimeException("Failed to read daily counter", e);
        }
    }

    /** Overwrites the counter for {@code today}, starting a fresh window that day. */
    public synchronized void setDailyCounter(UUID uuid, String counter, int today, int value) {
        // Writing also restamps the row with today's day, which is what starts the fresh window.
        String sql = "INSERT INTO daily_counters (uuid, counter, day, value) VALUES (?, ?, ?, ?) "
                + "ON CONFLICT(uuid, counter) DO UPDATE SET day = excluded.day, value = excluded.value";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            ps.setString(2, counter);
            ps.setInt(3, today);
            ps.setInt(4, value);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new RuntimeException("Failed to write daily counter", e);
        }
    }

    /**
     * Adds {@code delta} to today's counter and returns the new value. A stale window (an older day)
     * restarts from zero, so the first bump of a new day reports {@code delta}.
     */
    public synchronized int incrementDailyCounter(UUID uuid, String counter, int today, int delta) {
        // A counter stamped with an earlier day reads as 0, so a new day starts over. Example:
        // stored day 7 with value 4, then today 8 with delta 1, stores and returns 1.
        int updated = getDailyCounter(uuid, counter, today) + delta;
        setDailyCounter(uuid, counter, today, updated);
        return updated;
    }

    /** Resets a counter to zero by deleting its row. */
    public synchronized void clearDailyCounter(UUID uuid, String counter) {
        // After the row is deleted, the counter reads 0 for every day until it is written again.
        String sql = "DELETE FROM daily_counters WHERE uuid = ? AND counter = ?";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            ps.setString(2, counter);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new RuntimeException("Failed to clear daily counter", e);
        }
    }

    // --- One-time player flags ---

    /** Whether this player has the given one-time flag set. */
    public synchronized boolean hasFlag(UUID uuid, String flag) {
        String sql = "SELECT 1 FROM player_flags WHERE uuid = ? AND flag = ?";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            ps.setString(2, flag);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next();
            }
        } catch (SQLException e) {
            throw new RuntimeException("Failed to read player flag", e);
        }
    }

    /** Sets a one-time flag. @return true if newly set, false if it was already present. */
    public synchronized boolean setFlag(UUID uuid, String flag) {
        // A flag that is already set is ignored, so only the first call for a player and flag
        // returns true.
        try (PreparedStatement ps = connection.prepareStatement(
                "INSERT OR IGNORE INTO player_flags (uuid, flag) VALUES (?, ?)")) {
            ps.setString(1, uuid.toString());
            ps.setString(2, flag);
            return ps.executeUpdate() > 0;
        } catch (SQLException e) {
            throw new RuntimeException("Failed to set player flag", e);
        }
    }

    // --- Quest progress ---

    /** The player's counter for {@code questId}, or 0 if they have never started it. */
    public synchronized int getQuestProgress(UUID uuid, String questId) {
        try (PreparedStatement ps = connection.prepareStatement(
                "SELECT progress FROM quest_progress WHERE uuid = ? AND quest_id = ?")) {
            ps.setString(1, uuid.toString());
            ps.setString(2, questId);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getInt(1) : 0;
            }
        } catch (SQLException e) {
            throw new RuntimeException("Failed to read quest progress", e);
        }
    }

    /** Adds to the counter and returns the new value (creating the row at 0+delta if absent). */
    public synchronized int addQuestProgress(UUID uuid, String questId, int delta) {
        // A new row starts with completed_at at its default of 0. The update touches only
        // progress, so adding progress never clears a recorded completion.
        int now = getQuestProgress(uuid, questId) + delta;
        try (PreparedStatement ps = connection.prepareStatement(
                "INSERT INTO quest_progress (uuid, quest_id, progress) VALUES (?, ?, ?) "
                        + "ON CONFLICT(uuid, quest_id) DO UPDATE SET progress = excluded.progress")) {
            ps.setString(1, uuid.toString());
            ps.setString(2, questId);
            ps.setInt(3, now);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new RuntimeException("Failed to write quest progress", e);
        }
        return now;
    }

    /** Sets the counter to an absolute value. */
    public synchronized void setQuestProgress(UUID uuid, String questId, int value) {
        // As in addQuestProgress, only progress is written, so setting the counter leaves any
        // completion time in place.
        try (PreparedStatement ps = connection.prepareStatement(
                "INSERT INTO quest_progress (uuid, quest_id, progress) VALUES (?, ?, ?) "
                        + "ON CONFLICT(uuid, quest_id) DO UPDATE SET progress = excluded.progress")) {
            ps.setString(1, uuid.toString());
            ps.setString(2, questId);
            ps.setInt(3, value);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new RuntimeException("Failed to set quest progress", e);
        }
    }

    /** Whether this player has already completed the quest. */
    public synchronized boolean isQuestComplete(UUID uuid, String questId) {
        try (PreparedStatement ps = connection.prepareStatement(
                "SELECT completed_at FROM quest_progress WHERE uuid = ? AND quest_id = ?")) {
            ps.setString(1, uuid.toString());
            ps.setString(2, questId);
            try (ResultSet rs = ps.executeQuery()) {
                // Completion means a completed_at above zero. A completion recorded with an "at"
                // of 0 or less would therefore still read as not complete.
                return rs.next() && rs.getLong(1) > 0;
            }
        } catch (SQLException e) {
            throw new RuntimeException("Failed to read quest completion", e);
        }
    }

    /**
     * Wipes a quest's row outright — the counter and the completion stamp — so it can be done
     * again. @return true if a row was removed.
     */
    public synchronized boolean clearQuest(UUID uuid, String questId) {
        // Deleting the row removes both the counter and the completion time. Afterwards
        // getQuestProgress reads 0 and isQuestComplete reads false.
        try (PreparedStatement ps = connection.prepareStatement(
                "DELETE FROM quest_progress WHERE uuid = ? AND quest_id = ?")) {
            ps.setString(1, uuid.toString());
            ps.setString(2, questId);
            return ps.executeUpdate() > 0;
        } catch (SQLException e) {
            throw new RuntimeException("Failed to clear quest progress", e);
        }
    }

    /**
     * Marks the quest complete. @return true if this call completed it, false if it was already done.
     */
    public synchronized boolean completeQuest(UUID uuid, String questId, long at) {
        // A quest already complete keeps its first completion time. For a quest with no row, the
        // insert creates one with progress 0. An existing row keeps its progress and only gains
        // the completion time.
        if (isQuestComplete(uuid, questId)) return false;
        try (PreparedStatement ps = connection.prepareStatement(
                "INSERT INTO quest_progress (uuid, quest_id, progress, completed_at) VALUES (?, ?, 0, ?) "
                        + "ON CONFLICT(uuid, quest_id) DO UPDATE SET completed_at = excluded.completed_at")) {
            ps.setString(1, uuid.toString());
            ps.setString(2, questId);
            ps.setLong(3, at);
            return ps.executeUpdate() > 0;
        } catch (SQLException e) {
            throw new RuntimeException("Failed to complete quest", e);
        }
    }

    // --- The skindex ---

    /** Record a skin as obtained. @return true if newly recorded, false if already held. */
    public synchronized boolean recordSkin(UUID uuid, String skinKey, long obtainedAt) {
        // A repeat record of a skin is ignored, so the first obtained_at time is kept.
        try (PreparedStatement ps = connection.prepareStatement(
                "INSERT OR IGNORE INTO skindex (uuid, skin_key, obtained_at) VALUES (?, ?, ?)")) {
            ps.setString(1, uuid.toString());
            ps.setString(2, skinKey);
            ps.setLong(3, obtainedAt);
            return ps.executeUpdate() > 0;
        } catch (SQLException e) {
            throw new RuntimeException("Failed to record skindex entry", e);
        }
    }

    /** Forget a skin a player no longer holds. @return true if one was removed. */
    public synchronized boolean removeSkin(UUID uuid, String skinKey) {
        try (PreparedStatement ps = connection.prepareStatement(
                "DELETE FROM skindex WHERE uuid = ? AND skin_key = ?")) {
            ps.setString(1, uuid.toString());
            ps.setString(2, skinKey);
            return ps.executeUpdate() > 0;
        } catch (SQLException e) {
            throw new RuntimeException("Failed to remove skindex entry", e);
        }
    }

    /** The skin keys a player has collected. */
    public synchronized Set<String> getCollectedSkins(UUID uuid) {
        Set<String> out = new HashSet<>();
        try (PreparedStatement ps = connection.prepareStatement(
                "SELECT skin_key FROM skindex WHERE uuid = ?")) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) out.add(rs.getString(1));
            }
        } catch (SQLException e) {
            throw new RuntimeException("Failed to read skindex", e);
        }
        return out;
    }

    /** The top collectors, most skins first, for the skindex leaderboard. */
    public synchronized List<Map.Entry<String, Integer>> topSkinCollectors(int limit) {
        List<Map.Entry<String, Integer>> out = new ArrayList<>();
        try (PreparedStatement ps = connection.prepareStatement(
                "SELECT uuid, COUNT(*) AS n FROM skindex GROUP BY uuid ORDER BY n DESC LIMIT ?")) {
            ps.setInt(1, limit);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) out.add(Map.entry(rs.getString(1), rs.getInt(2)));
            }
        } catch (SQLException e) {
            throw new RuntimeException("Failed to read skindex leaderboard", e);
        }
        return out;
    }

    // --- Titles ---

    /** Grants a title to a player, recorded as not-yet-active. @return true if newly granted. */
    public synchronized boolean addTitle(UUID uuid, String titleId) {
        // A repeat grant is ignored and leaves the title's active state as it was.
        try (PreparedStatement ps = connection.prepareStatement(
                "INSERT OR IGNORE INTO player_titles (uuid, title_id, active) VALUES (?, ?, 0)")) {
            ps.setString(1, uuid.toString());
            ps.setString(2, titleId);
            return ps.executeUpdate() > 0;
        } catch (SQLException e) {
            throw new RuntimeException("Failed to add title", e);
        }
    }

    /** Whether the player has unlocked the given title. */
    public synchronized boolean hasTitle(UUID uuid, String titleId) {
        try (PreparedStatement ps = connection.prepareStatement(
                "SELECT 1 FROM player_titles WHERE uuid = ? AND title_id = ?")) {
            ps.setString(1, uuid.toString());
            ps.setString(2, titleId);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next();
            }
        } catch (SQLException e) {
            throw new RuntimeException("Failed to check title", e);
        }
    }

    /** The title ids a player has unlocked, in title-id order. */
    public synchronized List<String> listTitles(UUID uuid) {
        List<String> out = new ArrayList<>();
        try (PreparedStatement ps = connection.prepareStatement(
                "SELECT title_id FROM player_titles WHERE uuid = ? ORDER BY title_id")) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) out.add(rs.getString("title_id"));
            }
        } catch (SQLException e) {
            throw new RuntimeException("Failed to list titles", e);
        }
        return out;
    }

    /**
     * Selects a title the player has already unlocked as their active one (cleared from the rest).
     * @return true if the title is unlocked and was selected.
     */
    public synchronized boolean setActiveTitle(UUID uuid, String titleId) {
        // An unknown title returns before anything is cleared, so the current active title
        // survives a bad request.
        if (!hasTitle(uuid, titleId)) return false;
        // Every one of the player's titles is cleared before the chosen one is set. This keeps at
        // most one active row per player, which getActiveTitle relies on.
        try (PreparedStatement clear = connection.prepareStatement(
                "UPDATE player_titles SET active = 0 WHERE uuid = ?")) {
            clear.setString(1, uuid.toString());
            clear.executeUpdate();
        } catch (SQLException e) {
            throw new RuntimeException("Failed to clear active title", e);
        }
        try (PreparedStatement set = connection.prepareStatement(
                "UPDATE player_titles SET active = 1 WHERE uuid = ? AND title_id = ?")) {
            set.setString(1, uuid.toString());
            set.setString(2, titleId);
            return set.executeUpdate() > 0;
        } catch (SQLException e) {
            throw new RuntimeException("Failed to set active title", e);
        }
    }

    /** Clears any active title. */
    public synchronized void clearActiveTitle(UUID uuid) {
        try (PreparedStatement ps = connection.prepareStatement(
                "UPDATE player_titles SET active = 0 WHERE uuid = ?")) {
            ps.setString(1, uuid.toString());
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new RuntimeException("Failed to clear active title", e);
        }
    }

    /** The player's active title id, or {@code null} when none is selected. */
    public synchronized String getActiveTitle(UUID uuid) {
        try (PreparedStatement ps = connection.prepareStatement(
                "SELECT title_id FROM player_titles WHERE uuid = ? AND active = 1 LIMIT 1")) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString("title_id") : null;
            }
        } catch (SQLException e) {
            throw new RuntimeException("Failed to get active title", e);
        }
    }

    /** Top balances for a currency, highest first. */
    public synchronized Map<UUID, Long> getTop(String currency, int limit) {
        Map<UUID, Long> result = new LinkedHashMap<>();
        // The LinkedHashMap keeps the highest-first order of the query. Each stored uuid string is
        // parsed back into a UUID.
        String sql = "SELECT uuid, amount FROM balances WHERE currency = ? ORDER BY amount DESC LIMIT ?";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, currency);
            ps.setInt(2, limit);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) result.put(UUID.fromString(rs.getString("uuid")), rs.getLong("amount"));
            }
        } catch (SQLException e) {
            throw new RuntimeException("Failed to read leaderboard", e);
        }
        return result;
    }

    // --- Faction membership ---

    /** The player's chosen faction, or {@code null} if they have not aligned. */
    public synchronized String getFaction(UUID uuid) {
        try (PreparedStatement ps = connection.prepareStatement(
                "SELECT faction FROM faction_members WHERE uuid = ?")) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString("faction") : null;
            }
        } catch (SQLException e) {
            throw new RuntimeException("Failed to read faction membership", e);
        }
    }

    /** The player's faction lockout day (0 if they have not joined). */
    public synchronized int getFactionLockout(UUID uuid) {
        try (PreparedStatement ps = connection.prepareStatement(
                "SELECT lockout_until FROM faction_members WHERE uuid = ?")) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                // A player with no membership row reads as 0.
                return rs.next() ? rs.getInt("lockout_until") : 0;
            }
        } catch (SQLException e) {
            throw new RuntimeException("Failed to read faction lockout", e);
        }
    }

    /** Records (or overwrites) the player's faction, join time and lockout day. */
    public synchronized void setFaction(UUID uuid, String faction, long joinedAt, int lockoutUntil) {
        // The upsert replaces the faction, the join time and the lockout day together.
        try (PreparedStatement ps = connection.prepareStatement(
                "INSERT INTO faction_members (uuid, faction, joined_at, lockout_until) VALUES (?, ?, ?, ?) "
                        + "ON CONFLICT(uuid) DO UPDATE SET faction = excluded.faction, "
                        + "joined_at = excluded.joined_at, lockout_until = excluded.lockout_until")) {
            ps.setString(1, uuid.toString());
            ps.setString(2, faction);
            ps.setLong(3, joinedAt);
            ps.setInt(4, lockoutUntil);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new RuntimeException("Failed to write faction membership", e);
        }
    }

    /** How many players hold each faction, keyed by faction name. */
    public synchronized Map<String, Integer> factionMemberCounts() {
        Map<String, Integer> out = new HashMap<>();
        // Only factions with at least one member appear in the map.
        try (PreparedStatement ps = connection.prepareStatement(
                "SELECT faction, COUNT(*) AS n FROM faction_members GROUP BY faction");
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) out.put(rs.getString("faction"), rs.getInt("n"));
        } catch (SQLException e) {
            throw new RuntimeException("Failed to count faction members", e);
        }
        return out;
    }

    // --- Weekly faction points ---

    /** Add {@code delta} points to a player for {@code week}, creating the row if needed. */
    public synchronized void addFactionPoints(int week, UUID uuid, String name, String faction, long delta) {
        // Points accumulate in value, but name and faction are replaced by the latest call. If a
        // player's faction changes during a week, the whole week's value is then counted under the
        // new faction in factionTotals and the contributor lists.
        try (PreparedStatement ps = connection.prepareStatement(
                "INSERT INTO faction_points (week, uuid, name, faction, value) VALUES (?, ?, ?, ?, ?) "
                        + "ON CONFLICT(week, uuid) DO UPDATE SET value = value + excluded.value, "
                        + "name = excluded.name, faction = excluded.faction")) {
            ps.setInt(1, week);
            ps.setString(2, uuid.toString());
            ps.setString(3, name);
            ps.setString(4, faction);
            ps.setLong(5, delta);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new RuntimeException("Failed to write faction points", e);
        }
    }

    /** A player's lifetime faction points, summed across every week. */
    public synchronized long factionPointsTotal(UUID uuid) {
        try (PreparedStatement ps = connection.prepareStatement(
                "SELECT COALESCE(SUM(value), 0) AS total FROM faction_points WHERE uuid = ?")) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                // COALESCE turns the NULL sum of a player with no rows into 0.
                return rs.next() ? rs.getLong("total") : 0L;
            }
        } catch (SQLException e) {
            throw new RuntimeException("Failed to read lifetime faction points", e);
        }
    }

    /** Combined weekly points per faction, keyed by faction name. */
    public synchronized Map<String, Long> factionTotals(int week) {
        Map<String, Long> out = new HashMap<>();
        try (PreparedStatement ps = connection.prepareStatement(
                "SELECT faction, SUM(value) AS total FROM faction_points WHERE week = ? GROUP BY faction")) {
            ps.setInt(1, week);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) out.put(rs.getString("faction"), rs.getLong("total"));
            }
        } catch (SQLException e) {
            throw new RuntimeException("Failed to total faction points", e);
        }
        return out;
    }

    /** A single player's points for {@code week}. */
    public synchronized long playerFactionPoints(int week, UUID uuid) {
        try (PreparedStatement ps = connection.prepareStatement(
                "SELECT value FROM faction_points WHERE week = ? AND uuid = ?")) {
            ps.setInt(1, week);
            ps.setString(2, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getLong("value") : 0L;
            }
        } catch (SQLException e) {
            throw new RuntimeException("Failed to read player faction points", e);
        }
    }

    /** The faction's top contributors for the week, highest first, skipping rows without a name. */
    public synchronized List<String[]> topFactionPlayers(int week, String faction, int limit) {
        List<String[]> out = new ArrayList<>();
        try (PreparedStatement ps = connection.prepareStatement(
                "SELECT name, value FROM faction_points WHERE week = ? AND faction = ? "
                        + "AND name != '' ORDER BY value DESC LIMIT ?")) {
            ps.setInt(1, week);
            ps.setString(2, faction);
            ps.setInt(3, limit);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) out.add(new String[]{rs.getString("name"), String.valueOf(rs.getLong("value"))});
            }
        } catch (SQLException e) {
            throw new RuntimeException("Failed to read faction contributors", e);
        }
        return out;
    }

    /** Record a PvP win; returns true if it is new (not already won from this opponent that day). */
    public synchronized boolean recordPvpWin(UUID uuid, UUID opponent, int day) {
        // The primary key covers winner, opponent and day. A wins against B and B wins against A
        // are separate records, and each pairing counts once per day.
        try (PreparedStatement ps = connection.prepareStatement(
                "INSERT OR IGNORE INTO faction_pvp_wins (uuid, opponent, day) VALUES (?, ?, ?)")) {
            ps.setString(1, uuid.toString());
            ps.setString(2, opponent.toString());
            ps.setInt(3, day);
            return ps.executeUpdate() > 0;
        } catch (SQLException e) {
            throw new RuntimeException("Failed to record PvP win", e);
        }
    }

    /** Drop PvP-win records older than {@code beforeDay}; returns rows removed (0 on error). */
    public synchronized int prunePvpWins(int beforeDay) {
        try (PreparedStatement ps = connection.prepareStatement(
                "DELETE FROM faction_pvp_wins WHERE day < ?")) {
            ps.setInt(1, beforeDay);
            return ps.executeUpdate();
        } catch (SQLException e) {
            return 0;
        }
    }

    /** Deletes every weekly stat row of one player; returns the rows removed. */
    public synchronized int deleteWeeklyStats(UUID uuid) {
        // This removes the player's rows for every week and every stat, so their all-time totals
        // drop as well.
        try (java.sql.PreparedStatement ps = connection.prepareStatement(
                "DELETE FROM weekly_stats WHERE uuid = ?")) {
            ps.setString(1, uuid.toString());
            return ps.executeUpdate();
        } catch (java.sql.SQLException e) {
            throw new RuntimeException("Failed to delete weekly stats", e);
        }
    }

    public synchronized void setWeeklyStat(UUID uuid, String name, String stat, int week, long value) {
        // This overwrites the week's value. addWeeklyStat below adds to it instead. Both write the
        // latest name, which getTopWeekly shows.
        String sql = "INSERT INTO weekly_stats (week, uuid, stat, name, value) VALUES (?, ?, ?, ?, ?) "
                + "ON CONFLICT(week, uuid, stat) DO UPDATE SET value = excluded.value, name = excluded.name";
        try (java.sql.PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setInt(1, week);
            ps.setString(2, uuid.toString());
            ps.setString(3, stat);
            ps.setString(4, name);
            ps.setLong(5, value);
            ps.executeUpdate();
        } catch (java.sql.SQLException e) {
            throw new RuntimeException("Failed to write weekly stat", e);
        }
    }

    /** Add {@code delta} to this week's total for a stat, creating the row if needed. */
    public synchronized void addWeeklyStat(UUID uuid, String name, String stat, int week, long delta) {
        String sql = "INSERT INTO weekly_stats (week, uuid, stat, name, value) VALUES (?, ?, ?, ?, ?) "
                + "ON CONFLICT(week, uuid, stat) DO UPDATE SET value = value + excluded.value, name = excluded.name";
        try (java.sql.PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setInt(1, week);
            ps.setString(2, uuid.toString());
            ps.setString(3, stat);
            ps.setString(4, name);
            ps.setLong(5, delta);
            ps.executeUpdate();
        } catch (java.sql.SQLException e) {
            throw new RuntimeException("Failed to write weekly stat", e);
        }
    }

    /** Top of one stat for one week, highest first. */
    public synchronized List<String[]> getTopWeekly(String stat, int week, int limit) {
        String sql = "SELECT name, value FROM weekly_stats WHERE week = ? AND stat = ? ORDER BY value DESC LIMIT ?";
        List<String[]> out = new ArrayList<>();
        try (java.sql.PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setInt(1, week);
            ps.setString(2, stat);
            ps.setInt(3, limit);
            try (java.sql.ResultSet rs = ps.executeQuery()) {
                while (rs.next()) out.add(new String[]{rs.getString("name"), String.valueOf(rs.getLong("value"))});
            }
        } catch (java.sql.SQLException e) {
            throw new RuntimeException("Failed to read weekly leaderboard", e);
        }
        return out;
    }

    /** Whether any spoils were already recorded for a week. */
    public synchronized boolean hasSpoils(int week) {
        // Any single spoils row marks the week as already handled.
        try (java.sql.PreparedStatement ps = connection.prepareStatement(
                "SELECT 1 FROM faction_spoils WHERE week = ? LIMIT 1")) {
            ps.setInt(1, week);
            try (java.sql.ResultSet rs = ps.executeQuery()) {
                return rs.next();
            }
        } catch (java.sql.SQLException e) {
            throw new RuntimeException("Failed to check faction spoils", e);
        }
    }

    /** Records one player's share of a week's spoils. */
    public synchronized void grantSpoils(int week, UUID uuid, String faction, long earned) {
        // INSERT OR REPLACE overwrites a player's earlier share for the same week instead of
        // adding to it.
        try (java.sql.PreparedStatement ps = connection.prepareStatement(
                "INSERT OR REPLACE INTO faction_spoils (week, uuid, faction, earned) VALUES (?, ?, ?, ?)")) {
            ps.setInt(1, week);
            ps.setString(2, uuid.toString());
            ps.setString(3, faction);
            ps.setLong(4, earned);
            ps.executeUpdate();
        } catch (java.sql.SQLException e) {
            throw new RuntimeException("Failed to grant faction spoils", e);
        }
    }

    /**
     * This checks one player's share for one week, as opposed to the week-wide check above.
     */
    public synchronized boolean hasSpoils(int week, UUID uuid) {
        try (java.sql.PreparedStatement ps = connection.prepareStatement(
                "SELECT 1 FROM faction_spoils WHERE week = ? AND uuid = ?")) {
            ps.setInt(1, week);
            ps.setString(2, uuid.toString());
            try (java.sql.ResultSet rs = ps.executeQuery()) {
                return rs.next();
            }
        } catch (java.sql.SQLException e) {
            throw new RuntimeException("Failed to read faction spoils", e);
        }
    }

    /** The faction recorded for a week's spoils, or {@code null} when none was recorded. */
    public synchronized String spoilsFaction(int week) {
        // This reads the faction from any one spoils row of the week. It names the week's faction
        // only while every spoils row of that week holds the same faction.
        try (java.sql.PreparedStatement ps = connection.prepareStatement(
                "SELECT faction FROM faction_spoils WHERE week = ? LIMIT 1")) {
            ps.setInt(1, week);
            try (java.sql.ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString("faction") : null;
            }
        } catch (java.sql.SQLException e) {
            throw new RuntimeException("Failed to read the spoils faction", e);
        }
    }

    /** Every named member's points for a faction and week, highest first: uuid, name, value. */
    public synchronized List<String[]> getFactionMemberPoints(int week, String faction) {
        String sql = "SELECT uuid, name, value FROM faction_points WHERE week = ? AND faction = ? "
                + "AND name != '' ORDER BY value DESC";
        List<String[]> out = new ArrayList<>();
        try (java.sql.PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setInt(1, week);
            ps.setString(2, faction);
            try (java.sql.ResultSet rs = ps.executeQuery()) {
                while (rs.next()) out.add(new String[]{rs.getString("uuid"), rs.getString("name"),
                        String.valueOf(rs.getLong("value"))});
            }
        } catch (java.sql.SQLException e) {
            throw new RuntimeException("Failed to read faction member points", e);
        }
        return out;
    }

    /**
     * Top all-time across every week: a player's total for {@code stat}. "richest" is a balance
     * snapshot, so it is a player's best week rather than a sum.
     */
    public synchronized List<String[]> getTopAllTime(String stat, int limit) {
        // "richest" is a balance snapshot written each week, so summing it would count the same
        // money several times. Example: weekly values 100, 250 and 80 give an all-time 250 for
        // "richest" and 430 for any other stat.
        boolean snapshot = "richest".equalsIgnoreCase(stat);
        String agg = snapshot ? "MAX(value)" : "SUM(value)";
        // The correlated subquery takes the name from the player's latest week for this stat. A
        // renamed player is therefore listed under their current name while their total still
        // covers every week.
        String sql = "SELECT w1.uuid AS uuid, " + agg + " AS total, "
                // the most recent name, so renamed players show their current one
                + "  (SELECT w2.name FROM weekly_stats w2 "
                + "     WHERE w2.uuid = w1.uuid AND w2.stat = w1.stat "
                + "     ORDER BY w2.week DESC LIMIT 1) AS name "
                + "FROM weekly_stats w1 WHERE w1.stat = ? "
                + "GROUP BY w1.uuid ORDER BY total DESC LIMIT ?";
        List<String[]> out = new ArrayList<>();
        try (java.sql.PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, stat);
            ps.setInt(2, limit);
            try (java.sql.ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    String name = rs.getString("name");
                    // A grouped uuid always has at least one row, but a null name is still shown
                    // as "?" rather than passed on as null.
                    out.add(new String[]{name == null ? "?" : name, String.valueOf(rs.getLong("total"))});
                }
            }
        } catch (java.sql.SQLException e) {
            throw new RuntimeException("Failed to read all-time leaderboard", e);
        }
        return out;
    }

    /**
     * A player's all-time total for one stat — the sum across every week, or for "richest" their
     * best week (see {@link #getTopAllTime}).
     */
    public synchronized long getAllTimeStat(UUID uuid, String stat) {
        String agg = "richest".equalsIgnoreCase(stat) ? "MAX(value)" : "SUM(value)";
        String sql = "SELECT " + agg + " AS total FROM weekly_stats WHERE uuid = ? AND stat = ?";
        try (java.sql.PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            ps.setString(2, stat);
            try (java.sql.ResultSet rs = ps.executeQuery()) {
                // SUM and MAX over no rows yield SQL NULL, which getLong reads as 0. A player with
                // no rows for the stat therefore gets 0 here.
                return rs.next() ? rs.getLong("total") : 0L;
            }
        } catch (java.sql.SQLException e) {
            throw new RuntimeException("Failed to read all-time stat", e);
        }
    }

    /** A player's value for one stat in one week (0 when no row). */
    public synchronized long getWeeklyStat(UUID uuid, String stat, int week) {
        String sql = "SELECT value FROM weekly_stats WHERE week = ? AND uuid = ? AND stat = ?";
        try (java.sql.PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setInt(1, week);
            ps.setString(2, uuid.toString());
            ps.setString(3, stat);
            try (java.sql.ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getLong("value") : 0L;
            }
        } catch (java.sql.SQLException e) {
            throw new RuntimeException("Failed to read weekly stat", e);
        }
    }

    /**
     * Bingo ownership per faction for one week: how many tiles each faction has claimed, most first.
     */
    public synchronized List<String[]> getBingoClaimCounts(int week) {
        // Unclaimed squares are excluded, so a faction that holds no squares does not appear at
        // all.
        String sql = "SELECT claimed_by, COUNT(*) n FROM bingo_board WHERE week = ? "
                + "AND claimed_by IS NOT NULL GROUP BY claimed_by ORDER BY n DESC";
        List<String[]> out = new ArrayList<>();
        try (java.sql.PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setInt(1, week);
            try (java.sql.ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    out.add(new String[]{rs.getString("claimed_by"), String.valueOf(rs.getInt("n"))});
                }
            }
        } catch (java.sql.SQLException e) {
            throw new RuntimeException("Failed to count bingo claims", e);
        }
        return out;
    }

    // --- Weekly bingo board ---

    /** Deletes a week's board and all faction progress on it. */
    public synchronized void clearBingoWeek(int week) {
        // Both the week's squares and all faction progress on them are removed, so a board rebuilt
        // for the same week starts from zero.
        try (java.sql.PreparedStatement board = connection.prepareStatement(
                "DELETE FROM bingo_board WHERE week = ?");
             java.sql.PreparedStatement progress = connection.prepareStatement(
                "DELETE FROM bingo_progress WHERE week = ?")) {
            board.setInt(1, week);
            board.executeUpdate();
            progress.setInt(1, week);
            progress.executeUpdate();
        } catch (java.sql.SQLException e) {
            throw new RuntimeException("Failed to clear the bingo week", e);
        }
    }

    /** Whether a week's board already exists. */
    public synchronized boolean hasBingoBoard(int week) {
        try (java.sql.PreparedStatement ps = connection.prepareStatement(
                "SELECT 1 FROM bingo_board WHERE week = ? LIMIT 1")) {
            ps.setInt(1, week);
            try (java.sql.ResultSet rs = ps.executeQuery()) {
                return rs.next();
            }
        } catch (java.sql.SQLException e) {
            throw new RuntimeException("Failed to check for a bingo board", e);
        }
    }

    /** Write one square into a week's board. */
    public synchronized void insertBingoTile(int week, int slot, String template, String task,
                                             String param, long target, long revealAt) {
        // INSERT OR REPLACE replaces the whole row. Rewriting a slot therefore also resets
        // claimed_by and claimed_at to NULL, and the square is open to be claimed again.
        try (java.sql.PreparedStatement ps = connection.prepareStatement(
                "INSERT OR REPLACE INTO bingo_board (week, slot, template, task, param, target, "
                        + "reveal_at) VALUES (?, ?, ?, ?, ?, ?, ?)")) {
            ps.setInt(1, week);
            ps.setInt(2, slot);
            ps.setString(3, template);
            ps.setString(4, task);
            ps.setString(5, param);
            ps.setLong(6, target);
            ps.setLong(7, revealAt);
            ps.executeUpdate();
        } catch (java.sql.SQLException e) {
            throw new RuntimeException("Failed to write a bingo tile", e);
        }
    }

    /**
     * A week's whole board, in slot order: slot, template, task, param, target, reveal, claimant,
     * claim time.
     */
    public synchronized List<String[]> getBingoBoard(int week) {
        String sql = "SELECT slot, template, task, param, target, reveal_at, claimed_by, claimed_at "
                + "FROM bingo_board WHERE week = ? ORDER BY slot";
        List<String[]> out = new ArrayList<>();
        try (java.sql.PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setInt(1, week);
            try (java.sql.ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // Unclaimed squares carry NULL claimed_by and claimed_at. claimed_by is passed
                    // on as null, while claimed_at is read by getLong as 0, so it appears as "0".
                    // param can also be null.
                    out.add(new String[]{
                            String.valueOf(rs.getInt("slot")),
                            rs.getString("template"),
                            rs.getString("task"),
                            rs.getString("param"),
                            String.valueOf(rs.getLong("target")),
                            String.valueOf(rs.getLong("reveal_at")),
                            rs.getString("claimed_by"),
                            String.valueOf(rs.getLong("claimed_at"))
                    });
                }
            }
        } catch (java.sql.SQLException e) {
            throw new RuntimeException("Failed to read the bingo board", e);
        }
        return out;
    }

    /** Add to a faction's progress on a tile and return the total. */
    public synchronized long addBingoProgress(int week, int slot, String faction, long delta) {
        // delta is bound twice: once as the value of a new row, and once as the increment applied
        // when the row already exists.
        try (java.sql.PreparedStatement ps = connection.prepareStatement(
                "INSERT INTO bingo_progress (week, slot, faction, value) VALUES (?, ?, ?, ?) "
                        + "ON CONFLICT(week, slot, faction) DO UPDATE SET value = value + ?")) {
            ps.setInt(1, week);
            ps.setInt(2, slot);
            ps.setString(3, faction);
            ps.setLong(4, delta);
            ps.setLong(5, delta);
            ps.executeUpdate();
        } catch (java.sql.SQLException e) {
            throw new RuntimeException("Failed to record bingo progress", e);
        }
        // The total is read back after the upsert rather than computed locally, because the
        // increment happens inside SQLite.
        return getBingoProgress(week, slot, faction);
    }

    public synchronized long getBingoProgress(int week, int slot, String faction) {
        try (java.sql.PreparedStatement ps = connection.prepareStatement(
                "SELECT value FROM bingo_progress WHERE week = ? AND slot = ? AND faction = ?")) {
            ps.setInt(1, week);
            ps.setInt(2, slot);
            ps.setString(3, faction);
            try (java.sql.ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getLong("value") : 0L;
            }
        } catch (java.sql.SQLException e) {
            throw new RuntimeException("Failed to read bingo progress", e);
        }
    }

    /**
     * Claim a tile for a faction. The update only matches a still-unclaimed tile, so a tile is
     * claimed at most once.
     * @return true if this call claimed the tile.
     */
    public synchronized boolean claimBingoTile(int week, int slot, String faction, long when) {
        // The claimed_by IS NULL condition makes the claim a single conditional update. A second
        // claimant gets zero rows changed and false. A slot that does not exist for the week also
        // returns false.
        try (java.sql.PreparedStatement ps = connection.prepareStatement(
                "UPDATE bingo_board SET claimed_by = ?, claimed_at = ? "
                        + "WHERE week = ? AND slot = ? AND claimed_by IS NULL")) {
            ps.setString(1, faction);
            ps.setLong(2, when);
            ps.setInt(3, week);
            ps.setInt(4, slot);
            return ps.executeUpdate() > 0;
        } catch (java.sql.SQLException e) {
            throw new RuntimeException("Failed to claim a bingo tile", e);
        }
    }
}

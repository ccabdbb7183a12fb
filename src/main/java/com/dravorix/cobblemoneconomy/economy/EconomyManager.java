package com.dravorix.cobblemoneconomy.economy;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.db.Database;
import com.dravorix.cobblemoneconomy.mail.MailEntry;
import com.dravorix.cobblemoneconomy.quest.Quest;
import com.dravorix.cobblemoneconomy.quest.QuestManager;
import com.dravorix.cobblemoneconomy.stats.WeeklyStat;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Facade over {@link Database}. Provides a clean API for the rest of the mod.
 *
 * <p>Exposes both a synchronous API and an asynchronous API
 * ({@link CompletableFuture}-returning methods) that runs the database work
 * on a dedicated I/O thread.</p>
 */
public class EconomyManager {
    /**
     * All persistent state lives behind this database; the manager keeps no cached balances or
     * counters of its own.
     */
    private final Database database;

    /** Single-thread daemon executor for off-tick SQL work. */
    private final ExecutorService ioExecutor = Executors.newSingleThreadExecutor(r -> {
        // A single worker thread runs queued SQL one task at a time, in submission order. Two
        // async writes for the same player therefore never interleave.
        Thread t = new Thread(r, "cobblemoneconomy-io");
        // As a daemon, this thread does not keep the JVM alive; shutdown() waits for queued work.
        t.setDaemon(true);
        return t;
    });

    public EconomyManager(Database database) {
        this.database = database;
    }

    public long getBalance(UUID uuid, Currency currency) {
        return database.getBalance(uuid, currency.id());
    }

    public void setBalance(UUID uuid, Currency currency, long amount) {
        database.setBalance(uuid, currency.id(), amount);
    }

    /**
     * Adds {@code delta} to the player's balance and returns the new total.
     * The amount counts as earnings, so positive POKECOINS deltas schedule
     * {@code EARN_COINS} quest progress on the server thread.
     */
    public long addBalance(UUID uuid, Currency currency, long delta) {
        return addBalance(uuid, currency, delta, true);
    }

    /**
     * Adds {@code delta} to the player's balance. When {@code countsAsEarnings}
     * is true and the currency is POKECOINS, {@code EARN_COINS} quest progress
     * fires. Transfers between players pass {@code false}.
     */
    public long addBalance(UUID uuid, Currency currency, long delta, boolean countsAsEarnings) {
        // The balance write happens first. Quest progress is only scheduled afterwards, so a
        // failure in the quest path can never undo a committed balance change.
        long balance = database.addBalance(uuid, currency.id(), delta);
        if (countsAsEarnings) {
            creditEarnedCoins(uuid, currency, delta);
        }
        return balance;
    }

    /** Non-blocking variant of {@link #addBalance}; runs the actual SQL via
     *  the manager's single-thread I/O executor. */
    public CompletableFuture<Long> addBalanceAsync(UUID uuid, Currency currency, long delta) {
        // This path always counts as earnings. POKECOINS credits made here still schedule
        // EARN_COINS progress, with the scheduling done from the I/O thread.
        return CompletableFuture.supplyAsync(() -> addBalance(uuid, currency, delta), ioExecutor);
    }

    /** If {@code delta} adds POKECOINS, dispatches EARN_COINS quest progress
     *  on the server thread for the player, if online. */
    private void creditEarnedCoins(UUID uuid, Currency currency, long delta) {
        // Zero and negative deltas, such as debits, never count as earnings. Other currencies are
        // ignored.
        if (currency != Currency.POKECOINS || delta <= 0L) return;
        MinecraftServer server = CobblemonEconomy.server();
        // With no running server, nothing is credited to quests, but the balance change made by
        // the caller still stands.
        if (server == null) return;
        // Cap to int range so large long values don't overflow downstream.
        int amount = (int) Math.min(Integer.MAX_VALUE, delta);
        // The quest update runs later on the server thread. For example, a delta of 3_000_000_000
        // is passed as 2_147_483_647.
        server.execute(() -> {
            // Any exception is swallowed so that quest handling cannot break the server task
            // queue. The balance already written stays as it is.
            try {
                QuestManager qm = CobblemonEconomy.quests();
                if (qm == null) return;
                class_3222 sp = server.method_3760().method_14602(uuid);
                // A player who is not online gets no quest progress for this credit, and it is not
                // retried later.
                if (sp == null) return;
                qm.progress(sp, Quest.Type.EARN_COINS, amount);
            } catch (Exception ignored) {}
        });
    }

    /** Non-blocking variant of {@link #getBalance}; runs on the manager's
     *  single-thread I/O executor. */
    public CompletableFuture<Long> getBalanceAsync(UUID uuid, Currency currency) {
        return CompletableFuture.supplyAsync(() -> getBalance(uuid, currency), ioExecutor);
    }

    public boolean transfer(UUID from, UUID to, Currency currency, long amount) {
        // Zero and negative amounts are rejected, so a transfer can never pull coins from the
        // recipient.
        if (amount <= 0) return false;
        // This lock only orders transfers made through this instance. Direct setBalance/addBalance
        // calls and I/O-executor work do not take it.
        synchronized (this) {
            long fromBalance = getBalance(from, currency);
            // A balance exactly equal to the amount is allowed and leaves the sender at 0.
            if (fromBalance < amount) return false;
            // The sender is debited before the recipient is credited.
            addBalance(from, currency, -amount, false);
            // Moved coins are not new earnings, so no quest progress for the recipient.
            addBalance(to, currency, amount, false);
            return true;
        }
    }

    public Map<UUID, Long> getTop(Currency currency, int limit) {
        return database.getTop(currency.id(), limit);
    }

    public long getDailySellEarned(UUID uuid) {
        return database.getDailySellEarned(uuid, currentEpochDay());
    }

    public long addDailySellEarned(UUID uuid, long amount) {
        return database.addDailySellEarned(uuid, currentEpochDay(), amount);
    }

    private static int currentEpochDay() {
        // Whole UTC days since the Unix epoch, because currentTimeMillis is epoch-based. For
        // example, 172_800_000 ms gives day 2.
        return (int) (System.currentTimeMillis() / DAY_MILLIS);
    }

    // ----- Generic daily counters -----

    public int getDailyCounter(UUID uuid, String counter) {
        return database.getDailyCounter(uuid, counter, currentEpochDay());
    }

    public int incrementDailyCounter(UUID uuid, String counter, int delta) {
        return database.incrementDailyCounter(uuid, counter, currentEpochDay(), delta);
    }

    public void setDailyCounter(UUID uuid, String counter, int value) {
        database.setDailyCounter(uuid, counter, currentEpochDay(), value);
    }

    /** Wipes this player's rows for {@code counter}. */
    public void clearDailyCounter(UUID uuid, String counter) {
        database.clearDailyCounter(uuid, counter);
    }

    /**
     * 24 * 60 * 60 * 1000. Shared by the epoch-day calculation and the reset countdown so both
     * agree on the day boundary.
     */
    private static final long DAY_MILLIS = 86_400_000L;

    /** Milliseconds from now until the next 00:00 UTC boundary — the same
     *  day boundary used by {@link #currentEpochDay()}. */
    public static long millisUntilDailyReset() {
        long now = System.currentTimeMillis();
        // The result is in the range 1..DAY_MILLIS and is never 0. For example, exactly at
        // midnight it returns the full 86_400_000.
        return DAY_MILLIS - (now % DAY_MILLIS);
    }

    // ----- Daily login streaks -----

    /** Returns the player's current consecutive-day login streak (read-only). */
    public int getCurrentStreak(UUID uuid) {
        return database.getCurrentStreak(uuid);
    }

    /** Marks today's login and returns the new streak length. */
    public int recordLoginAndGetStreak(UUID uuid) {
        return database.recordLoginAndGetStreak(uuid, currentEpochDay());
    }

    /** Non-blocking variant of {@link #recordLoginAndGetStreak}. */
    public CompletableFuture<Integer> recordLoginAndGetStreakAsync(UUID uuid) {
        return CompletableFuture.supplyAsync(() -> recordLoginAndGetStreak(uuid), ioExecutor);
    }

    public boolean hasBadge(UUID uuid, String gymId) {
        return database.hasBadge(uuid, gymId);
    }

    public boolean grantBadge(UUID uuid, String gymId) {
        return database.grantBadge(uuid, gymId, System.currentTimeMillis());
    }

    public int countBadges(UUID uuid) {
        return database.countBadges(uuid);
    }

    /** Strips one Kanto gym badge from a player. */
    public boolean removeBadge(UUID uuid, String gymId) {
        return database.removeBadge(uuid, gymId);
    }

    public List<String> listBadges(UUID uuid) {
        return database.listBadges(uuid);
    }

    public boolean hasAllBadges(UUID uuid) {
        // Compares a count to TOTAL (8) rather than checking each gym, so a stored badge id that
        // matches no gym would still count.
        return countBadges(uuid) >= KantoGym.TOTAL;
    }

    public boolean markTrainerDefeated(UUID uuid, String gymId, String trainerId) {
        return database.markTrainerDefeated(uuid, gymId, trainerId, System.currentTimeMillis());
    }

    public boolean hasDefeatedAllTrainers(UUID uuid, KantoGym gym) {
        List<String> defeated = database.listDefeatedTrainers(uuid, gym.id());
        // Extra defeated trainers do not matter. A gym with an empty required list would count as
        // fully cleared.
        return defeated.containsAll(gym.requiredTrainerIds());
    }

    public List<String> listDefeatedTrainers(UUID uuid, String gymId) {
        return database.listDefeatedTrainers(uuid, gymId);
    }

    public boolean hasDefeatedEliteFourMember(UUID uuid, String memberId) {
        return database.hasDefeatedEliteFourMember(uuid, memberId);
    }

    public boolean markEliteFourMemberDefeated(UUID uuid, String memberId) {
        return database.markEliteFourMemberDefeated(uuid, memberId, System.currentTimeMillis());
    }

    public int getClaimTileTotal(UUID uuid) {
        return database.getClaimTileTotal(uuid);
    }

    public int getClaimTiles(UUID uuid, String source) {
        return database.getClaimTiles(uuid, source);
    }

    public int setClaimTiles(UUID uuid, String source, int value) {
        return database.setClaimTiles(uuid, source, value);
    }

    public int addClaimTiles(UUID uuid, String source, int delta) {
        return database.addClaimTiles(uuid, source, delta);
    }

    public void resetClaimTiles(UUID uuid) {
        database.resetClaimTiles(uuid);
    }

    public long sendMail(String recipient, String label, String contents, String sender, long expiresAt) {
        // The sent time is always stamped here with the current time; callers only supply the
        // expiry.
        return database.insertMail(recipient, label, contents, sender, System.currentTimeMillis(), expiresAt);
    }

    public List<MailEntry> listMail(UUID uuid) {
        // The current time is passed so the query can judge each mail's expiry against it.
        return database.listMailFor(uuid, System.currentTimeMillis());
    }

    public int countMail(UUID uuid) {
        return database.countMailFor(uuid, System.currentTimeMillis());
    }

    public void deleteMail(long id) {
        database.deleteMail(id);
    }

    public boolean markBroadcastClaimed(long mailId, UUID uuid) {
        return database.markBroadcastClaimed(mailId, uuid);
    }

    public int deleteExpiredMail() {
        return database.deleteExpiredMail(System.currentTimeMillis());
    }

    // ----- Cooldown & weekly stats -----

    public long getLastRewardAt(UUID uuid, String rewardId) {
        return database.getLastRewardAt(uuid, rewardId);
    }

    public void setLastRewardAt(UUID uuid, String rewardId, long at) {
        database.setLastRewardAt(uuid, rewardId, at);
    }

    public static int currentEpochWeek() {
        // 604_800_000 is 7 * DAY_MILLIS. Weeks count from the Unix epoch, so week boundaries fall
        // at 00:00 UTC on Thursday rather than Monday.
        return (int) (System.currentTimeMillis() / 604_800_000L);
    }

    /** Async wrappers — called from synchronous handlers to avoid blocking the server thread. */
    public void addWeeklyStatAsync(UUID uuid, String name, String stat, long delta) {
        // The week is read on the calling thread before queuing. A stat recorded just before a
        // week boundary therefore lands in that week, even if the executor runs it afterwards.
        int week = currentEpochWeek();
        // Fire-and-forget: no result or error reaches the caller.
        ioExecutor.execute(() -> database.addWeeklyStat(uuid, name, stat, week, delta));
    }

    public void deleteWeeklyStatsAsync(UUID uuid) {
        ioExecutor.execute(() -> database.deleteWeeklyStats(uuid));
    }

    public void setWeeklyStatAsync(UUID uuid, String name, String stat, long value) {
        int week = currentEpochWeek();
        ioExecutor.execute(() -> database.setWeeklyStat(uuid, name, stat, week, value));
    }

    public CompletableFuture<List<String[]>> getTopWeeklyAsync(String stat, int week, int limit) {
        return CompletableFuture.supplyAsync(() -> database.getTopWeekly(stat, week, limit), ioExecutor);
    }

    public CompletableFuture<List<String[]>> getTopAllTimeAsync(String stat, int limit) {
        return CompletableFuture.supplyAsync(() -> database.getTopAllTime(stat, limit), ioExecutor);
    }

    public List<String[]> getTopAllTime(String stat, int limit) {
        return database.getTopAllTime(stat, limit);
    }

    public long getAllTimeStat(UUID uuid, String stat) {
        return database.getAllTimeStat(uuid, stat);
    }

    public List<String[]> getTopWeekly(String stat, int week, int limit) {
        return database.getTopWeekly(stat, week, limit);
    }

    // ----- Quest progress, flags, cosmetics -----

    public boolean hasFlag(UUID uuid, String flag) {
        return database.hasFlag(uuid, flag);
    }

    public boolean setFlag(UUID uuid, String flag) {
        return database.setFlag(uuid, flag);
    }

    public int getQuestProgress(UUID uuid, String questId) {
        return database.getQuestProgress(uuid, questId);
    }

    public int addQuestProgress(UUID uuid, String questId, int delta) {
        return database.addQuestProgress(uuid, questId, delta);
    }

    public void setQuestProgress(UUID uuid, String questId, int value) {
        database.setQuestProgress(uuid, questId, value);
    }

    /** True once the player has finished this quest before. */
    public boolean isQuestComplete(UUID uuid, String questId) {
        return database.isQuestComplete(uuid, questId);
    }

    /** Marks a quest complete at {@code at}. */
    public boolean completeQuest(UUID uuid, String questId, long at) {
        return database.completeQuest(uuid, questId, at);
    }

    /** Clears a quest's completion so it can be earned again. */
    public boolean clearQuest(UUID uuid, String questId) {
        return database.clearQuest(uuid, questId);
    }

    public boolean recordSkin(UUID uuid, String skinKey, long obtainedAt) {
        return database.recordSkin(uuid, skinKey, obtainedAt);
    }

    public Set<String> getCollectedSkins(UUID uuid) {
        return database.getCollectedSkins(uuid);
    }

    public boolean removeSkin(UUID uuid, String skinKey) {
        return database.removeSkin(uuid, skinKey);
    }

    public List<Map.Entry<String, Integer>> topSkinCollectors(int limit) {
        return database.topSkinCollectors(limit);
    }

    // ----- Titles -----

    /** Grants a title to a player. */
    public boolean addTitle(UUID uuid, String titleId) {
        return database.addTitle(uuid, titleId);
    }

    public boolean hasTitle(UUID uuid, String titleId) {
        return database.hasTitle(uuid, titleId);
    }

    public List<String> listTitles(UUID uuid) {
        return database.listTitles(uuid);
    }

    /** Sets the player's active title. */
    public boolean setActiveTitle(UUID uuid, String titleId) {
        return database.setActiveTitle(uuid, titleId);
    }

    /** Unequips the player's active title. */
    public void clearActiveTitle(UUID uuid) {
        database.clearActiveTitle(uuid);
    }

    /** Currently-equipped title id. */
    public String getActiveTitle(UUID uuid) {
        return database.getActiveTitle(uuid);
    }

    /** Shuts the I/O executor down and waits for its queued tasks to finish. */
    public void shutdown() {
        // No new tasks are accepted; already-queued ones finish before this returns. Any later
        // async call is rejected with RejectedExecutionException.
        ioExecutor.shutdown();
        try {
            ioExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ----- Factions -----

    public String getFaction(UUID uuid) {
        return database.getFaction(uuid);
    }

    public void setFaction(UUID uuid, String factionId, int lockoutUntilDay) {
        database.setFaction(uuid, factionId, System.currentTimeMillis(), lockoutUntilDay);
    }

    public boolean isFactionLockedOut(UUID uuid) {
        // A strict comparison, so on the lockout day itself switching is already allowed.
        return database.getFactionLockout(uuid) > currentEpochDay();
    }

    /** Whole days remaining on a faction switch cooldown (0 = switch allowed now). */
    public int factionLockoutDaysLeft(UUID uuid) {
        // For example, with a lockout at day 19_005 and today at 19_002, this returns 3. A lockout
        // in the past is clamped to 0.
        return Math.max(0, database.getFactionLockout(uuid) - currentEpochDay());
    }

    public Map<String, Integer> factionMemberCounts() {
        return database.factionMemberCounts();
    }

    // ----- Weekly faction spoils -----

    /** True if weekly spoils were already granted for {@code week}. */
    public boolean hasSpoils(int week) {
        return database.hasSpoils(week);
    }

    /** True if {@code uuid} was already granted spoils for {@code week}. */
    public boolean hasSpoils(int week, UUID uuid) {
        return database.hasSpoils(week, uuid);
    }

    /** Records a weekly-spoils reward for one member of {@code faction}. */
    public void grantSpoils(int week, UUID uuid, String faction, long earned) {
        database.grantSpoils(week, uuid, faction, earned);
    }

    /** The faction whose spoils were awarded for {@code week}. */
    public String spoilsFaction(int week) {
        return database.spoilsFaction(week);
    }

    /** Per-member point rows of {@code faction} for {@code week}. */
    public List<String[]> getFactionMemberPoints(int week, String faction) {
        return database.getFactionMemberPoints(week, faction);
    }

    // ----- Faction Bingo -----

    public void clearBingoWeek(int week) {
        database.clearBingoWeek(week);
    }

    public boolean hasBingoBoard(int week) {
        return database.hasBingoBoard(week);
    }

    public void insertBingoTile(int week, int slot, String template, String task, String param, long target, long revealAt) {
        database.insertBingoTile(week, slot, template, task, param, target, revealAt);
    }

    public List<String[]> getBingoBoard(int week) {
        return database.getBingoBoard(week);
    }

    /** Grants {@code amount} crests to {@code uuid} via the CRESTS currency
     *  and records the crests-earned weekly stat. */
    public void awardCrests(UUID uuid, String playerName, long amount) {
        // A zero or negative award does nothing, so no stat row is written for it.
        if (amount <= 0L) return;
        // The balance and stat writes are queued as two separate tasks on the same thread and run
        // in that order. This method returns before either has run.
        addBalanceAsync(uuid, Currency.CRESTS, amount);
        addWeeklyStatAsync(uuid, playerName, WeeklyStat.CRESTS_EARNED.id(), amount);
    }

    /** All-time crests earned across every week the player has played. */
    public long crestsEarned(UUID uuid) {
        return getAllTimeStat(uuid,
                WeeklyStat.CRESTS_EARNED.id());
    }

    /** Faction progress for one bingo tile. */
    public long bingoProgress(int week, int slot, String factionId) {
        return database.getBingoProgress(week, slot, factionId);
    }

    /** Adds {@code delta} to one bingo tile's faction progress, returning the
     *  new total. */
    public long addBingoProgress(int week, int slot, String factionId, long delta) {
        return database.addBingoProgress(week, slot, factionId, delta);
    }

    /** Returns the faction's cumulative progress on a single bingo tile. */
    public long getBingoProgress(int week, int slot, String factionId) {
        return database.getBingoProgress(week, slot, factionId);
    }

    /** Records a faction's bingo tile claim. */
    public boolean claimBingoTile(int week, int slot, String factionId, long whenMillis) {
        return database.claimBingoTile(week, slot, factionId, whenMillis);
    }

    /** Bingo tile claims for {@code week}. */
    public List<String[]> getBingoClaimCounts(int week) {
        return database.getBingoClaimCounts(week);
    }

    // ----- Faction weekly points -----

    public long factionPointsTotal(UUID uuid) {
        return database.factionPointsTotal(uuid);
    }

    public void addFactionPoints(UUID uuid, String playerName, String faction, long delta) {
        // Points always go to the current epoch week, computed at the moment of the call.
        database.addFactionPoints(currentEpochWeek(), uuid, playerName, faction, delta);
    }

    public Map<String, Long> factionTotals() {
        return database.factionTotals(currentEpochWeek());
    }

    /** Overload for callers needing a specific week's totals. */
    public Map<String, Long> factionTotals(int week) {
        return database.factionTotals(week);
    }

    public long playerFactionPoints(UUID uuid) {
        return database.playerFactionPoints(currentEpochWeek(), uuid);
    }

    /** Top players of {@code faction} for the current week. */
    public List<String[]> topFactionPlayers(String faction, int limit) {
        return database.topFactionPlayers(currentEpochWeek(), faction, limit);
    }

    // ----- PvP throttling -----

    /** Records a (killer → victim) PvP win for today. Returns whether it is
     *  the first such win today. */
    public boolean recordPvpWinIsFirstToday(UUID killer, UUID victim) {
        return database.recordPvpWin(killer, victim, currentEpochDay());
    }

    /** Prunes PvP-win rows relative to yesterday's epoch-day. */
    public int prunePvpWins() {
        // Yesterday's epoch-day is passed as the cutoff. Which rows are removed is decided by the
        // database query.
        return database.prunePvpWins(currentEpochDay() - 1);
    }

    /** Returns the epoch-day {@code days} days from today (negative counts as 0). */
    public int lockoutDayFromNow(int days) {
        // For example, today 19_000 and days 7 gives 19_007. Days of -3 gives today, which
        // isFactionLockedOut treats as not locked.
        return currentEpochDay() + Math.max(0, days);
    }
}

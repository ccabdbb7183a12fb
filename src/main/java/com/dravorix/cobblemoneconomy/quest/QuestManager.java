/*
 * Tracks each player's progress through an ordered chain of tiered quests and a pool of repeatable
 * daily quests, pays their rewards, and builds a chest-style quest screen and a chat summary.
 * Progress events enter through progressTyped or progress, and those feed the active chain step,
 * matching dailies and then the faction quest manager. Quest types that mirror a current value
 * (badges, balance and the like) are recomputed by refreshLiveQuests instead. Every completion
 * goes through complete, which claims the payout in the economy store before grantRewards,
 * finishTier or the all-dailies bonus run. All progress, claims and flags live in the economy
 * store, keyed by the player's method_5667() value and by quest or tier id, so this class holds
 * only the loaded config.
 */
package com.dravorix.cobblemoneconomy.quest;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.economy.Currency;
import com.dravorix.cobblemoneconomy.economy.EliteFourMember;
import com.dravorix.cobblemoneconomy.item.ItemDelivery;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3908;
import net.minecraft.class_7923;
import net.minecraft.class_8779;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The quest engine: the main tiered chain, repeatable dailies and the quest screen.
 *
 * <p><b>Integrity.</b> Chain quests are settled through an atomic {@code completeQuest}
 * claim and dailies through a per-day claim counter, so a reward is never paid twice.
 * Live quests (badges, balance, Elite Four, champion, faction points, advancements,
 * claimed land) reconcile from current server state rather than accumulating.
 *
 * <p><b>Reward delivery.</b> Goods travel the {@link ItemDelivery} contract; coins and
 * gems go through the economy ledger. Coins/gems are credited even when a player is
 * unpledged — {@link #runCommands} is the only place a faction reward is gated.
 */
public final class QuestManager {

    /**
     * Shared by every warning below, so skipped rewards, unknown tiers, unknown advancements and
     * bad item entries all show up under one logger name.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("ConquestQuests");

    /**
     * Base of the per-tier claim flag, which finishTier builds as this prefix, an underscore and
     * the tier id, so each tier gets its own once-only flag.
     */
    private static final String CHAIN_DONE_FLAG = "quest_chain_complete";
    /** Prefix for the daily progress counters. */
    private static final String DAILY_PREFIX = "quest_";
    /** Prefix for the daily counter that guards a daily's payout to once per day. */
    private static final String DAILY_CLAIMED_PREFIX = "questpaid_";
    /**
     * Caps how many chain tiers get a screen row; tiers past the fourth still gate and pay out but
     * are not drawn.
     */
    private static final int MAX_TIER_ROWS = 4;
    /** Bottom-right slot holds the journey summary. */
    private static final int SUMMARY_SLOT = 53;

    /**
     * Kept so reload can re-read the same file.
     */
    private final File configFile;
    /**
     * Replaced wholesale by reload; every lookup below reads it fresh, so a reload changes chain
     * order and dailies for the next call, while stored progress is keyed by quest id and survives
     * for ids that are kept.
     */
    private QuestConfig config;

    /**
     * Loads the config at once, so the manager is usable as soon as it is built.
     */
    public QuestManager(File configFile) {
        this.configFile = configFile;
        this.config = QuestConfig.load(configFile);
    }

    /**
     * Progress is not touched here; a quest whose id vanishes from the config simply stops being
     * read.
     */
    public void reload() {
        this.config = QuestConfig.load(configFile);
    }

    public QuestConfig config() {
        return config;
    }

    // ------------------------------------------------------------------
    // Triggers — record progress evidence, then settle completions.
    // ------------------------------------------------------------------

    /**
     * Pump progress for an event that carries a string parameter. Applies to the active
     * chain step and to dailies matching {@code (type, param)}, then to faction quests.
     */
    public void progressTyped(class_3222 player, Quest.Type type, String param, int amount) {
        // Zero or negative amounts are ignored, so a caller cannot lower progress through this
        // path; a missing economy means nothing can be recorded.
        if (player == null || param == null || amount <= 0
                || CobblemonEconomy.economy() == null) {
            return;
        }
        // Chain and daily handling share one try, so an exception in the chain step also skips the
        // dailies for this event, though the faction forward below still runs.
        try {
            // Main chain step.
            Quest active = activeChainQuest(player);
            // Only the single active chain step can advance, and the parameter match ignores case.
            if (active != null && active.type == type && param.equalsIgnoreCase(active.param)) {
                // The store returns the new running total, which drives both the progress message
                // and the completion test.
                int now = CobblemonEconomy.economy().addQuestProgress(
                        player.method_5667(), active.id, amount);
                announceProgress(player, active, now);
                // complete does its own once-only claim, so reaching the target again on a later
                // event does not pay twice.
                if (active.isComplete(now)) {
                    complete(player, active);
                }
            }
            // Dailies (behind the first tier, same gate as numeric dailies).
            if (firstTierComplete(player)) {
                // The chain step is handled first, so an event that finishes the first tier also
                // counts toward dailies in this same call, because the gate above is checked
                // afterwards.
                for (Quest daily : config.dailies) {
                    // Dailies already at their target are skipped, so their counters stop growing
                    // once done for the day.
                    if (daily.type != type || !param.equalsIgnoreCase(daily.param)
                            || dailyDone(player, daily)) {
                        continue;
                    }
                    // Daily progress sits in a daily counter under the quest_ prefix, so it starts
                    // over when the store's daily counters reset.
                    int now = CobblemonEconomy.economy().incrementDailyCounter(
                            player.method_5667(), DAILY_PREFIX + daily.id, amount);
                    announceProgress(player, daily, now);
                    if (daily.isComplete(now)) {
                        complete(player, daily);
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.warn("[Quests] typed progress failed for {} {}: {}",
                    type, param, e.toString());
        }
        // Forward to faction quests.
        com.dravorix.cobblemoneconomy.faction.quest.FactionQuestManager fq =
                CobblemonEconomy.factionQuests();
        // Faction quests get every event, whatever happened to the chain and dailies above.
        if (fq != null) {
            fq.progressTyped(player, type, param, amount);
        }
    }

    /** Pump progress for a trigger without a parameter. */
    public void progress(class_3222 player, Quest.Type type, int amount) {
        // Same flow as progressTyped, but any quest of the matching type counts, whatever its
        // param.
        if (player == null || amount <= 0 || CobblemonEconomy.economy() == null) return;
        try {
            Quest active = activeChainQuest(player);
            // A parameterless event advances the active chain step whenever the type matches, even
            // if that quest has a param set.
            if (active != null && active.type == type) {
                int now = CobblemonEconomy.economy().addQuestProgress(
                        player.method_5667(), active.id, amount);
                announceProgress(player, active, now);
                if (active.isComplete(now)) {
                    complete(player, active);
                }
            }
            if (firstTierComplete(player)) {
                for (Quest daily : config.dailies) {
                    if (daily.type != type || dailyDone(player, daily)) continue;
                    int now = CobblemonEconomy.economy().incrementDailyCounter(
                            player.method_5667(), DAILY_PREFIX + daily.id, amount);
                    announceProgress(player, daily, now);
                    if (daily.isComplete(now)) {
                        complete(player, daily);
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.warn("[Quests] progress failed for {}: {}", type, e.toString());
        }
        com.dravorix.cobblemoneconomy.faction.quest.FactionQuestManager fq =
                CobblemonEconomy.factionQuests();
        if (fq != null) {
            fq.progress(player, type, amount);
        }
    }

    /**
     * Reconcile live quests — ones whose progress is the player's current value, not an
     * accumulator — against real server state. Idempotent. Records evidence, then
     * settles the completion.
     */
    public void refreshLiveQuests(class_3222 player) {
        // Only the active chain step is reconciled; live dailies are not recomputed here.
        if (player == null || CobblemonEconomy.economy() == null) return;
        Quest active = activeChainQuest(player);
        if (active == null) return;
        int value;
        // Each case yields the player's current value, which overwrites the stored progress; types
        // not listed return without writing anything.
        switch (active.type) {
            case BADGES -> value = CobblemonEconomy.economy().countBadges(player.method_5667());
            // Balances above Integer.MAX_VALUE are clamped before the int cast so a large balance
            // cannot wrap negative and look incomplete.
            case BALANCE -> value = (int) Math.min(Integer.MAX_VALUE,
                    CobblemonEconomy.economy().getBalance(player.method_5667(), Currency.POKECOINS));
            // Counted across all Elite Four members, so a target of 4 needs every member beaten.
            case ELITE_FOUR -> value = eliteFourDefeated(player);
            case CHAMPION -> value = CobblemonEconomy.economy().hasFlag(
                    player.method_5667(), "champion") ? 1 : 0;
            // Clamped the same way as the balance, for the same overflow reason.
            case FACTION_POINTS -> value = (int) Math.min(Integer.MAX_VALUE,
                    CobblemonEconomy.economy().factionPointsTotal(player.method_5667()));
            // Any failure inside hasAdvancement gives 0, which leaves the quest open rather than
            // completing it.
            case ADVANCEMENT -> value = hasAdvancement(player, active.advancement) ? 1 : 0;
            // Claimed land is the one live type that can leave progress unchanged when its source
            // is unavailable.
            case CLAIM_LAND -> {
                // A negative count means the claim data isn't available — leave progress
                // untouched rather than zeroing it.
                int claimed = com.dravorix.cobblemoneconomy.economy.ClaimTileManager
                        .claimedChunks(player.method_5682(), player.method_5667());
                if (claimed < 0) return;
                value = claimed;
            }
            default -> { return; }
        }
        // Set, not added, so calling this repeatedly gives the same result; a value that drops
        // below the target also lowers the shown progress.
        CobblemonEconomy.economy().setQuestProgress(player.method_5667(), active.id, value);
        // Completion is recorded once; a later drop in value does not reopen a quest that complete
        // has already claimed.
        if (active.isComplete(value)) {
            complete(player, active);
        }
    }

    // ------------------------------------------------------------------
    // Chain / gating state.
    // ------------------------------------------------------------------

    /** The first incomplete quest in chain order, or {@code null} when the journey is done. */
    public Quest activeChainQuest(class_3222 player) {
        // Order is tier order then quest order, and the first quest not marked complete wins, so a
        // later quest completed early does not skip an earlier unfinished one.
        for (QuestTier tier : config.tiers) {
            for (Quest q : tier.quests) {
                if (!CobblemonEconomy.economy().isQuestComplete(player.method_5667(), q.id)) {
                    return q;
                }
            }
        }
        return null;
    }

    /** The tier holding the active chain step, or {@code null} when the journey is done. */
    public QuestTier activeTier(class_3222 player) {
        // Uses the same scan as activeChainQuest, so the tier returned always holds the quest that
        // method returns.
        for (QuestTier tier : config.tiers) {
            for (Quest q : tier.quests) {
                if (!CobblemonEconomy.economy().isQuestComplete(player.method_5667(), q.id)) {
                    return tier;
                }
            }
        }
        return null;
    }

    /** True when every quest in {@code tier} is complete. */
    public boolean tierComplete(class_3222 player, QuestTier tier) {
        // A tier with no quests counts as complete here.
        for (Quest q : tier.quests) {
            if (!CobblemonEconomy.economy().isQuestComplete(player.method_5667(), q.id)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the tier with the given id is finished — or does not exist, which is
     * logged so a renamed tier cannot silently lock players out. Blank ids are
     * "no chain gate" and always pass.
     */
    public boolean tierComplete(class_3222 player, String tierId) {
        // Used to gate other features on a tier id; the match ignores case.
        if (tierId == null || tierId.isBlank()) return true;
        for (QuestTier t : config.tiers) {
            if (tierId.equalsIgnoreCase(t.id)) {
                return tierComplete(player, t);
            }
        }
        // Failing open keeps players able to proceed after a tier rename, at the cost of the gate
        // no longer holding.
        LOGGER.warn("[Quests] Gate refers to unknown tier '{}' — treating it as complete.", tierId);
        return true;
    }

    /**
     * Case-insensitive lookup; returns null for a null or unknown id, unlike the gate check above.
     */
    public QuestTier tierById(String tierId) {
        if (tierId == null) return null;
        for (QuestTier t : config.tiers) {
            if (tierId.equalsIgnoreCase(t.id)) return t;
        }
        return null;
    }

    /** True when the whole main chain is done. */
    public boolean chainComplete(class_3222 player) {
        // With no tiers configured the chain counts as already complete.
        return activeChainQuest(player) == null;
    }

    /** True when the first tier is complete — the gate that unlocks dailies. */
    public boolean firstTierComplete(class_3222 player) {
        // No tiers means no gate, so dailies are open from the start; populate relies on this
        // before it reads tiers.get(0).
        if (config.tiers.isEmpty()) return true;
        return tierComplete(player, config.tiers.get(0));
    }

    /**
     * A daily is done for today once its quest_ counter meets the target.
     */
    private boolean dailyDone(class_3222 player, Quest daily) {
        int progress = CobblemonEconomy.economy().getDailyCounter(
                player.method_5667(), DAILY_PREFIX + daily.id);
        return daily.isComplete(progress);
    }

    /**
     * The daily flag decides which store is read: the per-day counter for dailies, lifetime quest
     * progress for chain quests.
     */
    private int progressOf(class_3222 player, Quest q) {
        return q.daily
                ? CobblemonEconomy.economy().getDailyCounter(player.method_5667(), DAILY_PREFIX + q.id)
                : CobblemonEconomy.economy().getQuestProgress(player.method_5667(), q.id);
    }

    /**
     * Sends an overlay progress line rather than a chat message, and only for multi-step quests
     * still short of their target.
     */
    private void announceProgress(class_3222 player, Quest q, int now) {
        if (q.amount <= 1 || now >= q.amount) return; // single-target or done handles itself
        int left = q.amount - now;
        // For a target of 20: at 10 it shows (a multiple of 5), at 11 it is hidden, and at 17, 18
        // and 19 it shows because three or fewer remain.
        if (left > 3 && now % 5 != 0) return; // throttle the mid-range, always show the last 3
        player.method_7353(class_2561.method_43470("◈ " + q.title + ": ")
                .method_27692(class_124.field_1054)
                .method_10852(class_2561.method_43470(now + " / " + q.amount)
                        .method_27692(class_124.field_1068)), true);
    }

    // ------------------------------------------------------------------
    // Completion.
    // ------------------------------------------------------------------

    private void complete(class_3222 player, Quest q) {
        // The first claim of the day returns 1; any later completion the same day sees 2 or more
        // and stops, so the reward and the all-dailies check run once per daily per day.
        if (q.daily) {
            if (CobblemonEconomy.economy().incrementDailyCounter(
                    player.method_5667(), DAILY_CLAIMED_PREFIX + q.id, 1) != 1) {
                return; // that daily is already paid today
            }
            grantRewards(player, q);
            player.method_7353(class_2561.method_43470("✔ Daily complete: ")
                    .method_27692(class_124.field_1060)
                    .method_10852(class_2561.method_43470(q.title).method_27692(class_124.field_1068)), false);
            // Checked after each daily payout, so the bonus fires on the completion that reaches
            // the required count.
            checkAllDailies(player);
            return;
        }
        // Main chain quest — atomic claim: the reward fires once, ever.
        if (!CobblemonEconomy.economy().completeQuest(
                player.method_5667(), q.id, System.currentTimeMillis())) {
            return;
        }
        // Reached only by the call that won the claim, so the rewards and the tier settlement
        // below happen once per quest.
        grantRewards(player, q);
        player.method_7353(class_2561.method_43470("✔ Quest complete: ")
                .method_27692(class_124.field_1060)
                .method_10852(class_2561.method_43470(q.title).method_27692(class_124.field_1068)), false);

        // Settle tier completions, authoritative per-tier flags and bonuses.
        for (QuestTier tier : config.tiers) {
            // Only tiers that contain this quest are settled, and finishTier keeps its own flag so
            // a repeat here pays nothing.
            if (tier.quests.stream().anyMatch(x -> x.id.equals(q.id)) && tierComplete(player, tier)) {
                finishTier(player, tier);
            }
        }
        // Read after the claim, so it is the step that follows the one just finished.
        Quest next = activeChainQuest(player);
        if (next != null) {
            player.method_7353(class_2561.method_43470("◈ Next: ").method_27692(class_124.field_1054)
                    .method_10852(class_2561.method_43470(next.title).method_27692(class_124.field_1068))
                    .method_10852(class_2561.method_43470("  /quests").method_27692(class_124.field_1063)), false);
            // Reconcile the newly-active quest against current state; a live quest may
            // already be satisfied.
            refreshLiveQuests(player);
        }
    }

    /**
     * Pays the daily clean-sweep bonus once the required number of dailies are done today.
     */
    private void checkAllDailies(class_3222 player) {
        if (config.dailies.isEmpty()) return;
        // Uses requiredDailies, so with required set to 3 in a pool of 5, the third finished daily
        // triggers the bonus.
        if (dailiesDoneToday(player) < requiredDailies()) return;
        // A daily counter serves as the claim guard, so this bonus fires once per day.
        if (CobblemonEconomy.economy().incrementDailyCounter(
                player.method_5667(), ALL_DAILIES_CLAIMED, 1) != 1) {
            return;
        }
        // Coins and gems are credited before items and commands, so an unpledged player still gets
        // them even when a faction command is skipped.
        if (config.allDailiesCoins > 0) {
            CobblemonEconomy.economy().addBalance(player.method_5667(), Currency.POKECOINS, config.allDailiesCoins);
        }
        if (config.allDailiesGems > 0) {
            CobblemonEconomy.economy().addBalance(player.method_5667(), Currency.POKEGEMS, config.allDailiesGems);
        }
        giveItems(player, config.allDailiesItems);
        runCommands(player, config.allDailiesCommands);
        player.method_7353(class_2561.method_43470("★ Clean sweep! " + requiredDailies() + " dailies done.")
                .method_27692(class_124.field_1065), false);
        // Only gems get a chat line here; coins, items and commands are paid without their own
        // message.
        if (config.allDailiesGems > 0) {
            player.method_7353(class_2561.method_43470("  +" + config.allDailiesGems + " PokeGems")
                    .method_27692(class_124.field_1060), false);
        }
    }

    /** Number of repeatable dailies completed today. */
    public int dailiesDoneToday(class_3222 player) {
        // Recounted from the stored counters on each call, so the answer tracks the daily reset
        // with no state here.
        int done = 0;
        for (Quest d : config.dailies) {
            if (dailyDone(player, d)) done++;
        }
        return done;
    }

    /**
     * How many dailies the all-clear bonus requires — {@code all_dailies_required}
     * when positive, otherwise every daily. Clamped to the pool size so the bonus is
     * never impossible to reach.
     */
    public int requiredDailies() {
        // With all_dailies_required 5 and a pool of 3 the result is 3; with 0 and a pool of 4 it
        // is 4; an empty pool yields 1, but checkAllDailies returns before using it.
        int required = config.allDailiesRequired > 0
                ? config.allDailiesRequired : config.dailies.size();
        return Math.max(1, Math.min(required, config.dailies.size()));
    }

    /**
     * Returns false for a blank id, no server, an id that does not parse, an unknown advancement,
     * or any exception, so a bad entry leaves the quest open instead of completing it.
     */
    private boolean hasAdvancement(class_3222 player, String id) {
        if (id == null || id.isBlank() || player.method_5682() == null) return false;
        try {
            class_2960 identifier = class_2960.method_12829(id);
            if (identifier == null) return false;
            class_8779 entry = player.method_5682().method_3851().method_12896(identifier);
            if (entry == null) {
                // Unknown advancement: never complete, and say so — a typo'd quest must not
                // silently be impossible with nothing to diagnose.
                LOGGER.warn("[Quests] Unknown advancement '{}' — that quest can never complete.", id);
                return false;
            }
            // Reads the player's stored progress for that advancement entry and reports its result
            // as the quest value.
            return player.method_14236().method_12882(entry).method_740();
        } catch (Exception e) {
            LOGGER.warn("[Quests] Could not read advancement '{}': {}", id, e.toString());
            return false;
        }
    }

    /**
     * Each value of EliteFourMember is checked by its lower-cased enum name, so the count ranges
     * from zero to the number of enum constants.
     */
    private int eliteFourDefeated(class_3222 player) {
        int n = 0;
        for (EliteFourMember m : EliteFourMember.values()) {
            if (CobblemonEconomy.economy().hasDefeatedEliteFourMember(
                    player.method_5667(), m.name().toLowerCase())) {
                n++;
            }
        }
        return n;
    }

    // ------------------------------------------------------------------
    // Rewards.
    // ------------------------------------------------------------------

    private void finishTier(class_3222 player, QuestTier tier) {
        // Atomic tier-complete claim — the bonus fires once per tier, ever.
        if (!CobblemonEconomy.economy().setFlag(player.method_5667(),
                CHAIN_DONE_FLAG + "_" + tier.id)) {
            return;
        }
        // Runs only for the caller that set the tier flag first; the tier's coins, gems, items and
        // commands follow the same order as quest rewards.
        if (tier.completeCoins > 0) {
            CobblemonEconomy.economy().addBalance(player.method_5667(), Currency.POKECOINS, tier.completeCoins);
        }
        if (tier.completeGems > 0) {
            CobblemonEconomy.economy().addBalance(player.method_5667(), Currency.POKEGEMS, tier.completeGems);
        }
        giveItems(player, tier.completeItems);
        runCommands(player, tier.completeCommands);

        player.method_7353(class_2561.method_43470("★ " + tier.title + " complete!")
                .method_27692(class_124.field_1065), false);
        // Position in the tier list, not the id, decides this message, matching the first-tier
        // gate on dailies.
        if (config.tiers.indexOf(tier) == 0) {
            player.method_7353(class_2561.method_43470("Daily quests are now available — /quests")
                    .method_27692(class_124.field_1080), false);
        }
        // The broadcast goes to the whole server after %player% is substituted and '&' is turned
        // into the '§' formatting code character.
        if (tier.completeBroadcast != null && !tier.completeBroadcast.isBlank()
                && player.method_5682() != null) {
            player.method_5682().method_3760().method_43514(
                    class_2561.method_43470(tier.completeBroadcast
                            .replace("%player%", player.method_7334().getName())
                            .replace('&', '§')), false);
        }
    }

    /**
     * Pays a single quest's reward: each currency is credited and announced only when positive,
     * then items and commands follow.
     */
    private void grantRewards(class_3222 player, Quest q) {
        if (q.rewardCoins > 0) {
            CobblemonEconomy.economy().addBalance(player.method_5667(), Currency.POKECOINS, q.rewardCoins);
            player.method_7353(class_2561.method_43470("  +" + String.format("%,d", q.rewardCoins) + " PokeCoins")
                    .method_27692(class_124.field_1065), false);
        }
        if (q.rewardGems > 0) {
            CobblemonEconomy.economy().addBalance(player.method_5667(), Currency.POKEGEMS, q.rewardGems);
            player.method_7353(class_2561.method_43470("  +" + q.rewardGems + " PokeGems")
                    .method_27692(class_124.field_1060), false);
        }
        giveItems(player, q.rewardItems);
        runCommands(player, q.rewardCommands);
    }

    /** Items are given as {@code namespace:path:count}. */
    private void giveItems(class_3222 player, List<String> entries) {
        // A null list pays nothing; a bad entry is logged and skipped so the rest of the list
        // still goes out.
        if (entries == null) return;
        for (String entry : entries) {
            try {
                // "minecraft:diamond:3" splits into three parts, giving id minecraft:diamond and
                // count 3; "minecraft:diamond" has two, so the whole entry is the id and the count
                // parse fails back to 1.
                String[] parts = entry.split(":");
                // An entry without a colon is skipped without a log line.
                if (parts.length < 2) continue;
                String id = parts.length >= 3 ? parts[0] + ":" + parts[1] : entry;
                int count = 1;
                try {
                    count = Integer.parseInt(parts[parts.length - 1]);
                } catch (NumberFormatException ignored) {
                    // No trailing count — treat whole thing as the id.
                    id = entry;
                }
                class_2960 identifier = class_2960.method_12829(id);
                if (identifier == null) continue;
                class_1792 item = class_7923.field_41178.method_10223(identifier);
                // The registry returns the field_8162 item for unknown ids, so that value marks a
                // missing item.
                if (item == class_1802.field_8162) {
                    LOGGER.warn("[Quests] Unknown reward item '{}'", id);
                    continue;
                }
                // A zero or negative count is raised to 1 so the stack is never empty.
                class_1799 stack = new class_1799(item, Math.max(1, count));
                ItemDelivery.give(player, stack, "Quest reward");
            } catch (Exception e) {
                LOGGER.warn("[Quests] Bad reward item entry '{}': {}", entry, e.toString());
            }
        }
    }

    /** The player's faction id, or an empty string when they have none. */
    private static String factionId(class_3222 player) {
        // Returns an empty string when the faction manager is absent or the player has no faction;
        // runCommands treats empty as unpledged.
        com.dravorix.cobblemoneconomy.faction.FactionManager mgr =
                CobblemonEconomy.factions();
        if (mgr == null) return "";
        com.dravorix.cobblemoneconomy.faction.Faction f = mgr.of(player);
        return f == null ? "" : f.id();
    }

    /**
     * Runs each command after substituting the player's name for %player% and the faction id for
     * %faction%; a failing command is logged and the rest still run.
     */
    private void runCommands(class_3222 player, List<String> commands) {
        if (commands == null || commands.isEmpty() || player.method_5682() == null) return;
        for (String raw : commands) {
            // Null and blank entries are skipped silently.
            if (raw == null || raw.isBlank()) {
                continue;
            }
            // A faction reward for an unpledged player is skipped — and logged, so an
            // unpaid reward stays diagnosable. Coins and gems are delivered by the caller
            // regardless, so an unpledged player never loses the whole reward.
            if (raw.contains("%faction%") && factionId(player).isEmpty()) {
                LOGGER.warn("[Quests] Skipped a faction reward for unpledged player {}: {}",
                        player.method_7334().getName(), raw);
                continue;
            }
            // Unpledged players never reach this line with a %faction% command, so the second
            // replace only meets an empty id in commands that lack the placeholder.
            String cmd = raw
                    .replace("%player%", player.method_7334().getName())
                    .replace("%faction%", factionId(player));
            try {
                // Each command runs on the server's command manager with the source built from the
                // server on the next line.
                player.method_5682().method_3734().method_44252(
                        player.method_5682().method_3739().method_9217().method_9206(4), cmd);
            } catch (Exception e) {
                LOGGER.warn("[Quests] Reward command failed '{}': {}", cmd, e.toString());
            }
        }
    }

    // ------------------------------------------------------------------
    // Screen.
    // ------------------------------------------------------------------

    /** Reconciles live quests, then opens the quest screen for {@code player}. */
    public void open(class_3222 player) {
        // Live quests are reconciled first so the screen shows current values and any quest they
        // complete is paid before it is drawn.
        refreshLiveQuests(player);
        // The inventory is filled before the screen opens, and the factory below hands that same
        // data object to the handler.
        QuestScreenHandler.OpenData data = new QuestScreenHandler.OpenData();
        populate(player, data);
        player.method_17355(new class_3908() {
            @Override
            public class_2561 method_5476() {
                return class_2561.method_43470("Trainer's Journey");
            }

            @Override
            public class_1703 createMenu(int syncId, class_1661 inv, class_1657 p) {
                return new QuestScreenHandler(syncId, inv, data);
            }
        });
    }

    /**
     * Lays out the screen: up to four tier rows of eight quest slots plus a tier icon in the ninth
     * column, a dailies area after them, and the summary in slot 53.
     */
    private void populate(class_3222 player, QuestScreenHandler.OpenData data) {
        class_1277 inv = data.inventory;
        class_1799 filler = labelled(class_1802.field_8157, class_2561.method_43470(" "));
        // Every slot gets a blank-named filler first, so slots left unused below are not empty.
        for (int i = 0; i < QuestScreenHandler.SIZE; i++) {
            inv.method_5447(i, filler.method_7972());
        }

        Quest active = activeChainQuest(player);

        // Main chain — up to MAX_TIER_ROWS rows, 8 quest slots + 1 tier-icon column.
        int tierRows = Math.min(config.tiers.size(), MAX_TIER_ROWS);
        // Row r uses slots r*9 to r*9+7 for quests and r*9+8 for the tier icon; quests past the
        // eighth in a tier are not drawn.
        for (int row = 0; row < tierRows; row++) {
            QuestTier tier = config.tiers.get(row);
            // A tier counts as started once the previous tier is complete, and the first tier
            // always is, so later tiers show locked icons until then.
            boolean tierStarted = row == 0 || tierComplete(player, config.tiers.get(row - 1));
            for (int i = 0; i < tier.quests.size() && i < 8; i++) {
                Quest q = tier.quests.get(i);
                boolean done = CobblemonEconomy.economy().isQuestComplete(player.method_5667(), q.id);
                boolean current = active != null && active.id.equals(q.id);
                inv.method_5447(row * 9 + i, tierStarted
                        ? questIcon(player, q, done, current)
                        : lockedIcon());
            }
            inv.method_5447(row * 9 + 8, tierIcon(player, tier, tierStarted));
        }

        // Dailies row — below the chain, gated on the first tier.
        int dailyStart = tierRows * 9;
        // With four tier rows the dailies start at slot 36 and have 17 slots before the summary;
        // with two rows they start at 18 and have 35.
        int dailySlots = Math.max(0, SUMMARY_SLOT - dailyStart);
        if (firstTierComplete(player)) {
            for (int i = 0; i < config.dailies.size() && i < dailySlots; i++) {
                Quest q = config.dailies.get(i);
                // Dailies pass !dailyDone as current, so an unfinished daily is drawn as active
                // with its progress, never as locked.
                inv.method_5447(dailyStart + i,
                        questIcon(player, q, dailyDone(player, q), !dailyDone(player, q)));
            }
        } else if (dailySlots > 4) {
            // The lock notice sits in the fifth slot of the dailies area, the middle of a
            // nine-wide row; tiers.get(0) is safe here because an empty tier list passes the
            // first-tier gate.
            inv.method_5447(dailyStart + 4, labelled(class_1802.field_8076,
                    class_2561.method_43470("Daily Quests — locked")
                            .method_27692(class_124.field_1063),
                    class_2561.method_43470("Finish " + config.tiers.get(0).title)
                            .method_27692(class_124.field_1080),
                    class_2561.method_43470("to unlock repeatable dailies.")
                            .method_27692(class_124.field_1080)));
        }

        // Written last, so it overwrites whatever earlier loops placed in slot 53.
        inv.method_5447(SUMMARY_SLOT, summaryIcon(player, active));
    }

    /**
     * Done quests show a fixed item, the current one its configured icon, and others a locked item
     * with no description.
     */
    private class_1799 questIcon(class_3222 player, Quest q, boolean done, boolean current) {
        // Finished quests show the full target, even if stored progress is lower.
        int progress = done ? q.amount : q.clamp(progressOf(player, q));
        class_1799 stack;
        if (done) {
            stack = new class_1799(class_1802.field_8131);
        } else if (current) {
            stack = iconItem(q.icon);
        } else {
            stack = new class_1799(class_1802.field_8298);
        }
        class_124 nameColour = done ? class_124.field_1060
                : current ? class_124.field_1054 : class_124.field_1063;
        stack.method_57379(class_9334.field_49631,
                class_2561.method_43470((done ? "✔ " : current ? "◈ " : "") + q.title)
                        .method_27692(nameColour).method_27694(s -> s.method_10978(false)));

        List<class_2561> lore = new ArrayList<>();
        // Only quests that are neither done nor current hide their description and reward, so
        // chain steps after the active one reveal nothing.
        if (!done && !current) {
            lore.add(class_2561.method_43470("Locked").method_27692(class_124.field_1063)
                    .method_27694(s -> s.method_10978(false)));
        } else {
            for (String line : q.description) {
                lore.add(class_2561.method_43470(line).method_27692(class_124.field_1080)
                        .method_27694(s -> s.method_10978(false)));
            }
            lore.add(class_2561.method_43470(" ").method_27694(s -> s.method_10978(false)));
            lore.add(class_2561.method_43470(done ? "Complete" : "Progress: " + progress + " / " + q.amount)
                    .method_27692(done ? class_124.field_1060 : class_124.field_1075)
                    .method_27694(s -> s.method_10978(false)));
            // The reward line is dropped once done, and commands are never listed, so a
            // command-only reward shows no line.
            if (!done && (q.rewardCoins > 0 || q.rewardGems > 0 || !q.rewardItems.isEmpty())) {
                StringBuilder r = new StringBuilder("Reward: ");
                if (q.rewardCoins > 0) r.append(String.format("%,d", q.rewardCoins)).append(" coins ");
                if (q.rewardGems > 0) r.append(q.rewardGems).append(" gems ");
                if (!q.rewardItems.isEmpty()) r.append("+ items");
                lore.add(class_2561.method_43470(r.toString().trim())
                        .method_27692(class_124.field_1065).method_27694(s -> s.method_10978(false)));
            }
        }
        stack.method_57379(class_9334.field_49632, new class_9290(lore));
        return stack;
    }

    /**
     * Counts the tier's completed quests to show an "x / y complete" line, and lists the tier
     * bonus while the tier is started but unfinished.
     */
    private class_1799 tierIcon(class_3222 player, QuestTier tier, boolean started) {
        int done = 0;
        for (Quest q : tier.quests) {
            if (CobblemonEconomy.economy().isQuestComplete(player.method_5667(), q.id)) done++;
        }
        // An empty tier is never drawn as complete, unlike tierComplete, which treats it as done.
        boolean complete = !tier.quests.isEmpty() && done >= tier.quests.size();
        // Locked tiers use a fixed item instead of their icon, and their lore shows Locked instead
        // of the count.
        class_1799 stack = started ? iconItem(tier.icon) : new class_1799(class_1802.field_8076);
        stack.method_57379(class_9334.field_49631,
                class_2561.method_43470(tier.title)
                        .method_27692(complete ? class_124.field_1065
                                : started ? class_124.field_1054 : class_124.field_1063)
                        .method_27694(s -> s.method_10978(false)));
        List<class_2561> lore = new ArrayList<>();
        for (String line : tier.description) {
            lore.add(class_2561.method_43470(line).method_27692(class_124.field_1080)
                    .method_27694(s -> s.method_10978(false)));
        }
        lore.add(class_2561.method_43470(" ").method_27694(s -> s.method_10978(false)));
        lore.add(class_2561.method_43470(started ? done + " / " + tier.quests.size() + " complete" : "Locked")
                .method_27692(complete ? class_124.field_1065
                        : started ? class_124.field_1075 : class_124.field_1063)
                .method_27694(s -> s.method_10978(false)));
        if (started && !complete && (tier.completeCoins > 0 || tier.completeGems > 0
                || !tier.completeItems.isEmpty())) {
            StringBuilder r = new StringBuilder("Tier reward: ");
            if (tier.completeCoins > 0) r.append(String.format("%,d", tier.completeCoins)).append(" coins ");
            if (tier.completeGems > 0) r.append(tier.completeGems).append(" gems ");
            if (!tier.completeItems.isEmpty()) r.append("+ items");
            lore.add(class_2561.method_43470(r.toString().trim())
                    .method_27692(class_124.field_1065).method_27694(s -> s.method_10978(false)));
        }
        stack.method_57379(class_9334.field_49632, new class_9290(lore));
        return stack;
    }

    /**
     * Stands in for every quest of a tier that has not started, hiding title and progress.
     */
    private class_1799 lockedIcon() {
        return labelled(class_1802.field_8871, class_2561.method_43470("Locked")
                .method_27692(class_124.field_1063));
    }

    /**
     * Totals every quest in every tier, including tiers beyond the four drawn rows, so the step
     * count covers the whole chain.
     */
    private class_1799 summaryIcon(class_3222 player, Quest active) {
        int done = 0;
        int total = 0;
        for (QuestTier tier : config.tiers) {
            for (Quest q : tier.quests) {
                total++;
                if (CobblemonEconomy.economy().isQuestComplete(player.method_5667(), q.id)) done++;
            }
        }
        final int steps = total;
        List<class_2561> lore = new ArrayList<>();
        // With no chain quests configured, 0 of 0 satisfies done >= steps and takes the completed
        // styling.
        lore.add(class_2561.method_43470(done + " of " + steps + " steps complete")
                .method_27692(done >= steps ? class_124.field_1065 : class_124.field_1060)
                .method_27694(s -> s.method_10978(false)));
        if (active != null) {
            lore.add(class_2561.method_43470(" ").method_27694(s -> s.method_10978(false)));
            lore.add(class_2561.method_43470("Now: " + active.title)
                    .method_27692(class_124.field_1054).method_27694(s -> s.method_10978(false)));
        } else {
            lore.add(class_2561.method_43470(" ").method_27694(s -> s.method_10978(false)));
            lore.add(class_2561.method_43470("Journey complete!")
                    .method_27692(class_124.field_1080).method_27694(s -> s.method_10978(false)));
        }
        // The reset countdown appears only once dailies are unlocked.
        if (firstTierComplete(player)) {
            lore.add(class_2561.method_43470(" ").method_27694(s -> s.method_10978(false)));
            lore.add(class_2561.method_43470("Dailies reset in "
                            + com.dravorix.cobblemoneconomy.command.ServerTimeCommand.format(
                            com.dravorix.cobblemoneconomy.economy.EconomyManager
                                    .millisUntilDailyReset()))
                    .method_27692(class_124.field_1075).method_27694(s -> s.method_10978(false)));
        }
        // The summary item changes once the chain is finished, when active is null.
        class_1799 stack = new class_1799(active == null ? class_1802.field_8137 : class_1802.field_8674);
        stack.method_57379(class_9334.field_49631,
                class_2561.method_43470("Trainer's Journey").method_27692(class_124.field_1076)
                        .method_27694(s -> s.method_10978(false)));
        stack.method_57379(class_9334.field_49632, new class_9290(lore));
        return stack;
    }

    /**
     * Resolves a configured icon id to an item; null, unparsable or unknown ids and any exception
     * fall back to the field_8529 item.
     */
    private class_1799 iconItem(String id) {
        try {
            class_2960 identifier = class_2960.method_12829(id);
            if (identifier != null) {
                class_1792 item = class_7923.field_41178.method_10223(identifier);
                if (item != class_1802.field_8162) {
                    return new class_1799(item);
                }
            }
        } catch (Exception ignored) {
            // fall through to the default icon
        }
        return new class_1799(class_1802.field_8529);
    }

    /**
     * Builds a display item whose name and each lore line get the same style change through
     * method_27694; no lore component is set when none is passed.
     */
    private class_1799 labelled(class_1792 item, class_2561 name, class_2561... lore) {
        class_1799 stack = new class_1799(item);
        stack.method_57379(class_9334.field_49631, name.method_27661().method_27694(s -> s.method_10978(false)));
        if (lore.length > 0) {
            List<class_2561> lines = new ArrayList<>();
            for (class_2561 line : lore) {
                lines.add(line.method_27661().method_27694(s -> s.method_10978(false)));
            }
            stack.method_57379(class_9334.field_49632, new class_9290(lines));
        }
        return stack;
    }

    /** Chat summary: the active chain step, or today's dailies once the journey is done. */
    public void sendSummary(class_3222 player) {
        // Reconciled first so the progress printed below is current.
        refreshLiveQuests(player);
        Quest active = activeChainQuest(player);
        // After the chain is finished the summary switches to listing every daily with its clamped
        // progress for today.
        if (active == null) {
            player.method_7353(class_2561.method_43470("Trainer's Journey: complete!")
                    .method_27692(class_124.field_1065), false);
            for (Quest q : config.dailies) {
                int p = q.clamp(progressOf(player, q));
                boolean done = dailyDone(player, q);
                player.method_7353(class_2561.method_43470((done ? "✔ " : "◈ ") + q.title + " — "
                                + p + "/" + q.amount)
                        .method_27692(done ? class_124.field_1060 : class_124.field_1054), false);
            }
            return;
        }
        // Progress is clamped for display; the chain step's description lines follow its title.
        int p = active.clamp(progressOf(player, active));
        player.method_7353(class_2561.method_43470("◈ " + active.title).method_27692(class_124.field_1054), false);
        for (String line : active.description) {
            player.method_7353(class_2561.method_43470("  " + line).method_27692(class_124.field_1080), false);
        }
        player.method_7353(class_2561.method_43470("  Progress: " + p + " / " + active.amount)
                .method_27692(class_124.field_1075), false);
    }

    /**
     * Counter key for the daily clean-sweep claim in checkAllDailies; its count resets with the
     * other daily counters, which lets the bonus fire again the next day.
     */
    private static final String ALL_DAILIES_CLAIMED = "quest_all_dailies_claimed";
}

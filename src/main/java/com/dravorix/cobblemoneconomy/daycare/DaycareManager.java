/*
 * Runs a per-player Pokémon daycare that keeps deposited Pokémon as serialized NBT strings in a
 * JSON-backed store, with one account per player holding up to two slots and an optional pending
 * Egg. Players act through a menu: openDaycare fills each slot's contents and action code with
 * populate, and onGuiClick sends clicks to deposit, withdraw or collectEgg before rebuilding the
 * menu. A server tick handler checks online players every 100 ticks. For each one it may run a
 * billing cycle, which charges coins, grants EXP and may roll an Egg, and it hatches ready Egg
 * items in the player's inventory. Each change to an account is followed by save, which rewrites
 * the whole store file.
 */
package com.dravorix.cobblemoneconomy.daycare;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.config.EconomyConfig;
import com.dravorix.cobblemoneconomy.display.BalanceHudSync;
import com.dravorix.cobblemoneconomy.economy.Currency;
import com.dravorix.cobblemoneconomy.integration.LuckPermsRank;
import com.dravorix.cobblemoneconomy.item.ModItems;
import com.dravorix.cobblemoneconomy.item.PokemonEggItem;
import com.dravorix.cobblemoneconomy.quest.Quest;
import com.dravorix.cobblemoneconomy.stats.WeeklyStat;
import com.dravorix.cobblemoneconomy.stats.WeeklyStatsListener;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.egg.EggGroup;
import com.cobblemon.mod.common.api.pokemon.experience.SidemodExperienceSource;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.item.PokemonItem;
import com.cobblemon.mod.common.pokemon.Gender;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import kotlin.Unit;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.MinecraftServer;

/**
 * The autonomous Daycare: a standalone, menu-driven system. Up to {@link #MAX_SLOTS} Pokémon
 * can be checked in; they gain passive experience for time the player is
 * <em>online</em> (PokeCoins are charged per paid interval, so players are
 * billed only while playing). If exactly two compatible Pokémon (same egg
 * group, opposite gender, or a Ditto) are checked in, the chance to lay a Day
 * Care Egg is rolled each interval; the Egg hatches {@code daycareEggHatchMinutes}
 * after it was collected, once carried by the player while online.
 *
 * <p>Pokémon are only deposited/withdrawn after a successful NBT
 * serialization/deserialization.</p>
 */
public class DaycareManager {

    /**
     * Pretty printing keeps the store file readable; the same instance reads it in load and writes
     * it in save.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Caps the slots per account. deposit refuses beyond this, and once this many are filled,
     * maybeLayEgg and eggStatusIcon read exactly slot positions 0 and 1.
     */
    private static final int MAX_SLOTS = 2;
    /**
     * Passed to SidemodExperienceSource in grantExp so that daycare EXP carries its own source
     * tag.
     */
    private static final String XP_SOURCE_ID = "conquestadditions:daycare";

    // GUI slot layout of the 27-slot menu.
    private static final int[] PARTY_SLOTS = {0, 1, 2, 3, 4, 5};
    /**
     * Each of these indices must stay below DaycareScreenHandler.SIZE and apart from PARTY_SLOTS,
     * because populate writes each one straight into the shared inventory and action arrays.
     */
    private static final int HELP_SLOT = 8;
    /**
     * One GUI slot per daycare slot, in order: position d of this array shows account slot d and
     * carries d as its withdraw payload.
     */
    private static final int[] DEPOSIT_SLOTS = {11, 15};
    private static final int EGG_SLOT = 13;
    private static final int FEE_INFO_SLOT = 18;
    private static final int STATUS_INFO_SLOT = 26;

    /**
     * JSON file holding the whole store; it is read once in the constructor and rewritten in full
     * by save.
     */
    private final File file;
    /**
     * In-memory state that every read and edit goes through; the file is only a copy of it,
     * written by save.
     */
    private DaycareStore store;
    /**
     * Counts server ticks so that onServerTick does its work on every hundredth one.
     */
    private int tickCounter = 0;

    public DaycareManager(File file) {
        this.file = file;
        // Because loading happens in the constructor, a read failure surfaces here as a
        // RuntimeException rather than on first use.
        this.store = load();
    }

    /** Species id and comma-joined aspects of each Pokémon {@code uuid} has deposited. */
    public List<String[]> depositedSpeciesAndAspects(UUID uuid) {
        // Returns an empty list rather than null for a null store, a null uuid or an unknown
        // account, so callers can iterate directly.
        List<String[]> out = new ArrayList<>();
        if (store == null || uuid == null) return out;
        // Accounts here are looked up by the uuid's string form.
        DaycareAccount account = store.accounts.get(uuid.toString());
        if (account == null || account.slots == null) return out;
        for (DaycareSlot slot : account.slots) {
            // Slots without a species id are skipped, and a missing aspects value becomes an empty
            // string, so each array holds exactly two non-null entries.
            if (slot != null && slot.speciesId != null && !slot.speciesId.isEmpty()) {
                out.add(new String[]{slot.speciesId, slot.aspects == null ? "" : slot.aspects});
            }
        }
        return out;
    }

    /**
     * Whether {@code player} may open/use the daycare here, per the configured
     * location rules. Always true when {@code daycareRequireLocation} is off.
     * A player holding the ranked permission may use it from anywhere.
     */
    public boolean canOpenHere(net.minecraft.class_3222 player) {
        EconomyConfig config = CobblemonEconomy.config();
        if (!config.daycareRequireLocation) return true;
        // Catching Throwable means that even errors, not just exceptions, from the rank lookup
        // leave the player to be judged by position alone.
        try {
            if (LuckPermsRank.hasPermission(player, config.daycarePermission)) return true;
        } catch (Throwable ignored) { /* fall through to the location check */ }
        String dim = config.daycareLocationDimension;
        if (dim == null || dim.isBlank()) return true; // no location set yet → unrestricted
        // The dimension's identifier string must equal the configured one exactly; a mismatch
        // denies access before any distance math.
        if (!player.method_37908().method_27983().method_29177().toString().equals(dim)) {
            denyDaycare(player);
            return false;
        }
        // Distance is measured horizontally from the centre of the configured block, hence the
        // +0.5, and Y is ignored. Example: a location of X=100, Z=200 has its centre at 100.5,
        // 200.5, so a player at 103.5, 204.5 has dx=3, dz=4 and a squared distance of 25.
        double dx = player.method_23317() - (config.daycareLocationX + 0.5);
        double dz = player.method_23321() - (config.daycareLocationZ + 0.5);
        // A radius below 1 is raised to 1. Comparing squared values avoids a square root: with
        // radius 5, the 25 above equals 25 and is allowed, while radius 4 (16) denies, so the
        // boundary itself counts as inside.
        int r = Math.max(1, config.daycareLocationRadius);
        if (dx * dx + dz * dz > (double) r * r) {
            denyDaycare(player);
            return false;
        }
        return true;
    }

    /**
     * Shared by both denial branches of canOpenHere, so a dimension failure and a distance failure
     * show the same two lines.
     */
    private void denyDaycare(net.minecraft.class_3222 player) {
        player.method_7353(net.minecraft.class_2561.method_43470(
                "The Daycare is at spawn — head there to drop off your Pokémon."
        ).method_27692(net.minecraft.class_124.field_1061), false);
        player.method_7353(net.minecraft.class_2561.method_43470(
                "Ranked trainers can open it from anywhere."
        ).method_27692(net.minecraft.class_124.field_1063), false);
    }

    /**
     * Sets the daycare location to where {@code player} stands and
     * persists it to config.
     */
    public void setLocationHere(net.minecraft.class_3222 player) {
        EconomyConfig config = CobblemonEconomy.config();
        // Stores the dimension as its identifier string, the same form canOpenHere compares
        // against, plus the X, Y and Z read from the player's position; the radius is left as it
        // was.
        config.daycareLocationDimension = player.method_37908().method_27983().method_29177().toString();
        config.daycareLocationX = player.method_24515().method_10263();
        config.daycareLocationY = player.method_24515().method_10264();
        config.daycareLocationZ = player.method_24515().method_10260();
        // Saving the config at once keeps the new location after a restart; the message shows
        // whatever radius was already configured.
        CobblemonEconomy.saveConfig();
        player.method_7353(net.minecraft.class_2561.method_43470(
                "Daycare set here (" + config.daycareLocationX + ", " + config.daycareLocationY
                        + ", " + config.daycareLocationZ + ") — radius "
                        + config.daycareLocationRadius + " blocks."
        ).method_27692(net.minecraft.class_124.field_1060), false);
    }

    public void register() {
        // The tick callback drives all time-based work (billing, EXP, Egg rolls and hatching);
        // without this registration nothing in the daycare advances.
        ServerTickEvents.END_SERVER_TICK.register(this::onServerTick);

        // When configured, block Cobblemon's own egg breeding at the
        // Collect Egg step so players must use the (monetised) autonomous
        // daycare instead.
        CobblemonEvents.COLLECT_EGG.subscribe(Priority.HIGHEST, event -> {
            if (CobblemonEconomy.config().daycareBlockOtherBreeding) {
                event.cancel();
            }
            // Cobblemon's event callbacks are Kotlin functions, so the handler must return Unit.
            return Unit.INSTANCE;
        });
    }

    // ---- opening the GUI --------------------------------------------------

    public void openDaycare(net.minecraft.class_3222 player) {
        // This is checked before the location rule, so a disabled daycare shows the closed message
        // everywhere, even to permission holders.
        if (!CobblemonEconomy.config().daycareEnabled) {
            player.method_7353(net.minecraft.class_2561.method_43470("The daycare is currently closed.")
                    .method_27692(net.minecraft.class_124.field_1061), false);
            return;
        }
        if (!canOpenHere(player)) return; // denial messages are sent by canOpenHere
        // The data is filled once here and handed to the handler in createMenu; later clicks
        // rebuild this same object through onGuiClick.
        DaycareScreenHandler.OpenData data = new DaycareScreenHandler.OpenData();
        populate(player, data);
        player.method_17355(new net.minecraft.class_3908() {
            @Override
            public net.minecraft.class_2561 method_5476() {
                // The title is read from config each time the menu is opened, so a config change
                // applies at the next opening.
                return net.minecraft.class_2561.method_43470(CobblemonEconomy.config().daycareMenuTitle);
            }

            @Override
            public net.minecraft.class_1703 createMenu(int syncId, net.minecraft.class_1661 inv, net.minecraft.class_1657 p) {
                return new DaycareScreenHandler(syncId, inv, data);
            }
        });
    }

    /**
     * Builds the GUI contents from the player's current party and daycare
     * account, recording each slot's action in {@link DaycareScreenHandler.OpenData}.
     */
    private void populate(net.minecraft.class_3222 player, DaycareScreenHandler.OpenData data) {
        net.minecraft.class_5455 registryAccess = player.method_5682().method_30611();
        net.minecraft.class_1277 inv = data.inventory;
        // Every slot is first set to the filler and has its action and payload reset, so no slot
        // keeps a stale action from an earlier build when populate runs again after a click.
        net.minecraft.class_1799 filler = labeled(net.minecraft.class_1802.field_8871, net.minecraft.class_2561.method_43470(" "));
        for (int i = 0; i < DaycareScreenHandler.SIZE; i++) {
            inv.method_5447(i, filler.method_7972());
            data.action[i] = DaycareScreenHandler.ACTION_NONE;
            data.payload[i] = 0;
        }

        // Party row — click to check a Pokémon in.
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        for (int idx : PARTY_SLOTS) {
            // A party slot's payload is its party index, which deposit reads back as partyIndex;
            // empty party positions keep ACTION_NONE, so clicking them does nothing.
            Pokemon p = party.get(idx);
            if (p == null) {
                inv.method_5447(idx, labeled(net.minecraft.class_1802.field_8240,
                        net.minecraft.class_2561.method_43470(" ")));
            } else {
                net.minecraft.class_1799 icon = PokemonItem.Companion.from(p, 1, null);
                icon.method_57379(net.minecraft.class_9334.field_49631,
                        net.minecraft.class_2561.method_43470(nameOf(p) + " — Lv." + p.getLevel())
                                .method_27692(net.minecraft.class_124.field_1075)
                                .method_27694(s -> s.method_10978(false)));
                inv.method_5447(idx, icon);
                data.action[idx] = DaycareScreenHandler.ACTION_DEPOSIT;
                data.payload[idx] = idx;
            }
        }

        // Deposited Pokémon slots — click to withdraw.
        DaycareAccount acc = store.accounts.get(player.method_5845());
        // This count is used only for the bill preview further down.
        int deposited = (acc == null) ? 0 : acc.slots.size();
        for (int d = 0; d < DEPOSIT_SLOTS.length; d++) {
            int guiSlot = DEPOSIT_SLOTS[d];
            if (acc != null && d < acc.slots.size()) {
                DaycareSlot slot = acc.slots.get(d);
                // Each stored Pokémon is rebuilt from NBT to draw its icon and current level. If
                // that fails, the slot still shows, with an Egg item as its icon and the level
                // recorded at deposit.
                Pokemon p = deserialize(slot.pokemonNbt, registryAccess);
                net.minecraft.class_1799 icon = (p != null)
                        ? PokemonItem.Companion.from(p, 1, null)
                        : new net.minecraft.class_1799(ModItems.DAYCARE_EGG);
                int lvl = (p != null) ? p.getLevel() : slot.depositedLevel;
                icon.method_57379(net.minecraft.class_9334.field_49631,
                        net.minecraft.class_2561.method_43470(slot.pokemonName + " — Lv." + lvl)
                                .method_27692(net.minecraft.class_124.field_1060)
                                .method_27694(s -> s.method_10978(false)));
                inv.method_5447(guiSlot, icon);
                data.action[guiSlot] = DaycareScreenHandler.ACTION_WITHDRAW;
                // The payload is the account slot index, not the GUI slot, because withdraw
                // indexes acc.slots with it.
                data.payload[guiSlot] = d;
            } else {
                inv.method_5447(guiSlot, labeled(net.minecraft.class_1802.field_8196,
                        net.minecraft.class_2561.method_43470("Empty daycare slot")
                                .method_27692(net.minecraft.class_124.field_1080),
                        net.minecraft.class_2561.method_43470("Click one of your party Pokémon above")
                                .method_27692(net.minecraft.class_124.field_1063),
                        net.minecraft.class_2561.method_43470("to leave it here.")
                                .method_27692(net.minecraft.class_124.field_1063)));
            }
        }

        // Egg slot.
        if (acc != null && acc.hasPendingEgg()) {
            net.minecraft.class_1799 egg = new net.minecraft.class_1799(ModItems.DAYCARE_EGG);
            egg.method_57379(net.minecraft.class_9334.field_49631,
                    net.minecraft.class_2561.method_43470("An Egg is waiting! Click to collect")
                            .method_27692(net.minecraft.class_124.field_1054)
                            .method_27694(s -> s.method_10978(false)));
            inv.method_5447(EGG_SLOT, egg);
            // The payload stays 0 here because collectEgg takes no slot argument.
            data.action[EGG_SLOT] = DaycareScreenHandler.ACTION_COLLECT_EGG;
        } else {
            inv.method_5447(EGG_SLOT, eggStatusIcon(acc, registryAccess));
        }

        // Help + info.
        EconomyConfig cfg = CobblemonEconomy.config();
        inv.method_5447(HELP_SLOT, labeled(net.minecraft.class_1802.field_8529,
                net.minecraft.class_2561.method_43470("How the Daycare works").method_27692(net.minecraft.class_124.field_1065),
                net.minecraft.class_2561.method_43470("• Leave up to 2 Pokémon here.").method_27692(net.minecraft.class_124.field_1080),
                net.minecraft.class_2561.method_43470("• They gain EXP over time (no evolving).").method_27692(net.minecraft.class_124.field_1080),
                net.minecraft.class_2561.method_43470("• A matching pair may lay an Egg.").method_27692(net.minecraft.class_124.field_1080),
                net.minecraft.class_2561.method_43470("• Costs " + cfg.daycareFeePerInterval + " coins per " + cfg.daycareIntervalMinutes + " min, per Pokémon.").method_27692(net.minecraft.class_124.field_1080)));
        // The preview counts at least one Pokémon, so an empty daycare shows the single-Pokémon
        // rate: with a fee of 50, nothing deposited shows 50 and two deposited shows 100. The real
        // charge in runBillingCycle uses the true count.
        long fee = cfg.daycareFeePerInterval * Math.max(1, deposited);
        inv.method_5447(FEE_INFO_SLOT, labeled(ModItems.COBBLE_COIN,
                net.minecraft.class_2561.method_43470("Daycare bill").method_27692(net.minecraft.class_124.field_1065),
                net.minecraft.class_2561.method_43470("Now: " + fee + " coins / " + cfg.daycareIntervalMinutes + " min").method_27692(net.minecraft.class_124.field_1054),
                net.minecraft.class_2561.method_43470("Charged only while you're online.").method_27692(net.minecraft.class_124.field_1063)));
        inv.method_5447(STATUS_INFO_SLOT, labeled(net.minecraft.class_1802.field_8557,
                net.minecraft.class_2561.method_43470("Passive EXP").method_27692(net.minecraft.class_124.field_1065),
                net.minecraft.class_2561.method_43470("+" + cfg.daycareExpPerInterval + " EXP each paid interval").method_27692(net.minecraft.class_124.field_1080),
                net.minecraft.class_2561.method_43470("Egg chance: " + cfg.daycareEggChancePercent + "% per interval").method_27692(net.minecraft.class_124.field_1080)));
    }

    /** Icon describing the egg-slot state when no Egg is waiting. */
    private net.minecraft.class_1799 eggStatusIcon(DaycareAccount acc, net.minecraft.class_5455 registryAccess) {
        EconomyConfig cfg = CobblemonEconomy.config();
        // With fewer than two Pokémon the pair check is skipped. Otherwise both are deserialized
        // and judged by the same eggMatch rule that maybeLayEgg uses, so the icon matches what a
        // billing cycle would decide, apart from the random roll.
        if (acc == null || acc.slots.size() < MAX_SLOTS) {
            return labeled(net.minecraft.class_1802.field_8803,
                    net.minecraft.class_2561.method_43470("No Egg yet").method_27692(net.minecraft.class_124.field_1080),
                    net.minecraft.class_2561.method_43470("Leave two compatible Pokémon here.").method_27692(net.minecraft.class_124.field_1063));
        }
        Pokemon a = deserialize(acc.slots.get(0).pokemonNbt, registryAccess);
        Pokemon b = deserialize(acc.slots.get(1).pokemonNbt, registryAccess);
        // If either Pokémon fails to deserialize, the pair is shown as incompatible.
        EggMatch match = (a != null && b != null) ? eggMatch(a, b) : null;
        if (match == null) {
            return labeled(net.minecraft.class_1802.field_8803,
                    net.minecraft.class_2561.method_43470("These two won't breed").method_27692(net.minecraft.class_124.field_1061),
                    net.minecraft.class_2561.method_43470("They need a shared Egg Group and").method_27692(net.minecraft.class_124.field_1063),
                    net.minecraft.class_2561.method_43470("opposite genders (or a Ditto).").method_27692(net.minecraft.class_124.field_1063));
        }
        return labeled(net.minecraft.class_1802.field_8803,
                net.minecraft.class_2561.method_43470("They like each other!").method_27692(net.minecraft.class_124.field_1060),
                net.minecraft.class_2561.method_43470("Egg chance: " + cfg.daycareEggChancePercent + "% per interval").method_27692(net.minecraft.class_124.field_1080));
    }

    // ---- GUI click handling -----------------------------------------------

    public void onGuiClick(net.minecraft.class_3222 player, int action, int payload, DaycareScreenHandler handler) {
        switch (action) {
            // Each branch does its own checks and sends its own messages; an unknown action
            // returns early, so clicks on filler or info slots never rebuild the menu.
            case DaycareScreenHandler.ACTION_DEPOSIT -> deposit(player, payload);
            case DaycareScreenHandler.ACTION_WITHDRAW -> withdraw(player, payload);
            case DaycareScreenHandler.ACTION_COLLECT_EGG -> collectEgg(player);
            default -> { return; }
        }
        // Rebuilding after every handled action keeps icons and action codes in step with the
        // store; refresh then pushes the new contents to the open handler.
        populate(player, handler.data());
        handler.refresh();
    }

    /** Checks the Pokémon in {@code partyIndex} into the daycare. */
    public void deposit(net.minecraft.class_3222 player, int partyIndex) {
        EconomyConfig cfg = CobblemonEconomy.config();
        if (!cfg.daycareEnabled) return;
        net.minecraft.class_5455 registryAccess = player.method_5682().method_30611();

        // The account is created on the first deposit attempt, so the slot-count check below works
        // the same for new and existing accounts.
        DaycareAccount acc = store.accounts.computeIfAbsent(player.method_5845(), k -> new DaycareAccount());
        if (acc.slots.size() >= MAX_SLOTS) {
            player.method_7353(net.minecraft.class_2561.method_43470("The daycare is already holding "
                            + MAX_SLOTS + " of your Pokémon.").method_27692(net.minecraft.class_124.field_1061), false);
            return;
        }
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        Pokemon p = party.get(partyIndex);
        if (p == null) {
            player.method_7353(net.minecraft.class_2561.method_43470("There is no Pokémon in that party slot.")
                    .method_27692(net.minecraft.class_124.field_1061), false);
            return;
        }
        // Serialization comes before any change, so a Pokémon whose NBT cannot be produced stays
        // in the party and nothing is stored.
        String snbt = serialize(p, registryAccess);
        if (snbt == null) {
            player.method_7353(net.minecraft.class_2561.method_43470("That Pokémon couldn't be checked into the daycare.")
                    .method_27692(net.minecraft.class_124.field_1061), false);
            return;
        }
        // Only remove once we hold a verified NBT copy.
        party.remove(p);

        // Name, species, aspects and level are copied out next to the NBT so the menu and
        // depositedSpeciesAndAspects can show them without deserializing; depositedLevel is also
        // the baseline withdraw uses to report levels gained.
        DaycareSlot slot = new DaycareSlot();
        slot.pokemonNbt = snbt;
        slot.pokemonName = nameOf(p);
        slot.speciesId = p.getSpecies().showdownId();
        // Aspects are joined into one comma-separated string, which depositedSpeciesAndAspects
        // hands back unchanged.
        slot.aspects = String.join(",", p.getAspects());
        slot.depositedAt = System.currentTimeMillis();
        slot.depositedLevel = p.getLevel();
        // Start charging (and gaining EXP) the moment the first Pokémon arrives.
        if (acc.slots.isEmpty()) acc.nextChargeAt = System.currentTimeMillis() + intervalMs();
        // The timer above is set only for the first Pokémon, so a second deposit joins the
        // interval already running rather than restarting it.
        acc.slots.add(slot);
        save();
        player.method_7353(net.minecraft.class_2561.method_43470("You left " + slot.pokemonName
                + " at the daycare.").method_27692(net.minecraft.class_124.field_1060), false);
    }

    /** Withdraws the deposited Pokémon at {@code slotIndex} back into the player's party/PC. */
    public void withdraw(net.minecraft.class_3222 player, int slotIndex) {
        net.minecraft.class_5455 registryAccess = player.method_5682().method_30611();
        DaycareAccount acc = store.accounts.get(player.method_5845());
        // Unknown accounts and out-of-range indices are ignored silently, which covers stale
        // payloads from an older menu build.
        if (acc == null || slotIndex < 0 || slotIndex >= acc.slots.size()) return;
        DaycareSlot slot = acc.slots.get(slotIndex);

        // The Pokémon is rebuilt before anything is removed, so corrupt NBT leaves the slot in
        // place and the player is told.
        Pokemon p = deserialize(slot.pokemonNbt, registryAccess);
        if (p == null) {
            player.method_7353(net.minecraft.class_2561.method_43470("That Pokémon's data couldn't be restored — nothing was removed.")
                    .method_27692(net.minecraft.class_124.field_1061), false);
            return;
        }
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        // The party is tried first and the PC second; only when both refuse does the withdrawal
        // stop, with the slot still stored.
        boolean placed = party.add(p);
        if (!placed) {
            PCStore pc = Cobblemon.INSTANCE.getStorage().getPC(player);
            placed = pc.add(p);
        }
        if (!placed) {
            player.method_7353(net.minecraft.class_2561.method_43470("Your party and PC are full — make room first.")
                    .method_27692(net.minecraft.class_124.field_1061), false);
            return;
        }
        // Levels gained are measured against the level recorded at deposit. For example, a Pokémon
        // deposited at 20 and withdrawn at 23 gives "grew 3 levels", while a difference of 0 or
        // less adds nothing to the message.
        int gained = p.getLevel() - slot.depositedLevel;
        acc.slots.remove(slotIndex);
        // The account is dropped only when it holds no Pokémon and no waiting Egg, so a pending
        // Egg survives the withdrawal of both parents.
        if (acc.slots.isEmpty() && !acc.hasPendingEgg()) store.accounts.remove(player.method_5845());
        save();

        String msg = "You picked up " + slot.pokemonName + " from the daycare.";
        if (gained > 0) msg += " It grew " + gained + " level" + (gained == 1 ? "" : "s") + "!";
        player.method_7353(net.minecraft.class_2561.method_43470(msg).method_27692(net.minecraft.class_124.field_1060), false);
    }

    /** Collects the pending Egg into the player's inventory. */
    public void collectEgg(net.minecraft.class_3222 player) {
        DaycareAccount acc = store.accounts.get(player.method_5845());
        if (acc == null || !acc.hasPendingEgg()) {
            player.method_7353(net.minecraft.class_2561.method_43470("There is no Egg to collect right now.")
                    .method_27692(net.minecraft.class_124.field_1080), false);
            return;
        }
        // Hatch time counts from collection, not from when the Egg was laid: with
        // daycareEggHatchMinutes at 30, it is now plus 1,800,000 ms.
        long hatchAt = System.currentTimeMillis() + CobblemonEconomy.config().daycareEggHatchMinutes * 60_000L;
        net.minecraft.class_1799 egg = PokemonEggItem.create(acc.pendingEggNbt, hatchAt, acc.pendingEggSpeciesName);
        // If the item cannot be added, the pending Egg data stays on the account, so the player
        // can try again after making room.
        if (!player.method_31548().method_7394(egg)) {
            player.method_7353(net.minecraft.class_2561.method_43470("Make room in your inventory to collect the Egg.")
                    .method_27692(net.minecraft.class_124.field_1061), false);
            return;
        }
        // Clearing both fields ends the pending Egg, after which maybeLayEgg may roll a new one on
        // a later cycle.
        acc.pendingEggNbt = null;
        acc.pendingEggSpeciesName = null;
        // An account with no Pokémon was kept only for its Egg, so it is removed once the Egg is
        // taken.
        if (acc.slots.isEmpty()) store.accounts.remove(player.method_5845());
        save();
        player.method_7353(net.minecraft.class_2561.method_43470("You collected an Egg! Carry it with you while online to hatch it.")
                .method_27692(net.minecraft.class_124.field_1060), false);
    }

    /**
     * Hatches a single Day Care Egg in {@code stack} if its hatch time has
     * passed. Returns true if the stack was consumed.
     * Leaves the Egg intact if the player's party/PC is full.
     */
    public boolean hatchIfReady(net.minecraft.class_3222 player, net.minecraft.class_1799 stack) {
        // Returns false without side effects for empty stacks, other items, and Eggs whose hatch
        // time is still in the future.
        if (stack.method_7960() || !stack.method_31574(ModItems.DAYCARE_EGG)) return false;
        if (System.currentTimeMillis() < PokemonEggItem.getHatchAt(stack)) return false;

        net.minecraft.class_5455 registryAccess = player.method_5682().method_30611();
        // If the stored baby cannot be restored, the stack is left in place and reported as not
        // consumed.
        Pokemon baby = deserialize(PokemonEggItem.getBabySnbt(stack), registryAccess);
        if (baby == null) return false;

        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        boolean placed = party.add(baby);
        if (!placed) {
            placed = Cobblemon.INSTANCE.getStorage().getPC(player).add(baby);
        }
        if (!placed) {
            player.method_7353(net.minecraft.class_2561.method_43470(
                    "Your Egg is ready but your party and PC are full!")
                    .method_27692(net.minecraft.class_124.field_1061), true);
            return false; // leave the Egg; hatch once there's room
        }
        // Only one item is taken from the stack, and stats and quests are credited after the baby
        // has been placed, so a full party and PC records nothing.
        stack.method_7934(1);
        WeeklyStatsListener.record(player, WeeklyStat.EGGS_HATCHED, 1L);
        // Hatch-egg quests advance when the Egg actually hatches.
        if (CobblemonEconomy.quests() != null) {
            CobblemonEconomy.quests().progress(player, Quest.Type.HATCH_EGG, 1);
        }
        player.method_7353(net.minecraft.class_2561.method_43470("Your Egg hatched into " + nameOf(baby) + "!")
                .method_27692(net.minecraft.class_124.field_1076), false);
        return true;
    }

    // ---- server tick: billing, EXP, egg rolls, egg hatching ----------------

    private void onServerTick(MinecraftServer server) {
        if (!CobblemonEconomy.config().daycareEnabled) return;
        // Run the (mildly heavy) logic once every 5 seconds.
        if (++tickCounter % 100 != 0) return;

        // One timestamp serves the whole pass, so every player in it is judged against the same
        // moment.
        long now = System.currentTimeMillis();
        // Only players currently on the server are visited, so an offline player's timer
        // effectively stands still. When they return, one cycle runs at the next check and the
        // following one is scheduled a full interval later, with no catch-up for missed intervals.
        for (net.minecraft.class_3222 player : server.method_3760().method_14571()) {
            DaycareAccount acc = store.accounts.get(player.method_5845());
            // Accounts holding no Pokémon are never billed, even if an Egg is pending.
            if (acc != null && !acc.slots.isEmpty() && now >= acc.nextChargeAt) {
                runBillingCycle(player, acc, now);
            }
            // Hatching runs for every online player on each pass, whether or not they have a
            // daycare account.
            autoHatch(player);
        }
    }

    private void runBillingCycle(net.minecraft.class_3222 player, DaycareAccount acc, long now) {
        EconomyConfig cfg = CobblemonEconomy.config();
        net.minecraft.class_5455 registryAccess = player.method_5682().method_30611();
        // The charge scales with the number of Pokémon: a fee of 50 per interval with two
        // deposited costs 100.
        long fee = cfg.daycareFeePerInterval * acc.slots.size();
        UUID uuid = player.method_5667();

        // A fee of 0 or less skips the balance check and the charge but still grants EXP and rolls
        // for an Egg, and no message is sent.
        if (fee > 0) {
            long balance = CobblemonEconomy.economy().getBalance(uuid, Currency.POKECOINS);
            if (balance < fee) {
                // Can't afford this cycle — pause rather than charge.
                acc.nextChargeAt = now + intervalMs();
                save();
                player.method_7353(net.minecraft.class_2561.method_43470(
                        "Daycare bill of " + fee + " coins couldn't be paid — progress paused."
                ).method_27692(net.minecraft.class_124.field_1061), true);
                return;
            }
            // The fee is taken as a negative addition only after the balance check has passed, and
            // then BalanceHudSync.send is called for the player.
            CobblemonEconomy.economy().addBalance(uuid, Currency.POKECOINS, -fee);
            BalanceHudSync.send(player);
        }

        // The next cycle is timed from this check rather than from the previous due time, so a
        // cycle that runs a few seconds late shifts the schedule instead of shortening the next
        // interval.
        acc.nextChargeAt = now + intervalMs();

        // Grant passive EXP to each deposited Pokémon.
        for (DaycareSlot slot : acc.slots) grantExp(slot, registryAccess);

        // Possibly lay an Egg.
        maybeLayEgg(player, acc, registryAccess);
        // A single save covers the new timer, the EXP updates and any pending Egg that maybeLayEgg
        // wrote.
        save();
        if (fee > 0) {
            player.method_7353(net.minecraft.class_2561.method_43470(
                    "Daycare charged " + fee + " coins; your Pokémon are training."
            ).method_27692(net.minecraft.class_124.field_1062), true);
        }
    }

    private void grantExp(DaycareSlot slot, net.minecraft.class_5455 registryAccess) {
        EconomyConfig cfg = CobblemonEconomy.config();
        Pokemon p = deserialize(slot.pokemonNbt, registryAccess);
        if (p == null) return;
        // A cap of 0 or less means no cap. Example: with a cap of 50, a level 49 Pokémon whose EXP
        // would take it to 52 is set back to 50, and a Pokémon already at 50 gains nothing.
        int cap = (cfg.daycareMaxLevel <= 0) ? Integer.MAX_VALUE : cfg.daycareMaxLevel;
        if (p.getLevel() >= cap) return;      // already at/above the daycare level cap
        // A negative configured EXP amount is treated as 0.
        p.addExperience(new SidemodExperienceSource(XP_SOURCE_ID),
                Math.max(0, cfg.daycareExpPerInterval));
        // Clamp to the daycare level cap.
        if (p.getLevel() > cap) p.setLevel(cap);
        // The slot is updated only if the grown Pokémon serializes; otherwise the old NBT stays
        // and this cycle's EXP is lost for that slot.
        String snbt = serialize(p, registryAccess);
        if (snbt != null) {
            slot.pokemonNbt = snbt;
            slot.pokemonName = nameOf(p);
        }
    }

    private void maybeLayEgg(net.minecraft.class_3222 player, DaycareAccount acc,
                             net.minecraft.class_5455 registryAccess) {
        EconomyConfig cfg = CobblemonEconomy.config();
        // There is no roll while an Egg is waiting, with fewer than two Pokémon, or with a chance
        // of 0% or below, so an account has at most one pending Egg.
        if (acc.hasPendingEgg() || acc.slots.size() < MAX_SLOTS || cfg.daycareEggChancePercent <= 0) return;

        Pokemon a = deserialize(acc.slots.get(0).pokemonNbt, registryAccess);
        Pokemon b = deserialize(acc.slots.get(1).pokemonNbt, registryAccess);
        if (a == null || b == null) return;
        EggMatch match = eggMatch(a, b);
        if (match == null) return;
        // nextInt(100) gives 0 to 99, and the Egg is laid when the value is below the chance: at
        // 25%, the values 0 to 24 succeed, 25 out of 100. A chance of 100 or more always succeeds.
        if (ThreadLocalRandom.current().nextInt(100) >= cfg.daycareEggChancePercent) return;

        // The Egg hatches into the lowest form of the mother's evolution line, at level 1.
        Species babySpecies = baseSpecies(match.mother.getSpecies());
        // Only species and level are set on the properties, so no other trait is taken from the
        // parents here.
        PokemonProperties props = new PokemonProperties();
        props.setSpecies(babySpecies.showdownId());
        props.setLevel(1);
        Pokemon baby = props.create(null);
        String snbt = serialize(baby, registryAccess);
        // If the baby cannot be serialized, no Egg is recorded and the player is not told.
        if (snbt == null) return;
        acc.pendingEggNbt = snbt;
        acc.pendingEggSpeciesName = nameOf(baby);
        player.method_7353(net.minecraft.class_2561.method_43470(
                "Great news! Your Pokémon at the daycare left an Egg. Come pick it up!"
        ).method_27692(net.minecraft.class_124.field_1076), false);
    }

    /** Hatch any ready Day Care Eggs the player is holding, wherever they are. */
    private void autoHatch(net.minecraft.class_3222 player) {
        net.minecraft.class_1661 inv = player.method_31548();
        // Every inventory slot is scanned on each pass. The hatch time is checked here and again
        // inside hatchIfReady, which also handles a full party and PC.
        for (int i = 0; i < inv.method_5439(); i++) {
            net.minecraft.class_1799 stack = inv.method_5438(i);
            if (stack.method_31574(ModItems.DAYCARE_EGG)
                    && System.currentTimeMillis() >= PokemonEggItem.getHatchAt(stack)) {
                hatchIfReady(player, stack);
            }
        }
    }

    /**
     * A successful breeding pairing: the Egg takes {@code mother}'s species.
     */
    private static final class EggMatch {
        final Pokemon mother;
        EggMatch(Pokemon mother) { this.mother = mother; }
    }

    /**
     * Whether two Pokémon can produce an Egg: neither may be in the Undiscovered
     * egg group; a Ditto pairs with any non-Ditto, which becomes the mother;
     * otherwise they need a shared egg group and opposite genders, with the
     * female as mother. Ditto×Ditto can't breed. Returns the Egg's mother, or
     * null if no Egg would result.
     */
    private EggMatch eggMatch(Pokemon a, Pokemon b) {
        // Species in the Undiscovered egg group can't breed.
        Set<EggGroup> ga = a.getSpecies().getEggGroups();
        Set<EggGroup> gb = b.getSpecies().getEggGroups();
        if (ga.contains(EggGroup.UNDISCOVERED) || gb.contains(EggGroup.UNDISCOVERED)) return null;
        // Ditto pairs with anyone and isn't a parent itself, so the Egg takes the
        // OTHER parent as mother — regardless of either gender or egg groups.
        boolean aDitto = ga.contains(EggGroup.DITTO), bDitto = gb.contains(EggGroup.DITTO);
        if (aDitto && bDitto) return null;
        if (aDitto) return new EggMatch(b);
        if (bDitto) return new EggMatch(a);
        // The pair shares a group if any group of a also appears in b; for example, Field paired
        // with Field and Monster matches on Field.
        boolean shared = false;
        for (EggGroup g : ga) { if (gb.contains(g)) { shared = true; break; } }
        if (!shared) return null;
        // Opposite genders: the female is the mother.
        Gender genA = a.getGender(), genB = b.getGender();
        if (genA == Gender.FEMALE && genB == Gender.MALE) {
            return new EggMatch(a);
        }
        if (genA == Gender.MALE && genB == Gender.FEMALE) {
            return new EggMatch(b);
        }
        // Same egg group but same gender (or genderless) can't breed.
        return null;
    }

    /**
     * The lowest entry in {@code species}'s evolution line, following each
     * species' {@code getPreEvolution()}; bounded to avoid any loop.
     */
    private Species baseSpecies(Species species) {
        // Walks up the pre-evolutions for at most 10 steps and returns the last species reached,
        // so a line longer than 10 steps stops partway.
        Species current = species;
        int guard = 0;
        while (current.getPreEvolution() != null && guard++ < 10) {
            current = current.getPreEvolution().getSpecies();
        }
        return current;
    }

    // ---- (de)serialization & helpers --------------------------------------

    private String serialize(Pokemon pokemon, net.minecraft.class_5455 registryAccess) {
        try {
            // Writes into a fresh compound and keeps its string form. Any exception is logged and
            // turned into null, which every caller treats as failure.
            return pokemon.saveToNBT(registryAccess, new net.minecraft.class_2487()).toString();
        } catch (Exception e) {
            CobblemonEconomy.LOGGER.warn("[Daycare] Failed to serialize a Pokémon", e);
            return null;
        }
    }

    private Pokemon deserialize(String snbt, net.minecraft.class_5455 registryAccess) {
        // Null or empty input returns null without logging; parse or load errors are logged and
        // also give null.
        if (snbt == null || snbt.isEmpty()) return null;
        try {
            net.minecraft.class_2487 nbt = net.minecraft.class_2522.method_10718(snbt);
            return Pokemon.Companion.loadFromNBT(registryAccess, nbt);
        } catch (Exception e) {
            CobblemonEconomy.LOGGER.warn("[Daycare] Failed to restore a Pokémon from storage", e);
            return null;
        }
    }

    private long intervalMs() {
        // Minutes below 1 are raised to 1, so the interval is never shorter than 60,000 ms; 10
        // minutes gives 600,000 ms.
        return Math.max(1, CobblemonEconomy.config().daycareIntervalMinutes) * 60_000L;
    }

    private static String nameOf(Pokemon pokemon) {
        // Falls back to a generic name if the species lookup throws, so messages and stored names
        // never fail on it.
        try { return pokemon.getSpecies().getName(); } catch (Exception e) { return "Pokémon"; }
    }

    /**
     * Builds a display stack with a name and optional lore lines. Text that is not a class_5250 is
     * replaced with new literal text from its string so method_27694 can be applied to every line,
     * and with no lore lines the lore component is not set.
     */
    private static net.minecraft.class_1799 labeled(net.minecraft.class_1792 item,
            net.minecraft.class_2561 name, net.minecraft.class_2561... lore) {
        net.minecraft.class_1799 stack = new net.minecraft.class_1799(item);
        stack.method_57379(net.minecraft.class_9334.field_49631,
                (name instanceof net.minecraft.class_5250 mutableName ? mutableName : net.minecraft.class_2561.method_43470(name.getString()))
                        .method_27694(s -> s.method_10978(false)));
        if (lore.length > 0) {
            List<net.minecraft.class_2561> lines = new ArrayList<>();
            for (net.minecraft.class_2561 t : lore) {
                lines.add((t instanceof net.minecraft.class_5250 mutableLine ? mutableLine : net.minecraft.class_2561.method_43470(t.getString()))
                        .method_27694(s -> s.method_10978(false)));
            }
            stack.method_57379(net.minecraft.class_9334.field_49632, new net.minecraft.class_9290(lines));
        }
        return stack;
    }

    // ---- persistence ------------------------------------------------------

    private DaycareStore load() {
        try {
            // A missing file yields an empty store.
            if (!file.exists()) return new DaycareStore();
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                DaycareStore loaded = GSON.fromJson(reader, DaycareStore.class);
                // fromJson returns null for an empty JSON document, which is handled here the same
                // as a missing file. A null accounts map is replaced so that later lookups on
                // store.accounts never see null.
                if (loaded == null) return new DaycareStore();
                if (loaded.accounts == null) loaded.accounts = new HashMap<>();
                return loaded;
            }
        } catch (IOException e) {
            // A read failure aborts construction rather than starting with an empty store that
            // save would later write over the file.
            throw new RuntimeException("Failed to load daycare", e);
        }
    }

    /**
     * Synchronized so that two calls on this manager never write the file at once; each call
     * rewrites the full store and creates the parent directory if needed.
     */
    private synchronized void save() {
        try {
            file.getParentFile().mkdirs();
            try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
                GSON.toJson(store, writer);
            }
        } catch (IOException e) {
            // A write failure is rethrown unchecked, so the caller that triggered the save sees it
            // after its in-memory change has already been made.
            throw new RuntimeException("Failed to save daycare", e);
        }
    }
}

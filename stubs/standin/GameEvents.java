// The stand-in host's game events: what players do in the world that the mod reacts to (items given, held, used
// and hit with, Pokémon received, caught and spawned, mobs killed, NPCs placed, battles won or left running, teleports,
// LuckPerms groups, claimed chunks, placeholders resolved, a pasture egg collected, balls thrown, blocks and entities,
// damage, deaths, weather), the inventory view and a look at a player.
package standin;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleStartedPostEvent;
import com.cobblemon.mod.common.api.events.battles.BattleStartedPreEvent;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.api.events.pokemon.CollectEggEvent;
import com.cobblemon.mod.common.api.events.entity.SpawnEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokedexDataChangedEvent;
import com.cobblemon.mod.common.api.events.pokeball.PokemonCatchRateEvent;
import com.cobblemon.mod.common.api.events.pokeball.ThrownPokeballHitEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;
import com.cobblemon.mod.common.api.events.pokemon.ShinyChanceCalculationEvent;
import com.cobblemon.mod.common.api.npc.NPCClass;
import com.cobblemon.mod.common.api.pokedex.AbstractPokedexManager;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.spawning.position.SpawnablePosition;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.actor.PokemonBattleActor;
import com.cobblemon.mod.common.entity.npc.NPCBattleActor;
import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.cobblemon.mod.common.pokemon.Gender;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity;
import com.cobblemon.mod.common.pokeball.PokeBall;
import com.cobblemon.mod.common.pokemon.Pokemon;
import eu.pb4.placeholders.api.PlaceholderResult;
import eu.pb4.placeholders.api.Placeholders;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.IntStream;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityCombatEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1530;
import net.minecraft.class_1531;
import net.minecraft.class_1542;
import net.minecraft.class_1742;
import net.minecraft.class_1747;
import net.minecraft.class_1661;
import net.minecraft.class_1293;
import net.minecraft.class_1304;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;
import xaero.pac.common.server.api.OpenPACServerAPI;

final class GameEvents {
    /** Each player's Pokédex. */
    private static final Map<UUID, AbstractPokedexManager> POKEDEX = new HashMap<>();

    private GameEvents() {
    }

    static void run(String verb, class_3222 p, String[] a) {
        switch (verb) {
            case "give" -> p.method_31548().method_7394(new class_1799(item(a[0]), a.length > 1 ? Integer.parseInt(a[1]) : 1));
            case "use" -> {
                if (a.length > 0) hold(p.method_31548(), Integer.parseInt(a[0]));
                use(p);
            }
            case "inv" -> {
                for (int i = 0; i < p.method_31548().method_5439(); i++) {
                    class_1799 s = p.method_31548().method_5438(i);
                    if (!s.method_7960()) MinecraftServer.print("[inv] " + i + ": " + Menus.describe(s));
                }
            }
            case "collectegg" -> MinecraftServer.print("[event] egg collection "
                    + (CobblemonEvents.COLLECT_EGG.post(new CollectEggEvent()).isCanceled() ? "cancelled" : "goes ahead"));
            case "pokemon" -> Cobblemon.INSTANCE.getStorage().getParty(p).add(pokemon(p, a));
            case "catch" -> {
                Pokemon mon = pokemon(p, a);
                // Unlike a real capture, no ball, battle or capture roll is involved. The Pokémon
                // goes straight to the party, or to the PC when the party refuses it, before the
                // events are posted.
                if (!Cobblemon.INSTANCE.getStorage().getParty(p).add(mon)) Cobblemon.INSTANCE.getStorage().getPC(p).add(mon);
                CobblemonEvents.POKEMON_CAPTURED.post(new PokemonCapturedEvent(mon, p));
                AbstractPokedexManager dex = POKEDEX.computeIfAbsent(p.method_5667(), id -> new AbstractPokedexManager());
                dex.catchSpecies(mon.getSpecies().showdownId());
                CobblemonEvents.POKEDEX_DATA_CHANGED_POST.post(new PokedexDataChangedEvent.Post(p.method_5667(), dex));
            }
            // The victim exists only for the event: it never enters the world or takes damage,
            // unlike a real kill.
            case "kill" -> ServerEntityCombatEvents.AFTER_KILLED_OTHER_ENTITY.invoker().afterKilledOtherEntity(p.method_51469(), p,
                    a.length > 0 ? new PokemonEntity(p.method_37908(), pokemon(null, a)) : new class_1308(null, p.method_37908()));
            case "win" -> win(p, a, true);
            case "npc" -> {
                NPCEntity npc = npc(p, a[0]);
                npc.method_5808(p.method_23317() + 2, p.method_23318(), p.method_23321(), 90, 0);
                p.method_51469().method_8649(npc);
            }
            case "hold" -> {
                if (a[0].matches("\\d+")) hold(p.method_31548(), Integer.parseInt(a[0]));
                else hold(p, item(a[0]));
            }
            case "drop" -> p.method_7328(new class_1799(item(a[0]), a.length > 1 ? Integer.parseInt(a[1]) : 1), false);
            case "spawn" -> {
                PokemonEntity e = new PokemonEntity(p.method_37908(), pokemon(null, a));
                e.method_5808(p.method_23317(), p.method_23318(), p.method_23321(), 0, 0);
                p.method_51469().method_8649(e);
                // Cobblemon's spawner posts this event before adding the entity and drops the
                // entity when the event is cancelled. Here the entity is already in the world.
                CobblemonEvents.POKEMON_ENTITY_SPAWN.post(new SpawnEvent<>(e, new SpawnablePosition(e.method_24515())));
            }
            case "mob" -> beside(p, new class_1308(new class_1299<>(a[0], class_1308.class), p.method_37908())).method_5980(p);
            case "entities" -> entities(p);
            case "break" -> {
                class_2338 pos = pos(a);
                class_2680 state = p.method_37908().method_8320(pos);
                if (PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(p.method_37908(), p, pos, state, null)) {
                    // Only a line is printed. The block stays, nothing drops, and
                    // PlayerBlockBreakEvents.AFTER never fires, unlike a real break in the game.
                    world(p.method_7334().getName() + " broke " + state.method_26204() + " at " + pos.method_23854());
                }
            }
            case "place" -> place(p, pos(a));
            case "attack" -> attack(p);
            case "hurt" -> {
                float amount = Float.parseFloat(a[0]);
                // Health drops by the raw amount, with a null damage source. This skips the
                // armour, effects and invulnerability time that real damage goes through.
                if (ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(p, null, amount)) p.method_6033(p.method_6032() - amount);
                world(p.method_7334().getName() + " health " + p.method_6032());
            }
            case "battle" -> win(p, a, false);
            case "shinychance" -> {
                ShinyChanceCalculationEvent event = new ShinyChanceCalculationEvent(8192f, null); // Cobblemon's default rate
                CobblemonEvents.SHINY_CHANCE_CALCULATION.post(event);
                world("shiny chance for " + p.method_7334().getName() + ": 1 in " + Math.round(event.calculate(p)));
            }
            case "swap" -> {
                class_1799 off = p.method_6079();
                p.method_5673(class_1304.field_6171, p.method_6047());
                p.method_5673(class_1304.field_6173, off);
            }
            case "hit" -> hit(p, Host.player(a[0]));
            case "look" -> look(p);
            case "tp" -> {
                class_3218 world = a.length > 3
                        ? Host.server.method_3847(class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(a[3])))
                        : p.method_51469();
                if (world == null) throw new IllegalArgumentException("no dimension " + a[3]);
                p.method_48105(world, Double.parseDouble(a[0]), Double.parseDouble(a[1]), Double.parseDouble(a[2]), Set.of(),
                        p.method_36454(), p.method_36455());
            }
            case "placeholder" -> {
                PlaceholderResult r = Placeholders.evaluate(a[0], p);
                MinecraftServer.print("[placeholder] " + (r.isValid() ? r.text().getString() : "invalid: " + r.reason()));
            }
            case "claimed" -> {
                if (!FabricLoader.getInstance().isModLoaded("openpartiesandclaims")) throw new IllegalArgumentException("Open Parties and Claims is left out");
                OpenPACServerAPI.setClaimCount(p.method_5667(), Integer.parseInt(a[0]));
            }
            case "group" -> {
                LuckPermsStandIn.addGroup(p.method_5667(), a[0]);
                if (a.length > 1) LuckPermsStandIn.setPrefix(a[0], String.join(" ", List.of(a).subList(1, a.length)));
            }
            case "throw" -> throwBall(p, a);
            // The event gets a null damage source, and the player neither dies nor drops items,
            // unlike a real death.
            case "die" -> ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(p, null);
            default -> throw new IllegalArgumentException("unknown input: " + verb);
        }
    }

    /** The registered item, or an error for an unknown id. */
    private static class_1792 item(String id) {
        class_1792 item = class_7923.field_41178.method_10223(class_2960.method_60654(id));
        if (item == class_1802.field_8162) throw new IllegalArgumentException("unknown item " + id);
        return item;
    }

    /** Takes the first stack of that item in hand, as holding its slot does. */
    private static void hold(class_3222 p, class_1792 item) {
        List<class_1799> main = p.method_31548().field_7547;
        hold(p.method_31548(), IntStream.range(0, 36).filter(i -> main.get(i).method_7909() == item).findFirst()
                .orElseThrow(() -> new IllegalArgumentException(p.method_7334().getName() + " has no " + item)));
    }

    /** "clear|rain|thunder": the overworld's weather. */
    static void weather(String kind) {
        if (!List.of("clear", "rain", "thunder").contains(kind)) throw new IllegalArgumentException("unknown weather " + kind);
        // Only the two flags change, with no duration set, unlike the game's weather command,
        // which also sets how long the weather lasts.
        Host.server.method_30002().raining = !kind.equals("clear");
        Host.server.method_30002().thundering = kind.equals("thunder");
    }

    /** What the host shows of the world itself: "[world] text". */
    private static void world(String text) {
        MinecraftServer.print("[world] " + text);
    }

    private static class_2338 pos(String[] a) {
        return new class_2338(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2]));
    }

    /** Puts the entity into the player's world one block east of them. */
    private static <T extends class_1297> T beside(class_3222 p, T e) {
        e.method_5808(p.method_23317() + 1, p.method_23318(), p.method_23321(), 0, 0);
        p.method_37908().method_8649(e);
        return e;
    }

    /** Lists the entities other than players in the player's world, with a mob's target. */
    private static void entities(class_3222 p) {
        for (class_1297 e : p.method_51469().method_27909()) {
            if (e instanceof class_3222) continue;
            String count = e instanceof class_1542 i ? " x" + i.method_6983().method_7947() : "";
            class_1309 target = e instanceof class_1308 m ? m.method_5968() : null;
            world(e.method_5477().getString() + count + " at " + e.method_24515().method_23854()
                    + (target != null ? " targeting " + target.method_5477().getString() : ""));
        }
    }

    /** Uses the held item on top of the block at x y z: the callbacks first, then a block or armour stand is placed. */
    private static void place(class_3222 p, class_2338 pos) {
        class_1799 held = p.method_6047();
        class_1269 r = UseBlockCallback.EVENT.invoker().interact(p, p.method_37908(), class_1268.field_5808,
                new class_3965(class_2350.field_11036, pos));
        // No block is ever set in the world. Only an armour stand is spawned, a line printed and
        // one item taken, where the game would place the block.
        if (r != class_1269.field_5811 || !(held.method_7909() instanceof class_1747 || held.method_7909() instanceof class_1742)) return;
        class_2338 at = pos.method_10084();
        if (held.method_7909() instanceof class_1742) {
            class_1531 stand = new class_1531(class_1299.field_6131, p.method_37908());
            stand.method_5808(at.method_10263() + 0.5, at.method_10264(), at.method_10260() + 0.5, 0, 0);
            p.method_37908().method_8649(stand);
        }
        world(p.method_7334().getName() + " placed " + held.method_7964().getString() + " at " + at.method_23854());
        held.method_7934(1);
    }

    /** Left-clicks the nearest entity (not a player or dropped item) within 5 blocks: the callbacks, then a decoration breaks. */
    private static void attack(class_3222 p) {
        // The nearest entity in a box 5 blocks around the player is chosen, without the aim and
        // line of sight the game's crosshair needs.
        class_1297 e = p.method_37908().method_8390(class_1297.class, p.method_5829().method_1014(5),
                        o -> !(o instanceof class_3222 || o instanceof class_1542)).stream()
                .min(Comparator.comparingDouble(p::method_5858)).orElseThrow(() -> new IllegalArgumentException("nothing to attack"));
        if (AttackEntityCallback.EVENT.invoker().interact(p, p.method_37908(), class_1268.field_5808, e, null) != class_1269.field_5811) return;
        // Only those two kinds are removed; other entities take no damage or knockback, unlike a
        // real attack.
        if (e instanceof class_1530 || e instanceof class_1531) e.method_31472();
        world(p.method_7334().getName() + " hit " + e.method_5477().getString());
    }

    /** "species [level] [shiny|-] [male|female|genderless] [aspect,...]" */
    private static Pokemon pokemon(class_3222 p, String[] a) {
        if (PokemonSpecies.INSTANCE.getByName(a[0]) == null) throw new IllegalArgumentException("unknown species " + a[0]);
        PokemonProperties props = new PokemonProperties();
        props.setSpecies(a[0]);
        if (a.length > 1) props.setLevel(Integer.parseInt(a[1]));
        props.setShiny(false);
        Set<String> aspects = Set.of();
        for (int i = 2; i < a.length; i++) {
            if (a[i].equals("shiny")) props.setShiny(true);
            else if (a[i].matches("male|female|genderless")) props.setGender(Gender.valueOf(a[i].toUpperCase(Locale.ROOT)));
            else if (!a[i].equals("-")) aspects = Set.of(a[i].split(","));
        }
        Pokemon mon = props.create(p);
        if (!aspects.isEmpty()) mon.setForcedAspects(aspects);
        return mon;
    }

    /** A new NPC of the class (default namespace cobblemon), not yet in the world. */
    private static NPCEntity npc(class_3222 p, String cls) {
        NPCEntity npc = new NPCEntity(p.method_37908());
        npc.setNpc(new NPCClass(class_2960.method_60654(cls.contains(":") ? cls : "cobblemon:" + cls)));
        return npc;
    }

    /** Uses the held item as a right click does: the callbacks first, then the item itself. */
    private static void use(class_3222 p) {
        class_1937 world = p.method_37908();
        class_1271<class_1799> result = UseItemCallback.EVENT.invoker().interact(p, world, class_1268.field_5808);
        if (result.result() == class_1269.field_5811) {
            result = p.method_6047().method_7909().method_7836(world, p, class_1268.field_5808);
        }
        if (result.result() == class_1269.field_5812) p.method_31548().field_7547.set(p.method_31548().field_7545, result.value());
    }

    /** Selects a hotbar slot (0-8); a stack further in is swapped into the selected slot, as the number keys do. */
    private static void hold(class_1661 inv, int slot) {
        if (slot < 9) {
            inv.field_7545 = slot;
            return;
        }
        class_1799 s = inv.field_7547.get(slot);
        inv.field_7547.set(slot, inv.field_7547.get(inv.field_7545));
        inv.field_7547.set(inv.field_7545, s);
    }

    /** Attacks as a left click does: the callbacks first, then the held item's postHit on the target. */
    private static void hit(class_3222 p, class_3222 target) {
        class_1269 r = AttackEntityCallback.EVENT.invoker().interact(p, p.method_37908(), class_1268.field_5808, target, null);
        // Only the callbacks and the item's postHit run; the target takes no damage, unlike a real
        // attack.
        if (r == class_1269.field_5811) p.method_6047().method_7909().method_7873(p.method_6047(), target, p);
    }

    /**
     * "[look] name: held n, slot=item [xN] ... (36-39 armour feet..head, 40 off hand); fire t, frozen t; effect level ticks;
     * modifier amount".
     */
    private static void look(class_3222 p) {
        StringBuilder sb = new StringBuilder("[look] " + p.method_7334().getName() + ": held " + p.method_31548().field_7545)
                .append(',');
        for (int i = 0; i < 41; i++) {
            class_1799 s = p.method_31548().method_5438(i);
            if (s.method_7960()) continue;
            sb.append(' ').append(i).append('=').append(class_7923.field_41178.method_10221(s.method_7909()));
            if (s.method_7947() > 1) sb.append(" x").append(s.method_7947());
        }
        sb.append("; at ").append(p.method_37908().method_27983().method_29177()).append(' ').append(p.method_23317()).append(' ')
                .append(p.method_23318()).append(' ').append(p.method_23321()).append(" facing ").append(p.method_36454()).append(' ').append(p.method_36455());
        sb.append("; fire ").append(p.method_20802()).append(", frozen ").append(p.method_32312());
        for (class_1293 e : p.method_6026()) {
            sb.append("; ").append(e.type().comp_349()).append(' ').append(e.amplifier() + 1).append(' ').append(e.duration());
        }
        for (class_1324 attr : p.attributes.values()) {
            for (class_1322 m : attr.method_6195()) sb.append("; ").append(m.id()).append(' ').append(m.value());
        }
        MinecraftServer.print(sb.toString());
    }

    /**
     * "wild <species> | npc <class id> | pvp <other> | near <species or uuid>" (the nearest such Pokémon in the world):
     * a battle the player won, or one that starts and keeps running.
     */
    private static void win(class_3222 p, String[] a, boolean won) {
        BattleActor me = new PlayerBattleActor(p);
        BattleActor other = switch (a[0]) {
            case "wild" -> new PokemonBattleActor(pokemon(null, new String[] {a[1]}));
            case "near" -> new PokemonBattleActor(near(p, a[1]).getPokemon());
            case "npc" -> {
                NPCEntity fresh = npc(p, a[1]);
                class_2960 id = fresh.getNpc().getResourceIdentifier();
                yield new NPCBattleActor(p.method_51469().method_8390(NPCEntity.class, p.method_5829().method_1014(8),
                        n -> id.equals(n.getNpc().getResourceIdentifier())).stream().findFirst().orElse(fresh));
            }
            default -> new PlayerBattleActor(Host.player(a[1]));
        };
        // The battle is decided on the spot: no turns are fought before the victory event, unlike
        // a Cobblemon battle.
        PokemonBattle battle = new PokemonBattle(List.of(me, other));
        BattleRegistry.startBattle(battle);
        if (CobblemonEvents.BATTLE_STARTED_PRE.post(new BattleStartedPreEvent(battle)).isCanceled()) {
            BattleRegistry.closeBattle(battle);
            return;
        }
        CobblemonEvents.BATTLE_STARTED_POST.post(new BattleStartedPostEvent(battle));
        if (!won) return;
        CobblemonEvents.BATTLE_VICTORY.post(new BattleVictoryEvent(battle, List.of(me), List.of(other)));
        BattleRegistry.closeBattle(battle);
    }

    /** The Pokémon entity with that species or UUID nearest to the player in their world. */
    private static PokemonEntity near(class_3222 p, String what) {
        PokemonEntity best = null;
        for (class_1297 e : p.method_51469().method_27909()) {
            if (e instanceof PokemonEntity pe && (pe.method_5845().equals(what) || pe.getPokemon().getSpecies().showdownId().equals(what))
                    && (best == null || pe.method_5858(p) < best.method_5858(p))) best = pe;
        }
        if (best == null) throw new IllegalArgumentException("no Pokémon " + what + " in " + p.method_7334().getName() + "'s world");
        return best;
    }

    /** "ball species catchRate": a thrown ball hits a wild Pokémon; unless a handler cancels the hit, the catch rate handlers run. */
    private static void throwBall(class_3222 p, String[] a) {
        PokeBall ball = new PokeBall(class_2960.method_60654(a[0]));
        PokemonEntity target = new PokemonEntity(p.method_37908(), pokemon(null, new String[] {a[1]}));
        if (CobblemonEvents.THROWN_POKEBALL_HIT.post(new ThrownPokeballHitEvent(new EmptyPokeBallEntity(p.method_37908(), ball, p), target)).isCanceled()) {
            world(a[0] + " bounced off " + a[1]);
            return;
        }
        // Only the catch-rate event runs. No capture roll follows, and the target, which never
        // enters the world, is neither caught nor freed, unlike a real throw.
        PokemonCatchRateEvent rate = new PokemonCatchRateEvent(p, Float.parseFloat(a[2]));
        CobblemonEvents.POKEMON_CATCH_RATE.post(rate);
        world(a[0] + " hit " + a[1] + ", catch rate " + rate.getCatchRate());
    }
}

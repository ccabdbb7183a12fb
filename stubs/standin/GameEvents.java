// The stand-in host's game events: what players do in the world that the mod reacts to (items given and used,
// Pokémon received and caught, NPCs placed, battles won, teleports, LuckPerms groups, balls thrown, blocks broken and
// placed, deaths).
package standin;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleStartedPostEvent;
import com.cobblemon.mod.common.api.events.battles.BattleStartedPreEvent;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.api.events.pokeball.PokemonCatchRateEvent;
import com.cobblemon.mod.common.api.events.pokeball.ThrownPokeballHitEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;
import com.cobblemon.mod.common.api.npc.NPCClass;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.actor.PokemonBattleActor;
import com.cobblemon.mod.common.entity.npc.NPCBattleActor;
import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokeball.PokeBall;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1747;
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

final class GameEvents {

    private GameEvents() {
    }

    static void run(String verb, class_3222 p, String[] a) {
        switch (verb) {
            case "give" -> {
                class_1792 item = class_7923.field_41178.method_10223(class_2960.method_60654(a[0]));
                if (item == class_1802.field_8162) throw new IllegalArgumentException("unknown item " + a[0]);
                p.method_31548().method_7394(new class_1799(item, a.length > 1 ? Integer.parseInt(a[1]) : 1));
            }
            case "use" -> use(p);
            case "pokemon" -> Cobblemon.INSTANCE.getStorage().getParty(p).add(pokemon(p, a));
            case "catch" -> {
                Pokemon mon = pokemon(p, a);
                if (!Cobblemon.INSTANCE.getStorage().getParty(p).add(mon)) Cobblemon.INSTANCE.getStorage().getPC(p).add(mon);
                CobblemonEvents.POKEMON_CAPTURED.post(new PokemonCapturedEvent(mon, p));
            }
            case "win" -> win(p, a);
            case "npc" -> {
                NPCEntity npc = npc(p, a[0]);
                npc.method_5808(p.method_23317() + 2, p.method_23318(), p.method_23321(), 90, 0);
                p.method_51469().method_8649(npc);
            }
            case "tp" -> {
                class_3218 world = a.length > 3
                        ? Host.server.method_3847(class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(a[3])))
                        : p.method_51469();
                if (world == null) throw new IllegalArgumentException("no dimension " + a[3]);
                p.method_48105(world, Double.parseDouble(a[0]), Double.parseDouble(a[1]), Double.parseDouble(a[2]), Set.of(),
                        p.method_36454(), p.method_36455());
            }
            case "throw" -> throwBall(p, a);
            case "break" -> {
                class_2338 pos = pos(a);
                class_2680 state = p.method_37908().method_8320(pos);
                if (PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(p.method_37908(), p, pos, state, null)) {
                    world(p.method_7334().getName() + " broke " + state.method_26204() + " at " + pos.method_23854());
                }
            }
            case "place" -> place(p, pos(a));
            case "die" -> ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(p, null);
            default -> LuckPermsStandIn.addGroup(p.method_5667(), a[0]);
        }
    }

    /** "species [level] [shiny]" */
    private static Pokemon pokemon(class_3222 p, String[] a) {
        if (PokemonSpecies.INSTANCE.getByName(a[0]) == null) throw new IllegalArgumentException("unknown species " + a[0]);
        PokemonProperties props = new PokemonProperties();
        props.setSpecies(a[0]);
        if (a.length > 1) props.setLevel(Integer.parseInt(a[1]));
        props.setShiny(a.length > 2 && a[2].equals("shiny"));
        return props.create(p);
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

    /** "wild <species> | npc <class id> | pvp <other>": a battle the player won, against a spawned NPC of the class within 8 blocks if there is one. */
    private static void win(class_3222 p, String[] a) {
        BattleActor me = new PlayerBattleActor(p);
        BattleActor other = switch (a[0]) {
            case "wild" -> new PokemonBattleActor(pokemon(null, new String[] {a[1]}));
            case "npc" -> {
                NPCEntity fresh = npc(p, a[1]);
                class_2960 id = fresh.getNpc().getResourceIdentifier();
                yield new NPCBattleActor(p.method_51469().method_8390(NPCEntity.class, p.method_5829().method_1014(8),
                        n -> id.equals(n.getNpc().getResourceIdentifier())).stream().findFirst().orElse(fresh));
            }
            default -> new PlayerBattleActor(Host.player(a[1]));
        };
        PokemonBattle battle = new PokemonBattle(List.of(me, other));
        BattleRegistry.startBattle(battle);
        if (CobblemonEvents.BATTLE_STARTED_PRE.post(new BattleStartedPreEvent(battle)).isCanceled()) {
            BattleRegistry.closeBattle(battle);
            return;
        }
        CobblemonEvents.BATTLE_STARTED_POST.post(new BattleStartedPostEvent(battle));
        CobblemonEvents.BATTLE_VICTORY.post(new BattleVictoryEvent(battle, List.of(me), List.of(other)));
        BattleRegistry.closeBattle(battle);
    }

    private static void world(String text) {
        MinecraftServer.print("[world] " + text);
    }

    private static class_2338 pos(String[] a) {
        return new class_2338(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2]));
    }

    /** Right-clicks the top of the block with the held item: the callbacks first, then a block item places a block. */
    private static void place(class_3222 p, class_2338 pos) {
        class_1799 held = p.method_6047();
        class_1269 r = UseBlockCallback.EVENT.invoker().interact(p, p.method_37908(), class_1268.field_5808, new class_3965(class_2350.field_11036, pos));
        if (r != class_1269.field_5811 || !(held.method_7909() instanceof class_1747)) return;
        world(p.method_7334().getName() + " placed " + held.method_7964().getString() + " at " + pos.method_10084().method_23854());
        held.method_7934(1);
    }

    /** "ball species catchRate": a thrown ball hits a wild Pokémon; unless a handler cancels the hit, the catch rate handlers run. */
    private static void throwBall(class_3222 p, String[] a) {
        PokeBall ball = new PokeBall(class_2960.method_60654(a[0]));
        PokemonEntity target = new PokemonEntity(p.method_37908(), pokemon(null, new String[] {a[1]}));
        if (CobblemonEvents.THROWN_POKEBALL_HIT.post(new ThrownPokeballHitEvent(new EmptyPokeBallEntity(p.method_37908(), ball, p), target)).isCanceled()) {
            world(a[0] + " bounced off " + a[1]);
            return;
        }
        PokemonCatchRateEvent rate = new PokemonCatchRateEvent(p, Float.parseFloat(a[2]));
        CobblemonEvents.POKEMON_CATCH_RATE.post(rate);
        world(a[0] + " hit " + a[1] + ", catch rate " + rate.getCatchRate());
    }
}

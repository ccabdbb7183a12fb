// The stand-in host's game events: what players do in the world that the mod reacts to (items given, held, used
// and hit with, Pokémon received and caught, battles won, teleports, LuckPerms groups), and a look at a player.
package standin;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleStartedPostEvent;
import com.cobblemon.mod.common.api.events.battles.BattleStartedPreEvent;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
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
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1661;
import net.minecraft.class_1293;
import net.minecraft.class_1304;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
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
            case "hold" -> hold(p.method_31548(), Integer.parseInt(a[0]));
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
        sb.append("; fire ").append(p.method_20802()).append(", frozen ").append(p.method_32312());
        for (class_1293 e : p.method_6026()) {
            sb.append("; ").append(e.type().comp_349()).append(' ').append(e.amplifier() + 1).append(' ').append(e.duration());
        }
        for (class_1324 attr : p.attributes.values()) {
            for (class_1322 m : attr.method_6195()) sb.append("; ").append(m.id()).append(' ').append(m.value());
        }
        MinecraftServer.print(sb.toString());
    }

    /** "wild <species> | npc <class id> | pvp <other>": a battle the player won. */
    private static void win(class_3222 p, String[] a) {
        BattleActor me = new PlayerBattleActor(p);
        BattleActor other = switch (a[0]) {
            case "wild" -> new PokemonBattleActor(pokemon(null, new String[] {a[1]}));
            case "npc" -> {
                NPCEntity npc = new NPCEntity(p.method_37908());
                npc.setNpc(new NPCClass(class_2960.method_60654(a[1].contains(":") ? a[1] : "cobblemon:" + a[1])));
                yield new NPCBattleActor(npc);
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
}

/*
 * Exercises the mod's mixin handlers directly: reflection finds each private handler by name and
 * invokes it with the arguments its injection point would pass. One test checks that the mixin
 * config lists exactly the compiled Mixin classes in this package. It also checks that every
 * method named in a handler's injection annotation is declared by that mixin's target class. The
 * remaining tests cover item despawn time, the move effectiveness label and colour, the cosmetic
 * armour swap, and the files each faction armour model points at. Tests needing players go through
 * TestHost, which boots the host and drives it with scripted command lines.
 */
package com.dravorix.cobblemoneconomy.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.battles.Targetable;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleMoveSelection;
import com.cobblemon.mod.common.pokemon.Species;
import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.TestHost;
import com.dravorix.cobblemoneconomy.client.armour.FactionArmourModel;
import com.dravorix.cobblemoneconomy.client.battle.TypeChart;
import com.dravorix.cobblemoneconomy.faction.Faction;
import com.dravorix.cobblemoneconomy.faction.armour.FactionArmour;
import com.dravorix.cobblemoneconomy.faction.armour.FactionArmourItem;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.wispforest.accessories.api.AccessoriesCapability;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1738;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_4587;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.util.Annotations;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.renderer.GeoArmorRenderer;
import standin.Host;

/**
 * The mixins. The host applies no mixins, so each handler is called here as its target would call it (on stand-ins of
 * the target's arguments), and the config's targets are checked against the classes they name.
 */
class MixinsTest {

    /** Calls a mixin's private handler or helper; self is null for static ones. */
    private static Object call(Class<?> owner, Object self, String name, Object... args) throws Exception {
        // Matches by name only and takes the first hit, so every name passed in must be unique
        // among the owner's declared methods. Inherited methods are not searched, and orElseThrow
        // fails the test when nothing matches.
        Method m = Arrays.stream(owner.getDeclaredMethods()).filter(d -> d.getName().equals(name)).findFirst().orElseThrow();
        // The handlers are private, so access checks are lifted before invoking.
        m.setAccessible(true);
        // An exception thrown inside the handler arrives wrapped in InvocationTargetException,
        // which fails the calling test.
        return m.invoke(self, args);
    }

    @Test
    void everyMixinIsListedAndNamesMethodsItsTargetDeclares() throws Exception {
        JsonObject config = JsonParser.parseReader(new InputStreamReader(
                getClass().getResourceAsStream("/conquestadditions.mixins.json"))).getAsJsonObject();
        Set<String> listed = new TreeSet<>();
        // Entries from both the "mixins" and the "client" arrays count, so a mixin listed on
        // either side is accepted.
        for (String side : new String[] {"mixins", "client"}) config.getAsJsonArray(side).forEach(e -> listed.add(e.getAsString()));
        Set<String> present = new TreeSet<>();
        // Locates the compiled package directory through one known mixin's class file, so this
        // only works when test classes sit in a directory. Nested classes such as
        // ItemEntityDespawnMixin$1 do not end in "Mixin.class" and are skipped.
        for (File f : new File(ItemEntityDespawnMixin.class.getResource("ItemEntityDespawnMixin.class").toURI()).getParentFile().listFiles()) {
            if (f.getName().endsWith("Mixin.class")) present.add(f.getName().replace(".class", ""));
        }
        // Sets compare by content, so this fails both on a compiled mixin absent from the config
        // and on a config entry with no compiled class.
        assertEquals(present, listed);

        for (String name : listed) {
            ClassNode node = new ClassNode();
            // A relative resource name resolves against this test's own package, which is the
            // mixin package, so the bare class name finds the class file.
            try (InputStream in = getClass().getResourceAsStream(name + ".class")) {
                // The @Mixin annotation is read from bytecode with ASM; getInvisible returns the
                // class-retained annotations that reflection cannot see.
                new ClassReader(in).accept(node, 0);
            }
            // value holds the target classes as ASM Types, and only the first one is checked
            // against the handlers.
            List<Type> targets = Annotations.getValue(Annotations.getInvisible(node, Mixin.class), "value");
            Class<?> target = Class.forName(targets.get(0).getClassName());
            // The mixin class itself is loaded by its full name, built from the config's "package"
            // field, so that its handlers' runtime annotations can be read through reflection.
            for (Method handler : Class.forName(config.get("package").getAsString() + "." + name).getDeclaredMethods()) {
                for (Annotation a : handler.getAnnotations()) {
                    // Every annotation on a handler must have a method() element returning
                    // String[]; for any other annotation getMethod throws and the test fails.
                    for (String method : (String[]) a.annotationType().getMethod("method").invoke(a)) {
                        // Only names are compared, not descriptors, and only against methods the
                        // target declares itself, so a handler aimed at an inherited method fails
                        // here.
                        assertTrue(Arrays.stream(target.getDeclaredMethods()).anyMatch(m -> m.getName().equals(method)),
                                name + " targets " + target.getSimpleName() + "." + method);
                    }
                }
            }
        }
    }

    @Test
    void itemDespawnTimeFollowsItemDespawnMinutes() throws Exception {
        TestHost.boot();
        // An anonymous subclass supplies an instance to pass as self to the handler.
        ItemEntityDespawnMixin itemEntity = new ItemEntityDespawnMixin() { };
        // The default 8 minutes replace vanilla's 6000 ticks; 0 keeps them.
        assertEquals(8 * 60 * 20, call(ItemEntityDespawnMixin.class, itemEntity, "conquest$extendItemDespawn", 6000));
        // 8 * 60 * 20 = 9600 ticks is what the handler returned for the default above; with the
        // minutes set to 0, the incoming 6000 must pass through unchanged.
        CobblemonEconomy.config().itemDespawnMinutes = 0;
        assertEquals(6000, call(ItemEntityDespawnMixin.class, itemEntity, "conquest$extendItemDespawn", 6000));
    }

    @Test
    void moveLabelFollowsTheTypeChartAgainstTheFirstPokemonTheMoveHits() throws Exception {
        ClientBattlePokemon geodude = new ClientBattlePokemon(PokemonSpecies.getByName("geodude"));
        // The targets list begins with a bare Targetable and an active slot holding null, so
        // firstTarget must pass over both to reach geodude in third place.
        BattleMoveSelection.MoveTile tile = new BattleMoveSelection.MoveTile(new MoveTemplate(90), new ElementalType("water"),
                List.of(new Targetable() { }, new ActiveClientBattlePokemon(null), new ActiveClientBattlePokemon(geodude)), 10, 20);
        // Checked by identity: the very ClientBattlePokemon built above must come back.
        assertSame(geodude, call(MoveEffectivenessMixin.class, null, "firstTarget", tile));

        // Move type, defender, label, colour: rock/ground takes 2 x 2, a single type one factor, an immunity 0.
        Object[][] cases = {{"water", "geodude", "x4", 0xFF55FF55}, {"grass", "magikarp", "x2", 0xFF55FF55},
                {"fire", "moltres", "x0.5", 0xFFFFAAAA}, {"bug", "hooh", "x0.25", 0xFFFF5555}, {"electric", "gible", "x0", 0xFF7F7F7F}};
        // Each case is traced the way the mixin does it: typeName converts each of the defender's
        // types into the string TypeChart.against takes, format turns the multiplier into the
        // label, and colourFor picks the colour.
        for (Object[] c : cases) {
            Species defender = PokemonSpecies.getByName((String) c[1]);
            // For water against geodude, the two defending types each give 2, so 2 x 2 = 4, which
            // format renders as "x4". A single-typed defender such as magikarp passes typeName's
            // result for its absent second type, and against must leave that neutral.
            double multiplier = TypeChart.against((String) c[0],
                    (String) call(MoveEffectivenessMixin.class, null, "typeName", defender.getPrimaryType()),
                    (String) call(MoveEffectivenessMixin.class, null, "typeName", defender.getSecondaryType()));
            assertEquals(c[2], TypeChart.format(multiplier), c[0] + " vs " + c[1]);
            assertEquals(c[3], call(MoveEffectivenessMixin.class, null, "colourFor", multiplier), c[0] + " vs " + c[1]);
        }
        // The second type repeats the first in capitals and the result stays 2.0, not 4.0, so the
        // repeat adds no second factor.
        assertEquals(2.0, TypeChart.against("fire", "grass", "GRASS"));
    }

    /**
     * Calls the cosmetic handler as the armour renderer would, with stack both as the value being
     * replaced and as the render argument. The remaining arguments are nulls and zeros, so the
     * handler's answer can only come from entity, stack and slot. It is static and package-visible
     * so that WithoutAccessoriesTest can reuse it.
     */
    static class_1799 draw(class_1309 entity, class_1799 stack, class_1304 slot) throws Exception {
        return (class_1799) call(CosmeticArmourMixin.class, null, "conquest$cosmeticStack", stack, new class_4587(java.util.List.of()), null,
                entity, stack, slot, null, null, 0f, 0, 0f, 0f, 0f, 0f, 0f, null);
    }

    @Test
    void cosmeticSlotStackIsDrawnInPlaceOfThePieceInItsSlot() throws Exception {
        // TestHost.run joins Cora, so the server's player list can return her by name.
        TestHost.run("join Cora");
        class_3222 cora = Host.server.method_3760().method_14566("Cora");
        class_1799 helmet = new class_1799(FactionArmour.piece(Faction.INFERNO, class_1738.class_8051.field_41934));
        class_1799 chestplate = new class_1799(FactionArmour.piece(Faction.INFERNO, class_1738.class_8051.field_41935));
        // With an empty cosmetic head slot, the same helmet instance comes back untouched.
        assertSame(helmet, draw(cora, helmet, class_1304.field_6169));

        // A Glacier helmet goes into the cosmetic slot while an Inferno helmet is the piece being
        // drawn.
        FactionArmourItem cosmetic = FactionArmour.piece(Faction.GLACIER, class_1738.class_8051.field_41934);
        // Index 0 of the cosmetic_head container is the entry the handler consults for the head
        // slot.
        AccessoriesCapability.get(cora).getContainers().get("cosmetic_head").getAccessories().method_5447(0, new class_1799(cosmetic));
        // Only the item is compared, since the returned stack need not be the one placed in the
        // container.
        assertSame(cosmetic, draw(cora, helmet, class_1304.field_6169).method_7909());
        // A filled cosmetic head slot leaves the chest slot alone, and the same chestplate
        // instance comes back.
        assertSame(chestplate, draw(cora, chestplate, class_1304.field_6174));
    }

    @Test
    void everyFactionArmourPieceRendersWithTheModelsOwnFiles() throws Exception {
        TestHost.run("join Fay");
        class_3222 fay = Host.server.method_3760().method_14566("Fay");
        // The renderer keeps its model in a private field, read here to reach the
        // FactionArmourModel.
        Field model = GeoArmorRenderer.class.getDeclaredField("model");
        model.setAccessible(true);
        for (Faction faction : Faction.values()) {
            // Every faction's regular set and premium set are both covered.
            for (Map<class_1738.class_8051, FactionArmourItem> set : List.of(FactionArmour.setFor(faction), FactionArmour.premiumSet(faction))) {
                for (FactionArmourItem item : set.values()) {
                    List<GeoRenderProvider> provided = new ArrayList<>();
                    // createGeoRenderer hands its provider to the consumer; the list collects it
                    // and the first entry is used.
                    item.createGeoRenderer(provided::add);
                    FactionArmourModel geo = (FactionArmourModel) model.get(
                            provided.get(0).getGeoArmorRenderer(fay, new class_1799(item), item.method_7685(), null));
                    // The model, texture and animation ids must each resolve to a classpath
                    // resource at /assets/<namespace>/<path>.
                    for (class_2960 id : List.of(geo.getModelResource(item), geo.getTextureResource(item), geo.getAnimationResource(item))) {
                        try (InputStream in = getClass().getResourceAsStream("/assets/" + id.method_12836() + "/" + id.method_12832())) {
                            assertNotNull(in, id.toString());
                            // JSON resources must also parse to an object, so a file that exists
                            // but is malformed still fails.
                            if (id.method_12832().endsWith(".json")) JsonParser.parseReader(new InputStreamReader(in)).getAsJsonObject();
                        }
                    }
                }
            }
        }
    }
}

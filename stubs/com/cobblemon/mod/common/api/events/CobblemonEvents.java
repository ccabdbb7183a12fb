// Stand-in for Cobblemon (com.cobblemon.mod.common.api.events.CobblemonEvents): the events the mod subscribes to.
package com.cobblemon.mod.common.api.events;

import com.cobblemon.mod.common.api.events.battles.BattleStartedPostEvent;
import com.cobblemon.mod.common.api.events.battles.BattleStartedPreEvent;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.api.events.entity.SpawnEvent;
import com.cobblemon.mod.common.api.events.pokeball.PokemonCatchRateEvent;
import com.cobblemon.mod.common.api.events.pokeball.ThrownPokeballHitEvent;
import com.cobblemon.mod.common.api.events.pokemon.CollectEggEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokedexDataChangedEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;
import com.cobblemon.mod.common.api.events.pokemon.ShinyChanceCalculationEvent;
import com.cobblemon.mod.common.api.reactive.Observable;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

/** The host fires an event with {@code CobblemonEvents.X.post(event)}. */
public final class CobblemonEvents {
    private CobblemonEvents() { }

    /**
     * Every event here is a plain Observable, while Cobblemon declares its event fields as
     * EventObservable or CancelableObservable.
     */
    public static final Observable<PokemonCapturedEvent> POKEMON_CAPTURED = new Observable<>();
    public static final Observable<BattleVictoryEvent> BATTLE_VICTORY = new Observable<>();
    public static final Observable<BattleStartedPreEvent> BATTLE_STARTED_PRE = new Observable<>();
    public static final Observable<BattleStartedPostEvent> BATTLE_STARTED_POST = new Observable<>();
    public static final Observable<ShinyChanceCalculationEvent> SHINY_CHANCE_CALCULATION = new Observable<>();
    public static final Observable<PokedexDataChangedEvent.Post> POKEDEX_DATA_CHANGED_POST = new Observable<>();
    public static final Observable<CollectEggEvent> COLLECT_EGG = new Observable<>();
    public static final Observable<SpawnEvent<PokemonEntity>> POKEMON_ENTITY_SPAWN = new Observable<>();
    public static final Observable<ThrownPokeballHitEvent> THROWN_POKEBALL_HIT = new Observable<>();
    public static final Observable<PokemonCatchRateEvent> POKEMON_CATCH_RATE = new Observable<>();
}

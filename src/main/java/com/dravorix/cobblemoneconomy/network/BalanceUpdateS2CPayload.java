/*
 * Server-to-client payload holding the player's coin and gem balances as two longs.
 */
package com.dravorix.cobblemoneconomy.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Wallet push — the player's coin and gem balances. */
public record BalanceUpdateS2CPayload(long pokeCoins, long pokeGems) implements class_8710 {

    /**
     * Id for wallet updates, which sits beside the balances that shop and auction replies carry.
     */
    public static final class_8710.class_9154<BalanceUpdateS2CPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("conquestadditions", "balance_update"));

    /**
     * Coins come first and gems second. Swapping the two pairs would quietly swap the balances on
     * the receiving side.
     */
    public static final class_9139<class_9129, BalanceUpdateS2CPayload> CODEC = class_9139.method_56435(
            class_9135.field_48551, BalanceUpdateS2CPayload::pokeCoins,
            class_9135.field_48551, BalanceUpdateS2CPayload::pokeGems,
            BalanceUpdateS2CPayload::new);

    /**
     * Returns the ID used to look up this payload's codec.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}

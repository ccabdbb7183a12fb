package com.dravorix.cobblemoneconomy.daycare;

import java.util.HashMap;
import java.util.Map;

/** Daycare state: accounts keyed by player. */
public class DaycareStore {
    /**
     * Keyed by a player string; a player with no entry gets null from get.
     */
    public Map<String, DaycareAccount> accounts = new HashMap<>();
}

/*
 * One cell of a 9-column by 4-row bingo board, holding a rolled task, target and param plus a
 * reveal time and claim state. Slots are numbered row by row: slotAt computes row * 9 + column,
 * and column() and row() invert it.
 */
package com.dravorix.cobblemoneconomy.faction.bingo;

import com.dravorix.cobblemoneconomy.faction.Faction;

public class BingoTile {
    public static final int COLUMNS = 9;
    public static final int ROWS = 4;
    public static final int SLOTS = COLUMNS * ROWS;

    /**
     * Ranges over 0..SLOTS-1, i.e. 0..35. Example: slot 20 is column 2, row 2.
     */
    public int slot;
    public String templateId;
    public BingoTask task;
    public String param;
    public long target;
    public long revealAt;
    public Faction claimedBy;
    public long claimedAt;

    public BingoTile() {}

    public int column() {
        return slot % COLUMNS;
    }

    public int row() {
        return slot / COLUMNS;
    }

    /**
     * Uses whatever time unit the caller passes alongside revealAt; a time equal to revealAt
     * already counts as revealed.
     */
    public boolean revealed(long now) {
        return now >= revealAt;
    }

    /**
     * Reads only claimedBy; claimedAt plays no part in the check.
     */
    public boolean claimed() {
        return claimedBy != null;
    }

    public String describe() {
        return task.describe(target, param);
    }

    public static int slotAt(int column, int row) {
        return row * COLUMNS + column;
    }
}

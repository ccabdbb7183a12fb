package com.dravorix.cobblemoneconomy.raid;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Raid-Konfiguration (raids.json). */
public class RaidConfig {

    /**
     * Shared pretty-printing Gson, so the rewritten raids.json stays readable for hand edits.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Master-Schalter für Raids. */
    public boolean enabled = true;

    /** Abstand zwischen zwei Raids in Minuten. */
    public int intervalMinutes = 60;
    /** Dauer der Lobby-Phase in Sekunden. */
    public int lobbySeconds = 120;
    /** Maximale Dauer der aktiven Runde in Minuten. */
    public int activeMinutes = 10;
    /** Zeitfenster für den Fangversuch in Sekunden. */
    public int catchWindowSeconds = 60;
    /** Reichweite der Boss-Bossbar. */
    public int bossBarRange = 64;
    /** Sperrt den Beitritt, sobald die Runde startet. */
    public boolean lockJoinsOnStart = true;
    /** Obergrenze gleichzeitig lebender Boss-Entities. */
    public int maxBossEntities = 10;
    /** Maximale Teilnehmerzahl. */
    public int maxParticipants = 8;

    /** Beim Beitritt zum Den teleportieren. */
    public boolean teleportOnJoin = true;
    /** Leine: maximaler Abstand zum Raid-Zentrum. */
    public int tetherRadius = 50;
    /** Schonfrist der Leine in Sekunden. */
    public int tetherGraceSeconds = 10;
    /** Heilungen pro Raid. */
    public int healsPerRaid = 2;
    /** Heil-Befehl aktivieren. */
    public boolean healCommandEnabled = true;
    /** Max. Distanz, aus der man dem Raid beitreten kann. */
    public int joinRadius = 64;
    /** Teilnehmer müssen beim Start in der Nähe sein. */
    public boolean requirePresenceAtStart = true;
    /** Mindestanzahl an Orden für den Beitritt. */
    public int minBadgesToJoin = 0;

    /** Ball-Item für den Fangversuch. */
    public String raidBallItem = "cobblemon:premier_ball";
    /** Zusätzliche Belohnung für den MVP. */
    public String mvpBonusItem = "cobblemon:master_ball";
    public int mvpBonusCount = 1;
    /** Ab dieser Teilnehmerzahl wird ein MVP gekürt. */
    public int mvpMinParticipants = 3;
    /** Species schon in der Lobby zeigen? */
    public boolean revealSpeciesInLobby = false;

    /** Den-Chunks geladen halten. */
    public boolean keepDenLoaded = true;
    /** Raid nur starten, wenn Spieler online sind. */
    public boolean requirePlayersOnline = true;

    // Verhalten bei Raids ohne Teilnehmer.
    public boolean emptyRaidConsumesTierCooldown = false;
    public boolean emptyRaidOpenJoins = true;
    public int emptyRaidActiveMinutes = 25;
    public boolean emptyRaidAnnounceFailure = false;

    /** Dimension des Dens. */
    public String denDimension = "minecraft:overworld";

    /** Den-Position und Blickrichtung. */
    public double denX = 0.5, denY = 64, denZ = 0.5;
    public float denYaw = 0;

    /**
     * Gson uses the public no-arg constructor, so fields a tier omits in the JSON keep the
     * defaults below.
     */
    public static class Tier {
        public String name = "Normal";
        public String color = "&a";   // &-Farbcode
        public int weight = 60;       // Gewicht für die Tier-Auswahl
        // Boss-Stufe und Größe.
        public int bossLevel = 50;
        public float bossScale = 1.5f;
        // HP-Topf: fix + Zuschlag je Spieler.
        public long hpPool = 800;
        public long hpPerPlayer = 400;
        // Schaden pro Sieg.
        public long damagePerWin = 150;
        // Belohnungen nach einem Sieg.
        public long coinReward = 500;
        public long gemReward = 0;
        public int premierBalls = 3;
        /** Level des fangbaren Pokémon. */
        public int catchLevel = 15;
        public String mvpItem = "";
        public int mvpCount = 0;
        // Cooldown in Stunden plus zufälliger Zuschlag.
        public int cooldownHours = 0;
        public int cooldownJitterHours = 0;
        public boolean eliminateOnLoss = false;

        public List<String> speciesPool = new ArrayList<>();   // mögliche Boss-Species
        public Tier() {}
        /**
         * Sets only the listed fields. hpPerPlayer, mvpItem, mvpCount, the cooldown fields and
         * eliminateOnLoss keep their field defaults, and the pool list is stored as passed.
         */
        public Tier(String name, String color, int weight, int bossLevel, float bossScale,
                    long hpPool, long damagePerWin, long coinReward, long gemReward,
                    int premierBalls, int catchLevel, List<String> pool) {
            this.name = name; this.color = color; this.weight = weight;
            this.bossLevel = bossLevel; this.bossScale = bossScale;
            this.hpPool = hpPool; this.damagePerWin = damagePerWin;
            this.coinReward = coinReward; this.gemReward = gemReward;
            this.premierBalls = premierBalls; this.catchLevel = catchLevel;
            this.speciesPool = pool;
        }
    }

    public List<Tier> tiers = defaultTiers();

    /**
     * Builds new mutable lists on every call, so no two configs share tier objects. The weights
     * 60/30/10 sum to 100, so each one equals its percent share of totalTierWeight().
     */
    private static List<Tier> defaultTiers() {
        List<Tier> t = new ArrayList<>();
        // Argument order: weight 60, level 50, scale 1.5, hpPool 800, damagePerWin 150, 500 coins,
        // 5 gems, 3 balls, catchLevel 15.
        t.add(new Tier("Normal", "&a", 60, 50, 1.5f, 800, 150, 500, 5, 3, 15,
                new ArrayList<>(List.of("gyarados", "arcanine", "gengar", "lapras", "snorlax", "machamp"))));
        Tier rare = new Tier("Rare", "&b", 30, 70, 1.75f, 1600, 180, 1500, 25, 5, 22,
                new ArrayList<>(List.of("dragonite", "tyranitar", "metagross", "salamence", "garchomp", "hydreigon")));
        rare.hpPerPlayer = 800;   // mehr HP-Zuschlag je Spieler
        t.add(rare);
        Tier elite = new Tier("Elite", "&d", 10, 100, 2.0f, 6000, 250, 4000, 75, 8, 30,
                new ArrayList<>(List.of("articuno", "zapdos", "moltres", "mewtwo", "rayquaza", "lugia", "hooh", "xerneas", "latios", "latias")));
        // Only Elite sets cooldowns and eliminateOnLoss. The other tiers keep 0 hours and false.
        elite.hpPerPlayer = 3000; elite.cooldownHours = 18; elite.cooldownJitterHours = 12; elite.eliminateOnLoss = true;
        t.add(elite);
        return t;
    }

    /**
     * Negative weights count as zero. An empty list, or one with no positive weight, returns 0, so
     * callers must handle a zero total. The int sum can overflow with very large weights.
     */
    public int totalTierWeight() {
        int w = 0;
        for (Tier t : tiers) w += Math.max(0, t.weight);
        return w;
    }

    /**
     * A missing file is created with defaults. An empty file parses to null and yields unsaved
     * defaults. Only an IOException is wrapped in a RuntimeException, and malformed JSON throws
     * Gson's own exception.
     */
    public static RaidConfig load(File file) {
        try {
            if (!file.exists()) {
                RaidConfig defaults = new RaidConfig();
                defaults.save(file);
                return defaults;
            }
            try (Reader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                RaidConfig c = GSON.fromJson(r, RaidConfig.class);
                if (c == null) return new RaidConfig();
                if (c.tiers == null || c.tiers.isEmpty()) c.tiers = defaultTiers();
                // Writing the file back adds fields that an older file lacks, with their defaults,
                // and stores a replaced tier list.
                c.save(file);   // neue Felder rein
                return c;
            }
        } catch (IOException e) {
            throw new RuntimeException("Failed to load raids.json", e);
        }
    }

    public void save(File file) {
        try {
            file.getParentFile().mkdirs();
            try (Writer w = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
                GSON.toJson(this, w);
            }
        } catch (IOException e) {
            throw new RuntimeException("Failed to save raids.json", e);
        }
    }
}

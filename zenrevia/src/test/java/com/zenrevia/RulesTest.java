/*
 * Pins down the rules the features rest on: the order of claim checks, inclusive block counting,
 * corner order and overlap per world, who counts as having access, the enter flag, which blocks
 * each interaction flag guards, which world events the flags admit, how flag values parse, how
 * messages fall back between languages, and how language files are merged on start. Tests use the
 * same scripted server as the feature tests, some restarting with edited config or language files
 * before they begin.
 */
package com.zenrevia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenrevia.managers.LangManager;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/**
 * The rules the jobs rest on: claiming, access, flags and languages.
 */
class RulesTest extends ServerTestBase {

    @Test
    void createChecksNameThenLimitThenSizeThenOverlapCountingBlocksInclusively() throws Exception {
        // A limit of one territory per player makes the limit check reachable with Alice's second
        // claim.
        restartWith("config.yml", read("config.yml").replace("max-territories-per-player: 5", "max-territories-per-player: 1"));
        run("join Alice", "join Bob");
        // Inclusive counting makes 0..9 on one row ten blocks, exactly the minimum.
        assertTrue(claim("Alice", "Home", 0, 64, 0, 9, 64, 0).contains("Size: 10 blocks"), "10 in a row meet min-size 10");
        // The name is checked before the limit: Alice is at her limit, yet she is told "home"
        // clashes with Home.
        assertTrue(claim("Alice", "home", 20, 64, 0, 28, 64, 0).contains("A territory named home already exists!"));
        // The selection left over from the failed claim covers 20..28, nine blocks and too small,
        // yet the limit message wins.
        assertTrue(run("Alice /tg create Other").contains("You cannot own more than 1 territories!"), "limit before size");
        // Small covers 3 × 1 × 3 = 9 blocks and shares 0,64,0 with Home, yet it is reported as too
        // small.
        assertTrue(claim("Bob", "Small", 0, 64, 0, 2, 64, 2).contains("too small! Minimum: 10"), "size before overlap");
        // Big spans 10 × 11 × 10 = 1100 blocks, over the maximum.
        assertTrue(claim("Bob", "Big", 20, 64, 0, 29, 74, 9).contains("too big! Maximum: 1000"));
        // The column x 9, z 0..9 shares block 9,64,0 with Home, so shared edge blocks count as
        // overlap.
        assertTrue(claim("Bob", "Over", 9, 64, 0, 9, 64, 9).contains("overlaps the territory Home!"));
        // Cube is 10 × 10 × 10, exactly the maximum.
        assertTrue(claim("Bob", "Cube", 20, 64, 0, 29, 73, 9).contains("Size: 1000 blocks"), "1000 meet max-size 1000");
    }

    @Test
    void cornersInAnyOrderAndOverlapOnlyInTheSameWorld() {
        run("join Alice", "join Bob");
        String out = claim("Alice", "Home", 9, 66, 9, 0, 64, 0);
        assertTrue(out.contains("Selection size: 300 blocks") && out.contains("Size: 300 blocks"), out);
        run("move Bob 50 64 50");
        // Both extreme corners of the reversed selection are protected, and 10 66 9, one past the
        // edge, is not.
        assertTrue(run("break Bob 0 64 0").contains("cancelled: true"));
        assertTrue(run("break Bob 9 66 9").contains("cancelled: true"));
        assertEquals("cancelled: false\n", run("break Bob 10 66 9"));

        run("Alice /twand", "click Alice left 2 65 3", "click Alice right 0 64 0");
        assertTrue(run("tick 10").contains(" from 0.0 64.0 0.0 to 3.0 66.0 4.0"), "wand corners in any order");

        // Next starts at x 10, beside Home's edge at x 9; it shares no block and covers 5 × 1 × 2
        // = 10 blocks.
        assertTrue(claim("Bob", "Next", 10, 64, 0, 14, 64, 1).contains("Territory Next created!"), "touching is no overlap");
        // The same coordinates as Home are claimed again in world_nether, which overlaps nothing
        // there.
        out = run("move Bob 0 64 0 world_nether", "Bob /tg tpos1", "move Bob 9 66 9 world_nether", "Bob /tg tpos2",
                "Bob /tg create Nether");
        assertTrue(out.contains("Territory Nether created!"), out);
    }

    @Test
    void ownerCoOwnerMemberAndAdminPassOthersDoNot() {
        run("join Alice", "join Bob", "join Carol", "join Dave op", "join Eve");
        claim("Alice", "Home", 0, 64, 0, 9, 66, 9);
        run("Alice /tg addowner Home Bob", "Alice /tg addmember Home Carol");
        for (String name : List.of("Alice", "Bob", "Carol", "Dave")) {
            // Owner, co-owner, member and operator may all break inside Home; Eve, with no role,
            // may not.
            assertEquals("cancelled: false\n", run("break " + name + " 5 64 5"), name);
        }
        assertTrue(run("break Eve 5 64 5").contains("cancelled: true"));
        assertEquals("papi: &eCo-owner\n", run("papi Bob %zenrevia_role%"));
        assertEquals("papi: &aMember\n", run("papi Carol %zenrevia_role%"));
        // The operator still shows as Guest while can_build says yes, so the admin bypass is
        // separate from roles.
        assertEquals("papi: &7Guest|&aYes\n", run("papi Dave %zenrevia_role%|%zenrevia_can_build%"));
        assertEquals("papi: &7Guest|&cNo\n", run("papi Eve %zenrevia_role%|%zenrevia_can_build%"));
    }

    @Test
    void enterFlagKeepsOutOnlyThoseWithoutAccess() {
        run("join Alice", "join Carol", "join Eve");
        claim("Alice", "Home", 0, 64, 0, 9, 66, 9);
        run("Alice /tg addmember Home Carol", "move Carol 20 64 20", "move Eve 20 64 20");
        assertEquals("cancelled: false\n", run("move Eve 5 64 5"), "enter is on by default");
        run("Alice /tg flag Home enter off");
        // Eve was inside before entry was closed, so moving within the territory is still allowed.
        assertEquals("cancelled: false\n", run("move Eve 6 64 5"), "one already inside may move and leave");
        run("move Eve 20 64 20");
        assertTrue(run("move Eve 5 64 5").contains("cancelled: true"));
        // Her refused re-entry leaves her outside.
        assertEquals("papi: &cNo\n", run("papi Eve %zenrevia_in_territory%"), "sent back");
        // Members still enter with the flag off.
        assertEquals("cancelled: false\n", run("move Carol 5 64 5"));
    }

    @Test
    void chestDoorAndRedstoneFlagsEachGuardTheirOwnBlocks() {
        run("join Alice", "join Eve");
        claim("Alice", "Home", 0, 64, 0, 9, 66, 9);
        // Index positions matter: the strings in guarded list the indexes each flag must block, so
        // 0, 1 and 9 are containers, 2 to 4 doors and gates, 5 to 7 redstone inputs, and 8 stone,
        // which no flag guards.
        String[] blocks = {"chest", "furnace", "oak_door", "oak_trapdoor", "oak_fence_gate", "lever", "stone_button",
            "stone_pressure_plate", "stone", "barrel"};
        for (int i = 0; i < blocks.length; i++) {
            run("set 1 64 " + i + " " + blocks[i]);
        }
        String[][] guarded = {{"chest", "019"}, {"door", "234"}, {"redstone", "567"}};
        for (String[] flag : guarded) {
            // Only one flag is off at a time and it is turned back on afterwards, so each refusal
            // is caused by that flag alone.
            run("Alice /tg flag Home " + flag[0] + " off");
            for (int i = 0; i < blocks.length; i++) {
                boolean refused = flag[1].contains(String.valueOf(i));
                assertEquals(refused, run("click Eve right 1 64 " + i).contains("cancelled: true"), flag[0] + " " + blocks[i]);
            }
            run("Alice /tg flag Home " + flag[0] + " on");
        }
    }

    @Test
    void worldFlagsTurnedOnLetEventsThrough() {
        run("join Alice");
        claim("Alice", "Home", 0, 64, 0, 9, 66, 9);
        run("set 20 64 5 water", "set 20 64 6 lava", "set 8 64 5 stone", "set 11 64 5 stone");
        // Lava flowing in is refused by default.
        assertEquals("cancelled: true\n", run("flow 20 64 6 9 64 6"));
        run("Alice /tg flag Home lava on");
        assertEquals("cancelled: false\n", run("flow 20 64 6 9 64 6"), "lava on lets lava in");
        run("Alice /tg flag Home explosions on", "Alice /tg flag Home piston on", "Alice /tg flag Home enderman on",
                "Alice /tg flag Home fire on");
        // With explosions on, the blast also breaks 8 64 5 inside Home, which stays intact under
        // default flags.
        assertTrue(run("explode 9 64 5 3").contains("breaks: 8 64 5, 11 64 5\n"));
        assertEquals("cancelled: false\n", run("piston extend 11 64 5 10 64 5 9 64 5"));
        assertEquals("cancelled: false\n", run("enderman 5 64 5"));
        assertEquals("cancelled: false\n", run("burn 5 64 5"));
    }

    @Test
    void flagValuesOnTrueOrOneMeanTrueOtherTextFalseAndNoneToggles() {
        run("join Alice");
        claim("Alice", "Home", 0, 64, 0, 9, 66, 9);
        // fire is reset to off before each value so ENABLED proves the value parsed as true; the
        // check ignores case, as TRUE shows.
        for (String value : List.of("on", "TRUE", "1")) {
            run("Alice /tg flag Home fire off");
            assertTrue(run("Alice /tg flag Home fire " + value).contains("set to ENABLED"), value);
        }
        // Any other text, even yes, means false.
        assertTrue(run("Alice /tg flag Home fire yes").contains("set to DISABLED"));
        assertTrue(run("Alice /tg flag Home fire").contains("set to ENABLED"));
        assertTrue(run("Alice /tg flag Home fire").contains("set to DISABLED"));
    }

    @Test
    void messagesFallBackFromPlayerToDefaultToEnglishAndTakeThePrefixByKey() throws Exception {
        // The default language becomes fr, de carries a prefix and one message, and fr carries two
        // messages and no prefix.
        restartWith("config.yml", read("config.yml").replace("language: en", "language: fr"),
                "lang/de.yml", "prefix: '[DE] '\nmessages:\n  not-owner: Nicht Besitzer\n",
                "lang/fr.yml", "messages:\n  not-owner: Pas proprio\n  not-member: '%player% pas membre'\n");
        run("join Alice", "join Bob", "Alice /tg lang de");
        LangManager lang = ZenreVia.getInstance().getLangManager();
        Player alice = Bukkit.getPlayer("Alice");
        // Alice chose de, so both her prefix and message come from de.yml.
        assertEquals("[DE] Nicht Besitzer", lang.getMessage(alice, "not-owner"));
        // not-member is missing from de, so it comes from the default fr with %player% filled in,
        // still under Alice's de prefix.
        assertEquals("[DE] Bob pas membre", lang.getMessage(alice, "not-member", "player", "Bob"));
        // Missing from both de and fr, the text falls back to English with its & codes translated.
        assertEquals("[DE] §c✗ Territory not found!", lang.getMessage(alice, "territory-not-found"));
        // An unknown key gives a marker without any prefix.
        assertEquals("§cMissing: no-such-key", lang.getMessage(alice, "no-such-key"));
        // Bob has no language of his own, so he gets fr; fr has no prefix, so the English one is
        // used.
        assertEquals("§8[§6ZenreVia§8] §rPas proprio", lang.getMessage(Bukkit.getPlayer("Bob"), "not-owner"));
        // Usage lines and flag descriptions take no prefix.
        assertEquals("§7Usage: §e/tg create <name>", lang.getMessage(alice, "usage-create"));
        assertEquals("PvP combat", lang.getMessage(alice, "flags.pvp"));
    }

    @Test
    void editedLanguageFileGetsMissingKeysBackOnStart() throws Exception {
        YamlConfiguration en = yaml("lang/en.yml");
        en.set("messages.not-owner", null);
        en.set("messages.territory-not-found", "edited");
        en.set("prefix", "[EDITED] ");
        // The edited file is saved only after stop, so nothing the plugin writes while stopping
        // can undo the edits before start reads them.
        stop();
        en.save(file("lang/en.yml"));
        start(true);
        YamlConfiguration merged = yaml("lang/en.yml");
        assertEquals("&c✗ Only the owner can do that!", merged.getString("messages.not-owner"), "missing key added");
        // Message texts are reset to the bundled ones on start, unlike the prefix.
        assertEquals("&c✗ Territory not found!", merged.getString("messages.territory-not-found"), "messages refreshed");
        assertEquals("[EDITED] ", merged.getString("prefix"), "the edited prefix stays");
        run("join Alice");
        // The refreshed message is shown behind the kept custom prefix.
        assertEquals("[Alice] [EDITED] ✗ Territory not found!\n", run("Alice /tg info Nope"));
    }

    @Test
    void particlesCanBeTurnedOffAndQuittingDropsTheSelection() throws Exception {
        restartWith("config.yml", read("config.yml").replace("particles-enabled: true", "particles-enabled: false"));
        run("join Alice", "Alice /twand", "click Alice left 0 64 0");
        assertTrue(run("click Alice right 2 65 3").contains("Position 2 set"));
        // With particles off in config, both corners set still draw nothing.
        assertTrue(run("tick 10").contains("particles Alice: 0\n"));
        // Rejoining after a quit starts with no corners, so create asks for a selection.
        run("quit Alice", "join Alice");
        assertTrue(run("Alice /tg create Home").contains("Select an area first!"));
    }
}

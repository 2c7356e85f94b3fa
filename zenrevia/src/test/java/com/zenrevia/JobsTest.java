/*
 * Drives the plugin end to end through scripted server commands, one test per feature: the wand
 * and corners, claiming and deleting, info and highlight, co-owners and members, flags, the list,
 * help, languages, tab completion, console refusal, protection from players and world events,
 * placeholders, and persistence across restarts. Each test feeds lines to run and checks the
 * returned text, where player messages carry the player's name in brackets. claim yields the
 * output of marking both corners and creating a territory. yaml, file and read look into the
 * plugin's data folder so saved state can be checked after commands.
 */
package com.zenrevia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.StandInServer;

/**
 * One test for each job in the list of the plugin's jobs, in its order.
 */
class JobsTest extends ServerTestBase {

    /**
     * Gives the offline UUID string for a player name, the form territories.yml uses for owners,
     * co-owners, members and the per-player lists, so saved values can be compared by name.
     */
    static String uuid(String name) {
        return StandInServer.offlineUuid(name).toString();
    }

    /**
     * Counts non-overlapping occurrences of part. Pattern.quote keeps brackets literal, and the -1
     * limit keeps trailing empty pieces, so "a[b]c[b]" split on "[b]" gives three pieces and a
     * count of 2.
     */
    static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    /**
     * The first half runs under the normal start with PlaceholderAPI; after stop, start(false)
     * brings the server up again, and the log then shows the PlaceholderAPI warning.
     */
    @Test
    void enableWritesFilesAndDisableSavesTerritories() throws Exception {
        assertTrue(startLog.contains("PlaceholderAPI expansion registered successfully"), startLog);
        for (String path : List.of("config.yml", "lang/en.yml", "territories.yml")) {
            assertTrue(file(path).isFile(), path);
        }
        assertEquals("en", yaml("config.yml").getString("settings.language"));
        assertTrue(yaml("lang/en.yml").contains("messages.not-owner"));
        // lang/uk.yml is only read here, never written by the test, so the plugin itself must have
        // placed it in the data folder.
        assertTrue(yaml("lang/uk.yml").contains("messages.language-changed"), "template for uk");

        run("join Alice");
        claim("Alice", "Home", 0, 64, 0, 9, 66, 9);
        // Blanking the file just before stop proves that disabling the plugin writes Home back,
        // rather than leaving the file as it was.
        Files.writeString(file("territories.yml").toPath(), "");
        stop();
        assertEquals(uuid("Alice"), yaml("territories.yml").getString("territories.Home.owner"));

        start(false);
        assertTrue(startLog.contains("WARNING: PlaceholderAPI not found!"), startLog);
        // Commands must still work after a start in which PlaceholderAPI is missing.
        assertTrue(run("join Bob", "Bob /twand").contains("ZenreVia Wand"));
    }

    @Test
    void wandIsNamedAndDescribed() {
        run("join Alice");
        String out = run("Alice /twand");
        assertTrue(out.contains("Alice got WOODEN_AXE \"ZenreVia Wand\" [Left click: position 1, Right click: position 2]"), out);
        assertTrue(out.contains("You received the selection wand!"), out);
        // Exactly three lines reach Alice, so /twand sends nothing beyond the item and the
        // confirmation.
        assertEquals(3, count(out, "[Alice] "));
    }

    @Test
    void wandClicksSetCornersAndDrawTheBox() {
        run("join Alice", "Alice /twand");
        String out = run("click Alice left 0 64 0");
        assertTrue(out.contains("[Alice] [ZenreVia] ✓ Position 1 set: 0, 64, 0") && out.contains("cancelled: true"), out);
        // One corner is not enough to draw the box, so the tick reports zero particles for Alice.
        assertTrue(run("tick 10").contains("particles Alice: 0\n"), "one corner draws nothing");

        out = run("click Alice right 2 65 3");
        assertTrue(out.contains("Position 2 set: 2, 65, 3"), out);
        out = run("tick 10");
        // Corners 0,64,0 and 2,65,3 are drawn from the lower block corner to the upper corner plus
        // one on each axis, giving 3.0 66.0 4.0 so the outline encloses the last blocks.
        assertTrue(out.contains(" from 0.0 64.0 0.0 to 3.0 66.0 4.0"), out);

        run("join Bob");
        // Without a wand the click is left uncancelled and sets no corner.
        assertEquals("cancelled: false\n", run("click Bob left 0 64 0"), "no wand, no selection");
    }

    @Test
    void cornersAtTheFeetReportTheSize() {
        run("join Alice", "join Bob");
        assertTrue(run("Alice /tg tpos1").contains("Position 1 set: 0, 64, 0"));
        // The player stands off the block grid; tpos2 takes the block under the feet, so 4.7
        // becomes 4 and -2.2 becomes -3.
        run("move Alice 4.7 65 -2.2");
        String out = run("Alice /tg tpos2");
        assertTrue(out.contains("Position 2 set: 4, 65, -3"), out);
        // Inclusive block count from 0,64,0 to 4,65,-3: 5 × 2 × 4 = 40.
        assertTrue(out.contains("Selection size: 40 blocks"), out);
        assertFalse(run("Bob /tg tpos2").contains("Selection size"), "no size without pos1");
    }

    @Test
    void claimNeedsBothCornersAndSaves() throws Exception {
        run("join Alice");
        assertTrue(run("Alice /tg create Home").contains("Select an area first!"));
        assertTrue(run("Alice /tg create").contains("[Alice] Usage: /tg create <name>"));
        String out = claim("Alice", "Home", 0, 64, 0, 9, 66, 9);
        // Home spans 0..9, 64..66 and 0..9 inclusive: 10 × 3 × 10 = 300 blocks.
        assertTrue(out.contains("✓ Territory Home created!") && out.contains("Size: 300 blocks"), out);
        // Shed spans 20..24, 64..65 and 20..24: 5 × 2 × 5 = 50 blocks.
        assertTrue(claim("Alice", "Shed", 20, 64, 20, 24, 65, 24).contains("Size: 50 blocks"));
        // The players section keeps each owner's territory names in creation order under the
        // owner's UUID.
        assertEquals(List.of("Home", "Shed"), yaml("territories.yml").getStringList("players." + uuid("Alice")));
    }

    @Test
    void onlyTheOwnerDeletes() {
        run("join Alice", "join Bob");
        claim("Alice", "Home", 0, 64, 0, 9, 66, 9);
        assertTrue(run("Bob /tg delete Home").contains("Only the owner can do that!"));
        assertTrue(run("Alice /tg delete Nope").contains("Territory not found!"));
        assertTrue(run("Alice /tg delete").contains("Usage: /tg delete <name>"));
        // Lowercase "home" deletes Home, so lookup ignores case while the reply echoes the name as
        // typed, and the saved entry disappears.
        assertTrue(run("Alice /tg delete home").contains("✓ Territory home deleted!"));
        assertFalse(yaml("territories.yml").contains("territories.Home"));
        assertTrue(run("Alice /tg list").contains("You have no territories yet."));
    }

    @Test
    void infoShowsOwnersSizeAndMembers() {
        run("join Alice", "join Bob", "join Carol", "join Dave");
        claim("Alice", "Home", 0, 64, 0, 9, 66, 9);
        run("Alice /tg addowner Home Bob", "Alice /tg addmember Home Carol", "Alice /tg addmember Home Dave");
        // "i" works as a short form of info, and the lowercase name still finds Home.
        String out = run("Alice /tg i home");
        for (String line : List.of("Territory Home", "Owner: Alice", "Co-owners: Bob", "Size: 300 blocks", "Members: 2")) {
            assertTrue(out.contains("[Alice] " + line + "\n"), out);
        }
        // The test accepts Carol and Dave in either order, so the member list carries no
        // guaranteed order.
        assertTrue(out.matches("(?s).*Member list: (Carol, Dave|Dave, Carol)\n.*"), out);
        assertTrue(run("Alice /tg info Nope").contains("Territory not found!"));
        assertTrue(run("Alice /tg info").contains("Usage: /tg info <name>"));
    }

    @Test
    void highlightRunsUntilStoppedOrDeleted() {
        run("join Alice");
        claim("Alice", "Home", 0, 64, 0, 9, 66, 9);
        // Without a name, sel highlights the territory the player stands in.
        String out = run("Alice /tg sel");
        assertTrue(out.contains("Territory Home highlighted!") && out.contains("Use /tg stopsel to stop."), out);
        assertTrue(run("tick 10").contains("particles Alice: 288 from 0.0 64.0 0.0 to 10.0 67.0 10.0"));
        assertTrue(run("Alice /tg stopsel").contains("Highlight stopped."));
        assertTrue(run("tick 10").contains("particles Alice: 0\n"));

        run("Alice /tg sel", "Alice /tg delete Home");
        // Deleting the highlighted territory stops its particles even though stopsel was never
        // sent.
        assertTrue(run("tick 20").contains("particles Alice: 0\n"), "a deleted territory is no longer drawn");
        // After the delete, the player's position lies in no territory, so sel is refused.
        assertTrue(run("Alice /tg sel").contains("You are not standing in a territory!"));
    }

    @Test
    void ownerAddsAndRemovesCoOwners() {
        run("join Alice", "join Bob");
        claim("Alice", "Home", 0, 64, 0, 9, 66, 9);
        String out = run("Alice /tg addowner Home Bob");
        assertTrue(out.contains("[Alice] [ZenreVia] ✓ Bob is now a co-owner of Home!"), out);
        assertTrue(out.contains("[Bob] [ZenreVia] ✓ You are now a co-owner of Home!"), out);
        // Co-owners are saved as UUID strings under the territory's coowners list as soon as the
        // command succeeds.
        assertEquals(List.of(uuid("Bob")), yaml("territories.yml").getStringList("territories.Home.coowners"));

        assertTrue(run("Bob /tg addowner Home Alice").contains("Only the owner can do that!"));
        // Targets must be online players; Zed never joined.
        assertTrue(run("Alice /tg addowner Home Zed").contains("Player Zed is not online!"));
        assertTrue(run("Alice /tg addowner Home Bob").contains("Bob is already a co-owner!"));
        assertTrue(run("Alice /tg addowner Home Alice").contains("Alice is the owner!"));
        assertTrue(run("Alice /tg addowner Home").contains("Usage: /tg addowner <territory> <player>"));
        assertTrue(run("Alice /tg removeowner Home").contains("Usage: /tg removeowner <territory> <player>"));
        out = run("Alice /tg removeowner Home Bob");
        assertTrue(out.contains("Bob is no longer a co-owner of Home!") && out.contains("[Bob]"), out);
        assertEquals(List.of(), yaml("territories.yml").getStringList("territories.Home.coowners"));
        assertTrue(run("Alice /tg removeowner Home Bob").contains("Bob is not a co-owner!"));
    }

    @Test
    void ownerOrCoOwnerManagesMembers() {
        run("join Alice", "join Bob", "join Carol", "join Dave");
        claim("Alice", "Home", 0, 64, 0, 9, 66, 9);
        run("Alice /tg addowner Home Bob");
        // Bob, made a co-owner just before, may add members, which the owner-only addowner refuses
        // him.
        String out = run("Bob /tg addmember Home Carol", "Bob /tg addmember Home Dave");
        assertTrue(out.contains("[Bob] [ZenreVia] ✓ Carol is now a member of Home!"), out);
        assertTrue(out.contains("[Dave] [ZenreVia] ✓ You are now a member of Home!"), out);
        // Two members are saved, checked by count only.
        assertEquals(2, yaml("territories.yml").getStringList("territories.Home.members").size());

        assertTrue(run("Carol /tg addmember Home Alice").contains("Only the owner or a co-owner can do that!"));
        assertTrue(run("Alice /tg addmember Home Zed").contains("Player Zed is not online!"));
        assertTrue(run("Alice /tg addmember Home Dave").contains("Dave is already a member!"));
        // A co-owner cannot also be added as a member.
        assertTrue(run("Alice /tg addmember Home Bob").contains("Bob is a co-owner!"));
        assertTrue(run("Alice /tg addmember Home").contains("Usage: /tg addmember <territory> <player>"));
        assertTrue(run("Alice /tg removemember Home").contains("Usage: /tg removemember <territory> <player>"));
        assertTrue(run("Alice /tg removemember Home Carol").contains("[Carol] [ZenreVia] ✗ You are no longer a member of Home!"));
        // Removing Carol leaves only Dave's UUID in the saved list.
        assertEquals(List.of(uuid("Dave")), yaml("territories.yml").getStringList("territories.Home.members"));
        assertTrue(run("Alice /tg removemember Home Carol").contains("Carol is not a member!"));
    }

    @Test
    void flagsAreListedSetAndToggled() {
        run("join Alice");
        claim("Alice", "Home", 0, 64, 0, 9, 66, 9);
        String help = run("Alice /tg flag");
        assertTrue(help.contains("[Alice] enter - Entry for other players"), help);
        // Flag help has twelve usage lines, one per flag.
        assertEquals(12, count(help, "/tg flag <territory> "));

        String list = run("Alice /tg flag Home");
        // Each flag is printed with its state and, on the next line, its description; build starts
        // enabled.
        assertTrue(list.contains("Flags of Home\n[Alice] build: ENABLED\n[Alice]   Building (breaking and placing blocks)"), list);
        assertTrue(list.contains("fire: DISABLED"), list);

        assertTrue(run("Alice /tg flag Home pvp off").contains("Flag pvp set to DISABLED"));
        assertTrue(run("Alice /tg flag Home fire on").contains("Flag fire set to ENABLED"));
        // Without a value the flag toggles, turning fire from ENABLED back to DISABLED.
        assertTrue(run("Alice /tg flag Home fire").contains("Flag fire set to DISABLED"));
        String out = run("Alice /tg flag Home bogus on");
        assertTrue(out.contains("Unknown flag!") && out.contains("Available flags: build, pvp, fire,"), out);
        // The default of true in getBoolean makes the check fail if pvp was never saved, so it
        // proves false was written.
        assertFalse(yaml("territories.yml").getBoolean("territories.Home.flags.pvp", true));
    }

    @Test
    void listShowsOwnTerritoriesOrTheEmptyText() {
        run("join Alice", "join Bob");
        claim("Alice", "Home", 0, 64, 0, 9, 66, 9);
        claim("Alice", "Shed", 20, 64, 20, 24, 65, 24);
        String out = run("Alice /tg list");
        // Each owned territory is listed with its inclusive size, Home 300 and Shed 50, in
        // creation order.
        assertTrue(out.contains("Your territories:\n[Alice] Home - 300 blocks\n[Alice] Shed - 50 blocks\n"), out);
        assertTrue(run("Bob /tg list").contains("You have no territories yet."));
    }

    @Test
    void helpForNoHelpOrUnknownSubCommand() {
        run("join Alice");
        String help = run("Alice /tg");
        assertTrue(help.contains("[Alice] /tg create <name> - Claim the selected area"), help);
        // Help sends Alice seventeen lines in all.
        assertEquals(17, count(help, "[Alice] "));
        // Bare /tg, help and an unknown subcommand give the same text.
        assertEquals(help, run("Alice /tg help"));
        assertEquals(help, run("Alice /tg nonsense"));
    }

    @Test
    void languageIsListedAndSwitched() throws Exception {
        // restartWith puts a German file with one message into lang/ before the server starts
        // again, so de shows up as an available language.
        restartWith("lang/de.yml", "messages:\n  territory-not-found: '&cGebiet nicht gefunden!'\n");
        run("join Alice");
        String out = run("Alice /tg lang");
        assertTrue(out.contains("[Alice] de - Deutsch") && out.contains("[Alice] en - English"), out);
        assertTrue(run("Alice /tg lang xx").contains("Unknown language! Available: "));
        assertTrue(run("Alice /tg info Nope").contains("Territory not found!"));
        // The code is matched case-insensitively, so DE selects de.
        assertTrue(run("Alice /tg lang DE").contains("Language changed to de"));
        // The message now comes from de.yml, while the prefix stays the English one since de.yml
        // has none.
        assertTrue(run("Alice /tg info Nope").contains("[Alice] [ZenreVia] Gebiet nicht gefunden!"));
    }

    @Test
    void tabCompletesEachArgument() {
        run("join Alice", "join Bob");
        claim("Alice", "Home", 0, 64, 0, 9, 66, 9);
        // Completion matches by prefix and includes the short alias i next to info.
        assertEquals("suggestions: info, i\n", run("tab Alice /tg i"));
        // Territory names complete case-insensitively, so "h" gives Home.
        assertEquals("suggestions: Home\n", run("tab Alice /tg flag h"));
        // Bob owns nothing, so no names are offered.
        assertEquals("suggestions: \n", run("tab Bob /tg info "));
        assertTrue(run("tab Alice /tg lang ").contains("en"));
        assertEquals("suggestions: pvp, piston\n", run("tab Alice /tg flag Home p"));
        assertEquals("suggestions: on, off\n", run("tab Alice /tg flag Home pvp "));
        // Player arguments complete from online player names.
        assertEquals("suggestions: Bob\n", run("tab Alice /tg addmember Home B"));
    }

    @Test
    void consoleIsRefused() {
        assertEquals("[console] This command is only for players!\n", run("console /tg create Home"));
    }

    @Test
    void strangersAreRefusedInsideAnotherTerritory() {
        // Carol joins as an operator and later opens the chest despite the chest flag being off.
        run("join Alice", "join Bob", "join Carol op");
        claim("Alice", "Home", 0, 64, 0, 9, 66, 9);
        // Bob starts at 20 64 20, outside Home, and stays there because his entry is refused
        // first.
        run("move Bob 20 64 20", "set 5 64 5 stone", "set 1 64 1 chest");
        run("Alice /tg flag Home chest off", "Alice /tg flag Home enter off");
        String[][] refused = {
            {"move Bob 5 64 5", "You cannot enter this territory!"},
            {"break Bob 5 64 5", "You cannot break blocks"},
            {"place Bob 5 65 5 dirt", "You cannot place blocks"},
            {"bucket Bob 5 63 5 up", "You cannot pour liquids"},
            {"ignite Bob 5 64 5", "You cannot light fires"},
            {"click Bob right 1 64 1", "You cannot open containers"},
        };
        // Each row is an action inside Home by a player with no role there, paired with the
        // refusal text he must get while the event is cancelled.
        for (String[] action : refused) {
            String out = run(action[0]);
            assertTrue(out.contains("[Bob] [ZenreVia] ✗ " + action[1]) && out.contains("cancelled: true"), out);
        }
        // The owner may break inside her own territory.
        assertEquals("cancelled: false\n", run("break Alice 5 64 5"));
        assertEquals("cancelled: false\n", run("click Carol right 1 64 1"));
    }

    @Test
    void worldEventsAreRefusedByFlags() {
        run("join Alice");
        claim("Alice", "Home", 0, 64, 0, 9, 66, 9);
        run("set 20 64 5 water", "set 8 64 5 stone", "set 11 64 5 stone");
        // Water flowing from 20 into x 9, inside Home, is stopped; flowing to 15 stays outside and
        // passes.
        assertEquals("cancelled: true\n", run("flow 20 64 5 9 64 5"));
        assertEquals("cancelled: false\n", run("flow 20 64 5 15 64 5"));
        // Both piston cases touch x 10, next to Home's edge at x 9; the second names no block
        // inside yet is refused because its push crosses the border.
        assertEquals("cancelled: true\n", run("piston extend 11 64 5 10 64 5 9 64 5"));
        assertEquals("cancelled: true\n", run("piston extend 11 64 5 10 64 5"), "pushed across the border");
        assertEquals("cancelled: false\n", run("piston retract 13 64 5 12 64 5"));
        assertEquals("cancelled: true\n", run("enderman 5 64 5"));
        assertEquals("cancelled: true\n", run("burn 5 64 5"));
        // With default flags, an explosion at Home's edge breaks only 11 64 5 outside; 8 64 5
        // inside survives.
        assertTrue(run("explode 9 64 5 3").contains("breaks: 11 64 5\n"));
    }

    @Test
    void placeholdersDescribeTheTerritoryAndThePlayer() {
        run("join Alice", "join Bob");
        claim("Alice", "Home", 0, 64, 0, 9, 66, 9);
        String params = "name owner owner_display size members coowners has_territory count max territories"
                + " in_territory can_build role flag_pvp flag_fire_status bogus";
        // Joins the parameter names into one string of %zenrevia_<name>% tokens separated by |, so
        // a single papi call checks them all in order.
        String text = "%zenrevia_" + String.join("%|%zenrevia_", params.split(" ")) + "%";
        // The unknown bogus token comes back unchanged. owner_display shows a text for the viewing
        // owner, and the fire status arrives already colour-translated while the other values keep
        // their & codes.
        assertEquals("papi: Home|Alice|&aYou|300|0|0|true|1|5|Home|&aYes|&aYes|&6Owner|on|§cDISABLED|%zenrevia_bogus%\n",
                run("papi Alice " + text));
        // Bob is moved far outside every territory and owns none.
        run("move Bob 50 64 50");
        // Outside any territory, can_build still answers yes, and the other values fall back to
        // None, off or Guest.
        assertEquals("papi: &7None|false|&7None|&cNo|&aYes|&7Guest|off\n", run("papi Bob %zenrevia_name%|"
                + "%zenrevia_has_territory%|%zenrevia_territories%|%zenrevia_in_territory%|%zenrevia_can_build%|"
                + "%zenrevia_role%|%zenrevia_flag_pvp%"));
    }

    @Test
    void territoriesComeBackAfterRestart() throws Exception {
        run("join Alice", "join Bob", "join Carol");
        claim("Alice", "Home", 0, 64, 0, 9, 66, 9);
        run("Alice /tg addowner Home Bob", "Alice /tg addmember Home Carol", "Alice /tg flag Home pvp off");
        // A plain restart keeps players, roles and flags only through territories.yml.
        restartWith();
        assertTrue(startLog.contains("Loaded 1 territories"), startLog);
        run("join Alice", "join Bob", "join Carol");
        String info = run("Alice /tg info Home");
        assertTrue(info.contains("Co-owners: Bob") && info.contains("Member list: Carol"), info);
        assertTrue(run("Alice /tg flag Home").contains("pvp: DISABLED"));
        assertTrue(run("Alice /tg list").contains("Home - 300 blocks"));
        // Co-owner rights survive the restart, letting Bob both set flags and break blocks.
        assertTrue(run("Bob /tg flag Home fire on").contains("Flag fire set to ENABLED"), "co-owner keeps his rights");
        assertEquals("cancelled: false\n", run("break Bob 5 64 5"));

        // Pointing Home at world_the_end, a world the server lacks, makes the load skip it with a
        // warning naming that world and Home.
        restartWith("territories.yml", read("territories.yml").replace("world: world", "world: world_the_end"));
        assertTrue(startLog.contains("WARNING: Світ world_the_end не знайдено для території Home"), startLog);
        run("join Alice");
        assertTrue(run("Alice /tg info Home").contains("Territory not found!"));
        stop();
        // A territory skipped for its world is still written back on stop, so it is not lost from
        // the file.
        assertEquals("world_the_end", yaml("territories.yml").getString("territories.Home.world"), "kept for its world");
    }
}

/*
 * Drives the plug-in end to end. Each test builds a Server over a fresh temporary folder, using
 * the compiled classes in target/classes, and feeds it console lines. The tests then check the
 * captured standard output. Because restart reuses the same folder, config.yml and players.txt
 * carry over, which lets tests check that ranks and known names survive a restart.
 */
package com.jaltetec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the plug-in on the stand-in server as the start command does; output is read without colours.
 */
class JalteTecTest {

    /**
     * Collects everything printed by the server, the plug-in and the TAB nametag printer. run
     * resets it, so each check sees only the lines from its own commands.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final PrintStream stdout = System.out;
    /**
     * JUnit gives each test its own empty folder, so config.yml starts absent and has to be
     * written on enable, as the first test checks.
     */
    @TempDir
    Path dir;
    private Server server;

    @BeforeEach
    void start() throws Exception {
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        // The constructor loads plugin.yml and the main class from target/classes and enables the
        // plug-in at once, so the enable log lands in the buffer swapped in just before; true puts
        // TAB in the enabled set.
        server = new Server(dir, Path.of("target/classes"), true);
    }

    @AfterEach
    void stop() throws Exception {
        // Stop runs the queued tasks and then onDisable, so System.out is restored only afterwards
        // to keep the disable line in the buffer.
        server.stop();
        System.setOut(stdout);
    }

    private String output() {
        // Removes each section sign together with the character after it, so "§a[VIP]" becomes
        // "[VIP]". TAB lines keep their untranslated &-codes.
        return out.toString(StandardCharsets.UTF_8).replaceAll("\u00A7.", "");
    }

    private String run(String... lines) throws Exception {
        out.reset();
        // Each console call waits for its line to finish on the main thread, so the output is
        // complete on return, apart from tasks scheduled for later.
        for (String line : lines) server.console(line);
        return output();
    }

    private void expect(String expected, String... lines) throws Exception {
        String output = run(lines);
        // The whole output serves as the failure message, so a failing check shows what was
        // printed.
        assertTrue(output.contains(expected), output);
    }

    /**
     * Stops the old server first so that its pending tasks and onDisable finish before the new one
     * replaces Bukkit.server.
     */
    private void restart(boolean tab) throws Exception {
        server.stop();
        out.reset();
        server = new Server(dir, Path.of("target/classes"), tab);
    }

    @Test
    void startWritesConfigLoadsRanksDetectsTabAndStopLogsDisable() throws Exception {
        assertTrue(Files.exists(dir.resolve("plugins/JalteTec/config.yml")));
        assertTrue(output().contains("[INFO] [JalteTec] TAB plugin detected! Nametag integration enabled."));
        assertTrue(output().contains("[INFO] [JalteTec] JalteTec enabled! 4 ranks loaded."));
        // Stop does not reset the buffer, so the enable lines stay and the disable line is
        // appended after them.
        server.stop();
        assertTrue(output().contains("[INFO] [JalteTec] JalteTec disabled."));
    }

    @Test
    void rankShowsOwnRankOrOtherPlayersRank() throws Exception {
        expect("Steve > You have no rank.", "join Steve", "as Steve rank");
        expect("CONSOLE > Steve has no rank.", "rank Steve");
        expect("Steve > Your rank: [VIP] VIP", "setrank Steve vip", "as Steve rank");
        // The lowercase name still resolves to "Steve", because the known names map lowercase keys
        // to the spelling first seen.
        expect("CONSOLE > Steve's rank: [VIP] VIP", "rank steve");
    }

    @Test
    void setRankConfirmsTellsTargetBroadcastsSetsNametagAndSurvivesRestart() throws Exception {
        // "VIP" in capitals is accepted and matched to the lowercase key vip.
        String output = run("join Steve", "join Alex", "setrank steve VIP");
        assertTrue(output.contains("CONSOLE > Set the rank of Steve to VIP."));
        assertTrue(output.contains("Steve > You received the rank [VIP] (VIP)!"));
        assertTrue(output.contains("Alex > Steve received the rank [VIP]!"));
        assertTrue(output.contains("[TAB] Steve nametag: &a[VIP] Steve"));
        // Only config.yml carries the rank across the restart, so this proves setrank saved it.
        restart(true);
        expect("Steve's rank: [VIP] VIP", "rank Steve");
    }

    @Test
    void delRankRemovesRankAndClearsNametag() throws Exception {
        run("join Steve");
        Thread.sleep(100); // lets the join's own nametag update run first
        String output = run("setrank Steve admin", "delrank Steve");
        assertTrue(output.contains("CONSOLE > Removed the rank of Steve."));
        assertTrue(output.contains("[TAB] Steve nametag: &c[Admin] Steve"));
        // Delrank leaves an empty prefix, so the nametag is the bare name, and it must be the last
        // line printed.
        assertTrue(output.endsWith("[TAB] Steve nametag: Steve\n"));
        expect("Steve has no rank.", "rank Steve");
    }

    @Test
    void rankInfoShowsKeyDisplayNamePrefixAndWeight() throws Exception {
        // "MOD" is looked up case-insensitively; the key then prints as mod.
        expect("Rank Info: [Mod]\nCONSOLE > Key: mod\nCONSOLE > Display Name: Moderator\nCONSOLE > Weight: 50", "rankinfo MOD");
    }

    @Test
    void rankListShowsLowestWeightFirst() throws Exception {
        // Weights 0, 10, 50 and 100 give the order member, vip, mod, admin, and each later entry
        // is indented by two spaces.
        expect("[0] [Member] | Key: member\nCONSOLE >   [10] [VIP] | Key: vip\nCONSOLE >   [50] [Mod] | Key: mod\n"
            + "CONSOLE >   [100] [Admin] | Key: admin\n", "ranklist");
    }

    @Test
    void tabCompletesOnlinePlayersAndRankKeys() throws Exception {
        run("join Steve", "join Alex");
        // The trailing space leaves one empty argument, which matches every online player, listed
        // in join order.
        assertEquals("[Steve, Alex]\n", run("tab rank "));
        assertEquals("[Steve]\n", run("tab setrank s"));
        // "M" matches member and mod regardless of case, but not admin or vip.
        assertEquals("[member, mod]\n", run("tab setrank Steve M"));
        assertEquals("[admin]\n", run("tab rankinfo a"));
    }

    @Test
    void chatLineCarriesRankPrefix() throws Exception {
        // The "%" checks that the message travels as a format argument; inside the format itself
        // it would be read as a specifier.
        expect("Alex > [VIP] Steve: hi 50%", "join Steve", "join Alex", "setrank Steve vip", "chat Steve hi 50%");
        // Alex has no rank, so the line carries no prefix.
        expect("Steve > Alex: hello", "chat Alex hello");
    }

    @Test
    void joinMessageCarriesPrefixAndNametagFollows() throws Exception {
        // Only the second join comes after setrank, so only that join message carries the prefix.
        expect("CONSOLE > [VIP] Steve joined the game", "join Steve", "setrank Steve vip", "quit Steve", "join Steve");
        server.stop();
        // The nametag update from the later join is a delayed task, which stop runs before
        // onDisable, so it prints just ahead of the disable line.
        assertTrue(output().endsWith("[TAB] Steve nametag: &a[VIP] Steve\n[INFO] [JalteTec] JalteTec disabled.\n"));
    }

    @Test
    void commandsReportUserMistakes() throws Exception {
        run("join Steve", "join Alex");
        // Alex joined without "op", so only permissions whose plugin.yml default is true apply to
        // him.
        expect("Alex > You do not have permission to do that.", "as Alex setrank Alex admin");
        expect("Alex > You do not have permission to do that.", "as Alex delrank Steve");
        expect("Usage: /setrank <player> <rank>", "setrank Steve");
        expect("Player Herobrine was not found.", "setrank Herobrine vip");
        expect("Rank King does not exist.", "setrank Steve King");
        expect("Rank king does not exist.", "rankinfo king");
        expect("Console must specify a player: /rank <player>", "rank");
    }

    @Test
    void startWithoutTabWarnsAndSetsNoNametag() throws Exception {
        restart(false);
        assertTrue(output().contains("[WARNING] [JalteTec] TAB plugin not found. Nametag integration disabled."));
        expect("Set the rank of Steve to VIP.", "join Steve", "setrank Steve vip");
        // Run reset the buffer, so this checks only the lines from join and setrank.
        assertFalse(output().contains("[TAB]"));
    }
}

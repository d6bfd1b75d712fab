/*
 * Checks what happens when a finished gift is right-clicked: unwrapping with its sound, particles
 * and log, the open permission, and a full inventory. It also covers locks counted in minutes or
 * set to a date, an open-time before which only the creator and admins may open, and placing the
 * gift. Each test builds a diamond gift with giftForBob, so bob holds the head in slot 0; it then
 * uses the head and reads the last console line or the item counts.
 */
package com.torbelix.playerPresents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.time.ZoneId;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

class GiftOpeningTest extends ServerTest {

    /** alice wraps 5 diamonds for bob and passes the gift to bob's slot 0. */
    private void giftForBob() {
        run("join alice", "join bob", "give alice DIAMOND 5");
        // The head replaces the diamonds in alice's slot 0, which is then passed to bob.
        createGift("alice", "bob", 0);
        run("pass alice 0 bob");
    }

    private String lastLine() {
        var lines = server.output();
        return lines.get(lines.size() - 1);
    }

    @Test
    void rightClickUnwrapsTheGift() throws IOException {
        giftForBob();
        // Remembers the line count so that only the output of the unwrap is checked.
        int from = server.output().size();
        run("use bob 0");

        assertEquals(5, count("bob", Material.DIAMOND));
        assertEquals(0, count("bob", Material.PLAYER_HEAD));
        String out = outputFrom(from);
        assertTrue(out.contains("[bob] §aYou unwrapped the gift!"));
        assertTrue(out.contains("[bob] sound ENTITY_FIREWORK_ROCKET_BLAST"));
        assertTrue(out.contains("particles FIREWORK x50"));
        assertTrue(read("logs/open.log").contains("OPENED | Player: bob | Creator: alice | Recipient: Unknown"));
        assertTrue(read("logs/open.log").contains("Received Items: DIAMONDx5"));
    }

    @Test
    void openingNeedsThePermission() {
        giftForBob();
        run("perm bob -playerpresents.open", "use bob 0");
        assertEquals("[bob] §cYou don't have permission to open gifts.", lastLine());
        assertEquals(1, count("bob", Material.PLAYER_HEAD));
    }

    @Test
    void fullInventoryBlocksOrDrops() throws IOException {
        giftForBob();
        // Bob's slot 0 holds the head, so 35 stacks of stone fill every other storage slot.
        run("give bob STONE " + 35 * 64, "use bob 0");
        assertEquals("[bob] §cYour inventory is full. Make room before opening.", lastLine());
        assertEquals(1, count("bob", Material.PLAYER_HEAD));

        // With drop set, the same use consumes the head and drops the diamonds instead.
        configure("inventory-full-action: drop");
        run("use bob 0");
        assertTrue(output().contains("drop DIAMOND x5 at world"));
        assertEquals(0, count("bob", Material.PLAYER_HEAD));
    }

    @Test
    void minutesLockCountsInTheConfiguredTimezone() throws IOException {
        // Picks a zone whose offset differs from the system's: Tokyo, at UTC+9, unless the system
        // is at +9 itself, in which case New York, which is never at +9.
        String zone = ZoneId.systemDefault().getRules().getOffset(java.time.Instant.now()).getTotalSeconds() == 9 * 3600
                ? "America/New_York" : "Asia/Tokyo";
        configure("lock.mode: minutes", "lock.duration-minutes: 5", "lock.timezone: " + zone);
        giftForBob();
        run("use bob 0");
        // Opened right after creation, about five minutes remain, shown as '5m 0s', or as '4m 5Xs'
        // once a second has passed.
        assertTrue(lastLine().matches("\\[bob] §cThis gift is locked\\. It opens in §e(4m 5\\ds|5m 0s)§c\\."), lastLine());

        // carol holds the bypass permission, so the same locked head opens for her.
        run("join carol", "perm carol playerpresents.open.locked", "pass bob 0 carol", "use carol 0");
        assertTrue(output().contains("[carol] §eYou bypassed the gift's lock."));
        assertEquals(5, count("carol", Material.DIAMOND));

        run("give alice DIAMOND 1");
        createGift("alice", "bob", 0);
        // The creator opens her own locked gift and gets one diamond back.
        run("use alice 0");
        assertEquals(1, count("alice", Material.DIAMOND));
    }

    @Test
    void scheduledLockNamesTheTimeLeftUntilTheDate() throws IOException {
        configure("lock.mode: scheduled", "lock.scheduled-date: \"2099-01-01 00:00:00\"");
        giftForBob();
        run("use bob 0");
        assertTrue(lastLine().matches("\\[bob] §cThis gift is locked\\. It opens in §e\\d+mo( \\d+[wdhm])*§c\\."), lastLine());

        configure("lock.scheduled-date: \"2000-01-01 00:00:00\"");
        run("use bob 0");
        assertEquals(5, count("bob", Material.DIAMOND));
    }

    @Test
    void beforeOpenTimeOnlyCreatorAndAdminsOpen() throws IOException {
        // This open-time keeps bob out, and the lower one set at the end lets him in.
        configure("open-time: 4102444800000");
        giftForBob();
        run("use bob 0");
        assertEquals("[bob] §cYou can't open this gift yet.", lastLine());

        // admin joins as an operator and opens the gift that bob could not.
        run("join admin op", "pass bob 0 admin", "use admin 0");
        assertEquals(5, count("admin", Material.DIAMOND));

        run("give alice DIAMOND 1");
        createGift("alice", "bob", 0);
        run("use alice 0");
        assertEquals(1, count("alice", Material.DIAMOND));

        configure("open-time: 946684800000");
        createGift("alice", "bob", 1);
        run("pass alice 0 bob", "use bob 0");
        assertEquals(1, count("bob", Material.DIAMOND));
    }

    @Test
    void giftCannotBePlaced() {
        giftForBob();
        run("place bob 0");
        assertTrue(output().endsWith("[bob] §cYou can't place a gift.\n[bob] place cancelled"), output());
        assertEquals(1, count("bob", Material.PLAYER_HEAD));
    }
}

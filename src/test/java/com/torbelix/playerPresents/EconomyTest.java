/*
 * Checks the Vault cost of a gift from start to finish. Each test turns Vault on through
 * configure, then gives alice money and diamonds. It reads the price from the medium size button's
 * lore and confirms a one-stack gift to see what was charged. The expected prices come from the
 * shipped gift.yml: 600 for the medium size by default and 500 once Cost.type is static.
 */
package com.torbelix.playerPresents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

class EconomyTest extends ServerTest {

    private double balance(String player) {
        return server.getEconomy().getBalance(server.getPlayerExact(player));
    }

    /** The lore of the medium size button in the size GUI. */
    private String mediumSizeLore() {
        // The three clicks take the first look, name and description, so the size GUI is left open
        // with the medium button in slot 1.
        run("alice /present Bob", "click alice 0", "click alice 0", "click alice 0");
        return server.getPlayerExact("alice").getOpenGui().getTopInventory().getItem(1).getItemMeta().getLore().toString();
    }

    private void finishGift() {
        // Picks the medium size, moves alice's slot 0 into content slot 0 and presses confirm at
        // slot 8.
        run("click alice 1", "put alice 0 0", "click alice 8");
    }

    @Test
    void dynamicCostIsShownAndCharged() throws IOException {
        configure("vault.enabled: true");
        run("join alice", "money alice 1000", "give alice DIAMOND 5");
        assertTrue(mediumSizeLore().contains("§7Price: §6600.0"));
        finishGift();

        assertEquals(400, balance("alice"));
        assertEquals(1, count("alice", Material.PLAYER_HEAD));
        assertTrue(output().contains("[alice] §7You paid §6600.0§7."));
    }

    @Test
    void staticCostUsesThePriceForThatSize() throws IOException {
        configure("vault.enabled: true");
        Files.writeString(dataFile("gift.yml").toPath(), "\nCost.type: static\n", StandardCharsets.UTF_8, StandardOpenOption.APPEND);
        run("join alice", "money alice 1000", "give alice DIAMOND 5");
        assertTrue(mediumSizeLore().contains("§7Price: §6500.0"));
        finishGift();
        assertEquals(500, balance("alice"));
    }

    @Test
    void tooLittleMoneyIsRefusedWithItemsReturned() throws IOException {
        configure("vault.enabled: true");
        run("join alice", "money alice 100", "give alice DIAMOND 5");
        // With 100 against a price of 600, the test expects nothing to be taken: the diamonds
        // stay, no head appears and the balance is unchanged.
        createGift("alice", "Bob", 0);

        assertTrue(output().contains("[alice] §cNot enough money! You need §6600.0§c, you have §6100.0§c."));
        assertEquals(5, count("alice", Material.DIAMOND));
        assertEquals(0, count("alice", Material.PLAYER_HEAD));
        assertEquals(100, balance("alice"));
    }

    @Test
    void costIsPaidBackWhenTheGiftCannotBeHandedOver() throws IOException {
        configure("vault.enabled: true");
        // The diamonds sit in slot 0, and 35 stacks of 64 stone fill the other 35 storage slots.
        run("join alice", "money alice 1000", "give alice DIAMOND 5", "give alice STONE " + 35 * 64);
        openContentGUI("alice", "Bob");
        // Moving the diamonds out frees slot 0, and the extra stone fills it again, so at confirm
        // there is no room for the head; the diamonds are expected on the ground and all 1000
        // back.
        run("put alice 0 0", "give alice STONE 64", "click alice 8");

        assertTrue(output().contains("drop DIAMOND x5 at world"));
        assertTrue(output().contains("[alice] §eYour inventory is full, the items were dropped at your feet."));
        assertEquals(1000, balance("alice"));
    }

    @Test
    void withoutVaultGiftsAreFree() {
        run("join alice", "money alice 1000", "give alice DIAMOND 5");
        // configure is not called, so Vault keeps its shipped setting and the lore has no price
        // line.
        assertFalse(mediumSizeLore().contains("Price"));
        finishGift();
        assertEquals(1000, balance("alice"));
        assertEquals(1, count("alice", Material.PLAYER_HEAD));
    }
}

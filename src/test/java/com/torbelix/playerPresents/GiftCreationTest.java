/*
 * Drives the gift wizard through StubServer commands and checks the gift it yields. The wizard
 * runs the look, name, description and size steps, then a content GUI whose confirm button wraps
 * the put items into a player head. Beyond the normal path, the tests cover chat input for names
 * and lore, back buttons, and cancelling by closing or typing /cancel. They also cover leaving
 * mid-wizard, refused items and filtered names, and each time they check where the items end up.
 */
package com.torbelix.playerPresents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.junit.jupiter.api.Test;

class GiftCreationTest extends ServerTest {

    @Test
    void presetGiftHoldsTheItems() throws IOException {
        run("join alice", "give alice DIAMOND 5", "give alice DIAMOND_SWORD 1");
        // Inventory slots 0 and 1 go into content slots 0 and 1, and the head then lands in slot
        // 0, which the diamonds freed.
        createGift("alice", "Bob", 0, 1);

        ItemStack gift = slot("alice", 0);
        SkullMeta meta = (SkullMeta) gift.getItemMeta();
        assertEquals(Material.PLAYER_HEAD, gift.getType());
        assertEquals("http://textures.minecraft.net/texture/5a20b9bee41e36e747f0f258609b28b9bba7845f82e906d3014499d4f637e481",
                meta.getOwnerProfile().getTextures().getSkin().toString());
        assertEquals("§6A gift for Bob", meta.getDisplayName());
        assertEquals(List.of("§7A gift from §falice", "§eRight-click to unwrap"), meta.getLore());
        assertEquals(0, count("alice", Material.DIAMOND) + count("alice", Material.DIAMOND_SWORD));
        // The stored contents keep order and amounts: the stack of 5 first, then the single sword.
        assertEquals(List.of(new ItemStack(Material.DIAMOND, 5), new ItemStack(Material.DIAMOND_SWORD)),
                plugin.getGiftManager().getGiftContents(gift));
        assertTrue(read("logs/create.log").contains("Creator: alice | Recipient: Bob"));
        assertTrue(read("logs/create.log").contains("Items: DIAMONDx5; DIAMOND_SWORD"));
        assertTrue(output().contains("[alice] sound ENTITY_PLAYER_LEVELUP"));
        assertTrue(output().contains("particles HAPPY_VILLAGER x30"));
        assertTrue(output().contains("[alice] §aGift for §eBob §acreated!"));

        // A new wizard starts right after the first one, and the test expects a click at slot 54
        // of the look step to lead to the name step.
        run("alice /present Ivy", "click alice 0", "click alice 54");
        assertEquals("§6Choose a name", openTitle("alice"));
    }

    @Test
    void nineSlotGiftKeepsAllNineSlotsAndItemsOfTheGUIsMaterials() throws IOException {
        // Inserts a nine-slot size just before the large entry; /present reload then reads it, and
        // the test picks it with click 2 in the size step.
        Files.writeString(dataFile("gift.yml").toPath(), read("gift.yml").replace("  large:\n",
                "  nine:\n    slots: 9\n    display-name: \"§bNine\"\n  large:\n"));
        // The nine content slots take the whole top row, so confirm is clicked at slot 17, and the
        // concrete goes into content slot 8, the last one.
        run("/present reload", "join alice", "give alice DIAMOND 5", "give alice LIME_CONCRETE 3", "alice /present Bob",
                "click alice 0", "click alice 0", "click alice 0", "click alice 2", "put alice 0 0", "put alice 1 8", "click alice 17");

        assertEquals(List.of(new ItemStack(Material.DIAMOND, 5), new ItemStack(Material.LIME_CONCRETE, 3)),
                plugin.getGiftManager().getGiftContents(slot("alice", 0)));
    }

    @Test
    void customNameAndLoreTypedInChat() {
        // Slot 25 of the name step asks for the name in chat, and the reply must carry the hint
        // about hex colours.
        run("join alice", "give alice DIAMOND 5", "alice /present Bob", "click alice 0", "click alice 25");
        assertTrue(output().contains("[alice] §7Hex colours work too: §f&#RRGGBB"), output());
        // '&6' becomes '§6', and '&#ff0000' becomes '§x' followed by '§' and each hex digit. In
        // the lore text, the escaped backslash gives a literal backslash-n, which the test expects
        // to split into two lore lines.
        run("chat alice &6To &#ff0000Bob", "wait 1", "click alice 25", "chat alice <green>Merry\\n<red>Christmas", "wait 1",
                "click alice 1", "put alice 0 0", "click alice 8");

        ItemMeta meta = slot("alice", 0).getItemMeta();
        assertEquals("§6To §x§f§f§0§0§0§0Bob", meta.getDisplayName());
        assertEquals(List.of("§aMerry", "§cChristmas"), meta.getLore());
    }

    @Test
    void typedNamesAreCheckedAndCancelEndsTheCreation() {
        run("join alice", "alice /present Bob", "click alice 0", "click alice 25");
        int from = server.output().size();
        // Ten letters repeated 26 times give 260 characters, just over the 256 limit the reply
        // names. The empty line and the badword line check the other two rules, and /cancel ends
        // the wizard.
        run("chat alice ", "chat alice such a badword", "chat alice " + "abcdefghij".repeat(26), "chat alice /cancel");

        assertEquals(List.of("[alice] §cThe name can't be empty.", "[alice] §cThe name holds forbidden content.",
                "[alice] §cThe name is too long (max 256 characters).", "[alice] §cGift creation cancelled."),
                server.output().subList(from, server.output().size()));
        assertNull(plugin.getGUIManager().getPlayerState(server.getPlayerExact("alice")));
    }

    @Test
    void backButtonsGoOneStepBack() {
        // Slot 26 is back in each step. From the name step it returns to the look step; each later
        // run steps forward twice and then goes back once.
        run("join alice", "alice /present Bob", "click alice 0", "click alice 26");
        assertEquals("§6Choose the gift's look", openTitle("alice"));
        run("click alice 0", "click alice 0", "click alice 26");
        assertEquals("§6Choose a name", openTitle("alice"));
        run("click alice 0", "click alice 0", "click alice 26");
        assertEquals("§6Choose a description", openTitle("alice"));
    }

    @Test
    void closingAStepCancelsAndClosingTheContentReturnsItems() {
        // Closing the look step before any item is put in ends the creation with a cancel message
        // and leaves no player state.
        run("join alice", "give alice DIAMOND 5", "alice /present Bob", "wait 11", "close alice", "wait 5");
        assertTrue(output().endsWith("[alice] §cGift creation cancelled."), output());
        assertNull(plugin.getGUIManager().getPlayerState(server.getPlayerExact("alice")));

        run("alice /present Bob", "wait 11", "click alice 0", "wait 11", "click alice 0", "wait 11", "click alice 0",
                "wait 11", "click alice 1", "put alice 0 0", "wait 11", "close alice", "wait 10");
        assertEquals(5, count("alice", Material.DIAMOND));
        assertTrue(output().contains("[alice] §aYour items were returned."));

        run("give alice LIME_CONCRETE 3");
        openContentGUI("alice", "Bob");
        // Two stacks in two content slots are both given back when the GUI closes.
        run("put alice 0 0", "put alice 1 1", "wait 11", "close alice", "wait 10");
        assertEquals(5, count("alice", Material.DIAMOND));
        assertEquals(3, count("alice", Material.LIME_CONCRETE));
    }

    @Test
    void leavingInTheContentGUIDropsTheItems() {
        run("join alice", "give alice DIAMOND 5");
        openContentGUI("alice", "Bob");
        // Quitting with diamonds in the content GUI drops them at the player's world.
        run("put alice 0 0", "quit alice");
        assertTrue(output().contains("drop DIAMOND x5 at world"), output());
    }

    @Test
    void blacklistedItemsGiftsAndEmptyGiftsAreRefused() {
        run("join alice", "give alice DIAMOND 1");
        // The first gift turns the single diamond into a head in slot 0, so the bedrock given next
        // goes to slot 1.
        createGift("alice", "Bob", 0);
        run("give alice BEDROCK 1");
        openContentGUI("alice", "Bob");
        // Both the head and the bedrock are refused and stay in their slots; split with limit -1
        // counts the refusal message twice.
        run("put alice 0 0", "put alice 1 1");
        assertEquals(Material.PLAYER_HEAD, slot("alice", 0).getType());
        assertEquals(Material.BEDROCK, slot("alice", 1).getType());
        assertEquals(2, output().split("§cThis item can't go into a gift.", -1).length - 1);

        // Nothing was accepted, so confirming hits the empty-gift check.
        run("click alice 8");
        assertTrue(output().endsWith("[alice] §cThe gift is empty. Put items in first."), output());
    }

    @Test
    void filteredNameIsRefusedAtConfirmWithItemsReturned() throws IOException {
        // The regex matches the default name '§6A gift for Bob', so the name gets through the
        // wizard and is refused only when the gift is confirmed.
        Files.writeString(dataFile("filter.yml").toPath(), "filters:\n  names:\n    regexes:\n      - '(?i)gift for'\n");
        run("/present reload", "join alice", "give alice DIAMOND 5");
        createGift("alice", "Bob", 0);

        assertEquals(5, count("alice", Material.DIAMOND));
        assertEquals(0, count("alice", Material.PLAYER_HEAD));
        assertTrue(output().contains("[alice] §cThe name holds forbidden content."));
        assertTrue(read("logs/filter.log").contains("Player: alice | Type: name | Category: names | Content: §6A gift for Bob"));
        // No create.log means the refused gift was never logged as created.
        assertFalse(dataFile("logs/create.log").exists());
    }
}

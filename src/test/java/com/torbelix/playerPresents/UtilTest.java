/*
 * Checks GiftUtils' item serialization and MessageFormatter directly, using the running plugin for
 * its NamespacedKey.
 */
package com.torbelix.playerPresents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.torbelix.playerPresents.util.GiftUtils;
import com.torbelix.playerPresents.util.MessageFormatter;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

class UtilTest extends ServerTest {

    @Test
    void giftContentsSurviveTheRoundTrip() {
        ItemStack sword = new ItemStack(Material.DIAMOND_SWORD);
        ItemMeta meta = sword.getItemMeta();
        meta.setDisplayName("§bExcalibur");
        meta.setLore(List.of("§7Sharp", "§7Old"));
        meta.addEnchant(Enchantment.SHARPNESS, 5, true);
        meta.setCustomModelData(42);
        meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "owner"), PersistentDataType.STRING, "alice");
        sword.setItemMeta(meta);
        List<ItemStack> items = List.of(sword, new ItemStack(Material.DIAMOND, 64));

        // The round trip must keep the name, lore, enchantment, custom model data and persistent
        // data, and the owner value is read back from the restored container.
        List<ItemStack> back = GiftUtils.deserializeItems(GiftUtils.serializeItems(items));
        assertEquals(items, back);
        assertEquals("alice", back.get(0).getItemMeta().getPersistentDataContainer()
                .get(new NamespacedKey(plugin, "owner"), PersistentDataType.STRING));
    }

    @Test
    void formatterKeepsFormattedTextAndNull() {
        assertNull(MessageFormatter.formatMessage(null));
        // The hex colour becomes §x plus six digit codes and bold follows it. <red> gives §c and
        // §l again, since in Minecraft a colour code ends earlier formatting.
        String formatted = MessageFormatter.formatMessage("&l&#00ff00Hi <red>there");
        assertEquals("§x§0§0§f§f§0§0§lHi §c§lthere", formatted);
        // Text that is already formatted passes through unchanged.
        assertEquals(formatted, MessageFormatter.formatMessage(formatted));
    }
}

package com.torbelix.playerPresents.util;

import java.util.List;

import org.bukkit.inventory.meta.ItemMeta;

/**
 * Sets already formatted (§) names and lore on item metas.
 */
public class ComponentUtil {

    public static void setDisplayName(ItemMeta meta, String displayName) {
        meta.setDisplayName(displayName);
    }

    public static void setLore(ItemMeta meta, List<String> lore) {
        meta.setLore(lore);
    }
}

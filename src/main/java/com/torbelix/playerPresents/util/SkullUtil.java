/*
 * Applies a skin to a player head from a Base64 texture value. The value is decoded as UTF-8 JSON,
 * the first "url" string is taken from it, and that URL is set as the skin of a new player profile
 * on the head's SkullMeta. The item comes back unchanged when its meta is not a SkullMeta, when no
 * url is found, or when decoding or URL parsing fails.
 */
package com.torbelix.playerPresents.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

/**
 * Gives a player head the skin that a base64 texture value names.
 */
public class SkullUtil {
    private static final Pattern URL_PATTERN = Pattern.compile("\"url\"\\s*:\\s*\"([^\"]+)\"");

    public static ItemStack createSkullFromBase64(ItemStack item, String base64) {
        if (!(item.getItemMeta() instanceof SkullMeta meta)) {
            return item;
        }
        // Bad Base64 throws IllegalArgumentException and a bad URL throws MalformedURLException;
        // both end in the catch, leaving the head without a skin.
        try {
            String json = new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
            Matcher matcher = URL_PATTERN.matcher(json);
            if (!matcher.find()) {
                return item;
            }
            // The UUID is name-based on the texture text, so the same value always gives the same
            // profile id and two heads made from it share that id.
            PlayerProfile profile = Bukkit.createPlayerProfile(UUID.nameUUIDFromBytes(base64.getBytes(StandardCharsets.UTF_8)), "present");
            PlayerTextures textures = profile.getTextures();
            textures.setSkin(new URL(matcher.group(1)));
            profile.setTextures(textures);
            meta.setOwnerProfile(profile);
            // The meta is written back because getItemMeta() hands out a copy, so changes to it do
            // not reach the item on their own.
            item.setItemMeta(meta);
        } catch (IllegalArgumentException | MalformedURLException e) {
            // Invalid texture value: plain head
        }
        return item;
    }
}

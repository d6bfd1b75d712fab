/*
 * Converts colour codes into a §-coded string in three regex passes, each turning one notation
 * into MiniMessage tags. The passes handle the &x&r&r&g&g&b&b hex form, &#RRGGBB, and then single
 * legacy codes. The tagged text is parsed by MiniMessage and serialized back with § codes, with
 * hex colours in the repeated-x form.
 */
package com.torbelix.playerPresents.util;

import java.util.regex.Pattern;

import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.entity.Player;

/**
 * Turns & colour codes, &#RRGGBB hex colours and MiniMessage tags into a § formatted string.
 */
public class MessageFormatter {
    private static final Pattern SPIGOT_HEX = Pattern.compile("[&§][xX]((?:[&§][0-9a-fA-F]){6})");
    private static final Pattern HEX = Pattern.compile("[&§]#([0-9a-fA-F]{6})");
    private static final Pattern LEGACY = Pattern.compile("[&§]([0-9a-fk-orA-FK-OR])");
    private static final String CODES = "0123456789abcdefklmnor";
    private static final String[] TAGS = {
        "black", "dark_blue", "dark_green", "dark_aqua", "dark_red", "dark_purple", "gold", "gray",
        "dark_gray", "blue", "green", "aqua", "red", "light_purple", "yellow", "white",
        "obfuscated", "bold", "strikethrough", "underlined", "italic", "reset"
    };
    /**
     * Output uses § and writes hex colours as §x followed by six §-prefixed digits.
     */
    private static final LegacyComponentSerializer SERIALIZER = LegacyComponentSerializer.builder()
            .character('§').hexColors().useUnusualXRepeatedCharacterHexFormat().build();

    public static String formatMessage(String message) {
        // Null in, null out.
        if (message == null) {
            return null;
        }
        // Must run before the LEGACY pass, which would otherwise turn each §-prefixed hex digit
        // into a colour tag; "&x&f&f&0&0&0&0" becomes "<#ff0000>".
        String text = SPIGOT_HEX.matcher(message).replaceAll(m -> "<#" + m.group(1).replaceAll("[&§]", "") + ">");
        text = HEX.matcher(text).replaceAll("<#$1>");
        // A code's position in CODES picks the tag at the same index in TAGS, so the two must stay
        // aligned: 'c' is index 12, giving "red", and 'l' is index 17, giving "bold"; lowercasing
        // lets "&C" match as well.
        text = LEGACY.matcher(text).replaceAll(m -> "<" + TAGS[CODES.indexOf(m.group(1).toLowerCase())] + ">");
        return SERIALIZER.serialize(MiniMessage.miniMessage().deserialize(text));
    }

    public static String formatMessage(Player player, String message) {
        return formatMessage(message);
    }
}

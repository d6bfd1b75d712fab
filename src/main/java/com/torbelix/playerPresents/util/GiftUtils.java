/*
 * Turns a list of item stacks into one Base64 string and back. The layout is a count followed by
 * each stack written with Bukkit's object streams, so deserializeItems must read exactly what
 * serializeItems writes. I/O and class errors are rethrown as IllegalStateException.
 */
package com.torbelix.playerPresents.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.bukkit.inventory.ItemStack;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

/**
 * Stores gift contents as a Base64 string (Bukkit object serialization) and reads them back.
 */
public class GiftUtils {

    public static String serializeItems(List<ItemStack> items) {
        try (ByteArrayOutputStream bytes = new ByteArrayOutputStream();
             BukkitObjectOutputStream out = new BukkitObjectOutputStream(bytes)) {
            // The count goes first so the reader knows how many objects follow; a list of 2 stacks
            // is written as the int 2 and then two objects.
            out.writeInt(items.size());
            for (ItemStack item : items) {
                // A null entry is written as a null object and read back as null.
                out.writeObject(item);
            }
            // Flushed before toByteArray(), because the object stream buffers data and is only
            // closed after the return value has been built.
            out.flush();
            return Base64.getEncoder().encodeToString(bytes.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException("Unable to serialize gift contents", e);
        }
    }

    public static List<ItemStack> deserializeItems(String data) {
        List<ItemStack> items = new ArrayList<>();
        try (BukkitObjectInputStream in = new BukkitObjectInputStream(
                new ByteArrayInputStream(Base64.getDecoder().decode(data)))) {
            int size = in.readInt();
            for (int i = 0; i < size; i++) {
                items.add((ItemStack) in.readObject());
            }
            return items;
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Unable to deserialize gift contents", e);
        }
    }
}

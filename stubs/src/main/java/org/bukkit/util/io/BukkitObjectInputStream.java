// Stand-in for the Spigot API's org.bukkit.util.io.BukkitObjectInputStream: reads what BukkitObjectOutputStream wrote.
package org.bukkit.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public class BukkitObjectInputStream extends ObjectInputStream {
    public BukkitObjectInputStream(InputStream in) throws IOException {
        super(in);
    }

    @Override
    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        try {
            return super.resolveClass(desc);
        } catch (ClassNotFoundException e) {
            // Retries with this loader; Spigot instead restores ConfigurationSerializable objects
            // via resolveObject.
            return Class.forName(desc.getName(), false, BukkitObjectInputStream.class.getClassLoader());
        }
    }
}

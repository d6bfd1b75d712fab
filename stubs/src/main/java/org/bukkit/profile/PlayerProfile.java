// Stand-in for the Spigot API's org.bukkit.profile.PlayerProfile (implemented by stubserver.StubProfile).
package org.bukkit.profile;

import java.util.UUID;

public interface PlayerProfile extends Cloneable {
    UUID getUniqueId();
    String getName();
    PlayerTextures getTextures();
    void setTextures(PlayerTextures textures);
    PlayerProfile clone();
}

// Host side of the Spigot API stand-in: org.bukkit.profile.PlayerProfile/PlayerTextures (skin URL kept as text).
package stubserver;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Objects;
import java.util.UUID;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

public final class StubProfile implements PlayerProfile, Serializable {
    private static final long serialVersionUID = 1L;
    private final UUID id;
    private final String name;
    private Textures textures = new Textures();

    public StubProfile(UUID id, String name) {
        if (id == null && (name == null || name.isBlank())) throw new IllegalArgumentException("A profile needs a UUID or a name");
        this.id = id;
        this.name = name;
    }

    @Override public UUID getUniqueId() { return id; }
    @Override public String getName() { return name; }
    @Override public PlayerTextures getTextures() { return textures; }

    @Override
    public void setTextures(PlayerTextures newTextures) {
        textures = new Textures();
        if (newTextures != null) textures.setSkin(newTextures.getSkin());
    }

    @Override
    public StubProfile clone() {
        StubProfile copy = new StubProfile(id, name);
        copy.textures.skin = textures.skin;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StubProfile p && Objects.equals(p.id, id) && Objects.equals(p.name, name)
            && Objects.equals(p.textures.skin, textures.skin);
    }

    @Override public int hashCode() { return Objects.hash(id, name, textures.skin); }
    @Override public String toString() { return "Profile{" + id + ", " + name + ", skin=" + textures.skin + "}"; }

    static final class Textures implements PlayerTextures, Serializable {
        private static final long serialVersionUID = 1L;
        private String skin;

        @Override
        public URL getSkin() {
            try {
                return skin == null ? null : new URL(skin);
            } catch (MalformedURLException e) {
                return null;
            }
        }

        @Override public void setSkin(URL url) { skin = url == null ? null : url.toString(); }
    }
}

// Host side of the Spigot API stand-in: an org.bukkit.World that prints particles and item drops.
package stubserver;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;

final class StubWorld implements World {
    private final StubServer server;
    private final String name;

    StubWorld(StubServer server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override public String getName() { return name; }

    @Override
    public void spawnParticle(Particle particle, Location at, int count, double offsetX, double offsetY, double offsetZ) {
        server.print("particles " + particle + " x" + count + " at " + StubServer.describe(at));
    }

    @Override
    public void dropItemNaturally(Location at, ItemStack item) {
        // Only prints a line, unlike Bukkit, which spawns an item entity and returns it.
        server.print("drop " + StubServer.describe(item) + " at " + StubServer.describe(at));
    }
}

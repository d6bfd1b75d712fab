// Host side of the Spigot API stand-in: an org.bukkit.entity.Player that prints what it is sent and fires the
// inventory open/close events.
package stubserver;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class StubPlayer implements Player {
    private final StubServer server;
    private final String name;
    private final UUID id;
    private final boolean op;
    private final StubPlayerInventory inventory = new StubPlayerInventory(this);
    private final StubInventory crafting = new StubInventory(this, 5, "Crafting");
    private final Location location;
    final Set<String> granted = new HashSet<>();
    final Set<String> denied = new HashSet<>();
    private InventoryView open;
    private boolean online = true;

    StubPlayer(StubServer server, String name, boolean op, World world) {
        this.server = server;
        this.name = name;
        this.id = StubServer.uuidOf(name);
        this.op = op;
        this.location = new Location(world, 0, 64, 0);
    }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return id; }
    @Override public boolean isOp() { return op; }
    @Override public boolean isOnline() { return online; }
    void setOffline() { online = false; }

    @Override public boolean hasPermission(String node) { return server.hasPermission(this, node.toLowerCase(Locale.ROOT)); }

    @Override
    public void sendMessage(String message) {
        for (String line : String.valueOf(message).split("\n", -1)) server.print("[" + name + "] " + line);
    }

    @Override public StubPlayerInventory getInventory() { return inventory; }
    @Override public Location getLocation() { return location.clone(); }
    @Override public World getWorld() { return location.getWorld(); }

    @Override
    public void playSound(Location at, Sound sound, float volume, float pitch) {
        server.print("[" + name + "] sound " + sound);
    }

    /** The open GUI, or the player's own crafting view when none is open (never null). */
    @Override
    public InventoryView getOpenInventory() {
        return open != null ? open : new StubView(crafting, inventory, this, "Crafting");
    }

    /** The open GUI view, or null. */
    public InventoryView getOpenGui() { return open; }

    @Override
    public InventoryView openInventory(Inventory inv) {
        closeInventory();
        String title = inv instanceof StubInventory s ? s.getTitle() : "Inventory";
        StubView view = new StubView(inv, inventory, this, title);
        InventoryOpenEvent event = new InventoryOpenEvent(view);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return null;
        open = view;
        server.print("[" + name + "] opens \"" + title + "\" (" + inv.getSize() + " slots)");
        return view;
    }

    /** Fires InventoryCloseEvent for the open GUI (already gone from getOpenInventory() while it runs). */
    @Override
    public void closeInventory() {
        InventoryView view = open;
        if (view == null) return;
        // Cleared before the close event fires, so getOpenInventory() in a close listener gives
        // the crafting view. In Spigot it still returns the closing view during that event.
        open = null;
        server.print("[" + name + "] closes \"" + view.getTitle() + "\"");
        server.getPluginManager().callEvent(new InventoryCloseEvent(view));
    }

    @Override public String toString() { return "StubPlayer{" + name + "}"; }
}

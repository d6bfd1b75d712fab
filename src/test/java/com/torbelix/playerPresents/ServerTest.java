/*
 * Gives every test its own StubServer with PlayerPresents loaded from the test classpath and
 * enabled. It also offers helpers that run StubServer commands and read back output, inventories
 * and the plugin's data files. Tests drive the plugin only through run strings such as 'join
 * alice' or 'click alice 8'. configure and openContentGUI build on run, and createGift builds on
 * openContentGUI, so their slot numbers must follow the wizard's layout.
 */
package com.torbelix.playerPresents;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Comparator;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.TestInfo;

import stubserver.StubServer;

/**
 * Starts the stand-in server with PlayerPresents loaded from the test classpath, as the server loads it.
 */
abstract class ServerTest {
    protected StubServer server;
    protected PlayerPresents plugin;

    @BeforeEach
    void startServer(TestInfo info) throws IOException {
        // A folder per test class and method keeps data files apart between tests; a folder from
        // an earlier run is wiped first.
        File root = new File("target/servers/" + getClass().getSimpleName() + "-" + info.getTestMethod().orElseThrow().getName());
        if (root.exists()) {
            try (var paths = Files.walk(root.toPath())) {
                // Files.walk lists a folder before its contents, so reverse order deletes children
                // first, and File.delete never meets a non-empty folder.
                paths.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
            }
        }
        server = new StubServer(root, OutputStream.nullOutputStream());
        server.loadPlugin(getClass().getClassLoader());
        server.enablePlugins();
        plugin = PlayerPresents.getInstance();
    }

    @AfterEach
    void stopServer() {
        // Some tests stop the server themselves, so stop is called here only if it is still
        // running.
        if (!server.isStopped()) {
            server.stop();
        }
    }

    protected void run(String... actions) {
        for (String action : actions) {
            server.run(action);
        }
    }

    /** Everything printed since the given line count. */
    protected String outputFrom(int line) {
        var lines = server.output();
        // Lines are joined with \n, so contains and endsWith checks can span several lines.
        return String.join("\n", lines.subList(line, lines.size()));
    }

    protected String output() {
        return outputFrom(0);
    }

    protected ItemStack slot(String player, int slot) {
        return server.getPlayerExact(player).getInventory().getItem(slot);
    }

    protected String openTitle(String player) {
        return server.getPlayerExact(player).getOpenGui().getTitle();
    }

    protected int count(String player, Material material) {
        int amount = 0;
        // Only storage contents are counted, and empty slots are skipped.
        for (ItemStack item : server.getPlayerExact(player).getInventory().getStorageContents()) {
            if (item != null && item.getType() == material) {
                amount += item.getAmount();
            }
        }
        return amount;
    }

    protected File dataFile(String name) {
        return new File(plugin.getDataFolder(), name);
    }

    protected String read(String name) throws IOException {
        return Files.readString(dataFile(name).toPath(), StandardCharsets.UTF_8);
    }

    /** Appends flat keys (e.g. "lock.mode: minutes") to config.yml and reloads from the console. */
    protected void configure(String... lines) throws IOException {
        // The leading newline keeps the first appended key off the file's last line if that line
        // has no line break.
        Files.writeString(dataFile("config.yml").toPath(), "\n" + String.join("\n", lines) + "\n",
                StandardCharsets.UTF_8, StandardOpenOption.APPEND);
        run("/present reload");
    }

    /** Runs the wizard with the first preset appearance, name and lore and the medium (6 slot) size. */
    protected void openContentGUI(String player, String recipient) {
        run(player + " /present " + recipient, "click " + player + " 0", "click " + player + " 0",
                "click " + player + " 0", "click " + player + " 1");
    }

    /** Puts the stacks of the given inventory slots into the content GUI and confirms. */
    protected void createGift(String player, String recipient, int... inventorySlots) {
        openContentGUI(player, recipient);
        // The i-th listed inventory slot goes into content slot i.
        for (int i = 0; i < inventorySlots.length; i++) {
            run("put " + player + " " + inventorySlots[i] + " " + i);
        }
        // Slot 8 is confirm in the six-slot content GUI.
        run("click " + player + " 8");
    }
}

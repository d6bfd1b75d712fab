// Host of the Spigot API stand-in: an in-process org.bukkit.Server that loads plugins by their plugin.yml, holds
// players, ticks a scheduler on demand and runs text actions (one a line), printing everything to one output.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.jar.JarFile;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import net.milkbowl.vault.economy.Economy;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.ItemMetaImpl;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.profile.PlayerProfile;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/**
 * Imitates an org.bukkit.Server in the calling thread: action lines given to run() become joins,
 * item moves, chat and commands, which reach plugins as events through StubPluginManager or as
 * command calls. Time passes only through waitTicks, which steps StubScheduler. Every output line
 * goes through print, which records it for output() and writes it to the stream. The constructor
 * makes itself Bukkit's server and registers a built-in Vault plugin as the provider of
 * StubEconomy.
 */
public class StubServer implements Server {
    static final String HELP = "Actions: join NAME [op] | NAME /cmd ARGS | /cmd ARGS | give NAME MATERIAL [N] | put NAME FROM TO"
        + " | click NAME SLOT [CLICKTYPE] | chat NAME TEXT | close NAME | use NAME SLOT | place NAME SLOT | pass NAME SLOT OTHER"
        + " | inv NAME | view NAME | perm NAME [-]NODE | money NAME AMOUNT | quit NAME | wait TICKS | stop";

    private final File root;
    private final PrintStream out;
    private final List<String> lines = new ArrayList<>();
    private final Logger logger = new Logger("Server", null) {};
    private final StubPluginManager pluginManager = new StubPluginManager(this);
    private final StubScheduler scheduler = new StubScheduler(this);
    private final StubEconomy economy = new StubEconomy();
    private final StubWorld world = new StubWorld(this, "world");
    private final Map<String, StubPlayer> online = new LinkedHashMap<>();
    private final Map<UUID, String> knownNames = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<URLClassLoader> loaders = new ArrayList<>();
    private final Map<String, Object> permissionDefaults = new HashMap<>();
    private final Map<String, Map<String, Boolean>> permissionChildren = new HashMap<>();
    private final ItemFactory itemFactory = ItemMetaImpl::forMaterial;
    private final ConsoleCommandSender console = new Console();
    private boolean stopped;

    public StubServer(File root, OutputStream output) {
        this.root = root;
        this.out = new PrintStream(output, true, StandardCharsets.UTF_8);
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            private final SimpleFormatter formatter = new SimpleFormatter();

            @Override
            public void publish(LogRecord r) {
                String level = r.getLevel() == Level.INFO ? "" : r.getLevel().getName() + " ";
                if (r.getThrown() != null) printError(level + formatter.formatMessage(r), r.getThrown());
                else print(level + formatter.formatMessage(r));
            }

            @Override public void flush() {}
            @Override public void close() {}
        });
        Bukkit.setServer(this);
        File bStats = new File(root, "plugins/bStats/config.yml");
        try {
            if (!bStats.exists()) {
                bStats.getParentFile().mkdirs();
                Files.writeString(bStats.toPath(), "# No network here: bStats stays off.\nenabled: false\nserverUuid: "
                    + UUID.randomUUID() + "\nlogFailedRequests: false\n", StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + bStats, e);
        }
        JavaPlugin vault = new JavaPlugin() {};
        vault.init(this, new PluginDescriptionFile("Vault", "1.7.3-stub", "stubserver.StubServer"), new File(root, "plugins/Vault"));
        vault.setEnabled(true);
        pluginManager.add(vault);
        pluginManager.register(Economy.class, economy, vault, ServicePriority.Normal);
    }

    // ---- output ------------------------------------------------------------------------------------------------

    /** Records the text (one entry per line) in output() and writes it to the stream. */
    public synchronized void print(String text) {
        for (String line : text.split("\n", -1)) {
            lines.add(line);
            out.println(line);
        }
    }

    void printError(String what, Throwable e) {
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        print(what + "\n" + trace.toString().stripTrailing());
    }

    /** Every line printed so far. */
    public synchronized List<String> output() { return List.copyOf(lines); }

    public StubEconomy getEconomy() { return economy; }
    public boolean isStopped() { return stopped; }

    // ---- plugins -----------------------------------------------------------------------------------------------

    /** Loads every jar in root/plugins/, each through its own class loader. */
    public List<JavaPlugin> loadPlugins() {
        List<JavaPlugin> loaded = new ArrayList<>();
        File[] jars = new File(root, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars == null) return loaded;
        Arrays.sort(jars);
        for (File jar : jars) {
            try {
                String yml;
                try (JarFile file = new JarFile(jar)) {
                    if (file.getEntry("plugin.yml") == null) throw new IllegalArgumentException("no plugin.yml");
                    try (InputStream in = file.getInputStream(file.getEntry("plugin.yml"))) {
                        yml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    }
                }
                URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, StubServer.class.getClassLoader());
                loaders.add(loader);
                loaded.add(load(yml, loader));
            } catch (Exception | LinkageError e) {
                printError("Could not load " + jar.getName(), e);
            }
        }
        return loaded;
    }

    /** Loads the plugin whose plugin.yml this class loader serves (tests: the test class path). */
    public JavaPlugin loadPlugin(ClassLoader loader) {
        URL url = loader.getResource("plugin.yml");
        if (url == null) throw new IllegalArgumentException("No plugin.yml on that class loader");
        try (InputStream in = url.openStream()) {
            return load(new String(in.readAllBytes(), StandardCharsets.UTF_8), loader);
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Could not load the plugin of " + url, e);
        }
    }

    private JavaPlugin load(String yml, ClassLoader loader) throws ReflectiveOperationException {
        PluginDescriptionFile description = new PluginDescriptionFile(new StringReader(yml));
        Object raw = new Yaml(new SafeConstructor(new LoaderOptions())).load(yml);
        if (raw instanceof Map<?, ?> map && map.get("permissions") instanceof Map<?, ?> perms) {
            perms.forEach((node, props) -> {
                if (!(props instanceof Map<?, ?> p)) return;
                String key = String.valueOf(node).toLowerCase(Locale.ROOT);
                if (p.containsKey("default")) permissionDefaults.put(key, p.get("default"));
                if (p.get("children") instanceof Map<?, ?> children) {
                    Map<String, Boolean> c = new LinkedHashMap<>();
                    children.forEach((k, v) -> c.put(String.valueOf(k).toLowerCase(Locale.ROOT), !Boolean.FALSE.equals(v)));
                    permissionChildren.put(key, c);
                }
            });
        }
        print("Loading " + description.getFullName());
        JavaPlugin plugin = Class.forName(description.getMain(), true, loader)
            .asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(root, "plugins/" + description.getName()));
        plugins.add(plugin);
        pluginManager.add(plugin);
        return plugin;
    }

    /** Runs onEnable of every loaded plugin not enabled yet; a failing one is disabled again. */
    public void enablePlugins() {
        for (JavaPlugin plugin : plugins) {
            if (plugin.isEnabled()) continue;
            print("Enabling " + plugin.getDescription().getFullName());
            try {
                plugin.setEnabled(true);
            } catch (Throwable e) {
                printError("Error while enabling " + plugin.getName() + ", disabling it", e);
                disable(plugin);
            }
        }
    }

    private void disable(JavaPlugin plugin) {
        try {
            plugin.setEnabled(false);
        } catch (Throwable e) {
            printError("Error while disabling " + plugin.getName(), e);
        }
        scheduler.cancelTasks(plugin);
        pluginManager.unregister(plugin);
    }

    /** Disables the plugins (onDisable, then their tasks and listeners are dropped); the players are gone. */
    public void stop() {
        if (stopped) return;
        stopped = true;
        for (int i = plugins.size() - 1; i >= 0; i--) {
            JavaPlugin plugin = plugins.get(i);
            if (!plugin.isEnabled()) continue;
            print("Disabling " + plugin.getDescription().getFullName());
            disable(plugin);
        }
        online.values().forEach(StubPlayer::setOffline);
        online.clear();
        for (URLClassLoader loader : loaders) {
            try {
                loader.close();
            } catch (IOException ignored) {
                // nothing left to release
            }
        }
        print("Server stopped.");
    }

    // ---- permissions -------------------------------------------------------------------------------------------

    /** Ops have every permission; others the plugin.yml defaults true / "not op", plus granted, minus denied. */
    boolean hasPermission(StubPlayer player, String node) {
        // Ops pass every check here, unlike Bukkit, where a node whose default is false or "not
        // op" stays off for an op unless it is granted.
        if (player.isOp()) return true;
        if (player.denied.contains(node)) return false;
        if (player.granted.contains(node)) return true;
        Set<String> have = new HashSet<>(player.granted);
        permissionDefaults.forEach((perm, def) -> {
            String d = String.valueOf(def).toLowerCase(Locale.ROOT);
            if (d.equals("true") || d.equals("not op") || d.equals("notop") || d.equals("!op")) have.add(perm);
        });
        have.removeAll(player.denied);
        Set<String> expanded = new HashSet<>(have);
        List<String> todo = new ArrayList<>(have);
        while (!todo.isEmpty()) {
            Map<String, Boolean> children = permissionChildren.getOrDefault(todo.remove(todo.size() - 1), Map.of());
            children.forEach((child, on) -> {
                // A child set to false is only left out here, unlike Bukkit, where holders of the
                // parent get that child set to false.
                if (on && !player.denied.contains(child) && expanded.add(child)) todo.add(child);
            });
        }
        return expanded.contains(node);
    }

    // ---- org.bukkit.Server ---------------------------------------------------------------------------------------

    @Override public String getName() { return "StubServer"; }
    @Override public String getVersion() { return "1.0 (stand-in for Spigot API 1.20)"; }
    @Override public boolean getOnlineMode() { return false; }
    @Override public Logger getLogger() { return logger; }
    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public BukkitScheduler getScheduler() { return scheduler; }
    @Override public ServicesManager getServicesManager() { return pluginManager; }
    @Override public ItemFactory getItemFactory() { return itemFactory; }
    @Override public Collection<StubPlayer> getOnlinePlayers() { return List.copyOf(online.values()); }

    @Override
    public StubPlayer getPlayerExact(String name) { return online.get(name.toLowerCase(Locale.ROOT)); }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        for (StubPlayer p : online.values()) if (p.getUniqueId().equals(id)) return p;
        return new Offline(knownNames.get(id), id);
    }

    @Override
    public Inventory createInventory(InventoryHolder holder, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) throw new IllegalArgumentException("Inventory size must be 9-54 and a multiple of 9, not " + size);
        return new StubInventory(holder, size, title == null ? "Chest" : title);
    }

    @Override public PlayerProfile createPlayerProfile(UUID uuid, String name) { return new StubProfile(uuid, name); }

    static UUID uuidOf(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Runs a command line ("/cmd args" or "cmd args") as this sender. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().replaceFirst("^/", "").split("\\s+");
        String label = parts[0].toLowerCase(Locale.ROOT);
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        for (JavaPlugin plugin : plugins) {
            if (!plugin.isEnabled()) continue;
            for (String name : plugin.getDescription().getCommands().keySet()) {
                PluginCommand command = plugin.getCommand(name);
                if (command.getName().equalsIgnoreCase(label) || command.getAliases().stream().anyMatch(label::equalsIgnoreCase)) {
                    // An exception from the command ends here as a printed trace, a message to the
                    // sender and a true result, unlike Bukkit, where the command map wraps it in a
                    // CommandException that reaches the caller of dispatchCommand.
                    try {
                        return command.execute(sender, label, args);
                    } catch (Throwable e) {
                        printError("Unhandled exception executing /" + label + " in " + plugin.getName(), e);
                        sender.sendMessage("§cAn internal error occurred while running /" + label + ".");
                        return true;
                    }
                }
            }
        }
        sender.sendMessage("Unknown command: /" + label);
        return false;
    }

    // ---- actions -----------------------------------------------------------------------------------------------

    /** Runs one action line as typed on stdin; problems with the line are printed, never thrown. */
    public void run(String actionLine) {
        String line = actionLine.trim();
        if (line.isEmpty() || line.startsWith("#")) return;
        if (stopped) {
            print("The server is stopped.");
            return;
        }
        String[] t = line.split("\\s+");
        try {
            if (t[0].startsWith("/")) {
                dispatchCommand(console, line);
                return;
            }
            switch (t[0].toLowerCase(Locale.ROOT)) {
                case "join" -> join(arg(t, 1), t.length > 2 && t[2].equalsIgnoreCase("op"));
                case "quit" -> quit(player(t, 1));
                case "give" -> give(player(t, 1), arg(t, 2), t.length > 3 ? num(t[3]) : 1);
                case "put" -> put(player(t, 1), num(arg(t, 2)), num(arg(t, 3)));
                case "click" -> click(player(t, 1), num(arg(t, 2)), t.length > 3 ? ClickType.valueOf(t[3].toUpperCase(Locale.ROOT)) : ClickType.LEFT);
                case "chat" -> chat(player(t, 1), rest(line, 2));
                case "close" -> player(t, 1).closeInventory();
                case "use" -> use(player(t, 1), num(arg(t, 2)));
                case "place" -> place(player(t, 1), num(arg(t, 2)));
                case "pass" -> pass(player(t, 1), num(arg(t, 2)), player(t, 3));
                case "inv" -> inv(player(t, 1));
                case "view" -> view(player(t, 1));
                case "perm" -> perm(player(t, 1), arg(t, 2));
                case "money" -> money(arg(t, 1), Double.parseDouble(arg(t, 2)));
                case "wait" -> waitTicks(num(arg(t, 1)));
                case "stop" -> stop();
                case "help" -> print(HELP);
                default -> {
                    if (t.length > 1 && t[1].startsWith("/")) dispatchCommand(player(t, 0), rest(line, 1));
                    else print("Unknown action '" + t[0] + "' (help lists the actions)");
                }
            }
        } catch (IllegalArgumentException e) {
            print("Bad action '" + line + "': " + e.getMessage());
        } catch (RuntimeException e) {
            printError("Action '" + line + "' failed", e);
        }
    }

    private static String arg(String[] t, int i) {
        if (i >= t.length) throw new IllegalArgumentException("missing argument " + i + ". " + HELP);
        return t[i];
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("'" + s + "' is not a number");
        }
    }

    private static String rest(String line, int fromToken) {
        String[] parts = line.split("\\s+", fromToken + 1);
        return parts.length > fromToken ? parts[fromToken] : "";
    }

    private StubPlayer player(String[] t, int i) {
        StubPlayer p = getPlayerExact(arg(t, i));
        if (p == null) throw new IllegalArgumentException("no player " + t[i] + " is online");
        return p;
    }

    private void join(String name, boolean op) {
        if (getPlayerExact(name) != null) throw new IllegalArgumentException(name + " is already online");
        StubPlayer player = new StubPlayer(this, name, op, world);
        online.put(name.toLowerCase(Locale.ROOT), player);
        knownNames.put(player.getUniqueId(), name);
        // This line is printed before the event and does not come from it, so listeners cannot
        // change or hide it, unlike Spigot, which broadcasts the event's join message.
        print(name + " joined" + (op ? " (op)" : ""));
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    private void quit(StubPlayer player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        player.closeInventory();
        player.setOffline();
        online.remove(player.getName().toLowerCase(Locale.ROOT));
        print(player.getName() + " left");
    }

    private void give(StubPlayer player, String material, int amount) {
        Material type;
        try {
            type = Material.valueOf(material.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("unknown material " + material);
        }
        ItemStack item = new ItemStack(type, amount);
        print(player.getName() + " gets " + describe(item));
        player.getInventory().addItem(item).values().forEach(rest -> world.dropItemNaturally(player.getLocation(), rest));
    }

    private InventoryView gui(StubPlayer player) {
        InventoryView view = player.getOpenGui();
        if (view == null) throw new IllegalArgumentException(player.getName() + " has no inventory open");
        return view;
    }

    private void put(StubPlayer player, int from, int rawSlot) {
        InventoryView view = gui(player);
        StubPlayerInventory own = player.getInventory();
        ItemStack cursor = own.getItem(from);
        if (cursor == null) throw new IllegalArgumentException(player.getName() + " has nothing in slot " + from);
        Inventory target = view.getInventory(rawSlot);
        if (target == null) throw new IllegalArgumentException("raw slot " + rawSlot + " is outside the view");
        own.clear(from);
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot, ClickType.LEFT, cursor, -1);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            own.setItem(from, cursor);
            return;
        }
        int slot = view.convertSlot(rawSlot);
        ItemStack here = target.getItem(slot);
        if (here == null) {
            target.setItem(slot, cursor);
        } else if (here.isSimilar(cursor)) {
            int move = Math.min(cursor.getAmount(), here.getMaxStackSize() - here.getAmount());
            here.setAmount(here.getAmount() + move);
            cursor.setAmount(cursor.getAmount() - move);
            if (cursor.getAmount() > 0) own.setItem(from, cursor);
        } else {
            target.setItem(slot, cursor);
            own.setItem(from, here);
        }
    }

    private void click(StubPlayer player, int rawSlot, ClickType type) {
        InventoryView view = gui(player);
        if (view.getInventory(rawSlot) == null) throw new IllegalArgumentException("raw slot " + rawSlot + " is outside the view");
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot, type, null, -1);
        pluginManager.callEvent(event);
        if (event.isCancelled() || rawSlot >= view.getTopInventory().getSize()) return;
        Inventory top = view.getTopInventory();
        ItemStack taken = top.getItem(rawSlot);
        if (taken == null) return;
        top.clear(rawSlot);
        // The taken stack goes straight into the player's inventory, not onto the cursor as on a
        // real server; whatever does not fit goes back into the clicked slot.
        player.getInventory().addItem(taken).values().forEach(rest -> top.setItem(rawSlot, rest));
    }

    private void chat(StubPlayer player, String text) {
        // The event is marked asynchronous but is fired on this thread.
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(true, player, text);
        pluginManager.callEvent(event);
        // The line is printed as <name> message with no recipient list, unlike Spigot, which
        // formats the message with the event's format and sends it to the event's recipients.
        if (!event.isCancelled()) print("<" + player.getName() + "> " + event.getMessage());
    }

    private ItemStack hold(StubPlayer player, int slot) {
        player.getInventory().setHeldItemSlot(slot);
        return player.getInventory().getItem(slot);
    }

    private void use(StubPlayer player, int slot) {
        pluginManager.callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, hold(player, slot), null));
    }

    private void place(StubPlayer player, int slot) {
        ItemStack item = hold(player, slot);
        if (item == null) throw new IllegalArgumentException(player.getName() + " holds nothing in slot " + slot);
        if (!item.getType().isBlock()) {
            print("[" + player.getName() + "] can't place " + item.getType());
            return;
        }
        BlockPlaceEvent event = new BlockPlaceEvent(player, item);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            print("[" + player.getName() + "] place cancelled");
            return;
        }
        // No block appears in the world; placing only uses up one item from the held stack.
        Material type = item.getType();
        item.setAmount(item.getAmount() - 1);
        if (item.getAmount() <= 0) player.getInventory().clear(slot);
        print("[" + player.getName() + "] placed " + type);
    }

    private void pass(StubPlayer from, int slot, StubPlayer to) {
        ItemStack item = from.getInventory().getItem(slot);
        if (item == null) throw new IllegalArgumentException(from.getName() + " has nothing in slot " + slot);
        from.getInventory().clear(slot);
        print(from.getName() + " passes " + describe(item) + " to " + to.getName());
        to.getInventory().addItem(item).values().forEach(rest -> from.getInventory().setItem(slot, rest));
    }

    private void inv(StubPlayer player) {
        print(player.getName() + "'s inventory (holding slot " + player.getInventory().getHeldItemSlot() + "):");
        printSlots(player.getInventory());
    }

    private void view(StubPlayer player) {
        InventoryView view = player.getOpenGui();
        if (view == null) {
            print(player.getName() + " has no inventory open");
            return;
        }
        print(player.getName() + " views \"" + view.getTitle() + "\" (" + view.getTopInventory().getSize() + " slots):");
        printSlots(view.getTopInventory());
    }

    private void printSlots(Inventory inv) {
        ItemStack[] contents = inv.getContents();
        boolean any = false;
        for (int i = 0; i < contents.length; i++) {
            if (contents[i] == null) continue;
            print("  slot " + i + ": " + describe(contents[i]));
            any = true;
        }
        if (!any) print("  (empty)");
    }

    private void perm(StubPlayer player, String node) {
        boolean deny = node.startsWith("-");
        String key = (deny ? node.substring(1) : node).toLowerCase(Locale.ROOT);
        (deny ? player.denied : player.granted).add(key);
        (deny ? player.granted : player.denied).remove(key);
        print(player.getName() + (deny ? " is denied " : " is granted ") + key);
    }

    private void money(String name, double amount) {
        OfflinePlayer player = getPlayerExact(name);
        if (player == null) player = new Offline(name, uuidOf(name));
        if (amount >= 0) economy.depositPlayer(player, amount);
        else economy.withdrawPlayer(player, -amount);
        print(name + " balance: " + economy.format(economy.getBalance(player)));
    }

    /** N ticks pass: each one sleeps 50 ms, then runs the tasks due. */
    public void waitTicks(int ticks) {
        for (int i = 0; i < ticks; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            scheduler.tick();
        }
    }

    // ---- formats -----------------------------------------------------------------------------------------------

    /** MATERIAL xN "display name" lore=[line1 | line2] cmd=N skin=URL (absent parts left out). */
    public static String describe(ItemStack item) {
        StringBuilder s = new StringBuilder(item.getType().name()).append(" x").append(item.getAmount());
        ItemMeta meta = item.hasItemMeta() ? item.getItemMeta() : null;
        if (meta == null) return s.toString();
        if (meta.hasDisplayName()) s.append(" \"").append(meta.getDisplayName()).append('"');
        if (meta.hasLore()) s.append(" lore=[").append(String.join(" | ", meta.getLore())).append(']');
        if (meta.hasCustomModelData()) s.append(" cmd=").append(meta.getCustomModelData());
        if (meta instanceof SkullMeta skull && skull.getOwnerProfile() != null && skull.getOwnerProfile().getTextures().getSkin() != null) {
            s.append(" skin=").append(skull.getOwnerProfile().getTextures().getSkin());
        }
        return s.toString();
    }

    /** world(x, y, z) with plain numbers (65, 0.5). */
    public static String describe(Location at) {
        return (at.getWorld() == null ? "?" : at.getWorld().getName()) + "(" + plain(at.getX()) + ", " + plain(at.getY()) + ", " + plain(at.getZ()) + ")";
    }

    private static String plain(double d) { return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString(); }

    // ---- small parts -------------------------------------------------------------------------------------------

    private record Offline(String getName, UUID getUniqueId) implements OfflinePlayer {
        @Override public boolean isOnline() { return false; }
    }

    private final class Console implements ConsoleCommandSender {
        @Override public void sendMessage(String message) {
            for (String line : String.valueOf(message).split("\n", -1)) print("[console] " + line);
        }
        @Override public String getName() { return "CONSOLE"; }
        @Override public boolean hasPermission(String permission) { return true; }
        @Override public boolean isOp() { return true; }
    }
}

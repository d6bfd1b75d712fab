/*
 * Runs a five-step gift-creation wizard for each player, keyed by UUID string: pick an appearance,
 * a name, a lore and a slot count from menus, then fill a content menu with items. Each choice is
 * stored in the GUIManager creation state, advances playerStep, marks pluginClosedMenu, closes the
 * current menu and opens the next one. A custom name or lore is typed in chat instead of picked. A
 * close the listener did not start aborts the wizard. At step 5 that close also snapshots the
 * placed items, clears them from the menu and hands them back a few ticks later; quitting drops
 * them on the ground. The confirm button leads to createGift, which validates, filters, charges
 * and builds the gift, and cleanupPlayerState resets every map at the end of any path.
 */
package com.torbelix.playerPresents.listener;

import com.torbelix.playerPresents.PlayerPresents;
import com.torbelix.playerPresents.manager.GUIManager;
import com.torbelix.playerPresents.manager.GiftPresetsManager;
import com.torbelix.playerPresents.util.GiftLockUtil;
import com.torbelix.playerPresents.util.GiftLogger;
import com.torbelix.playerPresents.util.MessageFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class GUIListener implements Listener {

    private final PlayerPresents plugin;

    /**
     * Wizard step per player: 1 appearance, 2 name, 3 lore, 4 slot count, 5 content menu. An
     * absent entry is read as step 1 everywhere. The maps are concurrent because onPlayerChat
     * reads and writes them from the asynchronous chat thread.
     */
    private final Map<String, Integer>  playerStep         = new ConcurrentHashMap<>();
    /**
     * True once the player chose a custom name or lore and must type it in chat; onPlayerChat
     * ignores players without it. It stays set after a rejected message, so the next message is
     * tried again.
     */
    private final Map<String, Boolean>  waitingForInput    = new ConcurrentHashMap<>();
    /**
     * Marks that the next close event comes from the listener switching menus, so onInventoryClose
     * must not treat it as the player leaving; each close path that sees it removes it.
     */
    private final Map<String, Boolean>  pluginClosedMenu   = new ConcurrentHashMap<>();
    /**
     * Time in milliseconds of the last close event that passed the cooldown check.
     */
    private final Map<String, Long>     lastCloseTime      = new ConcurrentHashMap<>();

    /**
     * A close arriving within this many milliseconds of the last handled one is ignored, which
     * swallows the repeat close that forceCloseInventory issues one tick later.
     */
    private static final long CLOSE_COOLDOWN_MS = 500;

    /** Snapshot předmětů v Content GUI z minulého kola closeInventory */
    private final Map<String, List<ItemStack>> inventorySnapshots = new ConcurrentHashMap<>();
    /** Hráči, jejichž předměty byly vráceny (dup-guard) */
    private final Set<String> itemsReturned = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /** Hráči právě zpracovávaní (blokuje rekurzi onInventoryClose → returnItemsFromSnapshot) */
    private final Set<String> processingNow = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Hráči, kteří nemají povolené otevírat další inventář — onInventoryOpen je zruší.
     */
    private final Set<String> blockInventoryOpen = Collections.newSetFromMap(new ConcurrentHashMap<>());

    public GUIListener(PlayerPresents plugin) {
        this.plugin = plugin;
    }

    // -----------------------------------------------------------------------
    //  ONINVENTORYOPEN — zrušit otevření inventáře pokud je hráč "blokován"
    // -----------------------------------------------------------------------

    @EventHandler(priority = EventPriority.LOWEST)
    public void onInventoryOpen(InventoryOpenEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;
        String playerId = player.getUniqueId().toString();
        // Set while a forced close and its delayed cleanup are pending. LOWEST priority makes the
        // cancellation visible to every handler that runs later.
        if (blockInventoryOpen.contains(playerId)) {
            event.setCancelled(true);
        }
    }

    // -----------------------------------------------------------------------
    //  ONINVENTORYCLICK
    // -----------------------------------------------------------------------

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;

        // Players without a creation state are not in the wizard, so their clicks are left alone.
        var state = plugin.getGUIManager().getPlayerState(player);
        if (state == null) return;

        String playerId = player.getUniqueId().toString();
        // While a close or a confirm is being processed, every click is cancelled, so no item can
        // move between the snapshot and its return.
        if (processingNow.contains(playerId)) {
            event.setCancelled(true);
            return;
        }

        int currentStep = playerStep.getOrDefault(playerId, 1);
        Inventory clickedInv = event.getInventory();

        // ── Krok 1: Výběr vzhledu ────────────────────────────────────────
        if (currentStep == 1 && plugin.getGUIManager().isAppearanceSelectionGUI(clickedInv)) {
            event.setCancelled(true);
            if (!event.isLeftClick()) return;

            // Raw slots at or above the top inventory's size belong to the player's own inventory;
            // negative raw slots are outside the window.
            int slot = event.getRawSlot();
            if (slot < 0 || slot >= clickedInv.getSize()) return;

            // The slot index picks the preset at the same position in getPresets() key order, so
            // clicking slot 2 selects the third key. Slots past the last preset do nothing.
            List<String> presets = new ArrayList<>(plugin.getPresetsManager().getPresets().keySet());
            if (slot < presets.size()) {
                state.setPresetName(presets.get(slot));
                // The step and the plugin-close flag are set before closeInventory, because the
                // close event fires during that call and must already see them.
                playerStep.put(playerId, 2);
                pluginClosedMenu.put(playerId, true);
                player.closeInventory();
                plugin.getGUIManager().openNameSelectionGUI(player, presets.get(slot));
            }
            return;
        }

        // ── Krok 2: Výběr jména ──────────────────────────────────────────
        if (currentStep == 2) {
            event.setCancelled(true);
            if (event.getRawSlot() >= clickedInv.getSize()) return;
            if (!event.isLeftClick()) return;
            ItemStack clicked = event.getCurrentItem();
            if (clicked == null || clicked.getType().isAir()) return;

            // The back button is an ARROW whose display name contains the §c colour code. The step
            // is reset afterwards, but it stays within 1–4 during the close, so that close is
            // still treated as a menu switch.
            if (clicked.getType() == Material.ARROW && clicked.getItemMeta() != null
                    && clicked.getItemMeta().getDisplayName().contains("§c")) {
                pluginClosedMenu.put(playerId, true);
                player.closeInventory();
                plugin.getGUIManager().openAppearanceSelectionGUI(player, state.getRecipient());
                playerStep.put(playerId, 1);
                return;
            }

            if (clicked.getItemMeta() != null && clicked.getItemMeta().hasDisplayName()) {
                String displayName = clicked.getItemMeta().getDisplayName();
                // The custom-name entry is found by substring match against the localized
                // gui.name-custom text. No new menu opens and the step stays at 2, so onPlayerChat
                // reads the next message as the name.
                if (displayName.contains(plugin.getLangManager().getMessage("gui.name-custom"))) {
                    sendNameHints(player);
                    pluginClosedMenu.put(playerId, true);
                    player.closeInventory();
                    waitingForInput.put(playerId, true);
                    return;
                }
                // Any other named item supplies its display name, colour codes included, as the
                // gift name.
                state.setGiftName(displayName);
                playerStep.put(playerId, 3);
                pluginClosedMenu.put(playerId, true);
                player.closeInventory();
                plugin.getGUIManager().openLoreSelectionGUI(player, displayName);
            }
            return;
        }

        // ── Krok 3: Výběr popisku ────────────────────────────────────────
        if (currentStep == 3) {
            event.setCancelled(true);
            if (event.getRawSlot() >= clickedInv.getSize()) return;
            if (!event.isLeftClick()) return;
            ItemStack clicked = event.getCurrentItem();
            if (clicked == null || clicked.getType().isAir()) return;

            // Back from the lore menu returns to the name menu for the stored preset, at step 2.
            if (clicked.getType() == Material.ARROW && clicked.getItemMeta() != null
                    && clicked.getItemMeta().getDisplayName().contains("§c")) {
                pluginClosedMenu.put(playerId, true);
                player.closeInventory();
                plugin.getGUIManager().openNameSelectionGUI(player, state.getPresetName());
                playerStep.put(playerId, 2);
                return;
            }

            if (clicked.getItemMeta() != null && clicked.getItemMeta().hasDisplayName()) {
                String displayName = clicked.getItemMeta().getDisplayName();
                // Same chat-input hand-off as for the name, with the step left at 3 so the message
                // becomes the lore.
                if (displayName.contains(plugin.getLangManager().getMessage("gui.lore-custom"))) {
                    sendLoreHints(player);
                    pluginClosedMenu.put(playerId, true);
                    player.closeInventory();
                    waitingForInput.put(playerId, true);
                    return;
                }
                // Multi-line: použít všechny řádky lore itemu, ne jen displayName
                String giftLore = displayName;
                // Lore lines are joined with a literal backslash followed by n, so lines "A" and
                // "B" become the text A\nB. An item without lore uses its display name.
                if (clicked.getItemMeta().hasLore() && clicked.getItemMeta().getLore() != null) {
                    giftLore = String.join("\\n", clicked.getItemMeta().getLore());
                }
                state.setGiftLore(giftLore);
                playerStep.put(playerId, 4);
                pluginClosedMenu.put(playerId, true);
                player.closeInventory();
                plugin.getGUIManager().openSlotSelectionGUI(player, giftLore);
            }
            return;
        }

        // ── Krok 4: Výběr slotů ──────────────────────────────────────────
        if (currentStep == 4 && plugin.getGUIManager().isSlotSelectionGUI(clickedInv)) {
            event.setCancelled(true);
            int slot = event.getRawSlot();
            if (slot >= clickedInv.getSize()) return;
            if (!event.isLeftClick()) return;
            ItemStack clicked = event.getCurrentItem();
            if (clicked == null || clicked.getType().isAir()) return;

            if (clicked.getType() == Material.ARROW && clicked.getItemMeta() != null
                    && clicked.getItemMeta().getDisplayName().contains("§c")) {
                pluginClosedMenu.put(playerId, true);
                player.closeInventory();
                plugin.getGUIManager().openLoreSelectionGUI(player, state.getGiftName());
                playerStep.put(playerId, 3);
                return;
            }

            if (clicked.getItemMeta() == null) return;
            // The slot count is the clicked option's custom model data, or 3 when it has none; an
            // option with model data 9 opens a content menu with 9 slots.
            int slots = clicked.getItemMeta().hasCustomModelData()
                    ? clicked.getItemMeta().getCustomModelData() : 3;
            state.setSlots(slots);
            playerStep.put(playerId, 5);

            // Reset pro nový Content session
            itemsReturned.remove(playerId);
            inventorySnapshots.remove(playerId);
            processingNow.remove(playerId);

            // Step 5 is already stored, so the close fired here reaches the step-5 branch or the
            // final fallthrough of onInventoryClose, and both remove this flag.
            pluginClosedMenu.put(playerId, true);
            player.closeInventory();
            plugin.getGUIManager().openContentGUI(player, slots);
            return;
        }

        // ── Krok 5: Content GUI ───────────────────────────────────────────
        if (currentStep == 5 && plugin.getGUIManager().isPlayerInContentGUI(player)) {
            ItemStack clicked = event.getCurrentItem();
            ItemStack cursor  = event.getCursor();
            // Item types are compared by enum name against these config strings, with the shown
            // defaults when the keys are missing.
            String placeholderMat = plugin.getConfig().getString("gui.placeholder-item", "GRAY_STAINED_GLASS_PANE");
            String confirmMat     = plugin.getConfig().getString("gui.confirm-button-item", "LIME_CONCRETE");

            // The confirm button must match both the configured material and custom model data
            // 9999, so an ordinary item of that material placed by the player does not trigger it.
            if (clicked != null && clicked.getType().name().equals(confirmMat)
                    && clicked.getItemMeta() != null && clicked.getItemMeta().hasCustomModelData()
                    && clicked.getItemMeta().getCustomModelData() == 9999) {
                event.setCancelled(true);
                // Označit jako "zpracovávaný" — zabrání dup-return v onInventoryClose
                saveInventorySnapshot(player);
                processingNow.add(playerId);
                pluginClosedMenu.put(playerId, true);
                player.closeInventory();
                createGift(player, state);
                return;
            }

            if (clicked != null && clicked.getType().name().equals(placeholderMat)) {
                event.setCancelled(true);
                return;
            }

            // Shift-click a klávesové klikání
            if (clicked != null && !clicked.getType().isAir() && (cursor == null || cursor.getType().isAir())
                    && (event.isShiftClick() || event.getClick().isKeyboardClick()
                    || event.getHotbarButton() != -1)) {
                // Shift, number-key and other keyboard clicks move items without going through the
                // cursor, so the cursor check below never sees them. They are blocked whenever the
                // slot holds an item and the cursor is empty.
                event.setCancelled(true);
                return;
            }

            // Validace předmětu který hráč drží na kurzoru
            if (cursor != null && !cursor.getType().isAir()) {
                // An item being placed is refused if GiftManager recognises it as a gift, which
                // keeps gifts out of gifts, or if its material is blacklisted. Otherwise the click
                // stays uncancelled and the item moves normally.
                if (plugin.getGiftManager().isGift(cursor) || !isItemAllowedInGift(cursor)) {
                    event.setCancelled(true);
                    player.sendMessage(plugin.getLangManager().getMessage("gui.item-not-allowed"));
                }
            }
            return;
        }

        // Jinak blokovat všechny kliky (kromě Content GUI fáze)
        if (currentStep >= 1 && currentStep <= 5) {
            // Any other click during the wizard, such as one in a menu that does not match the
            // current step, is cancelled and the menu closed. With no plugin-close flag set, that
            // close runs the abort path at steps 1–4 or the item-return path at step 5.
            event.setCancelled(true);
            player.closeInventory();
        }
    }

    // -----------------------------------------------------------------------
    //  ONINVENTORYDRAG
    // -----------------------------------------------------------------------

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        var state = plugin.getGUIManager().getPlayerState(player);
        if (state == null) return;

        int step = playerStep.getOrDefault(player.getUniqueId().toString(), 1);
        // Outside step 5 every drag is cancelled.
        if (step != 5) { event.setCancelled(true); return; }

        if (step == 5 && plugin.getGUIManager().isPlayerInContentGUI(player)) {
            int size = event.getInventory().getSize();
            // A drag touching any raw slot at or above the top size lands partly in the player's
            // own inventory and is cancelled as a whole. Only drags confined to the content menu
            // go through.
            for (int s : event.getRawSlots()) {
                if (s >= size) { event.setCancelled(true); return; }
            }
        }
    }

    // -----------------------------------------------------------------------
    //  ONPLAYERCHAT
    // -----------------------------------------------------------------------

    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        // Runs on the asynchronous chat thread, so menus are opened below through runTask on the
        // server thread.
        Player player   = event.getPlayer();
        String message  = event.getMessage();
        String pid      = player.getUniqueId().toString();
        var state       = plugin.getGUIManager().getPlayerState(player);
        if (state == null) return;
        int step = playerStep.getOrDefault(pid, 1);
        if (!waitingForInput.getOrDefault(pid, false)) return;
        // Cancelling keeps the typed name or lore out of public chat.
        event.setCancelled(true);

        // A message equal to /cancel, ignoring case, ends the wizard and clears all tracked state.
        if ("/cancel".equalsIgnoreCase(message)) {
            cleanupPlayerState(player);
            player.sendMessage(MessageFormatter.formatMessage(plugin.getLangManager().getMessage("gui.creation-cancelled")));
            return;
        }

        // A typed name must pass the word filter, be at most 256 characters and not be blank; the
        // checks run in that order.
        if (step == 2) {
            if (plugin.getFilterManager().isFiltered(message)) {
                player.sendMessage(MessageFormatter.formatMessage(plugin.getLangManager().getMessage("filter.name-blocked")));
                return;
            }
            if (message.length() > 256) {
                player.sendMessage(MessageFormatter.formatMessage(plugin.getLangManager().getMessage("gui.name-error-long")));
                return;
            }
            if (message.trim().isEmpty()) {
                player.sendMessage(plugin.getLangManager().getMessage("gui.name-error-empty"));
                return;
            }
            state.setGiftName(message);
            playerStep.put(pid, 3);
            waitingForInput.remove(pid);
            // The step is advanced and the wait flag removed before the task is queued, so later
            // messages pass through as normal chat.
            plugin.getServer().getScheduler().runTask(plugin,
                () -> plugin.getGUIManager().openLoreSelectionGUI(player, message));

        } else if (step == 3) {
            // Lore uses the same checks with a 512-character limit. It is stored as typed, so a
            // backslash-n written by the player takes the same form as joined lore lines.
            if (plugin.getFilterManager().isFiltered(message)) {
                player.sendMessage(MessageFormatter.formatMessage(plugin.getLangManager().getMessage("filter.lore-blocked")));
                return;
            }
            if (message.length() > 512) {
                player.sendMessage(MessageFormatter.formatMessage(plugin.getLangManager().getMessage("gui.lore-error-long")));
                return;
            }
            if (message.trim().isEmpty()) {
                player.sendMessage(plugin.getLangManager().getMessage("gui.lore-error-empty"));
                return;
            }
            state.setGiftLore(message);
            playerStep.put(pid, 4);
            waitingForInput.remove(pid);
            plugin.getServer().getScheduler().runTask(plugin,
                () -> plugin.getGUIManager().openSlotSelectionGUI(player, message));
        }
    }

    // -----------------------------------------------------------------------
    //  ONINVENTORYCLOSE — jádro systému zachránění předmětů
    // -----------------------------------------------------------------------

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;
        String pid = player.getUniqueId().toString();

        // Ignorovat close hráčova vlastního inventáře
        if (event.getInventory().equals(player.getInventory())) return;

        long now = System.currentTimeMillis();
        // A close handled at t=1000 makes closes up to t=1499 ignored, apart from dropping the
        // plugin-close flag. The timestamp is not refreshed here, so the window counts from the
        // last handled close.
        if (now - lastCloseTime.getOrDefault(pid, 0L) < CLOSE_COOLDOWN_MS) {
            pluginClosedMenu.remove(pid); // Vlastní zavření pluginu je vyřízené i během cooldownu
            return;
        }
        lastCloseTime.put(pid, now);

        var state = plugin.getGUIManager().getPlayerState(player);
        if (state == null) return;

        int     step = playerStep.getOrDefault(pid, 1);
        boolean closedByPlugin = pluginClosedMenu.getOrDefault(pid, false);

        // Pokud tento hráč je již zpracováván (dup-guard pro confirm button)
        if (processingNow.contains(pid)) return;

        // ── Soft GUI (kroky 1–4) ──────────────────────────────────────────
        if (step >= 1 && step <= 4) {
            // A close the listener did not start means the player left the menu, so the wizard is
            // aborted. Clicks and inventory opens are blocked, and after 3 ticks the state is
            // cleared and a cancel message is sent. Steps 1–4 hold no player items, so nothing is
            // returned.
            if (!closedByPlugin) {
                processingNow.add(pid);
                // Blokovat otevírání dalších inventářů po dobu zpracování
                blockInventoryOpen.add(pid);
                forceCloseInventory(player);
                plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                    blockInventoryOpen.remove(pid);
                    processingNow.remove(pid);
                    cleanupPlayerState(player);
                    player.sendMessage(MessageFormatter.formatMessage(
                            plugin.getLangManager().getMessage("gui.creation-cancelled")));
                }, 3L);
            } else {
                // A menu switch: the flag is used up so the next close is judged afresh.
                pluginClosedMenu.remove(pid);
            }
            return;
        }

        // ── Content GUI (krok 5) ──────────────────────────────────────────
        if (step == 5 && state.getContentInventory() != null) {
            // Confirm button již vrátil předměty — ignorovat close z toho důvodu
            if (itemsReturned.contains(pid)) return;

            if (closedByPlugin) {
                // Menu zavřel plugin — nic nevracet
                pluginClosedMenu.remove(pid);
                return;
            }

            // Skutečné zavření — uložit a vrátit předměty
            processingNow.add(pid);
            // Blokovat otevírání inventářů během forceCloseInventory()
            blockInventoryOpen.add(pid);
            // 1. Uložit KOPIE předmětů (jen reálné, ne placeholdery)
            saveInventorySnapshot(player);
            // 2. Smazat předměty z GUI (zabrání dvojitému přidání)
            clearContentGUI(state);
            // 3. Zavřít GUI (volá closeInventory dvakrát)
            forceCloseInventory(player);
            // 4. Po plném zavření vrátit předměty
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                // Five ticks lets the forced close and its one-tick repeat finish before items go
                // back. Inventory opens are unblocked only after the return, and cleanup then
                // removes the snapshot and every flag.
                returnItemsFromSnapshot(player);
                blockInventoryOpen.remove(pid);
                processingNow.remove(pid);
                cleanupPlayerStateSilent(player);
            }, 5L);
            return;
        }

        // Any other close, for example at step 5 without a content inventory, only uses up the
        // plugin-close flag.
        pluginClosedMenu.remove(pid);
    }

    // -----------------------------------------------------------------------
    //  SNAPSHOT INVENTÁŘE
    // -----------------------------------------------------------------------

    /**
     * Uloží reálné předměty ze slotů obsahu Content GUI (placeholdery a confirm-button leží za nimi).
     * Idempotentní — pokud snapshot pro tohoto hráče již existuje, ignoruje.
     */
    private void saveInventorySnapshot(Player p) {
        String pid = p.getUniqueId().toString();
        // An existing snapshot is kept, so one taken at the confirm click is the one used later by
        // createGift's failure paths or by onPlayerQuit.
        if (inventorySnapshots.containsKey(pid)) return;

        inventorySnapshots.put(pid, plugin.getGUIManager().getGiftContents(p));
    }

    /**
     * Vrátí předměty ze snapshotu jednou — dup-guard přes itemsReturned.
     */
    private void returnItemsFromSnapshot(Player p) {
        String pid = p.getUniqueId().toString();
        // An offline player is skipped without setting the guard; onPlayerQuit drops the items for
        // players who leave at step 5.
        if (itemsReturned.contains(pid)) return;
        if (!p.isOnline()) return;
        itemsReturned.add(pid);

        // Removing the snapshot means it can be handed out only once even apart from the guard.
        List<ItemStack> items = inventorySnapshots.remove(pid);
        if (items == null || items.isEmpty()) return;

        // Counts empty storage slots of the main inventory, excluding armour and off-hand. Items
        // are added only if each could take its own slot; otherwise all are dropped. With 2 empty
        // slots and 3 items, all 3 are dropped, even if stacking would have fit them.
        int empty = 0;
        for (ItemStack s : p.getInventory().getStorageContents()) {
            if (s == null || s.getType().isAir()) empty++;
        }
        if (empty >= items.size()) {
            items.forEach(i -> p.getInventory().addItem(i));
        } else {
            items.forEach(i -> p.getWorld().dropItemNaturally(p.getLocation(), i));
        }
        p.sendMessage(MessageFormatter.formatMessage(
                plugin.getLangManager().getMessage("gui.items-returned")));
    }

    /**
     * Smaže reálné předměty z GUI po uložení snapshotu.
     */
    private void clearContentGUI(GUIManager.GiftCreationState s) {
        Inventory gui = s.getContentInventory();
        if (gui == null) return;
        // Positions 0 to getSlots()-1 are cleared, for example 0–2 for three slots, and later
        // positions are left as they are.
        for (int i = 0; i < s.getSlots(); i++) {
            ItemStack it = gui.getItem(i);
            if (it != null && !it.getType().isAir()) {
                gui.clear(i);
            }
        }
    }

    /**
     * Zavře inventář hráče a po jednom ticku znovu, pokud je hráč online.
     */
    private void forceCloseInventory(Player p) {
        // The repeat close one tick later fires another close event, which normally falls within
        // CLOSE_COOLDOWN_MS and is ignored.
        p.closeInventory();
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            if (p.isOnline()) p.closeInventory();
        }, 1L);
    }

    // -----------------------------------------------------------------------
    //  ONPLAYERQUIT — bezpečný snapshot předmětů
    // -----------------------------------------------------------------------

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player p  = event.getPlayer();
        String pid = p.getUniqueId().toString();
        var s = plugin.getGUIManager().getPlayerState(p);
        if (s == null) return;

        int step = playerStep.getOrDefault(pid, 1);
        // Only step 5 can hold player items. On quit they are dropped at the player's location
        // rather than added to the inventory, and itemsReturned is set so they are handed out
        // once.
        if (step == 5 && !itemsReturned.contains(pid)) {
            // 1. Snapshot + clear
            saveInventorySnapshot(p);
            clearContentGUI(s);
            itemsReturned.add(pid);
            // 2. Vyhodit předměty na zem u hráče
            List<ItemStack> items = inventorySnapshots.remove(pid);
            if (items != null) items.forEach(i -> p.getWorld().dropItemNaturally(p.getLocation(), i));
        }
        // State is cleared for every wizard player who quits, at any step.
        cleanupPlayerStateSilent(p);
    }

    // -----------------------------------------------------------------------
    //  ZPRÁVY A CLEANUP
    // -----------------------------------------------------------------------

    private void sendNameHints(Player p) {
        p.sendMessage(plugin.getLangManager().getMessage("gui.text-input-hint"));
        p.sendMessage(plugin.getLangManager().getMessage("gui.color-codes-hint"));
        p.sendMessage(plugin.getLangManager().getMessage("gui.color-codes-example"));
        p.sendMessage(plugin.getLangManager().getMessage("gui.hex-colors-hint"));
        p.sendMessage(plugin.getLangManager().getMessage("gui.minimessage-hint"));
    }

    private void sendLoreHints(Player p) {
        p.sendMessage(plugin.getLangManager().getMessage("gui.text-input-hint-lore"));
        p.sendMessage(plugin.getLangManager().getMessage("gui.color-codes-hint"));
        p.sendMessage(plugin.getLangManager().getMessage("gui.color-codes-example"));
        p.sendMessage(plugin.getLangManager().getMessage("gui.hex-colors-hint"));
        p.sendMessage(plugin.getLangManager().getMessage("gui.minimessage-hint"));
        p.sendMessage(plugin.getLangManager().getMessage("gui.multiline-hint"));
    }

    private void cleanupPlayerStateSilent(Player p) { cleanupPlayerState(p); }

    /**
     * Clears the GUIManager state and every per-player entry kept here, including any snapshot not
     * yet handed back.
     */
    private void cleanupPlayerState(Player p) {
        String pid = p.getUniqueId().toString();
        plugin.getGUIManager().clearPlayerState(p);
        playerStep.remove(pid);
        waitingForInput.remove(pid);
        pluginClosedMenu.remove(pid);
        lastCloseTime.remove(pid);
        inventorySnapshots.remove(pid);
        itemsReturned.remove(pid);
        processingNow.remove(pid);
        blockInventoryOpen.remove(pid);
    }

    // -----------------------------------------------------------------------
    //  CREATE GIFT — potvrzení dárku
    // -----------------------------------------------------------------------

    private void createGift(Player p, GUIManager.GiftCreationState s) {
        String pid = p.getUniqueId().toString();
        // Contents are read again from the content menu, not from the snapshot; the snapshot is
        // only used to hand items back on failure.
        List<ItemStack> contents = plugin.getGUIManager().getGiftContents(p);

        // An empty gift has nothing to hand back, so only state is cleared.
        if (contents.isEmpty()) {
            p.sendMessage(format("gift.empty"));
            cleanupPlayerStateSilent(p);
            processingNow.remove(pid);
            return;
        }
        // Each rejection path hands back the snapshot, clears the state and drops the processing
        // mark, leaving the player with the items and no open wizard.
        if (!plugin.getGiftManager().validateGiftContents(contents)) {
            p.sendMessage(format("gift.invalid-items"));
            returnItemsFromSnapshot(p);
            cleanupPlayerStateSilent(p);
            processingNow.remove(pid);
            return;
        }
        // Both texts are checked here, which also covers a name or lore picked from menu items
        // rather than typed in chat.
        if (plugin.getConfigManager().isContentFilterEnabled()) {
            String giftName = s.getGiftName();
            String giftLore = s.getGiftLore();
            boolean nameFiltered = giftName != null && plugin.getFilterManager().isFiltered(giftName);
            boolean loreFiltered = giftLore != null && plugin.getFilterManager().isFiltered(giftLore);
            if (nameFiltered || loreFiltered) {
                if (plugin.getConfigManager().isLogFilterViolations()) {
                    // The logged field is the name whenever the name is filtered, even if the lore
                    // is filtered too.
                    GiftLogger.logFilterViolation(p.getName(), nameFiltered ? "name" : "lore",
                        nameFiltered ? giftName : giftLore,
                        nameFiltered ? plugin.getFilterManager().getFilteredCategory(giftName)
                           : plugin.getFilterManager().getFilteredCategory(giftLore));
                }
                // content-blocked when both fail, otherwise the key for whichever one failed.
                p.sendMessage(format(nameFiltered && loreFiltered ? "filter.content-blocked"
                    : nameFiltered ? "filter.name-blocked" : "filter.lore-blocked"));
                p.sendMessage(format("filter.violation-logged"));
                returnItemsFromSnapshot(p);
                cleanupPlayerStateSilent(p);
                processingNow.remove(pid);
                return;
            }
        }

        double cost = 0;
        // Dynamic pricing is a base price plus a per-slot price; with base 10 and 2 per slot, 3
        // slots cost 16. Any other cost type looks up a fixed price for the slot count.
        if ("dynamic".equalsIgnoreCase(plugin.getPresetsManager().loadCostType())) {
            cost = plugin.getPresetsManager().loadBaseDynamicPrice()
                 + s.getSlots() * plugin.getPresetsManager().loadPricePerSlot();
        } else {
            cost = plugin.getPresetsManager().loadStaticPrice(s.getSlots());
        }
        // Nothing is charged when the cost is 0 or less. A failed charge reports the required
        // amount and the current balance, then hands the items back.
        if (cost > 0 && !plugin.getEconomyManager().chargePlayer(p, cost)) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("REQUIRED", String.valueOf(cost));
            placeholders.put("BALANCE",  String.valueOf(plugin.getEconomyManager().getBalance(p)));
            p.sendMessage(format("gui.insufficient-funds", placeholders));
            returnItemsFromSnapshot(p);
            cleanupPlayerStateSilent(p);
            processingNow.remove(pid);
            return;
        }

        ItemStack presetItem = plugin.getPresetsManager().createPresetItem(
            p, s.getPresetName(), p.getName(), s.getRecipient(), s.getGiftName(), s.getGiftLore());
        if (presetItem == null) {
            p.sendMessage(format("gift.open-failed"));
            returnItemsFromSnapshot(p);
            cleanupPlayerStateSilent(p);
            processingNow.remove(pid);
            return;
        }

        // Custom model data comes from the preset item first. If that is 0 or absent, the preset
        // material's model data is used when positive; otherwise 0 is passed on.
        int cmd = 0;
        if (presetItem.getItemMeta() != null && presetItem.getItemMeta().hasCustomModelData()) {
            cmd = presetItem.getItemMeta().getCustomModelData();
        }
        if (cmd == 0) {
            GiftPresetsManager.PresentTemplate preset = plugin.getPresetsManager().getPreset(s.getPresetName());
            if (preset != null && preset.getMaterial().getModelData() > 0) {
                cmd = preset.getMaterial().getModelData();
            }
        }
        ItemStack gift = plugin.getGiftManager().createGift(presetItem, p, contents, s.getGiftName(), s.getGiftLore(), cmd);
        GiftLockUtil.setCreationTime(gift);

        // The gift needs at least one empty storage slot. With none, the contents read from the
        // menu are dropped at the player's location, any charge is refunded and no gift is given.
        int empty = 0;
        for (ItemStack it : p.getInventory().getStorageContents()) {
            if (it == null || it.getType().isAir()) empty++;
        }
        if (empty < 1) {
            contents.forEach(i -> p.getWorld().dropItemNaturally(p.getLocation(), i));
            p.sendMessage(format("gift.inventory-full"));
            if (cost > 0) plugin.getEconomyManager().giveToPlayer(p, cost);
            processingNow.remove(pid);
            cleanupPlayerStateSilent(p);
            return;
        } else {
            // A free slot was confirmed above, so the single gift item fits.
            p.getInventory().addItem(gift);
            GiftLogger.logGiftCreation(p.getName(), s.getRecipient(), contents, s.getGiftName(), s.getGiftLore());
        }

        // After success, the cleanup below discards the snapshot, because the items now live
        // inside the gift.
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("RECIPIENT", s.getRecipient());
        p.sendMessage(format("gui.gift-created", placeholders));
        // The cost line is shown only when Vault is enabled and the cost is positive.
        if (plugin.getConfigManager().isVaultEnabled() && cost > 0) {
            Map<String, String> costPlaceholders = new HashMap<>();
            costPlaceholders.put("COST", String.valueOf(cost));
            p.sendMessage(format("gui.cost", costPlaceholders));
        }
        plugin.getMetricsManager().incrementGiftsCreated();
        plugin.getEffectsManager().playCreationEffects(p);
        processingNow.remove(pid);
        cleanupPlayerStateSilent(p);
    }

    // -----------------------------------------------------------------------
    //  FORMÁTOVÁNÍ ZPRÁV
    // -----------------------------------------------------------------------

    private String format(String key) {
        return MessageFormatter.formatMessage(plugin.getLangManager().getMessage(key));
    }

    private String format(String key, Map<String, String> ph) {
        return MessageFormatter.formatMessage(plugin.getLangManager().getMessage(key, ph));
    }

    private boolean isItemAllowedInGift(ItemStack item) {
        // Allowed means present, not air and not on the configured material blacklist; gifts are
        // checked separately by the caller.
        return item != null && !item.getType().isAir()
            && !plugin.getConfigManager().isBlacklisted(item.getType().name());
    }
}

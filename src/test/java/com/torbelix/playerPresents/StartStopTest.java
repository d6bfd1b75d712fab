/*
 * Checks start and stop. Enabling writes the config, gift and filter files plus six language
 * files, starts metrics and loads the filter. The command refuses the console, and stopping the
 * server mid-wizard gives the content back.
 */
package com.torbelix.playerPresents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartStopTest extends ServerTest {

    @Test
    void enablingWritesFilesAndRegistersCommandAndListeners() {
        for (String name : new String[] {"config.yml", "gift.yml", "filter.yml", "lang/lang_cs.yml", "lang/lang_en.yml",
                "lang/lang_de.yml", "lang/lang_es.yml", "lang/lang_ru.yml", "lang/lang_ja.yml"}) {
            assertTrue(dataFile(name).isFile(), name);
        }
        assertNotNull(plugin.getMetricsManager());
        assertTrue(output().contains("[PlayerPresents] Active language: en"));
        assertTrue(output().contains("Content filter loaded with 3 categories"));

        // The bare /present prints the usage, and picking a look opens the name step.
        run("join alice", "alice /present", "alice /present Bob", "click alice 0");
        assertTrue(output().contains("[alice] §cUsage: /present <player>"));
        assertTrue(output().contains("[alice] opens \"§6Choose a name\""), output());
    }

    @Test
    void consoleCannotCreateGifts() {
        run("/present Bob");
        assertTrue(output().contains("[console] §cOnly players can create gifts."));
    }

    @Test
    void stoppingGivesItemsInTheContentGUIBack() {
        run("join alice", "give alice DIAMOND 5", "give alice LIME_CONCRETE 3");
        openContentGUI("alice", "Bob");
        run("put alice 0 0", "put alice 1 1");
        // Slot 0 is empty, so the diamonds really sit in the content GUI before the stop.
        assertNull(slot("alice", 0));
        var alice = server.getPlayerExact("alice");

        // Stopping here, not in stopServer, lets the test inspect alice afterwards: both stacks
        // return to their old slots, and the GUI and wizard state are gone.
        server.stop();
        assertEquals(5, alice.getInventory().getItem(0).getAmount());
        assertEquals(3, alice.getInventory().getItem(1).getAmount());
        assertNull(alice.getOpenGui());
        assertNull(plugin.getGUIManager().getPlayerState(alice));
    }
}

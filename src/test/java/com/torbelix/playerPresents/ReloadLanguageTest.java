/*
 * Checks /present reload on the config, language and gift files. Missing config and language keys
 * are appended, while nested keys and custom texts are kept. Missing gift keys are only reported,
 * new presets are read, and broken YAML is reported. The last tests cover the admin permission and
 * the language setting, including an unknown code.
 */
package com.torbelix.playerPresents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.jupiter.api.Test;

class ReloadLanguageTest extends ServerTest {

    private void removeLine(String file, String line) throws IOException {
        String text = read(file);
        // Fails at once if the shipped file no longer holds the line, so no test edits text that
        // is not there.
        assertTrue(text.contains(line + "\n"), line);
        Files.writeString(dataFile(file).toPath(), text.replace(line + "\n", ""), StandardCharsets.UTF_8);
    }

    @Test
    void reloadAppendsMissingConfigAndLanguageKeys() throws IOException {
        removeLine("config.yml", "    particle-count: 30");
        removeLine("lang/lang_en.yml", "gui.appearance-title: \"§6Choose the gift's look\"");
        run("/present reload");

        // The key removed from its nested place comes back as one flat dotted key at the end of
        // the file, and the config is read again.
        assertTrue(read("config.yml").endsWith("effects.create.particle-count: 30\n"));
        assertEquals(30, plugin.getConfigManager().getCreateParticleCount());
        assertTrue(read("lang/lang_en.yml").endsWith("\ngui.appearance-title: §6Choose the gift's look\n"));
        run("join alice", "alice /present Bob");
        assertEquals("§6Choose the gift's look", openTitle("alice"));
        assertTrue(output().contains("[console] §aConfiguration reloaded."));
    }

    @Test
    void reloadKeepsNestedLanguageKeysAndQuotesAppendedValues() throws IOException {
        // Reload appends placeholders.from with its value quoted; unquoted, YAML would read {from}
        // as a flow mapping, not the string the test expects.
        removeLine("config.yml", "  from: \"{from}\"");
        // Turns the flat command.* keys into a nested command section, assuming they follow
        // command.usage. It also changes the reload message, so the test can see that the custom
        // text is used.
        Files.writeString(dataFile("lang/lang_en.yml").toPath(), read("lang/lang_en.yml")
                .replace("command.usage:", "command:\n  usage:").replace("command.", "  ").replace("§aConfiguration reloaded.", "§aReloaded!"));
        run("/present reload");

        assertEquals("{from}", plugin.getConfig().getString("placeholders.from"));
        assertTrue(output().endsWith("[console] §aReloaded!"), output());
    }

    @Test
    void reloadReportsMissingGiftKeysAndReadsNewPresets() throws IOException {
        removeLine("gift.yml", "    price-slot12: 900");
        Files.writeString(dataFile("gift.yml").toPath(), "Presents.Materials.004.item: CAKE\nPresents.Materials.004.display: \"§dCake\"\n",
                StandardCharsets.UTF_8, StandardOpenOption.APPEND);
        String gift = read("gift.yml");
        run("/present reload");

        assertTrue(output().contains("[PlayerPresents] WARNING Gift file is missing the following keys:\n"
                + "[PlayerPresents] WARNING   - Cost.static-gift-cost.price-slot12"), output());
        // gift.yml stays exactly as written, while missing config and language keys are appended.
        assertEquals(gift, read("gift.yml"));
        run("join alice", "alice /present Bob", "view alice");
        // The fourth preset shows at slot 3 of the look step.
        assertTrue(output().contains("  slot 3: CAKE x1 \"§dCake\""));

        // An unclosed flow sequence is invalid YAML.
        Files.writeString(dataFile("gift.yml").toPath(), "Slots: [unclosed\n");
        run("/present reload");
        assertTrue(output().contains("[PlayerPresents] SEVERE ERROR: gift.yml is corrupted or has invalid YAML syntax!"));
    }

    @Test
    void reloadNeedsAdminPermission() {
        run("join bob", "bob /present reload");
        assertTrue(output().endsWith("[bob] §cYou don't have permission."), output());
    }

    @Test
    void languageSwitchesMessages() throws IOException {
        configure("language: de");
        run("join alice", "alice /present", "alice /present Bob");
        assertTrue(output().contains("[alice] §cVerwendung: /present <Spieler>"));
        assertEquals("§6Wähle das Aussehen", openTitle("alice"));
    }

    @Test
    void unknownLanguageFallsBackToEnglish() throws IOException {
        configure("language: xx");
        run("join alice", "alice /present Bob");
        assertTrue(output().contains("[PlayerPresents] WARNING Language 'xx' not supported. Falling back to 'en'"));
        assertEquals("§6Choose the gift's look", openTitle("alice"));
    }
}

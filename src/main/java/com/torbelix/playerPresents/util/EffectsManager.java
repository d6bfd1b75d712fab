/*
 * Plays a configured sound and spawns a configured particle burst at a player when a present is
 * created or opened, reading names and counts from the plugin's config manager on every call.
 * Particle names are matched regardless of case, first exactly and then by keyword similarity, and
 * each result, including a failed lookup, is cached in this instance's map under the upper-cased
 * name. A blank name, "NONE" or a name that matches nothing gives no effect and raises no error.
 */
package com.torbelix.playerPresents.util;

import com.torbelix.playerPresents.PlayerPresents;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class EffectsManager {
    private final PlayerPresents plugin;
    /**
     * A value may be null to remember a name that matched nothing, which is why lookups test
     * containsKey rather than relying on get.
     */
    private final Map<String, Particle> particleCache = new HashMap<>();
    
    public EffectsManager(PlayerPresents plugin) {
        this.plugin = plugin;
    }
    
    public void playCreationEffects(Player player) {
        playSound(player, plugin.getConfigManager().getCreateSound());
        spawnParticles(player, plugin.getConfigManager().getCreateParticle(), 
            plugin.getConfigManager().getCreateParticleCount());
    }
    
    public void playOpeningEffects(Player player) {
        playSound(player, plugin.getConfigManager().getOpenSound());
        spawnParticles(player, plugin.getConfigManager().getOpenParticle(), 
            plugin.getConfigManager().getOpenParticleCount());
    }
    
    private void playSound(Player player, String soundName) {
        if (soundName == null || soundName.isEmpty() || "NONE".equalsIgnoreCase(soundName)) {
            return;
        }
        
        try {
            // A name that is not a known sound throws IllegalArgumentException, caught below;
            // volume and pitch are fixed at 1.0.
            Sound sound = Sound.valueOf(soundName.toUpperCase());
            player.playSound(player.getLocation(), sound, 1.0f, 1.0f);
        } catch (IllegalArgumentException e) {
            // Neznámý zvuk se tiše ignoruje
        }
    }
    
    private void spawnParticles(Player player, String particleName, int count) {
        if (particleName == null || particleName.isEmpty() || "NONE".equalsIgnoreCase(particleName)) {
            return;
        }
        
        Particle particle = findParticle(particleName);
        if (particle == null) {
            // Neznámá částice - bez efektu
            return;
        }
        
        try {
            // The burst is centred one block above the player's position and spread 0.5 blocks
            // along each axis.
            Location location = player.getLocation().add(0, 1, 0);
            player.getWorld().spawnParticle(particle, location, count, 0.5, 0.5, 0.5);
        } catch (Exception e) {
            // Chyba při spawnu se tiše ignoruje
        }
    }
    
    private Particle findParticle(String particleName) {
        String upperName = particleName.toUpperCase();
        
        // Check cache first
        if (particleCache.containsKey(upperName)) {
            // This also returns a cached null, so a name that failed once is not searched again.
            return particleCache.get(upperName);
        }
        
        // Try exact match
        Particle particle = tryParticleName(upperName);
        if (particle != null) {
            particleCache.put(upperName, particle);
            return particle;
        }
        
        // Try to find similar
        particle = findSimilarParticle(upperName);
        if (particle != null) {
            particleCache.put(upperName, particle);
            return particle;
        }
        
        particleCache.put(upperName, null);
        return null;
    }
    
    private Particle tryParticleName(String name) {
        try {
            return Particle.valueOf(name.toUpperCase());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
    
    private Particle findSimilarParticle(String requestedName) {
        String[] keywords = requestedName.split("_");
        Particle[] allParticles = Particle.values();
        
        Particle bestMatch = null;
        int bestMatchScore = 0;
        
        for (Particle p : allParticles) {
            String particleName = p.name();
            int matchScore = 0;
            
            // Count keyword matches
            for (String keyword : keywords) {
                // Keywords of two characters or fewer are ignored, and each remaining one found
                // inside a constant's name adds 2. For a requested "HAPPY_VILLAGER", a constant
                // containing both words scores 4, plus 1 below if its length differs from the
                // request by fewer than 10 characters.
                if (keyword.length() > 2 && particleName.contains(keyword)) {
                    matchScore += 2; // keywords match = better
                }
            }
            
            // Prefer similar length
            if (matchScore > 0) {
                int lengthDiff = Math.abs(particleName.length() - requestedName.length());
                if (lengthDiff < 10) {
                    matchScore++;
                }
            }
            
            // The comparison is strict, so on a tie the earlier constant in values() order wins.
            if (matchScore > bestMatchScore) {
                bestMatchScore = matchScore;
                bestMatch = p;
            }
        }
        
        return bestMatchScore > 0 ? bestMatch : null;
    }
}

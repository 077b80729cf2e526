package com.jaltetec.rank;

import com.jaltetec.JalteTec;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;

/**
 * Loads the ranks and player ranks from the config and keeps player ranks saved there.
 */
public class RankManager {

    private final JalteTec plugin;
    private final Map<String, Rank> ranks = new HashMap<>();
    // The chat handler reads player ranks off the main thread while commands change them.
    private final Map<UUID, String> playerRanks = new ConcurrentHashMap<>();

    public RankManager(JalteTec plugin) {
        this.plugin = plugin;

        // Keys are stored in lowercase, as RankCommand looks them up and completes them.
        ConfigurationSection rankSection = plugin.getConfig().getConfigurationSection("ranks");
        for (String key : rankSection.getKeys(false)) {
            ranks.put(key.toLowerCase(), new Rank(key.toLowerCase(),
                rankSection.getString(key + ".display-name"),
                rankSection.getString(key + ".prefix"),
                rankSection.getInt(key + ".weight")));
        }

        ConfigurationSection playerSection = plugin.getConfig().getConfigurationSection("players");
        if (playerSection != null) {
            for (String uuid : playerSection.getKeys(false)) {
                playerRanks.put(UUID.fromString(uuid), playerSection.getString(uuid));
            }
        }
    }

    /**
     * Every rank, lowest weight first.
     */
    public List<Rank> getAllRanks() {
        return ranks.values().stream()
            .sorted(Comparator.comparingInt(Rank::getWeight))
            .toList();
    }

    public Rank getRank(String key) {
        return ranks.get(key);
    }

    public boolean rankExists(String key) {
        return ranks.containsKey(key);
    }

    /**
     * The player's rank, or null when they have none.
     */
    public Rank getPlayerRank(UUID uuid) {
        String key = playerRanks.get(uuid);
        return key == null ? null : ranks.get(key);
    }

    public void setPlayerRank(UUID uuid, String key) {
        playerRanks.put(uuid, key);
        plugin.getConfig().set("players." + uuid, key);
        plugin.saveConfig();
    }

    public void removePlayerRank(UUID uuid) {
        playerRanks.remove(uuid);
        plugin.getConfig().set("players." + uuid, null);
        plugin.saveConfig();
    }

    public String getMessage(String key) {
        return getMessage(key, Map.of());
    }

    /**
     * Placeholders are replaced before colorizing, so colour codes inside their values work.
     */
    public String getMessage(String key, Map<String, String> placeholders) {
        String message = plugin.getConfig().getString("messages." + key);
        for (Map.Entry<String, String> placeholder : placeholders.entrySet()) {
            message = message.replace("{" + placeholder.getKey() + "}", placeholder.getValue());
        }
        return colorize(message);
    }

    public static String colorize(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}

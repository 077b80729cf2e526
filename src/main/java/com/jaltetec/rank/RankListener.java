/*
 * Applies a player's rank in three places: their chat format, their join message and their TAB
 * nametag prefix. Chat and join read the rank from RankManager on each event. The nametag update
 * is public so the set and delete commands can reuse it, and it does nothing unless TAB is
 * enabled.
 */
package com.jaltetec.rank;

import com.jaltetec.JalteTec;

import java.util.UUID;

import me.neznamy.tab.api.TabAPI;
import me.neznamy.tab.api.TabPlayer;
import me.neznamy.tab.api.nametag.NameTagManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;

public class RankListener implements Listener {

    private final JalteTec plugin;
    private final RankManager rankManager;

    public RankListener(JalteTec plugin) {
        this.plugin = plugin;
        this.rankManager = plugin.getRankManager();
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Rank rank = rankManager.getPlayerRank(event.getPlayer().getUniqueId());
        if (rank != null) {
            // Format: [RANK] PlayerName: message
            String format = rank.getPrefix() + " &f" + event.getPlayer().getName() + "&7: &f%2$s";
            event.setFormat(RankManager.colorize(format));
        } else {
            // Default format
            String format = "&7" + event.getPlayer().getName() + "&7: &f%2$s";
            event.setFormat(RankManager.colorize(format));
        }
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Rank rank = rankManager.getPlayerRank(event.getPlayer().getUniqueId());
        if (rank != null) {
            // Prefix the join message with the rank prefix
            String original = event.getJoinMessage();
            // The join message is null when no message is shown, and it is left null rather than
            // given a prefix.
            if (original != null) {
                event.setJoinMessage(RankManager.colorize(rank.getPrefix() + " &a" + original));
            }
        }

        // Update TAB nametag one tick later
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            // Deferred by one tick so the update runs after the join event has finished. It uses
            // the rank read at join time, which may be null and then clears the prefix.
            updateTabPlayer(event.getPlayer().getUniqueId().toString(), rank);
        }, 1L);
    }

    /**
     * Update TAB plugin nametag for a player
     */
    public void updateTabPlayer(String uuidStr, Rank rank) {
        if (!plugin.getServer().getPluginManager().isPluginEnabled("TAB")) {
            return;
        }

        try {
            TabAPI api = TabAPI.getInstance();
            // The UUID travels as a string and is parsed back here. A malformed string throws,
            // which the catch below logs as a warning.
            TabPlayer tabPlayer = api.getPlayer(UUID.fromString(uuidStr));
            // Returning silently covers players TAB does not know about, so offline targets of set
            // and delete simply get no nametag change.
            if (tabPlayer == null) return;

            NameTagManager nameTagManager = api.getNameTagManager();
            if (nameTagManager == null) return;

            if (rank != null) {
                // Set prefix above nametag
                nameTagManager.setPrefix(tabPlayer, rank.getPrefix() + " ");
                nameTagManager.setSuffix(tabPlayer, "");
            } else {
                // Remove rank prefix
                nameTagManager.setPrefix(tabPlayer, "");
                nameTagManager.setSuffix(tabPlayer, "");
            }
        } catch (Exception e) {
            plugin.getLogger().warning("TAB integration error: " + e.getMessage());
        }
    }
}

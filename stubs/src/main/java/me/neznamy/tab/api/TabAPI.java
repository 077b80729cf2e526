// Stand-in for the TAB plug-in's API: a TabPlayer for each online player.
package me.neznamy.tab.api;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.neznamy.tab.api.nametag.NameTagManager;

import org.bukkit.Bukkit;

public class TabAPI {

    private static final TabAPI INSTANCE = new TabAPI();

    private final Map<UUID, TabPlayer> players = new HashMap<>();
    private final NameTagManager nameTagManager = new NameTagManager();

    public static TabAPI getInstance() {
        return INSTANCE;
    }

    public TabPlayer getPlayer(UUID uuid) {
        return Bukkit.getOnlinePlayers().stream()
            .filter(player -> player.getUniqueId().equals(uuid))
            .findFirst()
            .map(player -> players.computeIfAbsent(uuid, u -> new TabPlayer(player.getName())))
            .orElse(null);
    }

    /**
     * Never null here, unlike TAB, which gives null when nametags are disabled.
     */
    public NameTagManager getNameTagManager() {
        return nameTagManager;
    }
}

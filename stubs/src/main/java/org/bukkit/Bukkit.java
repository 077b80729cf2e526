// Stand-in for the game server's static access point.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;

public final class Bukkit {

    public static Server server;

    public static OfflinePlayer getOfflinePlayer(String name) {
        return new OfflinePlayer(server.known.getOrDefault(name.toLowerCase(), name));
    }

    public static Collection<Player> getOnlinePlayers() {
        return server.online.values();
    }

    /**
     * Returns void here; Bukkit's version returns the recipient count.
     */
    public static void broadcastMessage(String message) {
        server.online.values().forEach(player -> player.sendMessage(message));
        server.console.sendMessage(message);
    }
}

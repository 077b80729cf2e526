// Stand-in for the game server's player record, online or not.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public class OfflinePlayer {

    private final String name;

    public OfflinePlayer(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return Server.uuid(name);
    }

    public boolean hasPlayedBefore() {
        return Bukkit.server.known.containsKey(name.toLowerCase());
    }

    public boolean isOnline() {
        return getPlayer() != null;
    }

    public Player getPlayer() {
        return Bukkit.server.online.get(name.toLowerCase());
    }
}

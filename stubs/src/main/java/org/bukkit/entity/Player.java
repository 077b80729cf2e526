// Stand-in for the game server's online player.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {

    public Player(String name, boolean op) {
        super(name, op);
    }

    public UUID getUniqueId() {
        return Server.uuid(getName());
    }
}

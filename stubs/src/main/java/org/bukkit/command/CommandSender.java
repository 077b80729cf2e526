// Stand-in for the game server's command sender: prints each message with the sender's name.
package org.bukkit.command;

import org.bukkit.Bukkit;

public class CommandSender {

    private final String name;
    private final boolean op;

    public CommandSender(String name, boolean op) {
        this.name = name;
        this.op = op;
    }

    public String getName() {
        return name;
    }

    public void sendMessage(String message) {
        System.out.println(name + " > " + message);
    }

    public boolean hasPermission(String permission) {
        return op || Bukkit.server.defaults.contains(permission);
    }
}

// Stand-in for the game server's plug-in command.
package org.bukkit.command;

import java.util.List;

public class Command {

    private final String name;
    private CommandExecutor executor;
    private TabCompleter completer;

    public Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    /** Runs the command, or prints its completions when tab is set. */
    public void run(CommandSender sender, String label, String[] args, boolean tab) {
        if (!tab) {
            executor.onCommand(sender, this, label, args);
        } else {
            System.out.println(completer == null ? List.of() : completer.onTabComplete(sender, this, label, args));
        }
    }
}

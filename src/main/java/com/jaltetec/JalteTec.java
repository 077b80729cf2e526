/*
 * Starts the rank plugin: it writes the default config, builds the shared rank manager, then
 * builds the chat and join listener and the command handler, both of which read that manager. The
 * handler is bound to the five rank commands and the listener is registered for events. A check
 * for the TAB plugin only logs whether nametag support is active. Other classes reach the manager
 * and listener through the two getters.
 */
package com.jaltetec;

import com.jaltetec.rank.RankCommand;
import com.jaltetec.rank.RankListener;
import com.jaltetec.rank.RankManager;

import org.bukkit.plugin.java.JavaPlugin;

public class JalteTec extends JavaPlugin {

    private RankManager rankManager;
    private RankListener rankListener;

    @Override
    public void onEnable() {
        // Save default config
        saveDefaultConfig();

        // Initialize managers
        rankManager = new RankManager(this);
        // Must come after the manager is assigned, because the listener and the command handler
        // copy plugin.getRankManager() in their constructors and would otherwise hold null.
        rankListener = new RankListener(this);

        // Register commands
        RankCommand rankCommand = new RankCommand(this);
        // Each command name must be declared in the plugin descriptor, since getCommand looks it
        // up there.
        getCommand("rank").setExecutor(rankCommand);
        getCommand("rank").setTabCompleter(rankCommand);
        getCommand("setrank").setExecutor(rankCommand);
        getCommand("setrank").setTabCompleter(rankCommand);
        getCommand("delrank").setExecutor(rankCommand);
        getCommand("delrank").setTabCompleter(rankCommand);
        getCommand("rankinfo").setExecutor(rankCommand);
        getCommand("rankinfo").setTabCompleter(rankCommand);
        getCommand("ranklist").setExecutor(rankCommand);

        // Register events
        getServer().getPluginManager().registerEvents(rankListener, this);

        // TAB integration
        if (getServer().getPluginManager().isPluginEnabled("TAB")) {
            getLogger().info("TAB plugin detected! Nametag integration enabled.");
        } else {
            getLogger().warning("TAB plugin not found. Nametag integration disabled.");
        }

        getLogger().info("JalteTec enabled! " + rankManager.getAllRanks().size() + " ranks loaded.");
    }

    @Override
    public void onDisable() {
        getLogger().info("JalteTec disabled.");
    }

    public RankManager getRankManager() {
        return rankManager;
    }

    public RankListener getRankListener() {
        return rankListener;
    }
}

// Stand-in for the game server's plug-in base class: data folder, config.yml, commands and logger.
package org.bukkit.plugin.java;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;

public class JavaPlugin {

    private Server server;
    private Path configFile;
    private ConfigurationSection config;
    private Logger logger;

    /** Called by the server before onEnable. */
    public void init(Server server, String name, Path dataFolder) {
        this.server = server;
        this.configFile = dataFolder.resolve("config.yml");
        this.logger = new Logger(name, null) {
            @Override
            public void log(LogRecord record) {
                System.out.println("[" + record.getLevel() + "] [" + name + "] " + record.getMessage());
            }
        };
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return server;
    }

    public Logger getLogger() {
        return logger;
    }

    public Command getCommand(String name) {
        return server.commands.get(name);
    }

    public void saveDefaultConfig() {
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            if (Files.notExists(configFile)) Files.copy(in, configFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public ConfigurationSection getConfig() {
        if (config == null) {
            // Unlike Bukkit, a missing config.yml throws here instead of giving an empty config,
            // and the jar's config.yml is not applied as defaults.
            try (InputStream in = Files.newInputStream(configFile)) {
                config = new ConfigurationSection(new Yaml().load(in));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return config;
    }

    public void saveConfig() {
        try {
            Files.writeString(configFile, getConfig().saveToString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

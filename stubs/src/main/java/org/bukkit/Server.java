// Stand-in for the game server: loads one plug-in jar and runs it from console lines (see README).
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

    /** Lowercase name to name of every player who has joined, kept in players.txt. */
    public final Map<String, String> known = new HashMap<>();
    public final Map<String, Player> online = new LinkedHashMap<>();
    /** Permissions whose plugin.yml default is true. */
    public final Set<String> defaults = new HashSet<>();
    public final Map<String, Command> commands = new HashMap<>();
    public final CommandSender console = new CommandSender("CONSOLE", true);

    private final Set<String> enabled = new HashSet<>();
    private final List<Listener> listeners = new ArrayList<>();
    /** The main thread: console lines and scheduled tasks run on it one at a time. */
    private final ScheduledExecutorService main = Executors.newSingleThreadScheduledExecutor();
    private final Path playersFile;
    private final JavaPlugin plugin;

    public Server(Path dir, Path jar, boolean tab) throws Exception {
        Bukkit.server = this;
        playersFile = dir.resolve("players.txt");
        if (Files.exists(playersFile)) {
            Files.readAllLines(playersFile).forEach(name -> known.put(name.toLowerCase(), name));
        }
        if (tab) enabled.add("TAB");
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toUri().toURL()}, Server.class.getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        ((Map<String, Object>) description.get("commands")).keySet().forEach(c -> commands.put(c, new Command(c)));
        ((Map<String, Map<String, Object>>) description.get("permissions")).forEach((permission, values) -> {
            if (Boolean.TRUE.equals(values.get("default"))) defaults.add(permission);
        });
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, Files.createDirectories(dir.resolve("plugins").resolve(name)));
        plugin.onEnable();
        enabled.add(name);
    }

    public static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public Server getPluginManager() {
        return this;
    }

    public Server getScheduler() {
        return this;
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        listeners.add(listener);
    }

    public boolean isPluginEnabled(String name) {
        return enabled.contains(name);
    }

    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        // Each tick counts as 50 ms, the nominal 20 ticks a second. Nothing is returned, whereas
        // Bukkit's runTaskLater gives back a BukkitTask.
        main.schedule(task, delay * 50, TimeUnit.MILLISECONDS);
    }

    /** Runs one console line on the main thread and waits for it. */
    public void console(String line) throws InterruptedException {
        try {
            main.submit(() -> handle(line)).get();
        } catch (ExecutionException e) {
            System.out.println("Error: " + e.getCause());
        }
    }

    /** Runs the tasks still waiting, then disables the plug-in. */
    public void stop() throws InterruptedException {
        main.shutdown();
        main.awaitTermination(1, TimeUnit.MINUTES);
        plugin.onDisable();
    }

    private Void handle(String line) throws Exception {
        String[] words = line.split(" ", 3);
        switch (words[0]) {
            case "join" -> {
                Player player = new Player(words[1], words.length > 2 && words[2].equals("op"));
                online.put(words[1].toLowerCase(), player);
                known.putIfAbsent(words[1].toLowerCase(), words[1]);
                Files.write(playersFile, known.values());
                String message = call(new PlayerJoinEvent(player, "\u00A7e" + words[1] + " joined the game")).getJoinMessage();
                if (message != null) Bukkit.broadcastMessage(message);
            }
            // No quit event is fired here, unlike Bukkit, which calls PlayerQuitEvent when a
            // player leaves.
            case "quit" -> online.remove(words[1].toLowerCase());
            case "chat" -> {
                // The chat event runs here on the main thread, while Bukkit usually fires
                // AsyncPlayerChatEvent off it. The formatted line then goes to every online player
                // and the console.
                AsyncPlayerChatEvent event = call(new AsyncPlayerChatEvent(player(words[1]), words[2]));
                Bukkit.broadcastMessage(String.format(event.getFormat(), event.getPlayer().getName(), event.getMessage()));
            }
            case "as" -> dispatch(player(words[1]), words[2], false);
            case "tab" -> dispatch(console, line.substring(4), true);
            default -> dispatch(console, line, false);
        }
        return null;
    }

    private Player player(String name) {
        Player player = online.get(name.toLowerCase());
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private void dispatch(CommandSender sender, String line, boolean tab) {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        Command command = commands.get(words[0].toLowerCase());
        if (command == null) throw new IllegalArgumentException("Unknown command: " + words[0]);
        command.run(sender, words[0], Arrays.copyOfRange(words, 1, words.length), tab);
    }

    private <T> T call(T event) throws ReflectiveOperationException {
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                // Handlers run in registration and reflection order, ignoring EventPriority, which
                // Bukkit uses to order them.
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    method.invoke(listener, event);
                }
            }
        }
        return event;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(Path.of("server"), Path.of(args[0]), !List.of(args).contains("--no-tab"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.equals("stop"); ) {
            if (!line.isBlank()) server.console(line);
        }
        server.stop();
    }
}

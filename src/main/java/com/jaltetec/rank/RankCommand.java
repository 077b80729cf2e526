/*
 * Handles the five rank commands by dispatching on the command's registered name to one handler
 * per command. Every handler checks its own permission node first, then validates its arguments
 * against the shared RankManager before reading or changing ranks. Rank names typed by users are
 * lowercased before lookup. Set and delete also push the new state to the TAB nametag through the
 * plugin's RankListener, so the plugin's listener must already exist when these commands run. Tab
 * completion offers online player names or rank keys, depending on the command and which argument
 * is being typed.
 */
package com.jaltetec.rank;

import com.jaltetec.JalteTec;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class RankCommand implements CommandExecutor, TabCompleter {

    private final JalteTec plugin;
    private final RankManager rankManager;

    public RankCommand(JalteTec plugin) {
        this.plugin = plugin;
        this.rankManager = plugin.getRankManager();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Dispatch uses the registered name, not the typed label, so any alias reaches the same
        // handler.
        switch (command.getName().toLowerCase()) {
            case "rank" -> handleRank(sender, args);
            case "setrank" -> handleSetRank(sender, args);
            case "delrank" -> handleDelRank(sender, args);
            case "rankinfo" -> handleRankInfo(sender, args);
            case "ranklist" -> handleRankList(sender);
            // Returning false makes Bukkit print the command's usage; every handled command
            // returns true, even after its own error message.
            default -> { return false; }
        }
        return true;
    }

    private void handleRank(CommandSender sender, String[] args) {
        if (!sender.hasPermission("jaltetec.rank")) {
            sender.sendMessage(rankManager.getMessage("no-permission"));
            return;
        }

        // With no arguments the sender's own rank is shown, which needs a Player; the console is
        // told to name a player instead.
        if (args.length == 0) {
            // Show own rank
            if (!(sender instanceof Player player)) {
                sender.sendMessage(RankManager.colorize("&cConsole must specify a player: /rank <player>"));
                return;
            }
            Rank rank = rankManager.getPlayerRank(player.getUniqueId());
            if (rank == null) {
                sender.sendMessage(rankManager.getMessage("no-rank"));
            } else {
                sender.sendMessage(rankManager.getMessage("your-rank",
                    Map.of("prefix", rank.getPrefix(), "rank", rank.getDisplayName())));
            }
        } else {
            // Show other player's rank
            OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
            // getOfflinePlayer returns an object even for a name that never joined, so a name
            // counts as known only if that player has played before or is online now.
            if (!target.hasPlayedBefore() && !target.isOnline()) {
                sender.sendMessage(rankManager.getMessage("player-not-found", Map.of("player", args[0])));
                return;
            }
            Rank rank = rankManager.getPlayerRank(target.getUniqueId());
            if (rank == null) {
                sender.sendMessage(RankManager.colorize("&e" + target.getName() + " &7has no rank."));
            } else {
                // An offline player's name can be null, and Map.of rejects null values, so the
                // typed name is used as a fallback.
                sender.sendMessage(rankManager.getMessage("player-rank",
                    Map.of("player", target.getName() != null ? target.getName() : args[0],
                           "prefix", rank.getPrefix(),
                           "rank", rank.getDisplayName())));
            }
        }
    }

    private void handleSetRank(CommandSender sender, String[] args) {
        if (!sender.hasPermission("jaltetec.setrank")) {
            sender.sendMessage(rankManager.getMessage("no-permission"));
            return;
        }

        if (args.length < 2) {
            sender.sendMessage(RankManager.colorize("&cUsage: /setrank <player> <rank>"));
            return;
        }

        OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
        if (!target.hasPlayedBefore() && !target.isOnline()) {
            sender.sendMessage(rankManager.getMessage("player-not-found", Map.of("player", args[0])));
            return;
        }

        // Keys are looked up in lowercase, so "/setrank Steve VIP" stores "vip", while the error
        // text still shows the text as typed.
        String rankKey = args[1].toLowerCase();
        if (!rankManager.rankExists(rankKey)) {
            sender.sendMessage(rankManager.getMessage("rank-not-found", Map.of("rank", args[1])));
            return;
        }

        Rank rank = rankManager.getRank(rankKey);
        // The rank is stored before any message goes out, so the notices and the TAB update all
        // reflect the new state.
        rankManager.setPlayerRank(target.getUniqueId(), rankKey);

        String playerName = target.getName() != null ? target.getName() : args[0];
        sender.sendMessage(rankManager.getMessage("rank-set",
            Map.of("player", playerName, "rank", rank.getDisplayName())));

        // Notify player
        if (target.isOnline() && target.getPlayer() != null) {
            // The target's own message uses "You" as the player and fills the rank slot with the
            // prefix plus the display name in parentheses. Because the broadcast below also
            // reaches online players, the target receives both messages.
            target.getPlayer().sendMessage(rankManager.getMessage("rank-announce",
                Map.of("player", "You", "rank", rank.getPrefix() + " &a(" + rank.getDisplayName() + ")")));
        }

        // Broadcast
        String announce = rankManager.getMessage("rank-announce",
            Map.of("player", playerName, "rank", rank.getPrefix()));
        // The public broadcast shows only the rank prefix in the rank slot.
        Bukkit.broadcastMessage(announce);

        // Update TAB nametag
        plugin.getRankListener().updateTabPlayer(target.getUniqueId().toString(), rank);
    }

    private void handleDelRank(CommandSender sender, String[] args) {
        if (!sender.hasPermission("jaltetec.delrank")) {
            sender.sendMessage(rankManager.getMessage("no-permission"));
            return;
        }

        if (args.length < 1) {
            sender.sendMessage(RankManager.colorize("&cUsage: /delrank <player>"));
            return;
        }

        OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
        if (!target.hasPlayedBefore() && !target.isOnline()) {
            sender.sendMessage(rankManager.getMessage("player-not-found", Map.of("player", args[0])));
            return;
        }

        // The confirmation is sent whether or not the player had a rank before.
        rankManager.removePlayerRank(target.getUniqueId());
        String playerName = target.getName() != null ? target.getName() : args[0];
        sender.sendMessage(rankManager.getMessage("rank-removed", Map.of("player", playerName)));

        // Update TAB nametag
        plugin.getRankListener().updateTabPlayer(target.getUniqueId().toString(), null);
    }

    private void handleRankInfo(CommandSender sender, String[] args) {
        if (!sender.hasPermission("jaltetec.rankinfo")) {
            sender.sendMessage(rankManager.getMessage("no-permission"));
            return;
        }

        if (args.length < 1) {
            sender.sendMessage(RankManager.colorize("&cUsage: /rankinfo <rank>"));
            return;
        }

        // Lowercased so that lookup matches the stored keys; "/rankinfo Admin" looks up "admin".
        String rankKey = args[0].toLowerCase();
        if (!rankManager.rankExists(rankKey)) {
            sender.sendMessage(rankManager.getMessage("rank-not-found", Map.of("rank", args[0])));
            return;
        }

        Rank rank = rankManager.getRank(rankKey);
        sender.sendMessage(RankManager.colorize("&8&m--------------------"));
        sender.sendMessage(RankManager.colorize("&eRank Info: " + rank.getPrefix()));
        sender.sendMessage(RankManager.colorize("&7Key: &f" + rank.getKey()));
        sender.sendMessage(RankManager.colorize("&7Display Name: &f" + rank.getDisplayName()));
        sender.sendMessage(RankManager.colorize("&7Weight: &f" + rank.getWeight()));
        sender.sendMessage(RankManager.colorize("&8&m--------------------"));
    }

    private void handleRankList(CommandSender sender) {
        if (!sender.hasPermission("jaltetec.ranklist")) {
            sender.sendMessage(rankManager.getMessage("no-permission"));
            return;
        }

        sender.sendMessage(RankManager.colorize("&8&m--------------------"));
        sender.sendMessage(RankManager.colorize("&e&lAll Ranks &7(lowest \u2192 highest):"));
        // Ranks are listed in the order getAllRanks returns them, under a heading that labels that
        // order as lowest to highest. Each line shows the weight, the prefix and the key.
        for (Rank rank : rankManager.getAllRanks()) {
            sender.sendMessage(RankManager.colorize("  &8[&7" + rank.getWeight() + "&8] " +
                rank.getPrefix() + " &8| &7Key: &f" + rank.getKey()));
        }
        sender.sendMessage(RankManager.colorize("&8&m--------------------"));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return switch (command.getName().toLowerCase()) {
            case "setrank" -> {
                // args.length is the position of the word being typed: "/setrank St" gives one
                // argument and completes online names, while "/setrank Steve v" gives two and
                // completes rank keys starting with "v".
                if (args.length == 1) yield getOnlinePlayerNames(args[0]);
                if (args.length == 2) yield getRankKeys(args[1]);
                yield Collections.emptyList();
            }
            case "delrank", "rank" -> {
                if (args.length == 1) yield getOnlinePlayerNames(args[0]);
                yield Collections.emptyList();
            }
            case "rankinfo" -> {
                if (args.length == 1) yield getRankKeys(args[0]);
                yield Collections.emptyList();
            }
            // ranklist takes no arguments and falls through to here, as does any unknown command.
            default -> Collections.emptyList();
        };
    }

    private List<String> getOnlinePlayerNames(String prefix) {
        // Only online players are suggested, matched case-insensitively, although the commands
        // also accept offline players who have joined before.
        return Bukkit.getOnlinePlayers().stream()
            .map(Player::getName)
            .filter(n -> n.toLowerCase().startsWith(prefix.toLowerCase()))
            .collect(Collectors.toList());
    }

    private List<String> getRankKeys(String prefix) {
        // Only the typed prefix is lowercased, not the key, so a key completes only if its stored
        // form starts with the lowercased text.
        return rankManager.getAllRanks().stream()
            .map(Rank::getKey)
            .filter(k -> k.startsWith(prefix.toLowerCase()))
            .collect(Collectors.toList());
    }
}

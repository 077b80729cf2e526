// Stand-in for the TAB plug-in's nametag manager: keeps the value on the player and prints the nametag.
package me.neznamy.tab.api.nametag;

import me.neznamy.tab.api.TabPlayer;

public class NameTagManager {

    public void setPrefix(TabPlayer player, String prefix) {
        player.prefix = prefix;
        print(player);
    }

    public void setSuffix(TabPlayer player, String suffix) {
        player.suffix = suffix;
        print(player);
    }

    private void print(TabPlayer player) {
        System.out.println("[TAB] " + player.name + " nametag: " + player.prefix + player.name + player.suffix);
    }
}

// Stand-in for the TAB plug-in's player: the nametag prefix and suffix it shows.
package me.neznamy.tab.api;

public class TabPlayer {

    public final String name;
    public String prefix = "";
    public String suffix = "";

    public TabPlayer(String name) {
        this.name = name;
    }
}

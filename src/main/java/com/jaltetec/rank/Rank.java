/*
 * Immutable value object for one configured rank; RankManager builds one per entry under ranks and
 * stores it by its key.
 */
package com.jaltetec.rank;

/**
 * A rank from the config: its lowercase key, display name, prefix and weight.
 */
public class Rank {

    private final String key;
    private final String displayName;
    private final String prefix;
    /**
     * getAllRanks sorts on this in ascending order, so a lower weight is listed first.
     */
    private final int weight;

    public Rank(String key, String displayName, String prefix, int weight) {
        this.key = key;
        this.displayName = displayName;
        this.prefix = prefix;
        this.weight = weight;
    }

    public String getKey() {
        return key;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPrefix() {
        return prefix;
    }

    public int getWeight() {
        return weight;
    }
}

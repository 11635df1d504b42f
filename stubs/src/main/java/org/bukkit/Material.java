// Stand-in for the Bukkit 1.8 API class org.bukkit.Material.
package org.bukkit;

/**
 * Item and block types, by their 1.8 names: the ones the plug-in names, the icons its rank
 * metadata reaches through valueOf (COMPASS, EMERALD, EXP_BOTTLE, BEACON, PAINTING, IRON_DOOR).
 */
public enum Material {
    ANVIL,
    BEACON,
    BEDROCK,
    BOOK,
    BOOK_AND_QUILL,
    COMPASS,
    EMERALD,
    EMERALD_BLOCK,
    EXP_BOTTLE,
    IRON_DOOR,
    NAME_TAG,
    NETHER_STAR,
    PAINTING,
    PAPER,
    REDSTONE_BLOCK,
    SIGN,
    WOOD_DOOR,
    WOOL
}

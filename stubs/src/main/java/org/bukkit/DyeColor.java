// Stand-in for the Bukkit 1.8 API class org.bukkit.DyeColor.
package org.bukkit;

/** Dye colours with their wool data values. */
public enum DyeColor {
    WHITE(0),
    ORANGE(1),
    MAGENTA(2),
    LIGHT_BLUE(3),
    YELLOW(4),
    LIME(5),
    PINK(6),
    GRAY(7),
    SILVER(8),
    CYAN(9),
    PURPLE(10),
    BLUE(11),
    BROWN(12),
    GREEN(13),
    RED(14),
    BLACK(15);

    private final byte woolData;

    DyeColor(int woolData) {
        this.woolData = (byte) woolData;
    }

    public byte getWoolData() {
        return woolData;
    }

    /** The colour with this wool data value, or null. */
    public static DyeColor getByWoolData(byte data) {
        for (DyeColor color : values()) {
            if (color.woolData == data) {
                return color;
            }
        }
        return null;
    }
}

/*
 * Translates between Bukkit chat colors and dye colors using one fixed table, filled once when the
 * object initializes. It also builds readable names from chat color constants. Formatting codes
 * and other colors missing from the table have no dye: findDyeColor returns null for them, while
 * findDyeColorByChar falls back to WHITE. The reverse lookup scans the same table.
 */
package cc.fenlador.venom.util

import java.util.HashMap

import org.apache.commons.lang.WordUtils
import org.bukkit.ChatColor
import org.bukkit.DyeColor

object ColorUtil
{
    // Several chat colors share a dye, so the table is not one-to-one. AQUA and BLUE both map to
    // LIGHT_BLUE, and RED and DARK_RED both map to RED.
    private val colorToDye: HashMap<ChatColor, DyeColor>
    init
    {
        this.colorToDye = HashMap()

        this.colorToDye[ChatColor.RED] = DyeColor.RED
        this.colorToDye[ChatColor.AQUA] = DyeColor.LIGHT_BLUE
        this.colorToDye[ChatColor.BLUE] = DyeColor.LIGHT_BLUE
        this.colorToDye[ChatColor.GRAY] = DyeColor.SILVER
        this.colorToDye[ChatColor.GOLD] = DyeColor.ORANGE
        this.colorToDye[ChatColor.WHITE] = DyeColor.WHITE
        this.colorToDye[ChatColor.BLACK] = DyeColor.BLACK
        this.colorToDye[ChatColor.GREEN] = DyeColor.LIME
        this.colorToDye[ChatColor.YELLOW] = DyeColor.YELLOW
        this.colorToDye[ChatColor.DARK_RED] = DyeColor.RED
        this.colorToDye[ChatColor.DARK_AQUA] = DyeColor.CYAN
        this.colorToDye[ChatColor.DARK_BLUE] = DyeColor.BLUE
        this.colorToDye[ChatColor.DARK_GRAY] = DyeColor.GRAY
        this.colorToDye[ChatColor.DARK_GREEN] = DyeColor.GREEN
        this.colorToDye[ChatColor.DARK_PURPLE] = DyeColor.PURPLE
        this.colorToDye[ChatColor.LIGHT_PURPLE] = DyeColor.MAGENTA
    }

    @JvmStatic
    fun getName(color: ChatColor): String
    {
        // For example, DARK_PURPLE becomes "dark purple" and then "Dark Purple".
        return WordUtils.capitalizeFully(color.name.lowercase().replace("_", " "))
    }

    @JvmStatic
    fun findDyeColor(color: ChatColor): DyeColor?
    {
        return colorToDye[color]
    }

    @JvmStatic
    fun findDyeColorByChar(c: Char): DyeColor
    {
        val color: ChatColor?

        try
        {
            color = ChatColor.getByChar(c)
        }
        catch (ex: Exception)
        {
            return DyeColor.WHITE
        }

        // An unknown code character gives no ChatColor, and the lookup then misses. That case and
        // the exception path both yield WHITE.
        return colorToDye[color] ?: DyeColor.WHITE
    }

    @JvmStatic
    fun findColorByDyeColor(color: DyeColor): ChatColor?
    {
        // HashMap iteration order is unspecified, so for a shared dye such as LIGHT_BLUE either
        // AQUA or BLUE may be returned. Only a dye absent from the table gives null.
        return this.colorToDye.entries.firstOrNull { (_, value) ->
            value == color
        }?.key
    }
}

package cc.fenlador.venom.util

import java.text.SimpleDateFormat
import java.util.Date

object TimeUtil {

    private val PART = Regex("(\\d+)([smhdwMy])")
    private val FULL = Regex("(\\d+[smhdwMy])+")

    /**
     * Milliseconds per unit: seconds, minutes, hours, days, weeks, months (30 days) and years
     * (365 days). Minutes are a lower-case m, months an upper-case M.
     */
    private val UNITS = mapOf(
        's' to 1000L,
        'm' to 60_000L,
        'h' to 3_600_000L,
        'd' to 86_400_000L,
        'w' to 604_800_000L,
        'M' to 2_592_000_000L,
        'y' to 31_536_000_000L
    )

    /**
     * Parses a duration such as "30s", "2h" or "1d12h" into milliseconds. Anything else (including
     * "perm", which callers handle themselves, and a zero total, which they would take as
     * permanent) gives -1.
     */
    @JvmStatic fun parseTime(input: String): Long {
        if (!FULL.matches(input)) {
            return -1L
        }

        var total = 0L

        try {
            for (match in PART.findAll(input)) {
                val amount = match.groupValues[1].toLong()
                total = Math.addExact(total, Math.multiplyExact(amount, UNITS.getValue(match.groupValues[2][0])))
            }
        } catch (ex: ArithmeticException) {
            return -1L
        } catch (ex: NumberFormatException) {
            return -1L
        }

        return if (total > 0) total else -1L
    }

    /**
     * "1 day 2 hours 3 minutes 4 seconds", leaving out the zero parts; "0 seconds" below a second.
     */
    @JvmStatic fun formatIntoDetailedString(millis: Long): String {
        var seconds = Math.max(0L, millis) / 1000L

        val days = seconds / 86_400L
        seconds %= 86_400L
        val hours = seconds / 3_600L
        seconds %= 3_600L
        val minutes = seconds / 60L
        seconds %= 60L

        val parts = arrayListOf<String>()

        if (days > 0) parts.add(plural(days, "day"))
        if (hours > 0) parts.add(plural(hours, "hour"))
        if (minutes > 0) parts.add(plural(minutes, "minute"))
        if (seconds > 0 || parts.isEmpty()) parts.add(plural(seconds, "second"))

        return parts.joinToString(" ")
    }

    /**
     * A date as "MM/dd/yyyy HH:mm".
     */
    @JvmStatic fun formatIntoCalendarString(date: Date): String {
        // SimpleDateFormat is not thread-safe, and this is called from async commands.
        return SimpleDateFormat("MM/dd/yyyy HH:mm").format(date)
    }

    private fun plural(amount: Long, unit: String): String {
        return if (amount == 1L) "$amount $unit" else "$amount ${unit}s"
    }

}

// Stand-in for Proton's parameter provider interface: turns typed text into a command argument.
package cc.fenlador.proton.command.param;

import org.bukkit.command.CommandSender;

public interface ParameterType<T> {

    /** The value for the text, or null when it is refused (the provider has told the sender why). */
    T transform(CommandSender sender, String source);
}

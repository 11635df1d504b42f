// Stand-in for Proton's command dispatch: takes registered commands out of the host's command events.
package cc.fenlador.proton.command;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.server.ServerCommandEvent;

public final class CommandListener implements Listener {

    private final CommandHandler handler;

    public CommandListener(CommandHandler handler) {
        this.handler = handler;
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onPlayerCommand(PlayerCommandPreprocessEvent event) {
        String message = event.getMessage();
        String line = message.startsWith("/") ? message.substring(1) : message;
        if (handler.dispatch(event.getPlayer(), line)) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onServerCommand(ServerCommandEvent event) {
        String command = event.getCommand();
        String line = command.startsWith("/") ? command.substring(1) : command;
        if (handler.dispatch(event.getSender(), line)) {
            event.setCancelled(true);
        }
    }
}

// Stand-in for the Proton framework plug-in: owns the command handler and the menu and command listeners.
package cc.fenlador.proton;

import cc.fenlador.proton.command.CommandHandler;
import cc.fenlador.proton.command.CommandListener;
import cc.fenlador.proton.menu.MenuListener;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Proton extends JavaPlugin {

    private static volatile Proton instance;

    private final CommandHandler commandHandler = new CommandHandler();

    public Proton() {
        instance = this;
    }

    public static Proton getInstance() {
        return instance;
    }

    public CommandHandler getCommandHandler() {
        return commandHandler;
    }

    @Override
    public void onEnable() {
        instance = this;
        PluginManager pluginManager = getServer().getPluginManager();
        pluginManager.registerEvents(new CommandListener(commandHandler), this);
        pluginManager.registerEvents(new MenuListener(), this);
    }
}

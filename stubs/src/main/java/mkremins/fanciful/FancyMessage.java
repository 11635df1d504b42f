// Stand-in for Fanciful's FancyMessage: a chat line built in parts, where a part may run a command when clicked.
package mkremins.fanciful;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

public class FancyMessage {

    private final List<String> texts = new ArrayList<>();
    private final List<String> commands = new ArrayList<>();

    public FancyMessage(String text) {
        then(text);
    }

    /** Starts a new part. */
    public FancyMessage then(String text) {
        texts.add(text);
        commands.add(null);
        return this;
    }

    /** The command the last part runs when clicked. */
    public FancyMessage command(String command) {
        commands.set(commands.size() - 1, command);
        return this;
    }

    /** Sends the parts as one line; a part with a command is followed by " [/command]". */
    public void send(Player player) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < texts.size(); i++) {
            line.append(texts.get(i));
            String command = commands.get(i);
            if (command != null) {
                line.append(" [").append(command.startsWith("/") ? command : "/" + command).append(']');
            }
        }
        player.sendMessage(line.toString());
    }
}

// Stand-in for a Bukkit 1.8 server's console command sender.
package standin.server;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.conversations.Conversation;

/** The console: an operator whose messages print as "[console] message". */
final class StandInConsole extends StandInPermissible implements ConsoleCommandSender {

    private final StandInServer server;

    StandInConsole(StandInServer server) {
        this.server = server;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public void sendMessage(String message) {
        sendRawMessage(message);
    }

    @Override
    public void sendRawMessage(String message) {
        server.print("[console] ", message);
    }

    @Override
    public boolean isOp() {
        return true;
    }

    @Override
    public void setOp(boolean value) {
        throw new UnsupportedOperationException("Cannot change the operator status of the server console");
    }

    // The console never converses: every conversation here excludes non-players.

    @Override
    public boolean isConversing() {
        return false;
    }

    @Override
    public void acceptConversationInput(String input) {
    }

    @Override
    public boolean beginConversation(Conversation conversation) {
        return false;
    }

    @Override
    public void abandonConversation(Conversation conversation) {
    }
}

// Stand-in for the Bukkit 1.8 API class org.bukkit.conversations.ConversationFactory.
package org.bukkit.conversations;

import java.util.HashMap;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/** Builds conversations with the same settings. Defaults: modal, local echo on, no prefix, no escape, no timeout. */
public class ConversationFactory {

    protected Plugin plugin;
    protected boolean isModal = true;
    protected boolean localEchoEnabled = true;
    protected ConversationPrefix prefix = new NullConversationPrefix();
    protected Prompt firstPrompt = Prompt.END_OF_CONVERSATION;
    protected String escapeSequence;
    protected int timeoutSeconds;
    protected String playerOnlyMessage;

    public ConversationFactory(Plugin plugin) {
        this.plugin = plugin;
    }

    public ConversationFactory withModality(boolean modal) {
        this.isModal = modal;
        return this;
    }

    public ConversationFactory withLocalEcho(boolean localEchoEnabled) {
        this.localEchoEnabled = localEchoEnabled;
        return this;
    }

    public ConversationFactory withPrefix(ConversationPrefix prefix) {
        this.prefix = prefix;
        return this;
    }

    public ConversationFactory withFirstPrompt(Prompt firstPrompt) {
        this.firstPrompt = firstPrompt;
        return this;
    }

    /** Typing exactly this line abandons the conversation. */
    public ConversationFactory withEscapeSequence(String escapeSequence) {
        // Bukkit adds a separate canceller on each call, so several escape sequences all stay
        // active. This stub keeps only the last one set.
        this.escapeSequence = escapeSequence;
        return this;
    }

    /** Abandons the conversation after this many seconds without input. */
    public ConversationFactory withTimeout(int timeoutSeconds) {
        // A second call replaces the timeout in this stub, whereas Bukkit adds another inactivity
        // canceller.
        this.timeoutSeconds = timeoutSeconds;
        return this;
    }

    /** A conversation built for a non-player only sends this message and ends. */
    public ConversationFactory thatExcludesNonPlayersWithMessage(String playerOnlyMessage) {
        this.playerOnlyMessage = playerOnlyMessage;
        return this;
    }

    public Conversation buildConversation(Conversable forWhom) {
        Prompt prompt = firstPrompt;
        if (playerOnlyMessage != null && !(forWhom instanceof Player)) {
            String message = playerOnlyMessage;
            prompt = new Prompt() {
                @Override
                public String getPromptText(ConversationContext context) {
                    return message;
                }

                @Override
                public boolean blocksForInput(ConversationContext context) {
                    return false;
                }

                @Override
                public Prompt acceptInput(ConversationContext context, String input) {
                    return END_OF_CONVERSATION;
                }
            };
        }
        Conversation conversation = new Conversation(plugin, forWhom, prompt, new HashMap<>());
        conversation.setModal(isModal);
        conversation.setLocalEchoEnabled(localEchoEnabled);
        conversation.setPrefix(prefix);
        conversation.setEscapeSequence(escapeSequence);
        conversation.setTimeout(timeoutSeconds);
        return conversation;
    }
}

// Stand-in for the Bukkit 1.8 API class org.bukkit.conversations.Conversation.
package org.bukkit.conversations;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * A run of prompts with one Conversable. Begin sends the first prompt's text; each typed line
 * goes to the current prompt's acceptInput and the next prompt's text is sent; a null next
 * prompt ends it; the escape sequence or the inactivity timeout abandons it. Every message goes
 * through sendRawMessage with the prefix in front. The Conversable runs these on the main thread.
 */
public class Conversation {

    public enum ConversationState {
        UNSTARTED,
        STARTED,
        ABANDONED
    }

    private final Plugin plugin;
    private final Conversable forWhom;
    private final ConversationContext context;
    private Prompt currentPrompt;
    private ConversationState state = ConversationState.UNSTARTED;
    private boolean modal = true;
    private boolean localEchoEnabled = true;
    private ConversationPrefix prefix = new NullConversationPrefix();
    private String escapeSequence;
    private int timeoutSeconds;
    private BukkitTask timeoutTask;

    public Conversation(Plugin plugin, Conversable forWhom, Prompt firstPrompt) {
        this(plugin, forWhom, firstPrompt, null);
    }

    public Conversation(Plugin plugin, Conversable forWhom, Prompt firstPrompt, Map<Object, Object> initialSessionData) {
        this.plugin = plugin;
        this.forWhom = forWhom;
        this.currentPrompt = firstPrompt;
        this.context = new ConversationContext(plugin, forWhom, initialSessionData);
    }

    public Conversable getForWhom() {
        return forWhom;
    }

    public ConversationContext getContext() {
        return context;
    }

    public ConversationState getState() {
        return state;
    }

    /** A modal conversation holds back the messages other than its own from its Conversable. */
    public boolean isModal() {
        return modal;
    }

    void setModal(boolean modal) {
        this.modal = modal;
    }

    public boolean isLocalEchoEnabled() {
        return localEchoEnabled;
    }

    public void setLocalEchoEnabled(boolean localEchoEnabled) {
        this.localEchoEnabled = localEchoEnabled;
    }

    public ConversationPrefix getPrefix() {
        return prefix;
    }

    void setPrefix(ConversationPrefix prefix) {
        this.prefix = prefix == null ? new NullConversationPrefix() : prefix;
    }

    void setEscapeSequence(String escapeSequence) {
        this.escapeSequence = escapeSequence;
    }

    void setTimeout(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    /** Starts the conversation: sends the first prompt's text. Called by the Conversable. */
    public void begin() {
        if (state != ConversationState.UNSTARTED) {
            return;
        }
        state = ConversationState.STARTED;
        restartTimeout();
        outputNextPrompt();
    }

    /** Takes one typed line. Called by the Conversable while this conversation is active. */
    public void acceptInput(String input) {
        if (state != ConversationState.STARTED || currentPrompt == null) {
            return;
        }
        if (localEchoEnabled) {
            forWhom.sendRawMessage(prefix.getPrefix(context) + input);
        }
        if (escapeSequence != null && escapeSequence.equals(input)) {
            abandon();
            return;
        }
        restartTimeout();
        currentPrompt = currentPrompt.acceptInput(context, input);
        outputNextPrompt();
    }

    /** Ends the conversation and lets the Conversable move to its next queued one. */
    public void abandon() {
        if (state == ConversationState.ABANDONED) {
            return;
        }
        state = ConversationState.ABANDONED;
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
        forWhom.abandonConversation(this);
    }

    /** Sends the current prompt's text; a prompt that does not wait for input is answered at once. */
    public void outputNextPrompt() {
        while (state == ConversationState.STARTED) {
            if (currentPrompt == null) {
                abandon();
                return;
            }
            forWhom.sendRawMessage(prefix.getPrefix(context) + currentPrompt.getPromptText(context));
            if (currentPrompt.blocksForInput(context)) {
                return;
            }
            currentPrompt = currentPrompt.acceptInput(context, null);
        }
    }

    private void restartTimeout() {
        if (timeoutSeconds <= 0) {
            return;
        }
        if (timeoutTask != null) {
            timeoutTask.cancel();
        }
        BukkitScheduler scheduler = plugin != null && plugin.getServer() != null
                ? plugin.getServer().getScheduler()
                : Bukkit.getScheduler();
        timeoutTask = scheduler.runTaskLater(plugin, this::abandon, timeoutSeconds * 20L);
    }
}

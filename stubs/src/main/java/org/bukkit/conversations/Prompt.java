// Stand-in for the Bukkit 1.8 API class org.bukkit.conversations.Prompt.
package org.bukkit.conversations;

/** One step of a conversation: its text, and what the answer leads to. */
public interface Prompt extends Cloneable {

    /** Returned by acceptInput to end the conversation. */
    Prompt END_OF_CONVERSATION = null;

    String getPromptText(ConversationContext context);

    /** False for a prompt that only shows its text and moves on at once. */
    boolean blocksForInput(ConversationContext context);

    /** The next prompt, or END_OF_CONVERSATION. */
    Prompt acceptInput(ConversationContext context, String input);
}

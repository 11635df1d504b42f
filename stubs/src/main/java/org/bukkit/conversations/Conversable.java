// Stand-in for the Bukkit 1.8 API class org.bukkit.conversations.Conversable.
package org.bukkit.conversations;

/** Something that can hold a conversation: a player (or the console). */
public interface Conversable {

    boolean isConversing();

    /** Passes a typed line to the active conversation. */
    void acceptConversationInput(String input);

    /**
     * Starts the conversation, or queues it behind the active one; true when it started now.
     */
    boolean beginConversation(Conversation conversation);

    /** Ends the conversation (active or queued) without completing it. */
    void abandonConversation(Conversation conversation);

    /** Sends a message even while a modal conversation holds other messages back. */
    void sendRawMessage(String message);
}

// Stand-in for the Bukkit 1.8 API class org.bukkit.conversations.ConversationPrefix.
package org.bukkit.conversations;

/** Text put before every message a conversation sends. */
public interface ConversationPrefix {

    String getPrefix(ConversationContext context);
}

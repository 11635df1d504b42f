// Stand-in for the Bukkit 1.8 API class org.bukkit.conversations.NullConversationPrefix.
package org.bukkit.conversations;

/** No prefix. */
public class NullConversationPrefix implements ConversationPrefix {

    public NullConversationPrefix() {
    }

    @Override
    public String getPrefix(ConversationContext context) {
        return "";
    }
}

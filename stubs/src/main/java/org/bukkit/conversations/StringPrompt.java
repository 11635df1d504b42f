// Stand-in for the Bukkit 1.8 API class org.bukkit.conversations.StringPrompt.
package org.bukkit.conversations;

/** A prompt that waits for any line of text. */
public abstract class StringPrompt implements Prompt {

    public StringPrompt() {
    }

    @Override
    public boolean blocksForInput(ConversationContext context) {
        return true;
    }
}

// Stand-in for a Bukkit 1.8 server's conversation tracking: the active conversation of a Conversable and the ones queued behind it.
package standin.server;

import java.util.concurrent.ConcurrentLinkedDeque;

import org.bukkit.conversations.Conversation;

/**
 * The head of the queue is the active conversation; when it ends the next one begins. The
 * server calls every method on the main thread.
 */
final class ConversationTracker {

    private final ConcurrentLinkedDeque<Conversation> queue = new ConcurrentLinkedDeque<>();

    boolean begin(Conversation conversation) {
        if (queue.contains(conversation)) {
            return false;
        }
        queue.add(conversation);
        if (queue.peekFirst() == conversation) {
            conversation.begin();
            return true;
        }
        return false;
    }

    void abandon(Conversation conversation) {
        boolean wasActive = queue.peekFirst() == conversation;
        if (!queue.remove(conversation)) {
            return;
        }
        conversation.abandon();
        if (wasActive) {
            Conversation next = queue.peekFirst();
            if (next != null) {
                next.begin();
            }
        }
    }

    void abandonAll() {
        Conversation conversation;
        while ((conversation = queue.peekFirst()) != null) {
            queue.remove(conversation);
            conversation.abandon();
        }
    }

    void acceptInput(String input) {
        Conversation active = queue.peekFirst();
        if (active != null) {
            active.acceptInput(input);
        }
    }

    boolean isConversing() {
        return !queue.isEmpty();
    }

    boolean isConversingModally() {
        Conversation active = queue.peekFirst();
        return active != null && active.isModal();
    }
}

// Stand-in for the Bukkit 1.8 API class org.bukkit.event.Cancellable.
package org.bukkit.event;

/** An event whose outcome a listener can cancel. */
public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}

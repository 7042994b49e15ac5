/*
 * Unlike the server, which keeps one list per event type and sorts handlers by priority, this stub
 * reflects over every listener's public methods on each call.
 */
package org.bukkit.event;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.Plugin;

/**
 * Stand-in for the game server's HandlerList: every plugin's listeners, and firing an event to
 * the @EventHandler methods that take it.
 */
public final class HandlerList {
    private static final Map<Plugin, List<Listener>> listeners = new ConcurrentHashMap<>();

    public static void register(Plugin plugin, Listener listener) {
        listeners.computeIfAbsent(plugin, p -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public static void unregisterAll(Plugin plugin) {
        listeners.remove(plugin);
    }

    public static void call(Event event) {
        for (List<Listener> list : listeners.values()) {
            for (Listener listener : list) {
                for (Method method : listener.getClass().getMethods()) {
                    if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                            && method.getParameterTypes()[0].isInstance(event)) {
                        try {
                            method.invoke(listener, event);
                        } catch (ReflectiveOperationException e) {
                            e.printStackTrace(System.out);
                        }
                    }
                }
            }
        }
    }
}

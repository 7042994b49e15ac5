/*
 * Blocks logins while the plugin reports that it is initializing or updating. The kick text is
 * built from the loaded language values.
 */
package Cydelio.Cydelio.Cydelio.Functions;

import Cydelio.Cydelio.Cydelio.Data.Values;

import java.util.List;

import org.bukkit.event.player.AsyncPlayerPreLoginEvent;

public class Events {


    /**
     * The checks do not return early, so if both flags are true, the second disallow call sets the
     * final result and the player sees the updating message.
     */
    public static void E_onPlayerPreLogin(AsyncPlayerPreLoginEvent event){
        if(Values.isInitializing){
            disallowLogin(event,"server.initializing");
        }
        if(Values.isUpdating){
            disallowLogin(event,"server.updating");
        }
    }

    /**
     * Accepts a language value stored as a single string, an array or a list. Multi-line forms get
     * a newline after each line, and "&" becomes the "§" colour prefix. A missing node gives an
     * empty kick message.
     */
    private static void disallowLogin(AsyncPlayerPreLoginEvent event, String node) {
        Object object = Values.LanguageValue.get(node);
        StringBuilder message = new StringBuilder();
        if (object instanceof String text) {
            message.append(text.replace("&", "§"));
        } else if (object instanceof String[] lines) {
            for (String line : lines) {
                message.append(line.replace("&", "§")).append("\n");
            }
        } else if (object instanceof List<?>) {
            for (Object item : (List<?>) object) {
                message.append(String.valueOf(item).replace("&", "§")).append("\n");
            }
        }
        event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, String.valueOf(message));
    }
}

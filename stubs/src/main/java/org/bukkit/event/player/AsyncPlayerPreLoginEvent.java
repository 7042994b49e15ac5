package org.bukkit.event.player;

import org.bukkit.event.Event;

/**
 * Stand-in for the game server's pre-login event, fired off the main thread when a player logs in.
 */
public class AsyncPlayerPreLoginEvent extends Event {
    public enum Result { ALLOWED, KICK_OTHER }

    private Result result = Result.ALLOWED;
    private String kickMessage = "";

    public Result getLoginResult() {
        return result;
    }

    public String getKickMessage() {
        return kickMessage;
    }

    public void disallow(Result result, String message) {
        this.result = result;
        this.kickMessage = message;
    }
}

/*
 * Stand-in for the device security SDK, which can't be had here: the session is a token made once
 * for this run of the app.
 */
package net.security.device.api;

import java.util.UUID;

public final class SecurityDevice {
    private static final SecurityDevice INSTANCE = new SecurityDevice();
    private SecuritySession session;

    private SecurityDevice() {
    }

    public static SecurityDevice getInstance() {
        return INSTANCE;
    }

    public synchronized SecuritySession getSession() {
        if (session == null) {
            session = new SecuritySession();
            session.session = UUID.randomUUID().toString();
        }
        return session;
    }
}

/*
 * Stand-in for the device security SDK's session, which can't be had here.
 */
package net.security.device.api;

public class SecuritySession {
    public String session;
}

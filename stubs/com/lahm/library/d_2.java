/*
 * Stand-in for the emulator check library's callback, which can't be had here: it hears what the
 * build properties check found.
 */
package com.lahm.library;

public interface d_2 {
    void a(String info);
}

/*
 * Stand-in for the OAID library's callback, which can't be had here.
 */
package com.github.gzuliyujiang.oaid;

public interface b {
    void onOAIDGetComplete(String oaid);

    void onOAIDGetError(Exception e);
}

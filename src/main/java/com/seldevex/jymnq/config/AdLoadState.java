/*
 * Ad states: success and showing.
 */
package com.seldevex.jymnq.config;

public enum AdLoadState {
    success, showing
}

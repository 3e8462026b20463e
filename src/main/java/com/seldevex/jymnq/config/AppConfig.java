package com.seldevex.jymnq.config;

/**
 * Values that Dart sends and the native screens read.
 */
public class AppConfig {
    public static String oaid = "";
    public static int playerId;
    /**
     * Chance in percent that the video screen shows an interstitial.
     */
    public static int interstitialProbability;
    public static int nextVideoHbNum;
    public static int nextVideoYbNum;
    public static int nextHbNum;
    /**
     * Which reward the time-limited dialog's second button claims next.
     */
    public static boolean receiveAllNext = false;
}

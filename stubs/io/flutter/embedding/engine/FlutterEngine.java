/*
 * Stand-in for the Flutter engine, which can't be had here: it holds the DartExecutor that carries
 * the channels' messages.
 */
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}

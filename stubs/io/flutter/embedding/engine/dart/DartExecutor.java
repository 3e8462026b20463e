/*
 * Stand-in for the engine's Dart executor, which can't be had here. It routes a call that the Dart
 * side makes to the channel's handler, and hands each message that native sends to the Dart side,
 * which the launcher or a test plays.
 */
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    /**
     * The Dart side: sees each method that native invokes.
     */
    public interface DartSide {
        void onMethodCall(String channel, String method, Object arguments);
    }

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private DartSide dartSide;

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    public void setDartSide(DartSide dartSide) {
        this.dartSide = dartSide;
    }

    /**
     * A call from Dart; a channel with no handler answers "not implemented".
     */
    public void callFromDart(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        }
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    @Override
    public void send(String channel, String method, Object arguments) {
        if (dartSide != null) {
            dartSide.onMethodCall(channel, method, arguments);
        }
    }
}

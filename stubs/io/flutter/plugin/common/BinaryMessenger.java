// Stand-in for the Flutter engine's BinaryMessenger (the engine is a host program that no registry
// serves). It routes channel traffic in-process and without a codec: calls from the Dart side reach
// the handler registered for their channel, and what the app sends goes to the DartSide listener.
package io.flutter.plugin.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BinaryMessenger {

    /** The Dart side of the channels: receives what the app sends. */
    public interface DartSide {
        void onMethodCall(String channel, MethodCall call);

        /** kind is "success", "error" or "endOfStream". */
        void onEvent(String channel, String kind, Object event);
    }

    private final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new ConcurrentHashMap<>();
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new ConcurrentHashMap<>();
    private volatile DartSide dartSide;

    public void setDartSide(DartSide dartSide) {
        this.dartSide = dartSide;
    }

    /**
     * A method call from the Dart side; a channel without a handler answers notImplemented, and a
     * handler that throws is answered with an error, as the engine does.
     */
    public void call(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(call, result);
        } catch (RuntimeException e) {
            result.error("error", e.getMessage(), null);
        }
    }

    /** The Dart side starts listening to an event channel. */
    public void listen(String channel, Object arguments) {
        streamHandlers.get(channel).onListen(arguments, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                toDart(channel, "success", event);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                toDart(channel, "error", errorCode + ": " + errorMessage);
            }

            @Override
            public void endOfStream() {
                toDart(channel, "endOfStream", null);
            }
        });
    }

    /** The Dart side stops listening to an event channel. */
    public void cancel(String channel, Object arguments) {
        streamHandlers.get(channel).onCancel(arguments);
    }

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            methodHandlers.remove(channel);
        } else {
            methodHandlers.put(channel, handler);
        }
    }

    void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        if (handler == null) {
            streamHandlers.remove(channel);
        } else {
            streamHandlers.put(channel, handler);
        }
    }

    void invokeOnDart(String channel, MethodCall call) {
        DartSide side = dartSide;
        if (side != null) {
            side.onMethodCall(channel, call);
        }
    }

    private void toDart(String channel, String kind, Object event) {
        DartSide side = dartSide;
        if (side != null) {
            side.onEvent(channel, kind, event);
        }
    }
}

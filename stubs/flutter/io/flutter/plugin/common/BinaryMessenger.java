/*
 * Stand-in for the Flutter engine (no registry here serves the Flutter embedding): what a channel
 * registers its handler with, by channel name.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {

    void setHandler(String channel, Object handler);
}

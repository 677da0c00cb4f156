/*
 * Stand-in for the phone's messaging (Wireless Messaging API, JSR 120), which MicroEmulator 2.0.4 lacks:
 * only what mGuard calls.
 */
package javax.wireless.messaging;

public interface Message {
}

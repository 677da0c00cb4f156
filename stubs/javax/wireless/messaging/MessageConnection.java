/*
 * Stand-in for the phone's messaging (Wireless Messaging API, JSR 120), which MicroEmulator 2.0.4 lacks:
 * only what mGuard calls.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message msg) throws IOException;

    Message receive() throws IOException;
}

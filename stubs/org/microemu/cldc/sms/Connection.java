/*
 * Stand-in for the phone's messaging: MicroEmulator's Connector loads this class by name for "sms://" URLs.
 * "sms://:PORT" opens a server connection that receives the messages sent to this phone on PORT;
 * "sms://NUMBER:PORT" a client that sends to NUMBER. This phone's own number is the system property
 * sim.number (unset: the phone receives nothing). Each message sent is printed.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

    /** The server connections open on this phone, by port. */
    private static final Hashtable servers = new Hashtable();

    private String number;
    private String port;
    private final Vector inbox = new Vector();
    private boolean closed = false;

    public javax.microedition.io.Connection open(String name) throws IOException {
        String address = name.substring("sms://".length());
        int colon = address.lastIndexOf(':');
        number = address.substring(0, colon);
        port = address.substring(colon + 1);
        if (number.length() == 0) {
            synchronized (servers) {
                if (servers.containsKey(port)) {
                    throw new IOException("port " + port + " in use");
                }
                servers.put(port, this);
            }
        }
        return this;
    }

    /**
     * type is ignored and no address is set; in JSR 120 a client connection's new message carries
     * its destination and "binary" gives a BinaryMessage.
     */
    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message msg) throws IOException {
        String text = ((TextMessage) msg).getPayloadText();
        System.out.println("SMS to " + number + ":" + port + ": " + text);
        if (number.equals(System.getProperty("sim.number"))) {
            Connection server = (Connection) servers.get(port);
            if (server != null) {
                server.deliver(msg);
            }
        }
    }

    private synchronized void deliver(Message msg) {
        inbox.addElement(msg);
        notifyAll();
    }

    public synchronized Message receive() throws IOException {
        try {
            while (inbox.isEmpty()) {
                if (closed) {
                    throw new InterruptedIOException("connection closed");
                }
                wait();
            }
        } catch (InterruptedException e) {
            throw new InterruptedIOException(e.toString());
        }
        Message msg = (Message) inbox.firstElement();
        inbox.removeElementAt(0);
        return msg;
    }

    public void close() {
        synchronized (this) {
            closed = true;
            notifyAll();
        }
        synchronized (servers) {
            if (servers.get(port) == this) {
                servers.remove(port);
            }
        }
    }

    private static class Text implements TextMessage {

        private String text;

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String data) {
            text = data;
        }
    }
}

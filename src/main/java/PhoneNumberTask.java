import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/** Verifies that the number typed is this phone's own: an SMS sent to it must come back within WAIT. */
public final class PhoneNumberTask implements Runnable {

    /**
     * 29: receive has no timeout; the closer closes the server after WAIT, receive then throws,
     * and the number stays unverified.
     */
    private static final String PORT = "16001";
    private static final long WAIT = 10000L;

    private final PhoneNumberCanvas canvas;
    private final String number;
    private MessageConnection server;

    public PhoneNumberTask(PhoneNumberCanvas canvas) {
        this.canvas = canvas;
        this.number = canvas.number;
    }

    public void run() {
        String sent = "mGuard verifies " + number;
        boolean verified = false;
        TimerTask closer = new TimerTask() {
            public void run() {
                closeServer();
            }
        };
        // One timer is shared through the canvas; the lock stops two tasks from each creating one.
        synchronized (canvas) {
            if (canvas.timer == null) {
                canvas.timer = new Timer();
            }
        }
        try {
            // Listening starts before sending so the returning SMS is not missed.
            server = (MessageConnection) Connector.open("sms://:" + PORT);
            canvas.timer.schedule(closer, WAIT);
            MessageConnection client = (MessageConnection) Connector.open("sms://" + number + ":" + PORT);
            TextMessage message = (TextMessage) client.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(sent);
            client.send(message);
            client.close();
            Message received = server.receive();
            // Only our own text coming back counts; any other SMS on PORT leaves it unverified.
            verified = received instanceof TextMessage && sent.equals(((TextMessage) received).getPayloadText());
        } catch (IOException e) {
            // nothing arrived in time, or the SMS could not be sent: not verified
        }
        closer.cancel();
        closeServer();
        canvas.invalid = !verified;
        if (verified) {
            canvas.settings.display.setCurrent(canvas.settings.friendNumberCanvas);
        } else {
            canvas.repaint();
        }
    }

    private void closeServer() {
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException e) {
        }
    }
}

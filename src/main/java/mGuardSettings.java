import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

public class mGuardSettings extends MIDlet implements CommandListener {

    Display display;
    Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    Font textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    String defaultMessage = "My phone may be lost or stolen. This SMS comes from its new SIM.";
    /**
     * Cleared once messageBox supplies a message.
     */
    boolean showSavedMessage = true;

    Store store;
    PhoneNumberCanvas phoneNumberCanvas;
    FriendNumberCanvas friendNumberCanvas;
    MessageCanvas messageCanvas;
    Form nextScreen;

    TextBox ownNumberBox;
    TextBox friendNumberBox;
    TextBox messageBox;
    /**
     * The three OK commands look alike; commandAction tells them apart by identity, so each box
     * needs its own.
     */
    Command ownNumberCommand = new Command("OK", Command.OK, 1);
    Command friendNumberCommand = new Command("OK", Command.OK, 1);
    Command messageCommand = new Command("OK", Command.OK, 1);
    Command exitCommand = new Command("Exit", Command.EXIT, 1);

    public mGuardSettings() {
        display = Display.getDisplay(this);
        store = new Store(defaultMessage);
        phoneNumberCanvas = new PhoneNumberCanvas(this);
        friendNumberCanvas = new FriendNumberCanvas(this);
        messageCanvas = new MessageCanvas(this);
        nextScreen = new Form("mGuard");
        nextScreen.append("mGuard is activated.");
        nextScreen.addCommand(exitCommand);
        nextScreen.setCommandListener(this);
    }

    protected void startApp() {
        display.setCurrent(phoneNumberCanvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * After 3000 ms the alert gives way to the own-number screen.
     */
    void showNumberError() {
        Alert errorAlert = new Alert("Error", "Incorrect No", null, AlertType.INFO);
        errorAlert.setTimeout(3000);
        display.setCurrent(errorAlert, phoneNumberCanvas);
    }

    void onFriendNumberSaved() {
        display.setCurrent(messageCanvas);
    }

    /**
     * Old characters stay in the buffer; digitCount 0 marks none of them as typed.
     */
    void refresh() {
        friendNumberCanvas.digitCount = 0;
        friendNumberCanvas.number = "";
        friendNumberCanvas.repaint();
    }

    void cancel() {
        // notifyDestroyed does not call destroyApp, so it is called first.
        destroyApp(true);
        notifyDestroyed();
    }

    public void commandAction(Command c, Displayable d) {
        if (c == exitCommand) {
            cancel();
        }
        if (c == ownNumberCommand) {
            String number = ownNumberBox.getString();
            phoneNumberCanvas.digitCount = copy(number, phoneNumberCanvas.digits);
            phoneNumberCanvas.number = number;
            // Stored as soon as the box is confirmed, whatever its length.
            store.write(number, 1);
            display.setCurrent(phoneNumberCanvas);
        }
        if (c == friendNumberCommand) {
            String number = friendNumberBox.getString();
            friendNumberCanvas.digitCount = copy(number, friendNumberCanvas.buffer);
            friendNumberCanvas.number = number;
            store.write(number, 2);
            display.setCurrent(friendNumberCanvas);
        }
        if (c == messageCommand) {
            String message = messageBox.getString();
            messageCanvas.charCount = copy(message, messageCanvas.buffer);
            messageCanvas.text = message;
            // Record 3 is not written here; the tests expect it written when NEXT is pressed on
            // the message screen.
            messageCanvas.message = message;
            showSavedMessage = false;
            display.setCurrent(messageCanvas);
        }
    }

    /** Puts a box's string into a screen's typed characters; returns how many there are. */
    private int copy(String value, char[] typed) {
        // getChars throws IndexOutOfBoundsException when value is longer than typed.
        value.getChars(0, value.length(), typed, 0);
        return value.length();
    }
}

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDisplayGraphics;

/** Each test starts mGuard in MicroEmulator, headless, with a fresh record store in memory. */
public class mGuardSettingsTest {

    private static final String SIM = "7654321";
    /**
     * Negative, so they never equal the character codes that type passes as keys.
     */
    private static final int NEXT = -7, CANCEL = -6, EDIT = -5, CLEAR = -8;

    private mGuardSettings settings;

    @BeforeClass
    public static void setSimNumber() {
        // The sms stub reads this as the phone's own number; it is set before MicroEmulator starts
        // so SIM gets its SMS back.
        System.setProperty("sim.number", SIM);
    }

    @Before
    public void start() throws Exception {
        // An in-memory record store makes each test start from the seeded records.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "mGuardSettings"});
        // The MIDlet starts on another thread; this waits up to 100 × 50 ms, 5 s.
        for (int i = 0; i < 100 && !(MIDletBridge.getCurrentMIDlet() instanceof mGuardSettings); i++) {
            Thread.sleep(50);
        }
        settings = (mGuardSettings) MIDletBridge.getCurrentMIDlet();
        waitFor(settings.phoneNumberCanvas);
    }

    @After
    public void stop() throws Exception {
        // Tests that already ended the MIDlet skip this.
        if (MIDletBridge.getCurrentMIDlet() == settings) {
            settings.cancel();
            waitUntilEnded();
        }
    }

    private void waitFor(Displayable screen) throws InterruptedException {
        for (int i = 0; i < 100 && settings.display.getCurrent() != screen; i++) {
            Thread.sleep(50);
        }
        assertTrue(settings.display.getCurrent() == screen);
    }

    private void waitForError() throws InterruptedException {
        for (int i = 0; i < 100 && !(settings.display.getCurrent() instanceof Alert); i++) {
            Thread.sleep(50);
        }
        assertEquals("Incorrect No", ((Alert) settings.display.getCurrent()).getString());
    }

    private void waitUntilEnded() throws InterruptedException {
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == settings; i++) {
            Thread.sleep(50);
        }
        assertFalse(MIDletBridge.getCurrentMIDlet() == settings);
    }

    private void type(PhoneNumberCanvas canvas, String keys) {
        for (int i = 0; i < keys.length(); i++) {
            // The character itself is the key code.
            canvas.keyPressed(keys.charAt(i));
        }
    }

    private void type(FriendNumberCanvas canvas, String keys) {
        for (int i = 0; i < keys.length(); i++) {
            canvas.keyPressed(keys.charAt(i));
        }
    }

    @Test
    public void shortOwnNumberShowsErrorAndStoresNothing() throws Exception {
        type(settings.phoneNumberCanvas, "123456");
        settings.phoneNumberCanvas.keyPressed(NEXT);
        waitForError();
        assertEquals("99999999", settings.store.read(1));
    }

    @Test
    public void simNumberIsVerifiedAndFriendScreenShows() throws Exception {
        settings.phoneNumberCanvas.keyPressed(SIM.charAt(0));
        // A digit typed and cleared must not end up in the number.
        settings.phoneNumberCanvas.keyPressed(CLEAR);
        type(settings.phoneNumberCanvas, SIM);
        settings.phoneNumberCanvas.keyPressed(NEXT);
        // The stub hands the SMS over inside send, so this needs no long wait.
        waitFor(settings.friendNumberCanvas);
        assertEquals(SIM, settings.store.read(1));
        assertFalse(settings.phoneNumberCanvas.invalid);
    }

    @Test
    public void otherNumberEndsInvalid() throws Exception {
        type(settings.phoneNumberCanvas, "1234567");
        settings.phoneNumberCanvas.keyPressed(NEXT);
        // Up to 300 × 50 ms, 15 s, longer than the task's 10 s WAIT, since an unverified number
        // fails only when the closer fires.
        for (int i = 0; i < 300 && !settings.phoneNumberCanvas.invalid; i++) {
            Thread.sleep(50);
        }
        assertTrue(settings.phoneNumberCanvas.invalid);
        assertTrue(settings.display.getCurrent() == settings.phoneNumberCanvas);
    }

    @Test
    public void friendNumberIsSavedAndMessageScreenShows() throws Exception {
        settings.friendNumberCanvas.keyPressed('9');
        settings.friendNumberCanvas.keyPressed(CLEAR);
        type(settings.friendNumberCanvas, "9876543");
        settings.friendNumberCanvas.keyPressed(NEXT);
        waitFor(settings.messageCanvas);
        assertEquals("9876543", settings.store.read(2));
    }

    @Test
    public void shortFriendNumberShowsErrorAndEmptiesField() throws Exception {
        type(settings.friendNumberCanvas, "123456");
        settings.friendNumberCanvas.keyPressed(NEXT);
        waitForError();
        // The error empties the field, so the next digit starts a new number.
        assertEquals("", settings.friendNumberCanvas.number);
        type(settings.friendNumberCanvas, "9");
        assertEquals("9", settings.friendNumberCanvas.number);
        assertEquals("99999999", settings.store.read(2));
    }

    @Test
    public void typedMessageIsSavedAndNextScreenShows() throws Exception {
        MessageCanvas canvas = settings.messageCanvas;
        // the same key again right after a clear or a space starts a new letter
        int[] keys = {'4', CLEAR, '4', '4', '#', '3', '3', '*', '3', '*', '9', '6', CLEAR};
        for (int i = 0; i < keys.length; i++) {
            canvas.keyPressed(keys[i]);
        }
        canvas.keyPressed(NEXT);
        waitFor(settings.nextScreen);
        assertEquals("He d w", settings.store.read(3));
    }

    @Test
    public void storedMessageIsKeptWhenNothingIsTyped() throws Exception {
        settings.messageCanvas.keyPressed(NEXT);
        waitFor(settings.nextScreen);
        assertEquals(settings.defaultMessage, settings.store.read(3));
    }

    @Test
    public void cancelEndsTheMidlet() throws Exception {
        settings.friendNumberCanvas.keyPressed(CANCEL);
        waitUntilEnded();
    }

    @Test
    public void exitOnNextScreenEndsTheMidlet() throws Exception {
        settings.commandAction(settings.exitCommand, settings.nextScreen);
        waitUntilEnded();
    }

    @Test
    public void ownNumberBoxGoesBackToItsScreen() throws Exception {
        settings.phoneNumberCanvas.keyPressed(EDIT);
        waitFor(settings.ownNumberBox);
        // Six digits are stored as they are; the seventh is then typed on the canvas after them.
        settings.ownNumberBox.setString(SIM.substring(0, 6));
        settings.commandAction(settings.ownNumberCommand, settings.ownNumberBox);
        waitFor(settings.phoneNumberCanvas);
        assertEquals(SIM.substring(0, 6), settings.store.read(1));
        type(settings.phoneNumberCanvas, SIM.substring(6));
        settings.phoneNumberCanvas.keyPressed(NEXT);
        waitFor(settings.friendNumberCanvas);
        assertEquals(SIM, settings.store.read(1));
    }

    @Test
    public void friendNumberBoxGoesBackToItsScreen() throws Exception {
        settings.friendNumberCanvas.keyPressed(EDIT);
        waitFor(settings.friendNumberBox);
        settings.friendNumberBox.setString("987654");
        settings.commandAction(settings.friendNumberCommand, settings.friendNumberBox);
        waitFor(settings.friendNumberCanvas);
        type(settings.friendNumberCanvas, "3");
        settings.friendNumberCanvas.keyPressed(NEXT);
        waitFor(settings.messageCanvas);
        assertEquals("9876543", settings.store.read(2));
    }

    @Test
    public void messageBoxGoesBackToItsScreen() throws Exception {
        settings.store.write("Hello", 3); // saved at an earlier start
        settings.messageCanvas.keyPressed(EDIT);
        waitFor(settings.messageBox);
        // The box is expected to open with the stored message.
        assertEquals("Hello", settings.messageBox.getString());
        settings.messageBox.setString("Hi");
        settings.commandAction(settings.messageCommand, settings.messageBox);
        waitFor(settings.messageCanvas);
        // This '*' gives the trailing space in the expected "Hi ".
        settings.messageCanvas.keyPressed('*');
        settings.messageCanvas.keyPressed(NEXT);
        waitFor(settings.nextScreen);
        assertEquals("Hi ", settings.store.read(3));
    }

    @Test
    public void longWordShowsAllLettersInBothLoops() {
        String word = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        settings.store.write(word, 3);
        // 26 letters break after 22: "ABCDEFGHIJKLMNOPQRSTUV" then "WXYZ", each line followed by
        // |.
        assertEquals("ABCDEFGHIJKLMNOPQRSTUV|WXYZ|", paintedLines());
        // Now the typed text is painted instead of record 3.
        settings.showSavedMessage = false;
        settings.messageCanvas.text = word;
        assertEquals("ABCDEFGHIJKLMNOPQRSTUV|WXYZ|", paintedLines());
        assertEquals("ABCDEFGHIJKLMNOPQRSTUV|WXYZ|", paintedLines()); // a repaint shows it all again
    }

    /** The message screen's lines, as its paint draws them between the heading and the box. */
    private String paintedLines() {
        final List<String> drawn = new ArrayList<String>();
        BufferedImage image = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
        // drawString is overridden to record each string; the image only gives the graphics a
        // surface.
        settings.messageCanvas.paint(new J2SEDisplayGraphics(image.createGraphics(), null) {
            public void drawString(String str, int x, int y, int anchor) {
                drawn.add(str);
            }
        });
        String lines = "";
        // Without the closing label indexOf gives -1 and subList throws.
        for (String line : drawn.subList(drawn.indexOf(" Message") + 1, drawn.indexOf("Message to be sent to your"))) {
            lines += line + "|";
        }
        return lines;
    }
}

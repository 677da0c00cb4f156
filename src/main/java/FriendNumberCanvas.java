import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Keypad entry screen for the friend's number. Typed characters go into buffer, and number is
 * rebuilt from the first digitCount of them. Next stores number in slot 2 of settings.store.
 */
public final class FriendNumberCanvas extends Canvas {

    private mGuardSettings settings;

    private int canvasWidth = 0;
    private int canvasHeight = 0;
    private static int centerX = 0;
    private static int unit = 0;
    private int baseY;
    private boolean showSaved = false;

    char[] buffer = new char[100];
    private long lastKeyTime = -1L;
    private int lastKey = -1;
    private int cycleIndex = 0;
    int digitCount = 0;
    private int cursorX = 15;
    String number = "";

    private String[] keyChars = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", " "};

    public FriendNumberCanvas(mGuardSettings settings) {
        this.settings = settings;

        canvasWidth = this.getWidth();
        canvasHeight = this.getHeight();
        setFullScreenMode(true);
        centerX = canvasWidth / 2;
        unit = 10;
        baseY = canvasHeight / 4 - 10;
    }

    protected final void paint(Graphics g) {
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        g.setFont(settings.titleFont);
        g.setColor(0xff0000);
        g.drawString("m", (this.getWidth() / 2) - 15, 15, Graphics.BASELINE | Graphics.RIGHT);
        g.setColor(0xfffff0);
        g.drawString("Guard", (this.getWidth() / 2) - 15, 15, Graphics.BASELINE | Graphics.LEFT);
        g.setColor(0xfffff0);
        g.drawString("Next", this.getWidth() - 25, this.getHeight() - 5, Graphics.BASELINE | Graphics.HCENTER);//bottom-right
        g.drawString("Cancel", this.getWidth() / 7, this.getHeight() - 5, Graphics.BASELINE | Graphics.HCENTER);
        g.setFont(settings.smallFont);
        g.setColor(0xfffff0);
        g.drawString("Enter a mobile No. to which you", 10, 2 * baseY, Graphics.BASELINE | Graphics.LEFT);
        g.drawString("would like to be informed when ", 10, 2 * baseY + 15, Graphics.BASELINE | Graphics.LEFT);
        g.drawString("phone is lost, stolen or SIM ", 10, 2 * baseY + 30, Graphics.BASELINE | Graphics.LEFT);
        g.drawString("changed.", 10, 2 * baseY + 45, Graphics.BASELINE | Graphics.LEFT);

        g.drawString("Friend's No.", 60, 3 * baseY + 40, Graphics.BASELINE | Graphics.HCENTER);
        g.fillRoundRect(10, 3 * baseY + 45, this.getWidth() - 20, 2 * unit - 2, 10, 10);
        g.setColor(0);
        // While showSaved is set, the box shows the stored slot-2 value instead of the typed
        // number. Any keypad key clears the flag again.
        if (showSaved) {
            String savedNumber = settings.store.read(2);
            
            // A stored value equal to "99999999" is drawn as an empty string rather than shown.
            if(savedNumber.compareTo("99999999") == 0){
                g.drawString("", centerX, 3 * baseY + 60, Graphics.HCENTER | Graphics.BASELINE);
            }
            else
                g.drawString(savedNumber, centerX, 3 * baseY + 60, Graphics.HCENTER | Graphics.BASELINE);
        }
        if (!showSaved) {
            g.drawString(number, centerX, 3 * baseY + 60, Graphics.HCENTER | Graphics.BASELINE);
        }
        g.setColor(0xfffff0);
        //border for the textbox
        g.drawRoundRect(9, 3 * baseY + 25, this.getWidth() - 18, 4 * unit, 10, 10);
    }

    protected final void keyPressed(int keyCode) {
        switch (keyCode) {

            case -7:
                int nNumber = number.length();
                // Next needs at least 7 characters, and a '+' entered with '*' counts toward them.
                if (nNumber > 6)
                {
                    settings.store.write(number, 2);
                    settings.onFriendNumberSaved();
                }
                // Shorter input shows an "Incorrect No" alert for 3000 ms, and nothing is stored.
                if (nNumber < 7) {
                    Alert errorAlert = new Alert(
                            "Error",
                            "Incorrect No",
                            null,
                            AlertType.INFO
                    );
                    errorAlert.setTimeout(3000);
                    settings.display.setCurrent(errorAlert);
                    settings.refresh();
                }
                break;
            case -6:

                settings.cancel();
                break;

            case -5: //Edit.
               
                // This is set before leaving, so that on return paint shows the stored number
                // rather than the keypad buffer.
                showSaved = true;
                // The box takes at most 14 characters, the same count at which keypad digits stop
                // appending.
                settings.friendNumberBox = new TextBox("Edit No.", "", 14, TextField.PHONENUMBER);
                settings.friendNumberBox.addCommand(settings.friendNumberCommand);
                settings.friendNumberBox.setString(settings.friendNumberCanvas.number);
                settings.friendNumberBox.setCommandListener(settings);
                settings.display.setCurrent(settings.friendNumberBox);
                break;
            case -8:
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
            case '*':
                if (showSaved){
                    showSaved = false;
                }
                // digit is a valid keyChars index only for keys 0 to 9, so it is used only inside
                // the numeric branch below.
                int digit = keyCode - KEY_NUM0;
                long now = System.currentTimeMillis();
                if ((keyCode >= KEY_NUM0) && (keyCode <= KEY_NUM9)) {

                    // Each keyChars entry holds one character, so cycling always yields the
                    // pressed digit. A repeat within 100 ms, or any digit once 14 are entered,
                    // overwrites the last character instead of appending one. For example, at 14
                    // digits, pressing 5 turns "...7" into "...5".
                    if ((digit == lastKey) && (now - lastKeyTime <= 100L) || digitCount >= 14) {
                        cycleIndex = ((cycleIndex + 1) % keyChars[digit].length());
                        char ch = keyChars[digit].charAt(cycleIndex);
                        buffer[(digitCount - 1)] = ch;
                    } else {
                        cycleIndex = 0;
                        char ch = keyChars[digit].charAt(cycleIndex);
                        buffer[(digitCount++)] = ch;
                        cursorX += 5;
                    }
                    lastKeyTime = System.currentTimeMillis();
                    lastKey = digit;
                }
                if (keyCode == '*') {
                    cycleIndex = 0;
                    // '*' enters a '+' as a new character.
                    buffer[(digitCount++)] = '+';
                    cursorX += 5;
                }
                if (keyCode == -8) {
                    if (digitCount > 0) {
                        digitCount -= 1;
                    }
                    // Clearing lastKey makes the next digit append even if it matches the key
                    // pressed before the deletion.
                    lastKey = -1;
                    cursorX -= 5;
                }
                // number is rebuilt after every key, so paint and Next always see exactly the
                // first digitCount characters.
                number = "";
                for (int x = 0; x < digitCount; x++) {
                    number += buffer[x];
                }
                repaint();
                break;
        }

        repaint();
    }
}

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Entry screen for the user's own number. At least 7 characters are needed, and a valid entry is
 * stored in slot 1 and handed to PhoneNumberTask on its own thread.
 */
public final class PhoneNumberCanvas extends Canvas {

    mGuardSettings settings;

    private int canvasWidth = 0;
    private int canvasHeight = 0;
    private int centerX;

    Timer timer;
    private boolean showSaved = false;

    char[] digits = new char[100];
    private long lastKeyTime = -1L;
    private int lastKey = -1;
    private int cycleIndex = 0;
    int digitCount = 0;
    private int cursorX = 15;
    String number = "";

    private String[] keyChars = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", " "};

    /**
     * When set, the upper text says the number could not be verified, in place of the usual
     * instructions.
     */
    boolean invalid = false;

    public PhoneNumberCanvas(final mGuardSettings settings) {
        this.settings = settings;

        canvasWidth = this.getWidth();
        canvasHeight = this.getHeight();
        setFullScreenMode(true);
        centerX = canvasWidth / 2;
    }

    protected final void paint(Graphics g) {
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        g.drawRect(0, 0, this.getWidth(), 25);
        g.drawRect(0, this.getHeight() - 25, this.getWidth(), 25);
        g.setFont(settings.titleFont);
        g.setColor(0xff0000);
        // Positions are fractions of the canvas size captured in the constructor, so the layout
        // scales with the screen.
        g.drawString("m", (int) (canvasWidth * 0.452), (int) (canvasHeight * 0.095), Graphics.BASELINE | Graphics.RIGHT);
        g.setColor(0xfffff0);
        g.drawString("Guard", (int) (canvasWidth * 0.45), (int) (canvasHeight * 0.095), Graphics.BASELINE | Graphics.LEFT);
        g.drawString("Next", this.getWidth() - 25, this.getHeight() - 5, Graphics.BASELINE | Graphics.HCENTER);//bottom-right
        g.drawString("Cancel", this.getWidth() / 7, this.getHeight() - 5, Graphics.BASELINE | Graphics.HCENTER);
        g.setFont(settings.textFont);
        g.setColor(0xfffff0);
        if (!invalid) {
            g.drawString("Please furnish the following", (int) (canvasWidth * 0.05), (int) (canvasHeight * 0.3), Graphics.BASELINE | Graphics.LEFT);
            g.drawString("information for the activation", (int) (canvasWidth * 0.05), (int) (canvasHeight * 0.4), Graphics.BASELINE | Graphics.LEFT);
            g.drawString("of mGuard", (int) (canvasWidth * 0.05), (int) (canvasHeight * 0.5), Graphics.BASELINE | Graphics.LEFT);
        }
        if (invalid) {
            g.drawString("Could not verify your No. mGuard ", (int) (canvasWidth * 0.05), (int) (canvasHeight * 0.3), Graphics.BASELINE | Graphics.LEFT);
            g.drawString("cannot continue without your ", (int) (canvasWidth * 0.05), (int) (canvasHeight * 0.4), Graphics.BASELINE | Graphics.LEFT);
            g.drawString("mobile No.", (int) (canvasWidth * 0.05), (int) (canvasHeight * 0.5), Graphics.BASELINE | Graphics.LEFT);
        }
        g.drawString("Enter your own phone No.", this.getWidth() / 2, (int) (canvasHeight * 0.67), Graphics.HCENTER | Graphics.BASELINE);
        g.fillRoundRect((int) (canvasHeight * 0.07), (int) (canvasHeight * 0.69), canvasWidth - (int) (canvasWidth * 0.12), (int) (canvasHeight * 0.1), 10, 10);
        g.setColor(0x000000);
        // While showSaved is set, the stored slot-1 value is drawn instead of the typed number.
        if (showSaved) {
            g.drawString(settings.store.read(1), centerX, (int) (canvasHeight * 0.75), Graphics.HCENTER | Graphics.BASELINE);
        }
        if (!showSaved) {
            g.drawString(number, centerX, (int) (canvasHeight * 0.75), Graphics.HCENTER | Graphics.BASELINE);
        }
        g.setColor(0xfffff0);
        g.drawRoundRect((int) (canvasHeight * 0.05), (int) (canvasHeight * 0.6), canvasWidth - (int) (canvasWidth * 0.09), (int) (canvasHeight * 0.2), 10, 10);
    }

    protected final void keyPressed(int keyCode) {
        switch (keyCode) {
            case -7:  // Next
                int nNumber = number.length();

                // Seven or more characters are needed, and a '+' counts toward them. Shorter
                // entries go to settings.showNumberError, and nothing is stored.
                if (nNumber > 6) {
                    settings.store.write(number, 1);

                    // The number is stored before the task starts. Running the task on a new
                    // Thread lets keyPressed return without waiting for it.
                    new Thread(new PhoneNumberTask(this)).start();
                } else {
                    settings.showNumberError();
                }
                break;

            case -6:  // Cancel
                settings.cancel();
                break;

            case -5: // Edit
                // This is set before leaving, so that on return paint shows the stored slot-1
                // value rather than the keypad buffer.
                showSaved = true;
                settings.ownNumberBox = new TextBox("Enter your No.", "", 14, TextField.PHONENUMBER);
                settings.ownNumberBox.addCommand(settings.ownNumberCommand);
                settings.ownNumberBox.setString(settings.phoneNumberCanvas.number);
                // The typed string is copied into the box before it is cleared. The digits array
                // and digitCount are not touched here.
                settings.phoneNumberCanvas.number = "";
                settings.ownNumberBox.setCommandListener(settings);
                settings.display.setCurrent(settings.ownNumberBox);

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

                showSaved = false;
                long now = System.currentTimeMillis();
                if ((keyCode >= KEY_NUM0) && (keyCode <= KEY_NUM9)) {
                    int digit = keyCode - KEY_NUM0;

                    // Each keyChars entry holds one character, so cycling always gives the pressed
                    // digit. A repeat within 100 ms, or any digit once 14 are entered, overwrites
                    // the last character instead of appending one.
                    if ((digit == lastKey) && (now - lastKeyTime <= 100L) || digitCount >= 14) {
                        cycleIndex = ((cycleIndex + 1) % keyChars[digit].length());
                        char ch = keyChars[digit].charAt(cycleIndex);
                        digits[(digitCount - 1)] = ch;
                    } else {
                        cycleIndex = 0;
                        char ch = keyChars[digit].charAt(cycleIndex);
                        digits[(digitCount++)] = ch;

                        cursorX += 5;
                    }

                    lastKeyTime = System.currentTimeMillis();
                    lastKey = digit;
                }
                if (keyCode == '*') {
                    cycleIndex = 0;
                    // '*' enters a '+' as a new character.
                    digits[(digitCount++)] = '+';
                    cursorX += 5;
                }
                if (keyCode == -8) {
                    if (digitCount > 0) {
                        digitCount -= 1;
                    }
                    // Clearing lastKey makes the next digit append even if it repeats the key
                    // pressed before the deletion.
                    lastKey = -1;
                    cursorX -= 5;
                }
                // number is rebuilt after every key, so paint and Next always see exactly the
                // first digitCount characters.
                number = "";
                for (int x = 0; x < digitCount; x++) {
                    number += digits[x];
                }
                repaint();
                break;
        }

        repaint();
    }
}

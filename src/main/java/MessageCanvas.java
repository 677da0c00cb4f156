import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Keypad entry for the message sent to the friend. It offers multi-tap letters and a '#' case
 * toggle, and it wraps the text at 22 characters per line when drawing.
 */
public final class MessageCanvas extends Canvas {

    private mGuardSettings settings;

    private int canvasWidth = 0;
    private int canvasHeight = 0;
    private static int centerX = 0;
    private static int lineSpacing = 0;
    private int baseY;

    char[] buffer = new char[160];
    private long lastKeyTime = -1L;
    private int lastKey = -1;
    private int cycleIndex = 0;
    int charCount = 0;
    /**
     * An odd caseMode means upper case and an even one means lower case. It starts at 1, so entry
     * begins in upper case.
     */
    private int caseMode = 1;
    private int cursorX = 15;
    String text = "";
    public String message = "";

    /**
     * keys is the table in use, and '#' swaps it between lowerKeys and upperKeys. Each entry lists
     * a key's letters followed by its digit.
     */
    private String[] keys = {"0", "1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9", " "};
    private String[] lowerKeys = {"0", "1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9", " "};
    private String[] upperKeys = {"0", "1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9", " "};

    private int lineLength;
    private String separator = " ";
    private boolean wrapping;
    private String line;

    public MessageCanvas(mGuardSettings settings) {
        this.settings = settings;
        canvasWidth = this.getWidth();
        canvasHeight = this.getHeight();
        setFullScreenMode(true);
        centerX = canvasWidth / 2;
        lineSpacing = 10;
        baseY = canvasHeight / 4 - 10;
    }

    protected final void paint(Graphics g) {
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        g.setFont(settings.titleFont);
        g.setColor(0xff0000);
        g.drawString("m", (this.getWidth() / 2) - 15, 15, Graphics.BASELINE | Graphics.RIGHT);
        g.setColor(0xfffff0);
        g.drawString("Guard", (this.getWidth() / 2) - 15, 15, Graphics.BASELINE | Graphics.LEFT);
        g.drawString("Next", this.getWidth() - 25, this.getHeight() - 5, Graphics.BASELINE | Graphics.HCENTER);//bottom-right
        g.drawString("Cancel", this.getWidth() / 7, this.getHeight() - 5, Graphics.BASELINE | Graphics.HCENTER);
        g.setFont(settings.textFont);
        //Displays the word Message
        g.drawString(" Message", 60, 3 * baseY + 5, Graphics.BASELINE | Graphics.HCENTER);
        g.fillRoundRect(10, 3 * baseY + 10, this.getWidth() - 20, 8 * lineSpacing - 2, 10, 10);

        //Sets the message to be displayed

        g.setColor(0x00000);
        g.setFont(settings.smallFont);
        // When showSavedMessage is set, the stored slot-3 text is wrapped and drawn in place of
        // the typed text.
        if (settings.showSavedMessage) {
            String overSpilled = settings.store.read(3);
            int lineY = (3 * baseY) + 25;

            wrapping = true;
            while (wrapping) {
                lineLength = overSpilled.length();  //to determine the length of a string

                if (lineLength > 22) { //the chosen line length (as seen on canvas)
                    line = overSpilled.substring(0, 22); //the first 22 characters form the line
                    int lastSpace = line.lastIndexOf(' '); //finds the last white space so that the line does not split any words
                    // A lineLength above 22 guarantees that indexes 21 and 22 exist for these
                    // substrings.
                    String first = overSpilled.substring(21, 22); //last character of the line
                    String last = overSpilled.substring(22, 23); //first character after the line
                    // With no space in the first 22 characters, the line is cut hard at 22 and the
                    // word continues on the next line.
                    if (line.indexOf(separator) == -1) {
                        g.drawString(line, centerX, lineY, Graphics.HCENTER | Graphics.BASELINE); //this part displays the whole word in the line if it does not have a space
                        overSpilled = overSpilled.substring(22);//sets the rest of the string to be kept and used until the line is filled
                    } else if (first == separator || last == separator) {
                        g.drawString(line, centerX, lineY, Graphics.HCENTER | Graphics.BASELINE); //this part displays the whole word in the line if it does not have a space
                        overSpilled = overSpilled.substring(23);    //sets the rest of the string to be kept and used until the line is filled
                    } else {
                        // The line is cut before its last space, and that space is dropped. For
                        // example, in "phone lost, call tomorrow" (25 characters) the last space
                        // among the first 22 is at index 16. So "phone lost, call" is drawn and
                        // "tomorrow" is carried over.
                        line = line.substring(0, lastSpace); //cuts the line at the last space
                        overSpilled = overSpilled.substring(lastSpace + 1, lineLength);
                        g.drawString(line, centerX, lineY, Graphics.HCENTER | Graphics.BASELINE);
                    }
                    lineY = lineY + 20;
                }
                else
                    {
                    g.drawString(overSpilled, centerX, lineY, Graphics.HCENTER | Graphics.BASELINE);
                }
                if (lineLength <= 22) {
                    wrapping = false;
                }
            }
        }

        if (!settings.showSavedMessage) {
            int lineLength;
            int lastSpace;
            String line;
            String text = this.text; //wraps a copy, so that each repaint shows the whole message
            int lineY = (3 * baseY) + 25;

            wrapping = true;
            while (wrapping) {
                lineLength = text.length();  //to determine the length of a string

                if (lineLength > 22) { //the chosen line length (as seen on canvas)
                    line = text.substring(0, 22); //the first 22 characters form the line
                    lastSpace = line.lastIndexOf(' '); //finds the last white space so that the line does not split any words


                    String first = text.substring(21, 22); //last character of the line
                    String last = text.substring(22, 23); //first character after the line
                    if (line.indexOf(separator) == -1) {
                        g.drawString(line, centerX, lineY, Graphics.HCENTER | Graphics.BASELINE); //this part displays the whole word in the line if it does not have a space
                        text = text.substring(22);//sets the rest of the string to be kept and used until the line is filled
                    }
                    else if (first == separator || last == separator) {
                        g.drawString(line, centerX, lineY, Graphics.HCENTER | Graphics.BASELINE); //this part displays the whole word in the line if it does not have a space
                        text = text.substring(23);    //sets the rest of the string to be kept and used until the line is filled
                    }
                    else {
                        // Same cut as the saved-message loop: the text before the last space is
                        // drawn, and the rest resumes after that space.
                        line = line.substring(0, lastSpace); //cuts the line at the last space
                        text = text.substring(lastSpace + 1, lineLength);
                        g.drawString(line, centerX, lineY, Graphics.HCENTER | Graphics.BASELINE);
                    }
                    lineY = lineY + 20;
                }
                // The final piece of 22 characters or fewer is drawn here, including an empty
                // string when nothing was typed.
                if (lineLength <= 22) {
                    g.drawString(text, centerX, lineY, Graphics.HCENTER | Graphics.BASELINE);                   
                    wrapping = false;
                }
            }
        }
        g.setColor(0xfffff0);
        g.drawRoundRect(9, 3 * baseY - 10, this.getWidth() - 18, 10 * lineSpacing, 10, 10);//this is the textbox for the message to be displayed
        g.setFont(settings.smallFont);
        g.drawString("Message to be sent to your", 10, 2 * baseY - 10, Graphics.BASELINE | Graphics.LEFT);
        g.drawString("friend,when your phone is stolen", 10, 2 * baseY + 5, Graphics.BASELINE | Graphics.LEFT);

        //displays ABC or abc when # is pressed
        if (caseMode % 2 == 0) {
            g.drawString(" abc", 150, 3 * baseY + 5, Graphics.BASELINE | Graphics.HCENTER);
        }
        if (caseMode % 2 == 1) {
            g.drawString(" ABC", 150, 3 * baseY + 5, Graphics.BASELINE | Graphics.HCENTER);
        }
    }

    public final void handleKey(int keyCode) {
        long now = System.currentTimeMillis();

        if ((keyCode >= KEY_NUM0) && (keyCode <= KEY_NUM9)) {
            int digit = keyCode - KEY_NUM0;
            // For example, pressing 2 three times, each within 500 ms of the last, gives A, then
            // B, then C in the same position. A fourth press gives 2, and a fifth wraps back to A.
            // A slower press starts a new character. Once 110 characters are entered, every digit
            // key cycles the last character instead of appending.
            if ((digit == lastKey) && (now - lastKeyTime <= 500L) || charCount >= 110) {
                cycleIndex = ((cycleIndex + 1) % keys[digit].length());
                char ch = keys[digit].charAt(cycleIndex);
                buffer[(charCount - 1)] = ch;
            } else {
                cycleIndex = 0;
                char ch = keys[digit].charAt(cycleIndex);
                buffer[(charCount++)] = ch;
                cursorX += 5;
            }
            lastKeyTime = System.currentTimeMillis();
            lastKey = digit;
        }
        // '*' inserts a space and clears lastKey, so the next press of the same digit starts a new
        // character.
        if (keyCode == '*') {
            cycleIndex = 0;
            char ch = separator.charAt(cycleIndex);
            buffer[(charCount++)] = ch;
            cursorX += 5;
            lastKey = -1;
        }
        // Deletion only shortens the count while it is above zero, and it clears lastKey so the
        // next digit appends.
        if ((keyCode == -8) &&
                (charCount > 0)) {
            charCount -= 1;
            lastKey = -1;
        }
        // text and message are rebuilt identically from the buffer. paint wraps text, while Next
        // and Edit use message.
        text = "";
        message = "";
        for (int x = 0; x < charCount; x++) {
            text = (text + buffer[x]);
            message = (message + buffer[x]);
        }
        repaint();
    }

    protected final void keyPressed(int keyCode) {
        switch (keyCode) {
            case -7:
                // Only typed text is written to slot 3. While the saved message is on screen the
                // store is left unchanged, and the next screen is shown in both cases.
                if (!settings.showSavedMessage) {
                    settings.store.write(message, 3);
                }
                settings.display.setCurrent(settings.nextScreen);
                break;
            case -6:

                settings.cancel();
                break;            
            case KEY_POUND: // (#) changes between ABC and abc
                // Each '#' flips the parity of caseMode. Only characters typed afterwards use the
                // new table, so existing ones keep their case.
                caseMode++;
                if (caseMode % 2 == 0) {
                    keys = lowerKeys;
                }
                if (caseMode % 2 == 1) {
                    keys = upperKeys;
                }
                break;
            case -5: // Edit
                // The edit box allows 110 characters, the same count at which keypad entry stops
                // appending.
                settings.messageBox = new TextBox("Edit message", "", 110, TextField.ANY);
                settings.messageBox.addCommand(settings.messageCommand);
                // The box starts from the stored message when it is on screen or still equals
                // settings.defaultMessage. Otherwise it starts from the typed message.
                if (settings.showSavedMessage || settings.store.read(3).compareTo(settings.defaultMessage) == 0) {
                    settings.messageBox.setString(settings.store.read(3));
                } else {
                    settings.messageBox.setString(settings.messageCanvas.message);
                }
                settings.messageBox.setCommandListener(settings);
                settings.display.setCurrent(settings.messageBox);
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
                // Any typing key leaves the saved message and switches paint to the typed text.
                // Typing continues from the existing keypad buffer.
                settings.showSavedMessage = false;
                handleKey(keyCode);
                break;
        }

        repaint();
    }
}

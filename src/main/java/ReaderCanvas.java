/*
 * Runs a full-screen MIDP reader: the constructor creates an off-screen buffer and starts a worker
 * thread on run(), which reads /sys/settings.txt, loads images and fonts, shows a splash and a
 * logo, optionally asks about sound, and then shows menus in an endless loop. A menu file lists
 * name and target pairs; a ".mnu" target opens a nested menu, "[exit]" asks to quit, and any other
 * target opens a text from /text/ in showText, which wraps the text, scrolls it by keys, drags or
 * auto-scroll, and can list links to open in an editor. The key and pointer callbacks only store
 * values in static fields, and the polling loops on the worker thread read and reset them every
 * few milliseconds. menuDepth together with menuTitles, menuFiles and menuSelection acts as the
 * navigation stack that run uses to redisplay the current menu after each showMenu call returns.
 */
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import teldetec.microedition.lcdui.TextBoz;

/**
 * All state is static, so the event callbacks and the worker thread share it through plain fields;
 * drawing goes only into the off-screen buffer, and paint copies that buffer to the screen.
 */
public final class ReaderCanvas extends Canvas implements Runnable, CommandListener {
    /**
     * Graphics of bufferImage; every draw call in this class targets it, so nothing is visible
     * until refresh makes paint copy the buffer.
     */
    public static Graphics screenGraphics;
    private static Image bufferImage;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Set to 1 in run only after the background image has been loaded, darkened and scaled;
     * drawBackground checks it.
     */
    private static int hasBackground;
    private static int soundEnabled;
    /**
     * headerHeight and footerHeight come from the header and footer images in run, and all layout
     * in this class is derived from them.
     */
    private static int headerHeight;
    private static int footerHeight;
    /**
     * Scratch output of parseColor; run copies these three values into the back, text, clock or
     * outline set right after each call.
     */
    private static int parsedRed;
    private static int parsedGreen;
    private static int parsedBlue;
    private static int backRed;
    private static int backGreen;
    private static int backBlue;
    private static int textRed;
    private static int textGreen;
    private static int textBlue;
    private static int clockRed;
    private static int clockGreen;
    private static int clockBlue;
    private static int clockOutlineRed;
    private static int clockOutlineGreen;
    private static int clockOutlineBlue;
    /**
     * heldKey stays non-zero from keyPressed until keyReleased; pressedKey is set on press and
     * cleared by the polling loops, so it reports each press once.
     */
    private static int heldKey;
    private static int pressedKey;
    private static int gameAction;
    /**
     * Game action from keyRepeated, cleared on release; the menu loops copy it into gameAction so
     * a held key keeps moving the selection.
     */
    private static int repeatAction;
    /**
     * Device-specific soft key codes obtained from PlatformKeys in run.
     */
    private static int rightSoftKey;
    private static int leftSoftKey;
    /**
     * Amount passed to FontRenderer.scrollUp or scrollDown for each UP or DOWN step in the text
     * view.
     */
    private static int scrollStep;
    /**
     * Amount scrolled on every pass of the text loop while auto-scroll is on; UP and down-drags
     * lower it but not below 0, DOWN and up-drags raise it.
     */
    private static int autoScrollSpeed;
    /**
     * fontHeight belongs to the system font used by the clock and the confirm question;
     * textFontHeight is the FontRenderer page height used for labels and menu rows.
     */
    private static int fontHeight;
    private static int textFontHeight;
    private static int itemHeight;
    private static Font font;
    private static Image background;
    private static Image logo;
    private static Image header;
    private static Image footer;
    private static Calendar calendar;
    /**
     * Navigation stack indexed by menuDepth; titles and files are stored only while menuDepth is
     * below 50, and menuSelection keeps the chosen row per level so returning shows the same item.
     */
    private static String[] menuTitles = new String[51];
    private static String[] menuFiles = new String[51];
    private static int[] menuSelection = new int[51];
    private static int menuDepth;
    public static ReaderCanvas mainCanvas;
    /**
     * Pointer position from pointerPressed; getSoftButton zeroes it once a tap is mapped to a
     * button, so the same tap is not reported twice.
     */
    private static int pointerX;
    private static int pointerY;
    private static int dragY;
    private static int dragStartY;
    /**
     * 0 for no drag, 1 when the finger moved up from dragStartY, 2 when it moved down.
     */
    private static int dragDirection;
    private static int pointerDown;
    private static Command goCommand = new Command("Перейти", Command.OK, 1);
    private static Command backCommand = new Command("Назад", Command.BACK, 0);
    /**
     * Editor opened from the link list; commandAction compares the displayable against it before
     * handling Go or Back.
     */
    private static TextBoz linkBox;

    public ReaderCanvas() {
        // Full screen mode is set before getWidth and getHeight so the buffer covers the whole
        // display instead of the area left by a title and command bar.
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        bufferImage = Image.createImage(screenWidth, screenHeight);
        screenGraphics = bufferImage.getGraphics();
        screenGraphics.setColor(0, 0, 0);
        screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        screenGraphics.setFont(font);
        fontHeight = font.getHeight();
        dragDirection = 0;
        dragStartY = 0;
        dragY = 0;
        pointerY = 0;
        pointerX = 0;
        // The worker thread executes run(); all loading, menus and text views happen on it,
        // keeping the event thread free to deliver input.
        new Thread(this).start();
    }

    // Parses "RRR,GGG,BBB" into the parsed color fields, clamped to 255.
    private static void parseColor(String str) {
        // Fields sit at fixed positions 0-2, 4-6 and 8-10, so "255,128,000" yields 255, 128 and 0;
        // the separator characters are not checked and values are clamped only from above.
        parsedRed = Integer.parseInt(str.substring(0, 3));
        parsedGreen = Integer.parseInt(str.substring(4, 7));
        parsedBlue = Integer.parseInt(str.substring(8, 11));
        if (parsedRed > 255) {
            parsedRed = 255;
        }
        if (parsedGreen > 255) {
            parsedGreen = 255;
        }
        if (parsedBlue > 255) {
            parsedBlue = 255;
        }
    }

    private static void drawBackground() {
        // The background colour is filled first and the optional full-screen image drawn over it.
        screenGraphics.setColor(backRed, backGreen, backBlue);
        screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
        if (hasBackground == 1) {
            screenGraphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    private static void drawBars() {
        screenGraphics.drawImage(header, 0, 0, Graphics.TOP | Graphics.LEFT);
        // The footer is placed so that its bottom edge meets the bottom of the screen.
        screenGraphics.drawImage(footer, 0, screenHeight - footerHeight, Graphics.TOP | Graphics.LEFT);
    }

    private static void drawClock() {
        // A new Calendar instance is taken on each call so the time is current for every repaint;
        // single digits are zero-padded, so 9:05 shows as "09:05".
        calendar = Calendar.getInstance();
        String hours = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
        String minutes = String.valueOf(calendar.get(Calendar.MINUTE));
        if (hours.length() == 1) {
            hours = "0" + hours;
        }
        if (minutes.length() == 1) {
            minutes = "0" + minutes;
        }
        String time = hours + ":" + minutes;
        int stringWidth = font.stringWidth(time);
        // Four copies shifted by one pixel right, left, down and up in the outline colour, then
        // one centred copy in the clock colour, give the time a one-pixel outline.
        screenGraphics.setColor(clockOutlineRed, clockOutlineGreen, clockOutlineBlue);
        // The y value puts the text vertically centred in the footer: with screenHeight 320,
        // footerHeight 20 and fontHeight 14 it is 320 - (10 + 7) = 303.
        screenGraphics.drawString(time, (screenWidth / 2) - (stringWidth / 2) + 1, screenHeight - ((footerHeight / 2) + (fontHeight / 2)), Graphics.TOP | Graphics.LEFT);
        screenGraphics.drawString(time, (screenWidth / 2) - (stringWidth / 2) - 1, screenHeight - ((footerHeight / 2) + (fontHeight / 2)), Graphics.TOP | Graphics.LEFT);
        screenGraphics.drawString(time, (screenWidth / 2) - (stringWidth / 2), (screenHeight - ((footerHeight / 2) + (fontHeight / 2))) + 1, Graphics.TOP | Graphics.LEFT);
        screenGraphics.drawString(time, (screenWidth / 2) - (stringWidth / 2), (screenHeight - ((footerHeight / 2) + (fontHeight / 2))) - 1, Graphics.TOP | Graphics.LEFT);
        screenGraphics.setColor(clockRed, clockGreen, clockBlue);
        screenGraphics.drawString(time, (screenWidth / 2) - (stringWidth / 2), screenHeight - ((footerHeight / 2) + (fontHeight / 2)), Graphics.TOP | Graphics.LEFT);
        // Resets FontRenderer page colour 255 to the text colour, using 255 as the first argument
        // where run passed the configured alpha value.
        FontRenderer.setPageColor(255, textRed, textGreen, textBlue);
    }

    public final void refresh() {
        // serviceRepaints blocks until paint has run, so the buffer is on screen before the
        // calling loop changes it again.
        repaint();
        serviceRepaints();
    }

    private static void drawLabels(String title, String leftLabel, String rightLabel) {
        // Title centred in the header, left label 3 px from the left edge and right label 3 px
        // from the right edge, both centred vertically in the footer.
        FontRenderer.drawText(title, (screenWidth / 2) - (FontRenderer.measureWidth(title) / 2), (headerHeight / 2) - (textFontHeight / 2));
        FontRenderer.drawText(leftLabel, 3, screenHeight - ((footerHeight / 2) + (textFontHeight / 2)));
        FontRenderer.drawText(rightLabel, (screenWidth - FontRenderer.measureWidth(rightLabel)) - 3, screenHeight - ((footerHeight / 2) + (textFontHeight / 2)));
    }

    // Returns 1 for a tap on the left soft button, 2 for the right one, 3 for the header, else 0.
    private static int getSoftButton() {
        int button;
        // Footer taps are split at the screen midpoint; a tap exactly at x 0, the midpoint or the
        // screen width gives 0, and y 0 is not counted as the header.
        if (pointerY > screenHeight - footerHeight) {
            if (pointerX > 0 && pointerX < screenWidth / 2) {
                button = 1;
            } else if (pointerX < screenWidth && pointerX > screenWidth / 2) {
                button = 2;
            } else {
                button = 0;
            }
        } else if ((pointerY > 0) & (pointerY < headerHeight)) {
            button = 3;
        } else {
            button = 0;
        }
        // pointerDown is left as it is; only the coordinates are cleared, so a later poll during
        // the same touch returns 0.
        if (button != 0) {
            pointerY = 0;
            pointerX = 0;
        }
        return button;
    }

    /**
     * Draws the text view; the order matters because the bars are drawn after the text lines and
     * cover any lines that run under the header or footer.
     */
    private void paintText(String title, int hasLinks, int scroll, int textHeight) {
        String leftLabel = "";
        if (hasLinks == 1) {
            leftLabel = "Ссылки";
        }
        drawBackground();
        FontRenderer.paintLines();
        drawBars();
        drawClock();
        // The scroll indicator is drawn only when the wrapped text is taller than the area between
        // the bars; its arguments are pixel values.
        if (textHeight > screenHeight - (headerHeight + footerHeight)) {
            SideImagePainter.drawFrame(0, textHeight, scroll, screenHeight - (headerHeight + footerHeight));
        }
        drawLabels(title, leftLabel, "Назад");
        refresh();
    }

    /**
     * Draws a menu; here the scroll indicator uses the item count and ScrollMenu.offset with
     * visibleCount instead of pixels, and is drawn before the bars.
     */
    private void paintMenu(String title, String rightLabel, int contentHeight, int visibleHeight, int visibleCount) {
        drawBackground();
        ScrollMenu.paint();
        if (contentHeight > visibleHeight) {
            SideImagePainter.drawFrame(0, ScrollMenu.getItemCount(), ScrollMenu.offset, visibleCount);
        }
        drawBars();
        drawClock();
        drawLabels(title, "", rightLabel);
        refresh();
    }

    /**
     * Shortens a title to fit the header: it returns the first prefix whose width exceeds
     * screenWidth - 10, minus one character, plus "..."; with screenWidth 128, if the first 20
     * characters measure 119 the result is 19 characters and "...".
     */
    private static String fitTitle(String title) {
        if (FontRenderer.measureWidth(title) < screenWidth) {
            return title;
        }
        for (int i = 0; i < title.length(); i++) {
            if (FontRenderer.measureWidth(title.substring(0, i)) > screenWidth - 10) {
                return title.substring(0, i - 1) + "...";
            }
        }
        return title;
    }

    /**
     * Shows one menu and polls for input until a choice leads elsewhere; it then returns and run
     * redisplays the menu stored at menuDepth.
     */
    private void showMenu(String title, String fileName) throws InterruptedException {
        String shortTitle = fitTitle(title);
        String exitQuestion = "Выйти из программы?";
        // Clears input so the key that opened this menu does not also act in it.
        heldKey = 0;
        repeatAction = 0;
        gameAction = 0;
        pressedKey = 0;
        String backLabel;
        if (menuDepth == 0) {
            backLabel = "Выход";
        } else {
            backLabel = "Назад";
        }
        if (menuDepth < 50) {
            menuTitles[menuDepth] = shortTitle;
            menuFiles[menuDepth] = fileName;
        }
        Vector targets = new Vector();
        ScrollMenu.reset();
        // Lines are read in pairs, name then target; reading stops when fEnd is set after the name
        // line or when either line of a pair is "###", so "Books / books.mnu / About / about.txt /
        // ###" gives two items.
        TextReader.open("/sys/" + fileName);
        while (true) {
            String name = TextReader.readLine().trim();
            if (TextReader.fEnd == 1) {
                break;
            }
            String target = TextReader.readLine().trim();
            if (name.toLowerCase().equals("###") || target.toLowerCase().equals("###")) {
                break;
            }
            ScrollMenu.addItem(name);
            targets.addElement(target);
        }
        TextReader.close();
        int contentHeight;
        int top;
        int visibleHeight;
        contentHeight = ScrollMenu.getContentHeight();
        // A list taller than the area starts under the header; a shorter one is centred, e.g.
        // screenHeight 320 and contentHeight 100 give top 110. The visible height is the full area
        // in both cases.
        if (contentHeight >= screenHeight - (headerHeight + footerHeight)) {
            top = headerHeight;
            visibleHeight = screenHeight - (headerHeight + footerHeight);
        } else {
            top = screenHeight / 2 - contentHeight / 2;
            visibleHeight = screenHeight - (headerHeight + footerHeight);
        }
        // Rows that fit whole in the area, e.g. 280 / 20 = 14; it is used only for the scroll
        // indicator.
        int visibleCount = visibleHeight / itemHeight;
        ScrollMenu.setBounds(5, top, screenWidth - 10, visibleHeight);
        // Restores the row chosen earlier at this depth.
        ScrollMenu.moveTo(menuSelection[menuDepth]);
        SideImagePainter.setPosition(screenWidth, top, visibleHeight);
        SideImagePainter.setMargin(3);
        paintMenu(shortTitle, backLabel, contentHeight, visibleHeight, visibleCount);
        while (true) {
            // Each drag event moves the selection by one row; the 100 ms pause and resetting
            // dragStartY to dragY make a continuing drag need new movement before the next step.
            if (dragDirection != 0) {
                switch (dragDirection) {
                    case 1:
                        ScrollMenu.selectPrevious();
                        break;
                    case 2:
                        ScrollMenu.selectNext();
                        break;
                    default:
                        break;
                }
                Thread.sleep(100L);
                dragStartY = dragY;
                dragDirection = 0;
                paintMenu(shortTitle, backLabel, contentHeight, visibleHeight, visibleCount);
            }
            int button = getSoftButton();
            if (heldKey != 0 || pressedKey != 0 || repeatAction != 0 || button != 0 || pointerDown != 0) {
                // A repeating key is copied into gameAction so the UP and DOWN checks below keep
                // firing while it is held.
                if (repeatAction != 0) {
                    gameAction = repeatAction;
                }
                if (pointerDown == 1) {
                    ScrollMenu.handlePointer(pointerX, pointerY);
                }
                if (gameAction == UP) {
                    ScrollMenu.selectPrevious();
                }
                if (gameAction == DOWN) {
                    ScrollMenu.selectNext();
                }
                // A tap on a row is handled by handlePointer, which ScrollMenu reports through
                // getTapFlag; either that or FIRE opens the selected target.
                if (gameAction == FIRE || ScrollMenu.getTapFlag() == 1) {
                    int selected = ScrollMenu.getSelectedIndex();
                    String itemName = ScrollMenu.getSelectedItem();
                    menuSelection[menuDepth] = selected;
                    // "[exit]" is matched case-insensitively; after a "no" the loop continues,
                    // since confirm has already cleared all input.
                    if (targets.elementAt(selected).toString().toLowerCase().trim().equals("[exit]")) {
                        if (confirm(exitQuestion, 1) != 0) {
                            NDGE.midlet.destroyApp(true);
                        }
                    } else if (((String) targets.elementAt(selected)).endsWith(".mnu")) {
                        menuDepth++;
                        showMenu(itemName, (String) targets.elementAt(selected));
                        return;
                    } else {
                        // showText moves the scroll indicator, so its position is restored;
                        // returning lets run rebuild this menu from its file at the same depth.
                        showText(itemName, targets.elementAt(selected).toString());
                        SideImagePainter.setPosition(screenWidth, top, visibleHeight);
                        SideImagePainter.setMargin(3);
                        return;
                    }
                }
                // Right soft key or '#' goes back
                if (pressedKey == rightSoftKey || pressedKey == KEY_POUND || button == 2) {
                    pointerDown = 0;
                    pressedKey = 0;
                    heldKey = 0;
                    repeatAction = 0;
                    gameAction = 0;
                    // At the root the back action asks to quit; deeper, the saved row of this
                    // level is reset to 0 and menuDepth is popped and clamped into 0..50 before
                    // returning to the parent.
                    if (menuDepth == 0) {
                        if (confirm(exitQuestion, 1) != 0) {
                            NDGE.midlet.destroyApp(true);
                        }
                    } else {
                        menuSelection[menuDepth] = 0;
                        if (--menuDepth < 0 || menuDepth > 50) {
                            menuDepth = 0;
                        }
                        return;
                    }
                }
                paintMenu(shortTitle, backLabel, contentHeight, visibleHeight, visibleCount);
                // Without key repeat all input is cleared so one press moves one step; with repeat
                // it is kept and a 20 ms pause sets the pace of the repeated steps.
                if (repeatAction == 0) {
                    pointerDown = 0;
                    pressedKey = 0;
                    heldKey = 0;
                    repeatAction = 0;
                    gameAction = 0;
                } else {
                    Thread.sleep(20L);
                }
            }
            // The marquee is advanced on every pass, including passes without input.
            Thread.sleep(5L);
            ScrollMenu.paintMarquee();
        }
    }

    /**
     * Shows one text file and polls for input until the back action; earlier images are cleared
     * and memory collected before new ones load.
     */
    private void showText(String title, String fileName) throws InterruptedException {
        String shortTitle = fitTitle(title);
        FontRenderer.clearImages();
        System.gc();
        String text = "";
        Vector linkTargets = new Vector();
        Vector linkNames = new Vector();
        int hasLinks = 0;
        int imageCount = 0;
        int autoScroll = 0;
        TextReader.open("/text/" + fileName);
        while (true) {
            String line = TextReader.readLine().trim();
            // Reading ends only when fEnd is set and the line read is "[*end*]"; the single &
            // evaluates both sides.
            if (TextReader.fEnd == 1 & line.equals("[*end*]")) {
                break;
            }
            int append = 1;
            // An "[img]" line is followed by an image file name under /img/; the line is replaced
            // with a numbered placeholder counting from 0, so the second image becomes "[IMG 1]".
            if (line.toLowerCase().equals("[img]")) {
                FontRenderer.addImage(MediaUtil.loadImage("/img/" + TextReader.readLine()));
                line = "[IMG " + imageCount + "]";
                imageCount++;
                append = 1;
            }
            // A "###" line starts the link section: name and target pairs up to the next "###"
            if (line.trim().equals("###")) {
                // A "###" directly after "###" ends reading of the whole file; otherwise the first
                // pair is stored and hasLinks is set.
                line = TextReader.readLine().trim();
                if (line.trim().equals("###")) {
                    break;
                }
                append = 0;
                linkNames.addElement(line);
                linkTargets.addElement(TextReader.readLine().trim());
                hasLinks = 1;
                String name;
                // Further name and target pairs are read until a name line equals "###"; after
                // that the outer loop continues with ordinary text lines.
                while (!(name = TextReader.readLine().trim()).equals("###")) {
                    String target = TextReader.readLine().trim();
                    if (name.equals("###")) {
                        break;
                    }
                    linkNames.addElement(name);
                    linkTargets.addElement(target);
                }
            }
            if (append == 1) {
                // Each kept line is followed by a space and a carriage return in the string passed
                // to wrapText.
                text = text + line + ' ' + '\r';
            }
        }
        TextReader.close();
        SideImagePainter.setPosition(screenWidth, headerHeight, screenHeight - (headerHeight + footerHeight));
        SideImagePainter.setMargin(3);
        drawBackground();
        // The text area starts 5 px from the left and its width leaves room for 5 px plus half the
        // indicator width reported by SideImagePainter.
        FontRenderer.setArea(5, headerHeight, screenWidth - SideImagePainter.getHalfWidth() - 5, screenHeight - (headerHeight + footerHeight));
        FontRenderer.setTextColor(textRed, textGreen, textBlue);
        // The returned height decides whether paintText draws the scroll indicator and is the
        // distance used by the '3' and '9' jumps.
        int textHeight = FontRenderer.wrapText(text, 0);
        System.gc();
        paintText(shortTitle, hasLinks, 0, textHeight);
        // Height of one page between the bars, used by the LEFT and RIGHT page jumps.
        int pageHeight = screenHeight - (headerHeight + footerHeight);
        pointerDown = 0;
        heldKey = 0;
        gameAction = 0;
        pressedKey = 0;
        while (true) {
            // While auto-scroll is on, every pass scrolls by autoScrollSpeed and repaints, with or
            // without input.
            if (autoScroll != 0 || dragDirection != 0) {
                if (autoScroll != 0) {
                    FontRenderer.scrollDown(autoScrollSpeed);
                }
                // With auto-scroll on, each drag up raises the speed and each drag down lowers it,
                // one step per event; otherwise the text follows the finger by the pixel
                // difference, so moving up 30 px calls scrollDown(30).
                switch (dragDirection) {
                    case 1:
                        if (autoScroll != 0) {
                            autoScrollSpeed++;
                            dragDirection = 0;
                        } else {
                            FontRenderer.scrollDown(dragStartY - dragY);
                        }
                        // dragDirection stays set until pointerReleased, so later passes still
                        // repaint; after dragStartY catches up with dragY the difference is 0.
                        dragStartY = dragY;
                        break;
                    case 2:
                        if (autoScroll != 0) {
                            if (autoScrollSpeed > 0) {
                                autoScrollSpeed--;
                            }
                            dragDirection = 0;
                        } else {
                            FontRenderer.scrollUp(dragY - dragStartY);
                        }
                        dragStartY = dragY;
                        break;
                    default:
                        break;
                }
                paintText(shortTitle, hasLinks, FontRenderer.getScrollOffsetPixels(), textHeight);
            }
            int button = getSoftButton();
            // heldKey stays non-zero until keyReleased and gameAction stays set, so UP, DOWN, LEFT
            // and RIGHT act on every pass while the key is held.
            if (heldKey != 0 || pressedKey != 0 || button != 0) {
                if (gameAction == UP) {
                    if (autoScroll != 0) {
                        if (autoScrollSpeed > 0) {
                            autoScrollSpeed--;
                        }
                    } else {
                        FontRenderer.scrollUp(scrollStep);
                    }
                }
                if (gameAction == DOWN) {
                    if (autoScroll != 0) {
                        autoScrollSpeed++;
                    } else {
                        FontRenderer.scrollDown(scrollStep);
                    }
                }
                // The 100 ms pause slows the repeated page jumps while LEFT or RIGHT is held.
                if (gameAction == RIGHT && autoScroll == 0) {
                    FontRenderer.scrollDown(pageHeight);
                    Thread.sleep(100L);
                }
                if (gameAction == LEFT && autoScroll == 0) {
                    FontRenderer.scrollUp(pageHeight);
                    Thread.sleep(100L);
                }
                // '3' jumps to the start, '9' to the end
                if (pressedKey == KEY_NUM3 && autoScroll == 0) {
                    FontRenderer.scrollUp(textHeight);
                }
                if (pressedKey == KEY_NUM9 && autoScroll == 0) {
                    FontRenderer.scrollDown(textHeight);
                }
                // FIRE toggles auto-scroll; heldKey and gameAction are cleared so a held key
                // toggles once rather than on every pass.
                if (gameAction == FIRE) {
                    heldKey = 0;
                    gameAction = 0;
                    if (autoScroll == 0) {
                        autoScroll = 1;
                    } else {
                        autoScroll = 0;
                    }
                }
                // A tap on the header asks for confirmation before switching auto-scroll.
                if (button == 3) {
                    if (autoScroll == 0) {
                        if (confirm("Включить автоскролл?", 1) != 0) {
                            autoScroll = 1;
                        }
                    } else {
                        if (confirm("Отключить автоскролл?", 1) != 0) {
                            autoScroll = 0;
                        }
                    }
                }
                // The back action clears all input and returns in both branches; the calling
                // showMenu then returns and run redisplays the menu at menuDepth.
                if (pressedKey == rightSoftKey || pressedKey == KEY_POUND || button == 2) {
                    pointerDown = 0;
                    repeatAction = 0;
                    gameAction = 0;
                    pressedKey = 0;
                    heldKey = 0;
                    if (hasLinks == 0) {
                        gameAction = 0;
                        heldKey = 0;
                        pressedKey = 0;
                        if (hasLinks != 0) {
                            showMenu(menuTitles[menuDepth], menuFiles[menuDepth]);
                        }
                        return;
                    }
                    return;
                }
                // Left soft key or '*' opens the link list
                if ((pressedKey == leftSoftKey || pressedKey == KEY_STAR || button == 1) & (hasLinks != 0)) {
                    pressedKey = 0;
                    // The link list replaces the text view inside ScrollMenu and always starts
                    // under the header, unlike a menu, which may be centred.
                    ScrollMenu.reset();
                    for (int i = 0; i < linkNames.size(); i++) {
                        ScrollMenu.addItem(linkNames.elementAt(i).toString());
                    }
                    int listHeight = ScrollMenu.getContentHeight();
                    int listTop = headerHeight;
                    int listVisibleHeight = screenHeight - (headerHeight + footerHeight);
                    int listVisibleCount = listVisibleHeight / itemHeight;
                    String backLabel = "Назад";
                    ScrollMenu.setBounds(5, listTop, screenWidth - 10, listVisibleHeight);
                    SideImagePainter.setPosition(screenWidth, listTop, listVisibleHeight);
                    SideImagePainter.setMargin(3);
                    paintMenu(shortTitle, backLabel, listHeight, listVisibleHeight, listVisibleCount);
                    // Polls the link list the same way showMenu polls a menu, until the back
                    // action breaks out.
                    while (true) {
                        if (dragDirection != 0) {
                            switch (dragDirection) {
                                case 1:
                                    ScrollMenu.selectPrevious();
                                    break;
                                case 2:
                                    ScrollMenu.selectNext();
                                    break;
                                default:
                                    break;
                            }
                            Thread.sleep(100L);
                            dragStartY = dragY;
                            dragDirection = 0;
                            paintMenu(shortTitle, backLabel, listHeight, listVisibleHeight, listVisibleCount);
                        }
                        int listButton = getSoftButton();
                        if (heldKey != 0 || pressedKey != 0 || repeatAction != 0 || listButton != 0 || pointerDown != 0) {
                            if (repeatAction != 0) {
                                gameAction = repeatAction;
                            }
                            if (pointerDown == 1) {
                                ScrollMenu.handlePointer(pointerX, pointerY);
                            }
                            if (gameAction == UP) {
                                ScrollMenu.selectPrevious();
                            }
                            if (gameAction == DOWN) {
                                ScrollMenu.selectNext();
                            }
                            if (gameAction == FIRE || ScrollMenu.getTapFlag() == 1) {
                                try {
                                    // Opens an editor holding the selected link target, with a
                                    // 1000 character limit and no input constraint, and this
                                    // canvas as its listener; failures are ignored and the list
                                    // keeps polling.
                                    linkBox = new TextBoz(null, linkTargets.elementAt(ScrollMenu.getSelectedIndex()).toString().trim(), 1000, TextField.ANY);
                                    linkBox.setCommandListener(this);
                                    linkBox.addCommand(goCommand);
                                    linkBox.addCommand(backCommand);
                                    NDGE.display.setCurrent(linkBox);
                                } catch (Exception e2) {
                                }
                            }
                            // Back leaves only the link list; the text loop then repaints the text
                            // below when auto-scroll is off.
                            if (pressedKey == rightSoftKey || pressedKey == KEY_POUND || listButton == 2) {
                                pointerDown = 0;
                                repeatAction = 0;
                                gameAction = 0;
                                pressedKey = 0;
                                heldKey = 0;
                                break;
                            }
                            paintMenu(shortTitle, backLabel, listHeight, listVisibleHeight, listVisibleCount);
                            if (repeatAction == 0) {
                                pointerDown = 0;
                                gameAction = 0;
                                repeatAction = 0;
                                pressedKey = 0;
                                heldKey = 0;
                            } else {
                                Thread.sleep(20L);
                            }
                            refresh();
                        }
                        Thread.sleep(5L);
                        ScrollMenu.paintMarquee();
                    }
                }
                // With auto-scroll on, repainting is done at the top of the loop instead.
                if (autoScroll == 0) {
                    paintText(shortTitle, hasLinks, FontRenderer.getScrollOffsetPixels(), textHeight);
                }
                // Clearing pressedKey on each processed pass makes the '3', '9' and soft-key
                // actions fire once per press, while heldKey keeps movement keys repeating.
                pressedKey = 0;
            }
            Thread.sleep(5L);
        }
    }

    public final void paint(Graphics graphics) {
        // Copies the whole off-screen buffer in one call; all real drawing happens elsewhere.
        graphics.drawImage(bufferImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Go passes the edited text to platformRequest and ignores any failure; Back makes mainCanvas
     * the current displayable again.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (displayable == linkBox) {
            if (command == goCommand) {
                try {
                    NDGE.midlet.platformRequest(linkBox.getString());
                } catch (Exception e2) {
                }
            } else if (command == backCommand) {
                NDGE.display.setCurrent(mainCanvas);
            }
        }
    }

    /**
     * getGameAction throws IllegalArgumentException for key codes that are not valid, which soft
     * keys can be on some devices, so those presses get game action 0.
     */
    public final void keyPressed(int i2) {
        pressedKey = i2;
        heldKey = i2;
        try {
            gameAction = getGameAction(i2);
        } catch (Exception e2) {
            gameAction = 0;
        }
    }

    /**
     * pressedKey is not cleared here, so a quick press and release is still seen by the next poll.
     */
    public final void keyReleased(int i2) {
        repeatAction = 0;
        gameAction = 0;
        heldKey = 0;
    }

    public final void keyRepeated(int i2) {
        try {
            repeatAction = getGameAction(i2);
        } catch (Exception e2) {
            repeatAction = 0;
        }
    }

    /**
     * The press point becomes the drag origin and the tap position for getSoftButton.
     */
    public final void pointerPressed(int i2, int i3) {
        pointerDown = 1;
        pointerX = i2;
        dragStartY = i3;
        pointerY = i3;
    }

    /**
     * The position is cleared on release, so a tap counts as a soft button only if a loop calls
     * getSoftButton while the finger is still down.
     */
    public final void pointerReleased(int i2, int i3) {
        pointerDown = 0;
        dragY = 0;
        dragDirection = 0;
        pointerY = 0;
        pointerX = 0;
    }

    /**
     * Direction comes from comparing against dragStartY: with dragStartY 100, a drag to 90 gives 1
     * (up) and a drag to 110 gives 2; an equal value gives 0.
     */
    public final void pointerDragged(int i2, int i3) {
        dragDirection = 0;
        dragY = i3;
        if (i3 < dragStartY) {
            dragDirection = 1;
        } else if (dragY > dragStartY) {
            dragDirection = 2;
        }
    }

    // Shows a yes/no question and waits for the answer; returns 1 for yes.
    private int confirm(String question, int withBackground) {
        pointerY = 0;
        pointerX = 0;
        gameAction = 0;
        pointerDown = 0;
        pressedKey = 0;
        heldKey = 0;
        int answer = 0;
        // The sound question passes 0 and gets a plain black screen; other callers get the
        // configured background.
        if (withBackground != 0) {
            drawBackground();
        } else {
            screenGraphics.setColor(0, 0, 0);
            screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
        }
        drawBars();
        // The question is centred horizontally and placed one font height above the middle of the
        // screen.
        FontRenderer.drawText(question, (screenWidth / 2) - (FontRenderer.measureWidth(question) / 2), (screenHeight / 2) - fontHeight);
        drawLabels("", "Да", "Нет");
        refresh();
        try {
            while (true) {
                int button = getSoftButton();
                // Only the left soft key or button 1 (answer 1) and the right soft key or button 2
                // (answer 0) end the wait; other keys are ignored, and an interrupt leaves the
                // answer at 0.
                if (pressedKey != 0 || button != 0) {
                    if (pressedKey == leftSoftKey || button == 1) {
                        answer = 1;
                        break;
                    }
                    if (pressedKey == rightSoftKey || button == 2) {
                        answer = 0;
                        break;
                    }
                }
                Thread.sleep(5L);
            }
        } catch (Exception e2) {
        }
        pointerY = 0;
        pointerX = 0;
        gameAction = 0;
        pointerDown = 0;
        pressedKey = 0;
        heldKey = 0;
        return answer;
    }

    /**
     * Settings are ten lines in order: back, text, clock and clock outline colours (first 11
     * characters each), darken and alpha (3 characters), 'y' for background and 'y' for the sound
     * question (first character), scroll step and speed (2 characters). Any exception ends run
     * silently.
     */
    public final void run() {
        try {
            String packGroup = "public";
            TextReader.open("/sys/settings.txt");
            ImageArchive.open("font/sys.dat", 0);
            String backColor = TextReader.readLine().substring(0, 11);
            String textColor = TextReader.readLine().substring(0, 11);
            String clockColor = TextReader.readLine().substring(0, 11);
            String clockOutlineColor = TextReader.readLine().substring(0, 11);
            String darkenText = TextReader.readLine().substring(0, 3);
            String alphaText = TextReader.readLine().substring(0, 3);
            char useBackground = TextReader.readLine().charAt(0);
            char askSound = TextReader.readLine().charAt(0);
            String stepText = TextReader.readLine().substring(0, 2);
            String speedText = TextReader.readLine().substring(0, 2);
            TextReader.close();
            // A one-digit value followed by a space, such as "5 ", becomes "5"; "12" is kept as it
            // is.
            if (stepText.charAt(1) == ' ') {
                stepText = stepText.substring(0, 1);
            }
            scrollStep = Integer.parseInt(stepText);
            if (speedText.charAt(1) == ' ') {
                speedText = speedText.substring(0, 1);
            }
            autoScrollSpeed = Integer.parseInt(speedText);
            int darken = Integer.parseInt(darkenText);
            int textAlpha = Integer.parseInt(alphaText);
            parseColor(backColor);
            backRed = parsedRed;
            backGreen = parsedGreen;
            backBlue = parsedBlue;
            parseColor(textColor);
            textRed = parsedRed;
            textGreen = parsedGreen;
            textBlue = parsedBlue;
            parseColor(clockColor);
            clockRed = parsedRed;
            clockGreen = parsedGreen;
            clockBlue = parsedBlue;
            parseColor(clockOutlineColor);
            clockOutlineRed = parsedRed;
            clockOutlineGreen = parsedGreen;
            clockOutlineBlue = parsedBlue;
            // Platform detection runs before the soft key codes are read.
            PlatformKeys.detectPlatform();
            rightSoftKey = PlatformKeys.getRightSoftKeyCode();
            leftSoftKey = PlatformKeys.getLeftSoftKeyCode();
            // Images 0 to 3 from the archive are, in order of use, the splash, header, footer and
            // scroll indicator image.
            ImageArchive.setKey(packGroup, 0);
            Image splash = ImageArchive.loadImage(0);
            // Each of R, G and B is lowered by darken and clamped to 0..255 with alpha kept:
            // darken 40 turns (200, 30, 100) into (160, 0, 60), and a negative value brightens up
            // to 255.
            if (useBackground == 'y') {
                Image source = MediaUtil.loadImage("/img/fon.png");
                background = source;
                int[] pixels = new int[source.getWidth() * source.getHeight()];
                source.getRGB(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
                // Darken every channel by the configured amount
                for (int i4 = 0; i4 < pixels.length; i4++) {
                    int i5 = pixels[i4] >>> 24;
                    int i6 = (pixels[i4] >> 16) & 255;
                    int i7 = (pixels[i4] >> 8) & 255;
                    int i8 = pixels[i4] & 255;
                    int i9 = i6 - darken;
                    if (i9 > 255) {
                        i9 = 255;
                    }
                    if (i9 < 0) {
                        i9 = 0;
                    }
                    int i10 = i7 - darken;
                    if (i10 > 255) {
                        i10 = 255;
                    }
                    if (i10 < 0) {
                        i10 = 0;
                    }
                    int i11 = i8 - darken;
                    if (i11 > 255) {
                        i11 = 255;
                    }
                    if (i11 < 0) {
                        i11 = 0;
                    }
                    pixels[i4] = (i5 << 24) | (i9 << 16) | (i10 << 8) | i11;
                }
                background = Image.createRGBImage(pixels, source.getWidth(), source.getHeight(), true);
                // The darkened image is stretched to the screen size when its size differs, since
                // drawBackground draws it at 0,0 without scaling.
                if (background.getWidth() != screenWidth || background.getHeight() != screenHeight) {
                    background = MediaUtil.scaleImage(background, screenWidth, screenHeight);
                }
                hasBackground = 1;
            }
            header = ImageArchive.loadImage(1);
            // Bars narrower than the screen are stretched to its width with their height kept; on
            // screens taller than 320 px both are then doubled in height.
            if (header.getWidth() < screenWidth) {
                header = MediaUtil.scaleImage(header, screenWidth, header.getHeight());
            }
            footer = ImageArchive.loadImage(2);
            if (footer.getWidth() < screenWidth) {
                footer = MediaUtil.scaleImage(footer, screenWidth, footer.getHeight());
            }
            if (screenHeight > 320) {
                header = MediaUtil.scaleImage(header, screenWidth, header.getHeight() * 2);
                footer = MediaUtil.scaleImage(footer, screenWidth, footer.getHeight() * 2);
            }
            // Read after all scaling, so the layout uses the final bar heights.
            headerHeight = header.getHeight();
            footerHeight = footer.getHeight();
            logo = MediaUtil.loadImage("/img/logo.png");
            if (logo.getWidth() != screenWidth || logo.getHeight() != screenHeight) {
                logo = MediaUtil.scaleImage(logo, screenWidth, screenHeight);
            }
            SideImagePainter.setImage(ImageArchive.loadImage(3));
            FontRenderer.init(1);
            FontRenderer.initPage(0);
            FontRenderer.loadFont("/font/font");
            FontRenderer.setPageColor(textAlpha, textRed, textGreen, textBlue);
            FontRenderer.setTextColor(textRed, textGreen, textBlue);
            // Read after the font is loaded and page 0 is set up, so it reflects the loaded font.
            textFontHeight = FontRenderer.getCurrentPageHeight();
            ScrollMenu.resetColors(255, 255, 255, 0, 0, 0);
            int width = splash.getWidth();
            int height = splash.getHeight();
            // With 256 alpha levels the splash is drawn 30 times with alpha 40 to 69, 80 ms apart,
            // without clearing, so the copies build up over about 2.4 s; a held key or touch stops
            // it early.
            if (NDGE.display.numAlphaLevels() >= 256) {
                // Fade the splash in unless a key or the screen is pressed
                for (int alpha = 40; alpha < 70; alpha++) {
                    int alphaBits = alpha << 24;
                    int[] pixels = new int[splash.getWidth() * splash.getHeight()];
                    splash.getRGB(pixels, 0, splash.getWidth(), 0, 0, splash.getWidth(), splash.getHeight());
                    for (int i = 0; i < pixels.length; i++) {
                        pixels[i] = pixels[i] & 0xffffff | alphaBits;
                    }
                    splash = Image.createRGBImage(pixels, splash.getWidth(), splash.getHeight(), true);
                    screenGraphics.drawImage(splash, (screenWidth / 2) - (width / 2), (screenHeight / 2) - (height / 2), Graphics.TOP | Graphics.LEFT);
                    refresh();
                    Thread.sleep(80L);
                    if (heldKey != 0 || pointerDown != 0) {
                        break;
                    }
                }
            } else {
                // Without enough alpha levels the splash is shown once on black for 1.5 s.
                screenGraphics.setColor(0, 0, 0);
                screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
                screenGraphics.drawImage(splash, (screenWidth / 2) - (width / 2), (screenHeight / 2) - (height / 2), Graphics.TOP | Graphics.LEFT);
                refresh();
                Thread.sleep(1500L);
            }
            // The question is asked only when the setting is 'y'; otherwise short-circuit
            // evaluation leaves soundEnabled at 0 and no sound plays.
            if (askSound == 'y' && (soundEnabled = confirm("Включить звук?", 0)) != 0) {
                MediaUtil.playSound("music.mid");
                MediaUtil.play();
            }
            screenGraphics.setColor(0, 0, 0);
            screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
            screenGraphics.drawImage(logo, (screenWidth / 2) - (logo.getWidth() / 2), (screenHeight / 2) - (logo.getHeight() / 2), Graphics.TOP | Graphics.LEFT);
            refresh();
            Thread.sleep(1500L);
            // Touch screens get taller rows: textFontHeight 16 gives 32 + 8 = 40 px, against 18 px
            // without pointer events.
            if (hasPointerEvents()) {
                itemHeight = (textFontHeight << 1) + (textFontHeight / 2);
            } else {
                itemHeight = textFontHeight + 2;
            }
            ScrollMenu.setItemHeight(itemHeight);
            System.gc();
            // The first menu is main.mnu at depth 0.
            showMenu("Меню", "main.mnu");
            // A menu returns after its submenu or text, or on back: show the one at menuDepth anew
            while (true) {
                showMenu(menuTitles[menuDepth], menuFiles[menuDepth]);
            }
        } catch (Exception e2) {
        }
    }
}

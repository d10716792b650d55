/*
 * Draws the pre-game screen every frame and handles its input in the same pass. drawLoginScreen
 * either hands over to drawWorldList or draws the login box, reading the stage, login state and
 * messages from shared state. It writes focus, typed text and the chosen world back into
 * LoginFields, ClientState2 and Host. takePress turns the held mouse state into one press per
 * click. worldSelectOpen and worldListLoaded carry the world list across frames, and sortBy
 * reorders the shared sort keys and re-sorts SizeTables.layers in place.
 */
package app.scene;

/** The login screen draw. */
public final class FlagBits {

    private FlagBits() {
    }

    /** True while the world list is shown instead of the login box. */
    public static boolean worldSelectOpen;

    /** Whether the world list has been loaded (DataLoader) since world select was opened. */
    public static boolean worldListLoaded;

    /** A press already acted on, until the pointer is released. */
    private static boolean pressHandled;

    /**
     * Draws the title and login screen (stages 5-50 before the game) and takes its input: taps on
     * the email and password fields, the Login, Try again and world buttons, typed characters,
     * Backspace and Enter. A font not loaded yet leaves its text out.
     */
    public static void drawLoginScreen(Font font, ClippedBlitter smallFont, ClippedBlitter boldFont) {
        // The layout is 765 pixels wide and centred: at a frame width of 1025, originX is 130 and
        // the box centre is 512. Narrower frames are treated as 765 wide.
        int width = Math.max(RegionType.width, 765);
        LoginFields.originX = (width - 765) / 2;
        int left = LoginFields.originX;
        int centre = left + 382;
        // The press is taken before either branch, so a click is used up once per frame whichever
        // screen is showing.
        boolean press = takePress();
        int x = KeyHandlerState.startX;
        int y = KeyHandlerState.startY;
        if (worldSelectOpen) {
            drawWorldList(font, smallFont, boldFont, press, x, y);
            return;
        }
        RasterBuffers.fillRect(0, 0, width, Viewport.height, 0);
        RasterBuffers.fillGradient(left, 0, 765, 170, 0x202840, 0);
        RasterBuffers.fillRect(centre - 180, 170, 360, 200, 0x303030);
        RasterBuffers.drawRect(centre - 180, 170, 360, 200, 0x909090);
        int stage = ClientState2.stage;
        int state = LoginFields.loginState;
        // The form shows only at stage 10 with login state 0 or 2. Other states at stage 10 get
        // the Try again button instead, and other stages show only the messages and the world
        // button.
        boolean form = stage == 10 && (state == 0 || state == 2);
        String line1 = SortSettings.messageLine1;
        String line2 = SortSettings.messageLine2;
        String line3 = SortSettings.messageLine3;
        if (stage == 10 && state == 3) {
            // Code 3 (the account's email or password is wrong) leaves the lines as they were.
            line1 = "";
            line2 = "Incorrect email or password.";
            line3 = "";
        }
        text(boldFont, line1, centre, 195, 0xffff00);
        text(boldFont, line2, centre, 210, 0xffff00);
        text(boldFont, line3, centre, 225, 0xffff00);
        if (form) {
            // Each field's hit box is 250 by 20, matching the outline drawn below it; a press
            // outside both boxes leaves the focus as it was.
            if (press && x >= centre - 80 && x < centre + 170 && y >= 237 && y < 257) {
                LoginFields.focus = 0;
            } else if (press && x >= centre - 80 && x < centre + 170 && y >= 267 && y < 287) {
                LoginFields.focus = 1;
            }
            // Keys are read before the fields are drawn, so typed text appears in the same frame.
            typeKeys();
            // cycle & 16 is either 0 or 16, so the caret shows for 16 cycles and hides for the
            // next 16.
            String cursor = (ClientState2.cycle & 16) < 8 ? "|" : "";
            left(boldFont, "Email:", centre - 170, 252, 0xffffff);
            RasterBuffers.drawRect(centre - 80, 237, 250, 20, LoginFields.focus == 0 ? 0xffff00 : 0x909090);
            left(boldFont, LoginFields.username + (LoginFields.focus == 0 ? cursor : ""), centre - 75, 252, 0xffffff);
            left(boldFont, "Password:", centre - 170, 282, 0xffffff);
            RasterBuffers.drawRect(centre - 80, 267, 250, 20, LoginFields.focus == 1 ? 0xffff00 : 0x909090);
            // The password is only ever drawn as one asterisk per character.
            left(boldFont, "*".repeat(LoginFields.password.length()) + (LoginFields.focus == 1 ? cursor : ""), centre - 75, 282, 0xffffff);
            button(boldFont, "Login", centre - 60, 310, 120, 40, 0x206020);
            if (press && x >= centre - 60 && x < centre + 60 && y >= 310 && y < 350) {
                // The Login button and Enter in the password field both lead to
                // validateCredentials.
                ColorPalette.validateCredentials();
            }
        } else if (stage == 10) {
            button(boldFont, "Try again", centre - 60, 310, 120, 40, 0x605020);
            if (press && x >= centre - 60 && x < centre + 60 && y >= 310 && y < 350) {
                TaskRunner.resetLogin(false);
            }
        }
        // The world button is drawn at every stage but only reacts at stage 10.
        button(boldFont, "World " + ClientState2.worldId, left + 5, 463, 100, 35, 0x204060);
        text(smallFont, "Click to switch", left + 55, 495, 0xffffff);
        if (stage == 10 && press && x >= left + 5 && x < left + 105 && y >= 463 && y < 498) {
            worldSelectOpen = true;
            // Clearing worldListLoaded makes the next frame fetch the list again.
            worldListLoaded = false;
        }
    }

    /** The world list (fetched each time it is opened): a tap chooses a world, Cancel closes. */
    private static void drawWorldList(Font font, ClippedBlitter smallFont, ClippedBlitter boldFont, boolean press, int x, int y) {
        int left = LoginFields.originX;
        // While the list is loading, DataLoader.loadData is called once a frame until it returns
        // true, and the frame shows only a loading message.
        if (!worldListLoaded) {
            worldListLoaded = DataLoader.loadData();
            RasterBuffers.fillRect(left, 0, 765, 503, 0);
            text(boldFont, "Loading world list...", left + 382, 250, 0xffffff);
            return;
        }
        WorldSelect.drawWorldSelect(boldFont, smallFont);
        if (!press) {
            return;
        }
        // The top 23 pixels are the header, holding Cancel at the far right and the sort arrows. A
        // tap below the header picks the highlighted row in LoginFields.selectedIndex, if there is
        // one.
        if (y < 23) {
            if (x >= left + 708) {
                // Cancel closes the list without changing the world.
                worldSelectOpen = false;
            }
            // The sort arrows: four columns of two (descending, ascending: SortItem.sortDirection 0, 1) from x 280, 110 apart.
            for (int column = 0; column < 4; ++column) {
                int arrowX = left + 280 + column * 110;
                if (x >= arrowX && x < arrowX + 30) {
                    // The left 15 pixels of an arrow pair sort descending and the right 15
                    // ascending. For column 1, x from left + 390 to left + 404 sorts descending.
                    sortBy(column, x < arrowX + 15 ? 0 : 1);
                }
            }
        } else if (LoginFields.selectedIndex != -1) {
            // The chosen row sets both the world id and the host to connect to, then closes the
            // list.
            SortItem world = SizeTables.layers[LoginFields.selectedIndex];
            ClientState2.worldId = world.id;
            Host.address = world.name;
            worldSelectOpen = false;
        }
    }

    /** Makes column the first sort key in the direction given, the others following in order. */
    public static void sortBy(int column, int direction) {
        // If column is not already a key, at stays 3, the last slot, so the last key drops out.
        int at = 3;
        for (int i = 0; i < 4; ++i) {
            if (SortItem.sortKey[i] == column) {
                at = i;
                break;
            }
        }
        // Shifting entries 0 to at-1 down by one removes column from its old place. With keys
        // [2,0,1,3] and column 1, at is 2 and the result is [1,2,0,3].
        for (int i = at; i > 0; --i) {
            SortItem.sortKey[i] = SortItem.sortKey[i - 1];
            SortItem.sortDirection[i] = SortItem.sortDirection[i - 1];
        }
        SortItem.sortKey[0] = column;
        SortItem.sortDirection[0] = direction;
        if (SizeTables.layers != null) {
            // SortItem.count - 1 is the last index, so the whole list is re-sorted with the new
            // key order.
            ItemSorter.sortItems(SizeTables.layers, 0, SortItem.count - 1, SortItem.sortKey, SortItem.sortDirection);
        }
    }

    /** True once for each press (the tick's mouse state), at KeyHandlerState.startX/startY. */
    private static boolean takePress() {
        // Any release resets the latch, so the next press counts again.
        if (KeyHandlerState.mouseState == 0) {
            pressHandled = false;
            return false;
        }
        // A button still held after its first frame returns false, so holding it does not repeat
        // the click.
        if (pressHandled) {
            return false;
        }
        pressHandled = true;
        return true;
    }

    /**
     * Typed characters go to the focused field (those MaskedSprite.isAllowedChar lets through);
     * Backspace deletes, Enter moves on or logs in.
     */
    private static void typeKeys() {
        KeyQueue keys = ClientState2.keyboard;
        while (keys.nextEvent()) {
            int code = keys.currentCode;
            char ch = keys.currentChar;
            // The focused field is read again for every event, so after Enter moves the focus, the
            // following keys go to the password.
            String field = LoginFields.focus == 0 ? LoginFields.username : LoginFields.password;
            // Code 85 removes the last character, and an empty field stays empty.
            if (code == 85) {
                if (field.length() > 0) {
                    field = field.substring(0, field.length() - 1);
                }
            } else if (code == 84) {
                // In the email field, Enter moves the focus to the password and skips the
                // write-back. In the password field, it submits and stops reading keys for this
                // frame.
                if (LoginFields.focus == 0) {
                    LoginFields.focus = 1;
                    continue;
                } else {
                    ColorPalette.validateCredentials();
                    return;
                }
            } else if (code == -1 && MaskedSprite.isAllowedChar(ch) && field.length() < (LoginFields.focus == 0 ? 320 : 20)) {
                field = field + ch;
            }
            // The field is written back even when the event changed nothing.
            if (LoginFields.focus == 0) {
                LoginFields.username = field;
            } else {
                LoginFields.password = field;
            }
        }
    }

    private static void text(Font font, String text, int x, int y, int colour) {
        // A null font or null text draws nothing; left checks only the font, because
        // drawTextColored already skips null text.
        if (font != null && text != null) {
            font.drawText(text, x, y, colour, 0);
        }
    }

    private static void left(Font font, String text, int x, int y, int colour) {
        if (font != null) {
            font.drawTextColored(text, x, y, colour, 0);
        }
    }

    private static void button(Font font, String label, int x, int y, int w, int h, int colour) {
        RasterBuffers.fillRect(x, y, w, h, colour);
        RasterBuffers.drawRect(x, y, w, h, 0xffffff);
        // The label baseline sits 5 pixels below the centre, so a 40-pixel-high button at y 310
        // puts it at 335.
        text(font, label, x + w / 2, y + h / 2 + 5, 0xffffff);
    }
}

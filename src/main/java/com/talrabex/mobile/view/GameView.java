/*
 * Carries Android input to the game client. Hardware keys become client key codes and printable
 * characters, and soft-keyboard text arrives through its own InputConnection. Both end in key and
 * type, which offer each event to the two KeyInput objects in priority order while holding one
 * lock. Focus changes reset both inputs under that same lock, so a reset never interleaves with a
 * key or a character.
 */
package com.talrabex.mobile.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.ImageView;

import app.scene.ClientState2;
import app.scene.KeyInput;
import app.scene.ScriptEvents;

/**
 * The view that shows the game's frames (R.id.imageView in activity_layout); it takes focus so the
 * soft keyboard can be shown for it, and hands the keys and the soft keyboard's text to the
 * client's key input: the focused text field (ScriptEvents.keyHandler) first, then the key queue
 * (ClientState2.keyboard), each told in turn until one swallows the key.
 */
public class GameView extends ImageView {
    public GameView(Context context) {
        super(context);
    }

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // The client's key code for an Android key code, or -1 for a key it has no code for (such
    // keys still type their character). The codes are those the client's key handling names.
    public static int clientKeyCode(int keyCode) {
        // Letters other than A have no code here, so they reach the client only as typed
        // characters.
        switch (keyCode) {
            case KeyEvent.KEYCODE_ESCAPE:
                return 13;
            case KeyEvent.KEYCODE_A:
                return 48;
            case KeyEvent.KEYCODE_SHIFT_LEFT:
            case KeyEvent.KEYCODE_SHIFT_RIGHT:
                return 81;
            case KeyEvent.KEYCODE_CTRL_LEFT:
            case KeyEvent.KEYCODE_CTRL_RIGHT:
                return 82;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                return 84;
            case KeyEvent.KEYCODE_DEL:
                return 85;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return 96;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return 97;
            case KeyEvent.KEYCODE_DPAD_UP:
                return 98;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return 99;
            case KeyEvent.KEYCODE_FORWARD_DEL:
                return 101;
            case KeyEvent.KEYCODE_MOVE_HOME:
                return 102;
            case KeyEvent.KEYCODE_MOVE_END:
                return 103;
            case KeyEvent.KEYCODE_PAGE_UP:
                return 104;
            case KeyEvent.KEYCODE_PAGE_DOWN:
                return 105;
            default:
                return -1;
        }
    }

    private static KeyInput[] inputs() {
        // A new array on every call, always with the text-field handler ahead of the key queue; it
        // holds whatever the two statics refer to at that moment.
        return new KeyInput[]{ScriptEvents.keyHandler, ClientState2.keyboard};
    }

    // A key pressed (press) or released (release), by the client's code.
    public static void key(int code, boolean press) {
        // Every path here locks the same object, so key presses, typed characters and resets never
        // interleave.
        synchronized (ClientState2.keyboard) {
            for (KeyInput input : inputs()) {
                // A true result means the input swallowed the key, so the inputs after it are
                // skipped; a focused text field that takes a key keeps it from the key queue.
                if (press ? input.pressKey(code) : input.releaseKey(code)) {
                    break;
                }
            }
        }
    }

    // A character typed.
    public static void type(char ch) {
        synchronized (ClientState2.keyboard) {
            for (KeyInput input : inputs()) {
                if (input.queueChar(ch)) {
                    break;
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int code = clientKeyCode(keyCode);
        int ch = event.getUnicodeChar();
        // A key with no client code and only a control character (below 32) goes back to the
        // system. The A key, by contrast, gives code 48 and character 'a', so both key(48, true)
        // and type('a') run.
        if (code < 0 && ch < 32) {
            return super.onKeyDown(keyCode, event);
        }
        if (code >= 0) {
            key(code, true);
        }
        if (ch >= 32) {
            type((char) ch);
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        int code = clientKeyCode(keyCode);
        // Only keys with a client code are released here. Characters are typed on key-down only,
        // so a key-up has nothing to type.
        if (code < 0) {
            return super.onKeyUp(keyCode, event);
        }
        key(code, false);
        return true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // A focus change drops what the key inputs hold.
        synchronized (ClientState2.keyboard) {
            for (KeyInput input : inputs()) {
                // This runs on gaining focus as well as on losing it.
                input.reset();
            }
        }
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // Returning true lets the soft keyboard attach to this view.
        return true;
    }

    // The soft keyboard's text: each committed character is typed, a delete before the cursor is
    // the backspace key.
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        outAttrs.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        // Plain text with no suggestions, and no extract or fullscreen editor, so the game stays
        // in view while typing.
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN;
        // false makes this a dummy connection with no editable buffer of its own; only the two
        // overrides below pass text on.
        return new BaseInputConnection(this, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                for (int i = 0; i < text.length(); i++) {
                    char ch = text.charAt(i);
                    // A newline becomes an Enter press and release (84), just as the hardware
                    // Enter key maps.
                    if (ch == '\n') {
                        key(84, true);
                        key(84, false);
                    } else {
                        type(ch);
                    }
                }
                return true;
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // afterLength is ignored. Each character deleted before the cursor becomes one
                // backspace (85) press and release, so a beforeLength of 3 sends three of each.
                for (int i = 0; i < beforeLength; i++) {
                    key(85, true);
                    key(85, false);
                }
                return true;
            }
        };
    }
}

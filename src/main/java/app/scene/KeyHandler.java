/*
 * Routes keyboard input to one focused widget's text editor: queueChar types printable characters,
 * pressKey applies editing and navigation keys, and releaseKey clears the shift and ctrl latches
 * that pressKey sets. For each character or key code, the widget's KeyBindings decide whether the
 * editor acts on it (values 2 or 3) and whether the event is reported as consumed (values 1 or 3).
 * setTarget and clearTarget move focus, switching the editor's active flag and queueing the
 * widget's toggle script with addFirst on Client.scriptQueue, depending on whether the editor is
 * composing. Enter can queue a submit script the same way.
 */
package app.scene;

@Obfuscation.MemberAlias("ij")
public final class KeyHandler implements KeyInput {

    /**
     * The widget receiving input; while it is null, queueChar and pressKey do nothing and return
     * false, and only setTarget and clearTarget change it.
     */
    @Obfuscation.MemberAlias("at")
    @Obfuscation.Descriptor(descriptor = "Lnn;")
    public Widget2 target;

    /**
     * Latched by pressKey on code 82 and cleared by releaseKey on the same code; the editing keys
     * read it to pick their ctrl variants.
     */
    @Obfuscation.MemberAlias("ah")
    public boolean ctrlHeld;

    /**
     * Latched on code 81; movement keys read it to extend the selection, and Enter reads it when
     * deciding whether to insert a newline.
     */
    @Obfuscation.MemberAlias("ar")
    public boolean shiftHeld;

    @Override
    @Obfuscation.MemberAlias("ar")
    @Obfuscation.Descriptor(descriptor = "(CI)Z")
    public final boolean queueChar(char keyChar) {
        if (this.target == null) {
            return false;
        }
        // Non-printable characters are never inserted here; editing keys go through pressKey
        // instead.
        if (!ByteBufferSource.isPrintable(keyChar)) {
            return false;
        }

        TextEditor editor = this.target.getTextState();

        // A missing or inactive editor gets nothing, and the call returns false whatever the
        // bindings say.
        if (editor != null && editor.active) {

            KeyBindings mask = this.target.getKeyBindings();

            if (mask == null) {
                return false;
            }

            boolean consume = false;
            if (mask.isValidChar(keyChar)) {
                // Binding values 2 and 3 mean the character is typed; isValidChar guards the array
                // index.
                consume = (mask.keyChars[keyChar] == 2) || (mask.keyChars[keyChar] == 3);
            }

            if (consume) {
                editor.typeChar(keyChar);
                Redraw.invalidate(this.target);
            }

            if (mask.isValidChar(keyChar)) {
                // Consumption is separate from typing: a 2 types the character yet returns false,
                // while a 1 returns true without typing it.
                return mask.keyChars[keyChar] == 1 || mask.keyChars[keyChar] == 3;
            }
        }

        return false;
    }

    @Override
    @Obfuscation.MemberAlias("at")
    @Obfuscation.Descriptor(descriptor = "(IS)Z")
    public final boolean pressKey(int keyCode) {
        if (this.target == null) {
            return false;
        }
        KeyBindings keyMask = this.target.getKeyBindings();
        if (keyMask == null) {
            return false;
        }

        boolean consume = false;
        if (keyMask.isValidKeyCode(keyCode)) {
            // Uses the same scheme as queueChar: 2 or 3 acts on the key, and 1 or 3 reports it as
            // consumed.
            consume = (keyMask.keyCodes[keyCode] == 2) || (keyMask.keyCodes[keyCode] == 3);
        }

        if (consume) {
            // Codes 81 and 82 only latch shift and ctrl. They stay set until releaseKey sees
            // the same code.
            if (keyCode == 81) {
                this.shiftHeld = true;
            } else if (keyCode == 82) {
                this.ctrlHeld = true;
            } else {
                // Starts true for every handled case below; the default branch resets it, so
                // unknown codes cause no invalidation.
                boolean redraw = false;
                Widget2 current = this.target;
                if (current != null) {
                    TextEditor editor = current.getTextState();
                    if (editor != null && editor.active) {
                        redraw = true;
                        switch (keyCode) {
                            // Drops focus through clearTarget, which may queue the widget's toggle
                            // script.
                            case 13: {
                                this.clearTarget();
                                break;
                            }
                            case 48: {
                                // Select all
                                if (this.ctrlHeld) {
                                    // The selection runs from 0 to the text length, so the text
                                    // "abc" selects 0 to 3.
                                    editor.setSelection(0, editor.textModel.length());
                                }
                                break;
                            }
                            case 84: {
                                // Enter: new line, or submit and release focus
                                if (!editor.composing || this.shiftHeld && editor.textModel.maxLines > 1) {
                                    // 10 is the line-feed character.
                                    editor.typeChar(10);
                                } else {
                                    Widget2 source = this.target;
                                    Bootstrap scriptRunner = source.stateHolder;
                                    // The submit script is the widget's submitArgs, wrapped in a
                                    // ComponentData that links back to the widget and added with
                                    // addFirst before focus is released.
                                    ComponentData buffer = new ComponentData();
                                    buffer.parentLink = source;
                                    buffer.elements = scriptRunner.submitArgs;
                                    boolean tracing = ScriptEvents.tracing;
                                    Client.scriptQueue.addFirst(buffer);
                                    this.clearTarget();
                                }
                                break;
                            }
                            case 85: {
                                // Backspace
                                if (this.ctrlHeld) {
                                    // Any existing selection is deleted first. Only when there is
                                    // none and the cursor is past 0 does ctrl remove the span from
                                    // the start of the preceding word up to the cursor.
                                    if (!editor.deleteSelection() && editor.selectionStart > 0) {
                                        Pair bounds = editor.findWordBounds(editor.selectionStart - 1);
                                        int targetPos = editor.textModel.deleteRange((Integer) bounds.first,
                                                editor.selectionStart);
                                        editor.notifyTextChanged();
                                        // After the editor is notified of the change, the position
                                        // returned by deleteRange becomes a collapsed selection.
                                        editor.setSelection(targetPos, targetPos);
                                    }
                                } else if (!editor.deleteSelection() && editor.selectionStart > 0) {
                                    // Without ctrl, only the single character before the cursor is
                                    // removed, with the same selection-first rule.
                                    int prevPos = editor.textModel.deleteAt(editor.selectionStart - 1);
                                    editor.notifyTextChanged();
                                    editor.setSelection(prevPos, prevPos);
                                }
                                break;
                            }
                            case 96: {
                                // Left
                                boolean select = this.shiftHeld;
                                if (this.ctrlHeld) {
                                    if (editor.selectionStart > 0) {
                                        // Ctrl jumps to the start of the word holding the
                                        // character just left of the cursor.
                                        editor.moveCursor((Integer) editor.findWordBounds(editor.selectionStart - 1).first,
                                                select);
                                    }
                                } else if (editor.hasSelection() && !select) {
                                    // An existing selection without shift collapses to its left
                                    // edge instead of moving: cursor 5 with selectionStart 2 goes
                                    // to 2.
                                    editor.moveCursor(Math.min(editor.cursorPos, editor.selectionStart), select);
                                } else if (editor.selectionStart > 0) {
                                    editor.moveCursor(editor.selectionStart - 1, select);
                                }
                                break;
                            }
                            case 97: {
                                // Right
                                boolean select = this.shiftHeld;
                                if (this.ctrlHeld) {
                                    if (editor.selectionStart < editor.textModel.length()) {
                                        // Ctrl jumps to the end of the word around the character
                                        // right of the cursor.
                                        editor.moveCursor((Integer) editor.findWordBounds(editor.selectionStart + 1).second,
                                                select);
                                    }
                                } else if (editor.hasSelection() && !select) {
                                    // Collapses to the right edge, which is the larger of
                                    // cursorPos and selectionStart.
                                    editor.moveCursor(Math.max(editor.cursorPos, editor.selectionStart), select);
                                } else if (editor.selectionStart < editor.textModel.length()) {
                                    editor.moveCursor(editor.selectionStart + 1, select);
                                }
                                break;
                            }
                            case 98: {
                                // Up: scroll the view with ctrl, otherwise move one line
                                if (this.ctrlHeld) {
                                    // Scrolling up moves viewY back one lineHeight, clamped at 0:
                                    // viewY 10 with lineHeight 16 becomes 0.
                                    editor.viewY = Math.max(0, editor.viewY - editor.textModel.lineHeight);
                                } else {
                                    boolean select = this.shiftHeld;
                                    if (editor.selectionStart > 0) {
                                        editor.moveCursor(editor.textModel.offsetByLines(editor.selectionStart, -1), select);
                                    }
                                }
                                break;
                            }
                            case 99: {
                                // Down: scroll the view with ctrl, otherwise move one line
                                if (this.ctrlHeld) {
                                    // Scrolling down is capped at contentHeight minus paddingTop,
                                    // and never below 0. With content 200, padding 120 and
                                    // lineHeight 16, viewY 70 becomes min(80, 86) = 80.
                                    editor.viewY = Math.min(Math.max(0, editor.textModel.contentHeight() - editor.paddingTop),
                                            editor.viewY + editor.textModel.lineHeight);
                                } else {
                                    boolean select = this.shiftHeld;
                                    if (editor.selectionStart < editor.textModel.length()) {
                                        editor.moveCursor(editor.textModel.offsetByLines(editor.selectionStart, 1), select);
                                    }
                                }
                                break;
                            }
                            case 101: {
                                // Forward delete
                                if (this.ctrlHeld) {
                                    // Ctrl deletes from the cursor to the end of the current word,
                                    // only when no selection was deleted and the cursor is before
                                    // the text end.
                                    if (!editor.deleteSelection() && editor.selectionStart < editor.textModel.length()) {
                                        Pair bounds = editor.findWordBounds(editor.selectionStart);
                                        int deleteTarget = editor.textModel.deleteRange(editor.selectionStart,
                                                (Integer) bounds.second);
                                        editor.notifyTextChanged();
                                        editor.setSelection(deleteTarget, deleteTarget);
                                    }
                                } else if (!editor.deleteSelection() && editor.selectionStart < editor.textModel.length()) {
                                    int nextPos = editor.textModel.deleteAt(editor.selectionStart);
                                    editor.notifyTextChanged();
                                    editor.setSelection(nextPos, nextPos);
                                }
                                break;
                            }
                            case 102: {
                                // Line start, or top of text with ctrl
                                boolean select = this.shiftHeld;
                                if (this.ctrlHeld) {
                                    editor.moveCursor(0, select);
                                } else {
                                    // findLineBounds gives the start (first) and end (second) of
                                    // the line holding the cursor.
                                    editor.moveCursor((Integer) editor.findLineBounds(editor.selectionStart).first, select);
                                }
                                break;
                            }
                            case 103: {
                                // Line end, or end of text with ctrl
                                boolean select = this.shiftHeld;
                                if (this.ctrlHeld) {
                                    editor.moveCursor(editor.textModel.length(), select);
                                } else {
                                    editor.moveCursor((Integer) editor.findLineBounds(editor.selectionStart).second, select);
                                }
                                break;
                            }
                            case 104: {
                                // Page up
                                boolean select = this.shiftHeld;
                                if (this.ctrlHeld) {
                                    // Takes the first coordinate from getCursor on the text up to
                                    // the cursor and pairs it with viewY, the top of the view, to
                                    // find the new index.
                                    Pair coords = editor.textModel.slice(0, editor.selectionStart).getCursor();
                                    editor.moveCursor(editor.textModel.indexAt((Integer) coords.first, editor.viewY), select);
                                } else if (editor.selectionStart > 0) {
                                    // A page is paddingTop divided by lineHeight, rounded down:
                                    // 120 over 16 moves 7 lines.
                                    int pageHeight = editor.paddingTop;
                                    TextBuffer layout = editor.textModel;
                                    editor.moveCursor(layout.offsetByLines(editor.selectionStart,
                                            -(pageHeight / layout.lineHeight)), select);
                                }
                                break;
                            }
                            case 105: {
                                // Page down
                                boolean select = this.shiftHeld;
                                if (this.ctrlHeld) {
                                    Pair coords = editor.textModel.slice(0, editor.selectionStart).getCursor();
                                    // The ctrl variant uses the view's bottom edge, paddingTop
                                    // below viewY, with the same first coordinate.
                                    editor.moveCursor(editor.textModel.indexAt((Integer) coords.first,
                                            editor.paddingTop + editor.viewY), select);
                                } else if (editor.selectionStart < editor.textModel.length()) {
                                    int pageHeight = editor.paddingTop;
                                    TextBuffer layout = editor.textModel;
                                    int pageLines = pageHeight / layout.lineHeight;
                                    editor.moveCursor(layout.offsetByLines(editor.selectionStart, pageLines), select);
                                }
                                break;
                            }
                            default: {
                                redraw = false;
                                break;
                            }
                        }
                    }
                }

                if (redraw) {
                    Redraw.invalidate(this.target);
                }
            }
        }

        // The result comes from the bindings alone, whether or not the editor acted, so the shift
        // and ctrl codes can also report consumption.
        if (keyMask.isValidKeyCode(keyCode)) {
            return keyMask.keyCodes[keyCode] == 1 || keyMask.keyCodes[keyCode] == 3;
        }
        return false;
    }

    @Override
    @Obfuscation.MemberAlias("ah")
    @Obfuscation.Descriptor(descriptor = "(II)Z")
    public final boolean releaseKey(int keyCode) {
        if (keyCode == 81) {
            this.shiftHeld = false;
            return false;
        }
        if (keyCode == 82) {
            this.ctrlHeld = false;
            return false;
        }
        return false;
    }

    @Override
    @Obfuscation.MemberAlias("ao")
    @Obfuscation.Descriptor(descriptor = "(ZB)Z")
    public final void reset() {
    }

    @Obfuscation.MemberAlias("av")
    @Obfuscation.Descriptor(descriptor = "(Lnn;I)V")
    public final void setTarget(Widget2 newTarget) {
        if (newTarget != null) {
            if (newTarget != this.target) {
                this.clearTarget();
                this.target = newTarget;
                Client.instance.activity.scheduleResize();
            }

            Bootstrap scriptRunner = newTarget.stateHolder;
            if (scriptRunner != null) {
                if (!scriptRunner.textEditor.composing) {
                    Object[] payload = scriptRunner.toggleArgs;
                    if (payload != null) {
                        ComponentData buffer = new ComponentData();
                        buffer.parentLink = newTarget;
                        buffer.elements = payload;
                        boolean tracing = ScriptEvents.tracing;
                        Client.scriptQueue.addFirst(buffer);
                    }
                }
                scriptRunner.textEditor.setActive(true);
            }
        } else {
            this.clearTarget();
        }
    }

    @Obfuscation.MemberAlias("as")
    @Obfuscation.Descriptor(descriptor = "(I)V")
    public final void clearTarget() {
        Widget2 previous = this.target;
        if (previous != null) {

            Bootstrap runner = previous.stateHolder;

            this.target = null;
            Client.instance.activity.scheduleRefresh();

            if (runner != null) {
                if (runner.textEditor.composing) {
                    Object[] script = runner.toggleArgs;
                    if (script != null) {
                        ComponentData buffer = new ComponentData();
                        buffer.parentLink = previous;
                        buffer.elements = script;
                        boolean tracing = ScriptEvents.tracing;
                        Client.scriptQueue.addFirst(buffer);
                    }
                }

                runner.textEditor.setActive(false);
            }
        }
    }

    @Obfuscation.MemberAlias("at")
    @Obfuscation.Descriptor(descriptor = "(B)[Laa;")
    public static int[] newFlagArray() {
        int[] flags = new int[1];
        flags[0] = 1;
        return flags;
    }
}

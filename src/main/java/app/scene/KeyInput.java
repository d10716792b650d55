/*
 * A key-input callback interface whose event methods each return a boolean, with the meaning left
 * to implementations.
 */
package app.scene;

/**
 * Receives key input: a key pressed, a key released, a character typed, and a focus change
 * (which clears any held state).
 */
public interface KeyInput {

    boolean pressKey(int keyCode);

    boolean releaseKey(int keyCode);

    boolean queueChar(char ch);

    void reset();
}

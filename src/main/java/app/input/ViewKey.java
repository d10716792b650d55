/*
 * One shared LayoutListener.ActionCallback instance; the class declares nothing of its own.
 */
package app.input;

import app.listener.LayoutListener;

public final class ViewKey implements LayoutListener.ActionCallback {
    public static final ViewKey INSTANCE = new ViewKey();
}

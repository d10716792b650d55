/*
 * Abstract base for animations that carry a duration, name, style and title. Subclasses supply
 * bounds and disposal, getFrameBounds yields null unless overridden, and finalization runs dispose
 * after the superclass finalizer.
 */
package animation;

import geometry.Box;
import resource.Disposable;

public abstract class Animation implements Disposable {
    public int duration;
    public String name;
    public int style;
    public String title;

    public abstract void dispose();

    public String getTitle() {
        return this.title;
    }

    public abstract Bounds getBounds();

    public Box getFrameBounds() {
        return null;
    }

    @Override
    public final void finalize() throws Throwable {
        super.finalize();
        dispose();
    }
}

/*
 * An abstract base with only a no-argument constructor.
 */
package base;

/**
 * The base of app.scene.CacheLoader (the spot animation definitions' loader); the commit uses
 * nothing declared here.
 */
public abstract class BaseLoader {

	public BaseLoader() {
	}
}

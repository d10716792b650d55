/*
 * Declares a single callback that receives a text string and a boolean flag; each implementation
 * decides what to do with them.
 */
package app.scene;

/**
 * Where FontLoader.readEntries hands the raw name of a type-4 record (ArrayUtils.log). The code
 * shows only the call print(name, false); the meaning of the flag and the implementation are not
 * in it.
 */
public interface NameSink {

	void print(String text, boolean flag);
}

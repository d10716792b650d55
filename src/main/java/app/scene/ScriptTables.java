/*
 * Holds one static archive reference for the 2600 group of script ops; nothing here loads it.
 */
package app.scene;

/** An archive that the 2600 script ops read (the op handler holds it but does not use it yet). */
public final class ScriptTables {

    public static Archive node;
}

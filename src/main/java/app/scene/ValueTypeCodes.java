/*
 * A static lookup from value type id to base type code; the array stays null until assigned.
 */
package app.scene;

/**
 * For each script value type id, its base type: 1 integer, 2 string, 3 long (ContentTypes.typeOf).
 * Nothing in the code fills it yet.
 */
public final class ValueTypeCodes {

	public static int[] table;
}

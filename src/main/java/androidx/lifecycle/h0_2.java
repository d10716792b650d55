/*
 * Thin wrappers over java.lang.reflect lookups: a field that a class itself declares, and the name
 * and parameter types of a method.
 */
package androidx.lifecycle;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Shrinker-made reflection helpers.
 */
public final class h0_2 {

    private h0_2() {
    }

    /** The field named name that c itself declares, whatever its access. */
    public static Field b(Class<?> c, String name) throws NoSuchFieldException {
        // getDeclaredField skips inherited fields and throws NoSuchFieldException when c declares
        // no field of that name. The field is not made accessible here.
        return c.getDeclaredField(name);
    }

    /** The simple name of m. */
    public static String d(Method m) {
        return m.getName();
    }

    /** The parameter types of m, in declaration order. */
    public static Class<?>[] e(Method m) {
        return m.getParameterTypes();
    }
}

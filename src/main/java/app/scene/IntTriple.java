/*
 * Holds three mutable public ints with no behavior of their own; callers read and write the fields
 * directly.
 */
package app.scene;

@Obfuscation.MemberAlias("kp")
public final class IntTriple {

    @Obfuscation.HashAnnotation(intValue=-622446617) @Obfuscation.MemberAlias("at") public int rowIndex;
    @Obfuscation.HashAnnotation(intValue=-845648025) @Obfuscation.MemberAlias("ah") public int colIndex;
    @Obfuscation.HashAnnotation(intValue=830185709) @Obfuscation.MemberAlias("ar") public int level;
}

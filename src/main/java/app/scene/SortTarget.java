package app.scene;

/** The source a TupleStack is built from (TupleStack.source); the code uses none of its members. */
@Obfuscation.MemberAlias("bu")
public class SortTarget {
}

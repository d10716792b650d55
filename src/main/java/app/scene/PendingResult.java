/*
 * Abstract linked node that holds a priority fixed in the constructor, for pending work whose
 * subclasses report completion through isDone and their value through getResult.
 */
package app.scene;

import app.annotations.MemberAlias;

@MemberAlias("la")
public abstract class PendingResult extends LinkNode {

    @MemberAlias("ah")
    public final int priority;

    public PendingResult(int i) {
        this.priority = i;
    }

    @MemberAlias("at")
    public abstract Object getResult();

    @MemberAlias("ah")
    public abstract boolean isDone();

}

/*
 * Abstract task with a parent link, finished and failed flags and error text; subclasses decide
 * readiness through isReady.
 */
package app.scene;

import mapping.Descriptor;
import mapping.MemberAlias;

@MemberAlias("ql")
public abstract class Task {
    @MemberAlias("ao")
    public String errorMessage;

    @MemberAlias("ab")
    public String errorCode;

    @MemberAlias("au")
    public boolean finished;

    @MemberAlias("aa")
    public boolean failed;

    @MemberAlias("ar")
    @Descriptor(descriptor = "Lql;")
    public Task parent;

    @MemberAlias("al")
    @Descriptor(descriptor = "(I)Ljava/lang/String;")
    public final String describeError() {
        // Unset fields appear as null in the text, because string concatenation prints null
        // references that way.
        return "Error in task: " + errorCode + ", Error message: " + errorMessage;
    }

    @MemberAlias("at")
    @Descriptor(descriptor = "(I)Z")
    public abstract boolean isReady();

    @Descriptor(descriptor = "(Lql;)V")
    public Task(Task parent) {
        this.parent = parent;
    }

    @MemberAlias("ap")
    @Descriptor(descriptor = "(Ljava/lang/String;B)V")
    public final void fail(String message) {
        // A failure also marks the task finished, so a check on finished alone catches failed
        // tasks too.
        this.failed = true;
        this.finished = true;
        this.errorMessage = message;
    }
}

/*
 * Combines a recursive pass that queues widget scripts onto EventBus with a comparator over
 * BaseNode entries. The comparator splits entries by whether world is zero and defers every other
 * tie to compareNodes. queueScripts walks widgets depth-first, reaching children of type-0 widgets
 * before the parent's own scripts.
 */
package app.scene;

import app.annotations.Descriptor;
import app.annotations.MemberAlias;

@MemberAlias("et")
public final class ScriptOrderComparator extends ComparatorChain {

    /**
     * This flag only affects the zero/non-zero world split; the result of compareNodes is returned
     * unchanged in either direction.
     */
    @MemberAlias("at")
    public final boolean ascending;

    public ScriptOrderComparator(boolean ascending) {
        this.ascending = ascending;
    }

    /**
     * Only phases 0 and 1 queue anything. Any other phase still recurses and calls applyFlag but
     * enqueues no scripts. Because the recursion comes first, a container's children have their
     * scripts queued before the container's own.
     */
    @MemberAlias("mm")
    @Descriptor(descriptor = "([Lnn;IB)V")
    public static final void queueScripts(Widget2[] widgets, int phase) {
        for (int index = 0; index < widgets.length; ++index) {
            Widget2 widget = widgets[index];
            if (widget != null) {
                if (widget.type == 0) {
                    if (widget.children != null) {
                        queueScripts(widget.children, phase);
                    }

                    SessionState state = (SessionState) ClientState2.interfaceParents.get(widget.widgetId);
                    if (state != null) {
                        ValueType.applyFlag(state.width, phase);
                    }
                }

                if (phase == 0) {
                    Object[] initArgs = widget.initArgs;
                    if (initArgs != null) {
                        ComponentData data;
                        (data = new ComponentData()).parentLink = widget;
                        data.elements = initArgs;
                        EventBus.enqueue(data);
                    }
                }

                int childIndex;
                if (phase == 1) {
                    Object[] updateArgs = widget.updateArgs;
                    if (updateArgs != null) {
                        // A child widget only runs its script while it is still attached to its parent
                        if (widget.linkId >= 0) {
                            Widget2 parent;
                            // For example, a widget with linkId 3 is skipped when the parent has
                            // only 3 children or when slot 3 holds a different widget; continue
                            // then moves on to the next sibling without queueing. A negative
                            // linkId bypasses this check entirely.
                            if ((parent = Interfaces.loader.getWidget(widget.widgetId)) == null
                                    || parent.children == null
                                    || (childIndex = widget.linkId) >= parent.children.length
                                    || widget != parent.children[childIndex]) {
                                continue;
                            }
                        }

                        ComponentData data;
                        (data = new ComponentData()).parentLink = widget;
                        data.elements = widget.updateArgs;
                        EventBus.enqueue(data);
                    }
                }
            }
        }

    }

    /**
     * Example with ascending true: world 5 against world 0 gives -1, and 0 against 5 gives 1. When
     * both are zero or both are non-zero, the order comes from compareNodes.
     */
    @Override
    public final int compare(Object first, Object second) {
        BaseNode left = (BaseNode) first;
        BaseNode right = (BaseNode) second;
        // Entries with a non-zero group come first when ascending, last otherwise
        if (left.world != 0) {
            if (right.world == 0) {
                return this.ascending ? -1 : 1;
            }
        } else if (right.world != 0) {
            return this.ascending ? 1 : -1;
        }
        return this.compareNodes(left, right);
    }

}

/*
 * Places Guideline widgets through a SolverSystem with the parent's edges fixed, then reads the
 * solved guide back. place() fixes the parent's left at 0 and right at 200, makes the guide's two
 * calls on either side of minimize, checks that b0 is 0 and returns a0. The horizontal case builds
 * the same chain by hand with top 0 and bottom 60.
 */
package app.widget;

import static org.junit.Assert.assertEquals;

import app.solver.SolverSystem;
import org.junit.Test;

/** A vertical guideline in a container whose left edge is at 0 and right edge at 200. */
public class GuidelineTest {

    private static int place(Guideline guide) {
        ConstraintWidgetContainer parent = new ConstraintWidgetContainer();
        guide.V = parent;
        guide.setOrientation(1);
        SolverSystem system = new SolverSystem();
        system.e(system.l(parent.h(ConstraintAnchor.Type.LEFT)), 0);
        system.e(system.l(parent.h(ConstraintAnchor.Type.RIGHT)), 200);
        // The guide's two calls bracket minimize, and that order is kept in every test here.
        guide.c(system, false);
        system.minimize();
        guide.S(system, false);
        assertEquals(0, guide.b0);
        return guide.a0;
    }

    @Test
    public void placedByPercentBeginAndEnd() {
        Guideline percent = new Guideline();
        percent.guidePercent = 0.25F;
        // 0.25 * 200 = 50.
        assertEquals(50, place(percent));

        Guideline begin = new Guideline();
        begin.guideBegin = 30;
        assertEquals(30, place(begin));

        Guideline end = new Guideline();
        end.guideEnd = 20;
        // Counted back from the right edge: 200 - 20 = 180.
        assertEquals(180, place(end));

        // Begin wins over end and percent.
        Guideline all = new Guideline();
        all.guideBegin = 12;
        all.guideEnd = 20;
        all.guidePercent = 0.5F;
        // With all three set the result is 12, not 180 from the end or 100 from the percent.
        assertEquals(12, place(all));
    }

    @Test
    public void setPositionPinsTheGuideOnce() {
        Guideline guide = new Guideline();
        guide.setOrientation(1);
        guide.guideBegin = 30;
        guide.setPosition(77);
        // 77 wins over guideBegin's 30, and dirty reads false after that one placement.
        assertEquals(77, place(guide));
        assertEquals(false, guide.dirty);
    }

    @Test
    public void horizontalGuideUsesTheTopAnchorAndSpansTheParentWidth() {
        Guideline guide = new Guideline();
        ConstraintWidgetContainer parent = new ConstraintWidgetContainer();
        guide.V = parent;
        guide.guideEnd = 10;
        // No setOrientation call here. The parent spans 0..60 from top to bottom, so guideEnd 10
        // gives b0 = 60 - 10 = 50. a0 stays 0, and the width is the 120 given to the parent.
        parent.Q(120);
        SolverSystem system = new SolverSystem();
        system.e(system.l(parent.h(ConstraintAnchor.Type.TOP)), 0);
        system.e(system.l(parent.h(ConstraintAnchor.Type.BOTTOM)), 60);
        guide.c(system, false);
        system.minimize();
        guide.S(system, false);
        assertEquals(50, guide.b0);
        assertEquals(0, guide.a0);
        assertEquals(120, guide.width);
    }
}

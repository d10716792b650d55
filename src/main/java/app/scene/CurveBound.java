/*
 * Turns a numeric id into the matching PriorityLevel with a linear search over all values.
 */
package app.scene;

/** Reads a curve's start and end bound mode: the PriorityLevel whose priority is the id. */
public final class CurveBound {
   public static PriorityLevel forId(int id) {
      for (PriorityLevel level : PriorityLevel.values()) {
         if (level.priority == id) {
            return level;
         }
      }

      // No level has that priority, so the caller gets null rather than an exception.
      return null;
   }
}

/*
 * An ignore-list entry that adds an insertion order to the inherited names and returns their texts
 * as strings.
 */
package app.scene;

/**
 * An entry of the ignore list (FontLoader, SocialState.ignores): the name and previous name (from
 * BaseCommand) and the order it was added in.
 */
public class SlotSortKey extends BaseCommand {
   public int sortIndex;

   public SlotSortKey() {
   }

   // The name's text, or "" without a name.
   public final String getKey() {
      // Returning "" instead of null lets callers compare or sort keys without null checks.
      return this.username != null ? this.username.text : "";
   }

   // The previous name's text, or "" without one.
   public final String getValue() {
      return this.previousUsername != null ? this.previousUsername.text : "";
   }
}

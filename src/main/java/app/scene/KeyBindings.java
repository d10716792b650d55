/*
 * Keeps a mode from 0 to 3 for each of 112 key codes and 192 characters, with every entry starting
 * at 3. The setters store a mode only after the index and the mode pass the validators, which
 * print a message and return false on bad input. A static helper also totals a table's weights for
 * one key.
 */
package app.scene;

import java.util.Arrays;

@Obfuscation.MemberAlias("bd")
public final class KeyBindings {
   /**
    * Indexed by key code 0 to 111; each value is a mode from 0 to 3.
    */
   @Obfuscation.MemberAlias("aa")
   public int[] keyCodes = new int[112];
   @Obfuscation.MemberAlias("ac")
   public int[] keyChars = new int[192];

   /**
    * Every entry starts at mode 3, the highest mode isValidMode accepts.
    */
   public KeyBindings() {
      Arrays.fill(this.keyCodes, 3);
      Arrays.fill(this.keyChars, 3);
   }

   @Obfuscation.MemberAlias("at")
   @Obfuscation.Descriptor(
      descriptor = "(III)V"
   )
   public final void setKeyCode(int keyCode, int mode) {
      // && stops at the first failing check, so a bad key code prints only its own message and the
      // mode is not checked; invalid input leaves the array unchanged.
      if(this.isValidKeyCode(keyCode) && this.isValidMode(mode)) {
         this.keyCodes[keyCode] = mode;
      }

   }

   @Obfuscation.MemberAlias("ah")
   @Obfuscation.Descriptor(
      descriptor = "(CII)V"
   )
   public final void setKeyChar(char c, int mode) {
      if(this.isValidChar(c) && this.isValidMode(mode)) {
         this.keyChars[c] = mode;
      }

   }

   @Obfuscation.MemberAlias("az")
   @Obfuscation.Descriptor(
      descriptor = "(CI)Z"
   )
   public final boolean isValidChar(char c) {
      if(c >= 0 && c < 192) {
         return true;
      } else {
         System.out.println("Invalid keychar: " + c);
         return false;
      }
   }

   @Obfuscation.MemberAlias("al")
   @Obfuscation.Descriptor(
      descriptor = "(II)Z"
   )
   public final boolean isValidKeyCode(int keyCode) {
      if(keyCode >= 0 && keyCode < 112) {
         return true;
      } else {
         System.out.println("Invalid keycode: " + keyCode);
         return false;
      }
   }

   @Obfuscation.MemberAlias("ap")
   @Obfuscation.Descriptor(
      descriptor = "(IS)Z"
   )
   public final boolean isValidMode(int mode) {
      if(mode >= 0 && mode < 4) {
         return true;
      } else {
         System.out.println("Invalid mode: " + mode);
         return false;
      }
   }

   /**
    * Looks the table up by id and adds each weight whose key matches; a missing table or key -1
    * gives 0. Example: keys {3, 5, 3}, weights {2, 4, 1}, key 3 gives 2 + 1 = 3.
    */
   @Obfuscation.MemberAlias("ar")
   @Obfuscation.Descriptor(
      descriptor = "(IIB)I"
   )
   public static int sumWeights(int id, int key) {
      WeightTable table = (WeightTable)WeightTable.cache.get((long)id);
      if(table == null) {
         return 0;
      } else if(key == -1) {
         return 0;
      } else {
         int total = 0;

         // keys is read at every index of weights, so it must be at least as long.
         for(int index = 0; index < table.weights.length; ++index) {
            if(table.keys[index] == key) {
               total += table.weights[index];
            }
         }

         return total;
      }
   }
}

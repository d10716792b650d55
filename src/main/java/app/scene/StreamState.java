/*
 * Plain mutable state record with public fields and defaults and no methods.
 */
package app.scene;

import app.annotations.Descriptor;
import app.annotations.MemberAlias;

@MemberAlias("kh")
public final class StreamState {

   @MemberAlias("at")
   public boolean closed = false;
   @MemberAlias("ah")
   public boolean ready = true;
   @MemberAlias("ar")
   public int state = 0;
   @MemberAlias("au")
   public int bufferSize = 512;
   @MemberAlias("ax")
   public int width = 0;
   @MemberAlias("as")
   public int height = 0;
   @MemberAlias("ay")
   public int stride = 0;
   @MemberAlias("ak")
   public int pixelCount = 0;
   @MemberAlias("aj")
   public int rowCount = 0;
   @MemberAlias("am")
   public int columnCount = 0;
   @Descriptor(
      descriptor = "Llw;"
   )
   @MemberAlias("aa")
   public Writer writer;
   @MemberAlias("aq")
   public int lastIndex = 0;
   /** The clip mode the scene draw uses (ModelData saves and restores it around the draw). */
   public int clipFlag;
   @MemberAlias("ai")
   public int markerCount;
   /**
    * Field initializers run in textual order, so bufferSize is already 512 here and the buffer
    * gets 1024 ints. Changing bufferSize later does not resize the buffer.
    */
   @MemberAlias("aw")
   public int[] buffer = new int[bufferSize * 2];

}

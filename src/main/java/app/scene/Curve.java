/*
 * Holds a sampled curve: a table of values for indices firstIndex to lastIndex, with fixed values
 * returned before and after that range. It also carries bounds, scale, offset and cached
 * segment-coefficient fields that the methods here do not read. A static helper picks and opens a
 * preferences file, preferring one in the data directory, then one in the home directory.
 */
package app.scene;

import java.io.File;
import java.io.IOException;
import obfuscation.Descriptor;
import obfuscation.HashAnnotation;
import obfuscation.MemberAlias;

@MemberAlias("fm")
public final class Curve {

   @MemberAlias("at")
   public boolean modified;
   @MemberAlias("ar")
   @Descriptor(
      descriptor = "Lep;"
   )
   public PriorityLevel primary;
   @MemberAlias("ao")
   @Descriptor(
      descriptor = "Lep;"
   )
   public PriorityLevel secondary;
   @MemberAlias("ab")
   @Descriptor(
      descriptor = "[Leq;"
   )
   public Sample[] curves;
   @MemberAlias("au")
   public boolean looping;
   @MemberAlias("aa")
   public float startX;
   @MemberAlias("ac")
   public float startY;
   @MemberAlias("al")
   public float minX;
   @MemberAlias("az")
   public float minY;
   @MemberAlias("ap")
   public float maxX;
   @MemberAlias("av")
   public float maxY;
   @MemberAlias("ax")
   public float scaleX;
   @MemberAlias("as")
   public float scaleY;
   @MemberAlias("ay")
   public float offsetY;
   @MemberAlias("ak")
   public float offsetX;
   @MemberAlias("aq")
   public float[] samples;
   @HashAnnotation(
      intValue = 1984793267
   )
   @MemberAlias("ai")
   public int firstIndex;
   @HashAnnotation(
      intValue = -1896311
   )
   @MemberAlias("aw")
   public int lastIndex;
   @MemberAlias("ae")
   public float beforeValue;
   @MemberAlias("an")
   public float afterValue;
   @MemberAlias("aj")
   public boolean enabled = true;
   @HashAnnotation(
      intValue = -904675683
   )
   @MemberAlias("am")
   public int version = 0;
   /** Index of the key segment the cached coefficients belong to, or -1. */
   public int cachedIndex = -1;
   /** Whether x must be solved from the segment's Bezier x polynomial. */
   public boolean monotone;
   /** Set when x is linear in t on the current segment. */
   public boolean flat;
   /** x range of the current segment. */
   public float rangeStart;
   public float rangeEnd;
   /** Coefficients of x(t) on the current segment. */
   public float tConst;
   public float tLin;
   public float tQuad;
   public float tCubic;
   /** Coefficients of y(t) on the current segment. */
   public float yCubic;
   public float yQuad;
   public float yLin;
   public float yConst;

   /**
    * Opens preferences<name>.dat in ScreenLayout.dataDir if it exists. Otherwise, unless
    * useRelease is true, it opens an existing home-directory file built from extra, name and a
    * suffix, and failing that the data-directory path again. An IOException on either existing
    * file is ignored and the next choice tried; only a failure on the last path throws
    * RuntimeException.
    */
   @MemberAlias("ar")
   @Descriptor(
      descriptor = "(Ljava/lang/String;Ljava/lang/String;ZI)Lto;"
   )
   public static CacheFile openPreferenceFile(String name, String extra, boolean useRelease) {
      File localFile = new File(ScreenLayout.dataDir, "preferences" + name + ".dat");
      if(localFile.exists()) {
         try {
            return new CacheFile(localFile, 10000L);
         } catch (IOException e) {
            ;
         }
      }

      String suffix;
      // The suffix depends on SpriteSettings.maxCount: 33 adds _rc, 34 adds _wip, and any other
      // value adds nothing.
      if(SpriteSettings.maxCount == 33) {
         suffix = "_rc";
      } else if(SpriteSettings.maxCount == 34) {
         suffix = "_wip";
      } else {
         suffix = "";
      }

      File homeFile = new File(LoginFields.homeDirectory, "jagex_" + extra + "_preferences" + name + suffix + ".dat");
      if(!useRelease && homeFile.exists()) {
         try {
            return new CacheFile(homeFile, 10000L);
         } catch (IOException e) {
            ;
         }
      }

      try {
         return new CacheFile(localFile, 10000L);
      } catch (IOException e) {
         throw new RuntimeException();
      }
   }

   /**
    * Clamps index to the stored range. For example, with firstIndex 10 and lastIndex 20, index 5
    * gives beforeValue, 12 gives samples[2] and 25 gives afterValue. samples must hold at least
    * lastIndex - firstIndex + 1 values.
    */
   @MemberAlias("ar")
   @Descriptor(
      descriptor = "(II)F"
   )
   public final float sampleCurve(int index) {
      if(index < this.firstIndex) {
         return this.beforeValue;
      } else {
         return index > this.lastIndex?this.afterValue:this.samples[index - this.firstIndex];
      }
   }

   /**
    * A null curves array counts as 0 curves.
    */
   @MemberAlias("al")
   @Descriptor(
      descriptor = "(I)I"
   )
   public final int getCurveCount() {
      int count = this.curves == null?0:this.curves.length;
      return count;
   }
}

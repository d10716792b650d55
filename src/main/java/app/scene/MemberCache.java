/*
 * Holds a cache node's record of reflected class members: flags and a hash, id arrays for fields
 * and methods, the matching Field and Method objects, parameter counts and nested byte arrays. It
 * has no methods of its own.
 */
package app.scene;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@Obfuscation.MemberAlias("bj")
public final class MemberCache extends CacheNode {
  @Obfuscation.HashAnnotation(intValue = 612606403)
  @Obfuscation.MemberAlias("at")
  public int flags;
  @Obfuscation.HashAnnotation(intValue = -2014052025)
  @Obfuscation.MemberAlias("ah")
  public int hash;
  @Obfuscation.MemberAlias("ar")
  public int[] fieldIds;
  @Obfuscation.MemberAlias("ao")
  public int[] methodIds;
  @Obfuscation.MemberAlias("ab")
  public Field[] fields;
  @Obfuscation.MemberAlias("au")
  public int[] paramCounts;
  @Obfuscation.MemberAlias("aa")
  public Method[] methods;
  @Obfuscation.MemberAlias("ac")
  public byte[][][] data;
}

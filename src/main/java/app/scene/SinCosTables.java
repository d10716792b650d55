/*
 * Builds 16384-entry sine and cosine tables once at class load. Entry i holds the function of i
 * times a fixed step, scaled by 16384 and truncated toward zero.
 */
package app.scene;

import annotations.MemberAlias;

@MemberAlias("sc")
public final class SinCosTables {
  @MemberAlias("ab")
  public final static int[] sinTable;
  @MemberAlias("au")
  public final static int[] cosTable;

  static {
    sinTable = new int[16384];
    cosTable = new int[16384];

    for (int i = 0; i < 16384; ++i) {
      double d = 3.834951969714103E-4 * (double) i;

      sinTable[i] = (int) (16384.0 * Math.sin(d));
      cosTable[i] = (int) (16384.0 * Math.cos(d));
    }

  }
}

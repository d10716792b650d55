/*
 * A 4x4 float matrix stored as 16 values in row-major order, where the index is row*4 + col, which
 * is also the order toString prints. A matrix starts as the identity, as a copy of another, or as
 * 16 floats read from a ByteReader. It is changed in place by multiply, invert, setIdentity and
 * copyFrom, and each of these overwrites all 16 entries. getAngles extracts three rotation angles.
 * recycle pushes a finished matrix into the static pool, whose fill count lives in
 * ByteBufferSource.sequenceId and is guarded by locking the pool array.
 */
package app.scene;

import java.util.Arrays;

@Obfuscation.MemberAlias("rz")
public final class Matrix4 {
  /**
   * final fixes only the reference. The values array stays writable, so in-place operations on
   * this shared matrix change it for every user.
   */
  @Obfuscation.MemberAlias("au")
  @Obfuscation.Descriptor(
    descriptor = "Lrz;"
  )
  public static final Matrix4 IDENTITY;
  /**
   * Holds recycled matrices at the indices below ByteBufferSource.sequenceId. That counter is the
   * pool's only fill marker.
   */
  @Obfuscation.MemberAlias("ah")
  @Obfuscation.Descriptor(
    descriptor = "[Lrz;"
  )
  public static Matrix4[] pool;
  @Obfuscation.MemberAlias("ab")
  public float[] values;

  @Obfuscation.MemberAlias("al")
  @Obfuscation.Descriptor(
    descriptor = "(Lrz;I)V"
  )
  public final void copyFrom(Matrix4 other) {
    // Copies exactly 16 floats into this matrix's own array rather than sharing other's array, so
    // other.values needs at least 16 entries.
    System.arraycopy(other.values, 0, this.values, 0, 16);
  }

  static {
    // The shared counter is reset to 0 so that the new pool starts empty.
    pool = new Matrix4[100];
    ByteBufferSource.sequenceId = 0;
    IDENTITY = new Matrix4();
  }

  public Matrix4() {
    this.values = new float[16];
    // New matrices start as the identity rather than as all zeros.
    this.setIdentity();
  }

  @Obfuscation.MemberAlias("au")
  @Obfuscation.Descriptor(
    descriptor = "(B)[F"
  )
  public final float[] getAngles() {
    // The first angle is -asin of entry 6 (row 1, column 2). If entry 6 lies outside [-1, 1], asin
    // yields NaN; the cosine test below is false for NaN, so the second branch runs.
    float[] out = new float[]{(float)(-Math.asin(this.values[6])), 0.0F, 0.0F};
    float cy;
    float sy;
    // When the cosine of the first angle is within 0.005 of zero, the other two angles cannot be
    // separated. In that case the second branch puts the whole remaining rotation into out[1] and
    // fixes out[2] at 0. For the identity, entry 6 is 0 and the cosine is 1, so both atan2 calls
    // give atan2(0, 1) = 0.
    if (Math.abs(Math.cos(out[0])) > 0.005D) {
      sy = this.values[2];
      cy = this.values[10];
      float sx = this.values[4];
      float cx = this.values[5];
      out[1] = (float)Math.atan2(sy, cy);
      out[2] = (float)Math.atan2(sx, cx);
    } else {
      sy = this.values[1];
      cy = this.values[0];
      // The sign of out[1] follows the sign of entry 6, that is, which pole the first angle sits
      // at.
      if (this.values[6] < 0.0F) {
        out[1] = (float)Math.atan2(sy, cy);
      } else {
        out[1] = (float)(-Math.atan2(sy, cy));
      }

      out[2] = 0.0F;
    }

    return out;
  }

  @Obfuscation.MemberAlias("ax")
  @Obfuscation.Descriptor(
    descriptor = "(Lrz;I)V"
  )
  public final void multiply(Matrix4 other) {
    // Computes this = this × other. Entry (r, c) is the dot product of row r of this with column c
    // of other; for example, a00 = v0*o0 + v1*o4 + v2*o8 + v3*o12.
    float[] otherValues = other.values;
    float a00 = otherValues[12] * this.values[3] + otherValues[8] * this.values[2] + otherValues[0] * this.values[0] + this.values[1] * otherValues[4];
    float a01 = otherValues[9] * this.values[2] + otherValues[5] * this.values[1] + this.values[0] * otherValues[1] + otherValues[13] * this.values[3];
    float a02 = otherValues[14] * this.values[3] + otherValues[6] * this.values[1] + otherValues[2] * this.values[0] + otherValues[10] * this.values[2];
    float a03 = this.values[3] * otherValues[15] + otherValues[3] * this.values[0] + otherValues[7] * this.values[1] + this.values[2] * otherValues[11];
    float a10 = this.values[7] * otherValues[12] + this.values[4] * otherValues[0] + otherValues[4] * this.values[5] + this.values[6] * otherValues[8];
    float a11 = this.values[7] * otherValues[13] + this.values[5] * otherValues[5] + this.values[4] * otherValues[1] + otherValues[9] * this.values[6];
    float a12 = this.values[7] * otherValues[14] + this.values[4] * otherValues[2] + otherValues[6] * this.values[5] + otherValues[10] * this.values[6];
    float a13 = this.values[6] * otherValues[11] + otherValues[3] * this.values[4] + otherValues[7] * this.values[5] + this.values[7] * otherValues[15];
    float a20 = this.values[8] * otherValues[0] + this.values[9] * otherValues[4] + this.values[10] * otherValues[8] + this.values[11] * otherValues[12];
    float a21 = otherValues[1] * this.values[8] + otherValues[5] * this.values[9] + otherValues[9] * this.values[10] + this.values[11] * otherValues[13];
    float a22 = this.values[8] * otherValues[2] + this.values[9] * otherValues[6] + this.values[10] * otherValues[10] + this.values[11] * otherValues[14];
    float a23 = this.values[11] * otherValues[15] + otherValues[7] * this.values[9] + otherValues[3] * this.values[8] + otherValues[11] * this.values[10];
    float a30 = otherValues[8] * this.values[14] + otherValues[0] * this.values[12] + otherValues[4] * this.values[13] + this.values[15] * otherValues[12];
    float a31 = otherValues[9] * this.values[14] + this.values[12] * otherValues[1] + this.values[13] * otherValues[5] + otherValues[13] * this.values[15];
    float a32 = otherValues[14] * this.values[15] + this.values[12] * otherValues[2] + otherValues[6] * this.values[13] + otherValues[10] * this.values[14];
    float a33 = this.values[13] * otherValues[7] + otherValues[3] * this.values[12] + otherValues[11] * this.values[14] + this.values[15] * otherValues[15];
    // All sixteen results are held in locals before any write, so every formula above reads the
    // original entries. This also makes m.multiply(m) square m correctly.
    this.values[0] = a00;
    this.values[1] = a01;
    this.values[2] = a02;
    this.values[3] = a03;
    this.values[4] = a10;
    this.values[5] = a11;
    this.values[6] = a12;
    this.values[7] = a13;
    this.values[8] = a20;
    this.values[9] = a21;
    this.values[10] = a22;
    this.values[11] = a23;
    this.values[12] = a30;
    this.values[13] = a31;
    this.values[14] = a32;
    this.values[15] = a33;
  }

  @Override
  public final boolean equals(Object other) {
    // Compares entry by entry with float ==, so 0.0 and -0.0 match, and a NaN entry never matches,
    // not even itself.
    if (!(other instanceof Matrix4)) {
      return false;
    } else {
      Matrix4 mat = (Matrix4)other;

      for(int i = 0; i < 16; ++i) {
        if (mat.values[i] != this.values[i]) {
          return false;
        }
      }

      return true;
    }
  }

  @Obfuscation.MemberAlias("aa")
  @Obfuscation.Descriptor(
    descriptor = "(B)V"
  )
  public final void setIdentity() {
    this.values[0] = 1.0F;
    this.values[1] = 0.0F;
    this.values[2] = 0.0F;
    this.values[3] = 0.0F;
    this.values[4] = 0.0F;
    this.values[5] = 1.0F;
    this.values[6] = 0.0F;
    this.values[7] = 0.0F;
    this.values[8] = 0.0F;
    this.values[9] = 0.0F;
    this.values[10] = 1.0F;
    this.values[11] = 0.0F;
    this.values[12] = 0.0F;
    this.values[13] = 0.0F;
    this.values[14] = 0.0F;
    this.values[15] = 1.0F;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();

    float[] euler = this.getAngles();

    euler = new float[3];
    if (!(this.values[2] < 0.999F) || !(this.values[2] > -0.999F)) {
      euler[0] = 0;
      euler[1] = (float)Math.atan2(this.values[2], 0.0D);
      euler[2] = (float)Math.atan2(-this.values[9], this.values[5]);
    } else {
      euler[1] = (float)(-Math.asin(this.values[2]));
      double cosY = Math.cos(euler[1]);
      euler[0] = (float)Math.atan2(this.values[6] / cosY, this.values[10] / cosY);
      euler[2] = (float)Math.atan2(this.values[1] / cosY, this.values[0] / cosY);
    }

    // Prints four lines, one per row, with tab-separated entries in index order row*4 + col.
    for(int row = 0; row < 4; ++row) {
      for(int col = 0; col < 4; ++col) {
        if (col > 0) {
          builder.append("\t");
        }

        float value = this.values[col + row * 4];
        // sqrt(value*value) is the magnitude, so anything below about 1e-4 prints as 0.0. For
        // example, both 0.00005 and -0.00005 show as 0.0.
        if (Math.sqrt((double)(value * value)) < 9.999999747378752E-5D) {
          value = 0.0F;
        }

        builder.append(value);
      }

      builder.append("\n");
    }

    return builder.toString();
  }

  public Matrix4(Matrix4 other) {
    this.values = new float[16];
    // Copies the entries into a fresh array, so later changes to other do not affect this matrix.
    this.copyFrom(other);
  }

  @Override
  public final int hashCode() {
    // Arrays.hashCode hashes each float by its bit pattern, and 31 is added to that result.
    return Arrays.hashCode(this.values) + 31;
  }

  @Obfuscation.Descriptor(
    descriptor = "(Luj;Z)V"
  )
  public Matrix4(ByteReader buf) {
    this.values = new float[16];

    // Reads 16 floats straight into values in index order, so the stream is taken as row-major,
    // matching multiply and toString.
    for(int byteIdx = 0; byteIdx < 16; ++byteIdx) {
      this.values[byteIdx] = buf.readFloat();
    }

  }

  @Obfuscation.MemberAlias("ar")
  @Obfuscation.Descriptor(
    descriptor = "(I)V"
  )
  public final void recycle() {
    // Locking the pool array keeps the counter check, the store and the increment together when
    // several threads recycle at once.
    synchronized(pool) {
      // Matrices are kept only while the counter is below 99, at indices 0 to 98; otherwise the
      // call stores nothing. The contents are not reset here.
      if (ByteBufferSource.sequenceId < 99) {
        pool[ByteBufferSource.sequenceId++] = this;
      }

    }
  }

  @Obfuscation.MemberAlias("aj")
  @Obfuscation.Descriptor(
    descriptor = "(I)V"
  )
  public final void invert() {
    // partial and t00 together accumulate 23 of the 24 signed four-entry products of the
    // determinant. The 24th product is added where t01 is formed below.
    float partial = this.values[4] * this.values[3] * this.values[10] * this.values[13] + this.values[5] * this.values[3] * this.values[8] * this.values[14];
    float t00 = this.values[8] * this.values[7] * this.values[2] * this.values[13];
    t00 = this.values[15] * this.values[6] * this.values[1] * this.values[8] + t00;
    t00 = this.values[13] * this.values[11] * this.values[6] * this.values[0] + t00;
    t00 = this.values[15] * this.values[5] * this.values[0] * this.values[10] - this.values[5] * this.values[0] * this.values[11] * this.values[14] - this.values[6] * this.values[0] * this.values[9] * this.values[15] + t00;
    t00 = this.values[14] * this.values[9] * this.values[0] * this.values[7] + t00 - this.values[7] * this.values[0] * this.values[10] * this.values[13] - this.values[15] * this.values[10] * this.values[4] * this.values[1];
    t00 = this.values[11] * this.values[4] * this.values[1] * this.values[14] + t00 - this.values[1] * this.values[6] * this.values[11] * this.values[12] - this.values[14] * this.values[1] * this.values[7] * this.values[8];
    t00 = this.values[1] * this.values[7] * this.values[10] * this.values[12] + t00;
    t00 = this.values[15] * this.values[2] * this.values[4] * this.values[9] + t00 - this.values[13] * this.values[11] * this.values[2] * this.values[4] - this.values[2] * this.values[5] * this.values[8] * this.values[15];
    t00 = this.values[12] * this.values[2] * this.values[5] * this.values[11] + t00 - this.values[12] * this.values[9] * this.values[7] * this.values[2] - this.values[9] * this.values[3] * this.values[4] * this.values[14] + partial - this.values[10] * this.values[5] * this.values[3] * this.values[12] - this.values[6] * this.values[3] * this.values[8] * this.values[13];
    // t01 is the reciprocal of the determinant
    float t01 = 1.0F / (this.values[12] * this.values[9] * this.values[3] * this.values[6] + t00);
    // Each rNN is one adjugate entry, a signed sum of six three-entry products, scaled by t01. For
    // the identity, r00 reduces to v15*v10*v5 = 1, and every other term has a zero factor.
    float r00 = (this.values[7] * this.values[9] * this.values[14] + this.values[15] * this.values[10] * this.values[5] - this.values[14] * this.values[5] * this.values[11] - this.values[15] * this.values[9] * this.values[6] + this.values[13] * this.values[6] * this.values[11] - this.values[10] * this.values[7] * this.values[13]) * t01;
    float r01 = (this.values[13] * this.values[10] * this.values[3] + (this.values[15] * -this.values[1] * this.values[10] + this.values[11] * this.values[1] * this.values[14] + this.values[2] * this.values[9] * this.values[15] - this.values[13] * this.values[11] * this.values[2] - this.values[14] * this.values[9] * this.values[3])) * t01;
    float r02 = (this.values[15] * this.values[6] * this.values[1] - this.values[14] * this.values[7] * this.values[1] - this.values[15] * this.values[2] * this.values[5] + this.values[2] * this.values[7] * this.values[13] + this.values[3] * this.values[5] * this.values[14] - this.values[13] * this.values[6] * this.values[3]) * t01;
    float r03 = (this.values[5] * this.values[2] * this.values[11] + this.values[11] * this.values[6] * -this.values[1] + this.values[10] * this.values[1] * this.values[7] - this.values[7] * this.values[2] * this.values[9] - this.values[10] * this.values[5] * this.values[3] + this.values[6] * this.values[3] * this.values[9]) * t01;
    float r10 = (this.values[12] * this.values[7] * this.values[10] + (this.values[14] * this.values[11] * this.values[4] + -this.values[4] * this.values[10] * this.values[15] + this.values[6] * this.values[8] * this.values[15] - this.values[12] * this.values[11] * this.values[6] - this.values[7] * this.values[8] * this.values[14])) * t01;
    float r11 = (this.values[11] * this.values[2] * this.values[12] + (this.values[0] * this.values[10] * this.values[15] - this.values[0] * this.values[11] * this.values[14] - this.values[8] * this.values[2] * this.values[15]) + this.values[3] * this.values[8] * this.values[14] - this.values[12] * this.values[10] * this.values[3]) * t01;
    float r12 = (this.values[3] * this.values[6] * this.values[12] + (this.values[14] * this.values[7] * this.values[0] + this.values[6] * -this.values[0] * this.values[15] + this.values[4] * this.values[2] * this.values[15] - this.values[2] * this.values[7] * this.values[12] - this.values[3] * this.values[4] * this.values[14])) * t01;
    float r13 = (this.values[8] * this.values[2] * this.values[7] + (this.values[11] * this.values[6] * this.values[0] - this.values[10] * this.values[7] * this.values[0] - this.values[2] * this.values[4] * this.values[11]) + this.values[10] * this.values[3] * this.values[4] - this.values[6] * this.values[3] * this.values[8]) * t01;
    float r20 = (this.values[13] * this.values[7] * this.values[8] + this.values[15] * this.values[4] * this.values[9] - this.values[4] * this.values[11] * this.values[13] - this.values[5] * this.values[8] * this.values[15] + this.values[11] * this.values[5] * this.values[12] - this.values[7] * this.values[9] * this.values[12]) * t01;
    float r21 = (this.values[8] * this.values[1] * this.values[15] + this.values[15] * this.values[9] * -this.values[0] + this.values[0] * this.values[11] * this.values[13] - this.values[12] * this.values[1] * this.values[11] - this.values[8] * this.values[3] * this.values[13] + this.values[12] * this.values[9] * this.values[3]) * t01;
    float r22 = (this.values[7] * this.values[1] * this.values[12] + (this.values[15] * this.values[5] * this.values[0] - this.values[13] * this.values[7] * this.values[0] - this.values[4] * this.values[1] * this.values[15]) + this.values[13] * this.values[3] * this.values[4] - this.values[12] * this.values[3] * this.values[5]) * t01;
    float r23 = (this.values[8] * this.values[5] * this.values[3] + (this.values[11] * this.values[5] * -this.values[0] + this.values[0] * this.values[7] * this.values[9] + this.values[11] * this.values[1] * this.values[4] - this.values[8] * this.values[7] * this.values[1] - this.values[3] * this.values[4] * this.values[9])) * t01;
    float r30 = (this.values[14] * this.values[9] * -this.values[4] + this.values[13] * this.values[4] * this.values[10] + this.values[14] * this.values[5] * this.values[8] - this.values[5] * this.values[10] * this.values[12] - this.values[13] * this.values[8] * this.values[6] + this.values[9] * this.values[6] * this.values[12]) * t01;
    float r31 = (this.values[13] * this.values[2] * this.values[8] + this.values[10] * this.values[1] * this.values[12] + (this.values[9] * this.values[0] * this.values[14] - this.values[13] * this.values[0] * this.values[10] - this.values[1] * this.values[8] * this.values[14]) - this.values[12] * this.values[2] * this.values[9]) * t01;
    float r32 = (this.values[12] * this.values[2] * this.values[5] + (this.values[14] * -this.values[0] * this.values[5] + this.values[0] * this.values[6] * this.values[13] + this.values[14] * this.values[1] * this.values[4] - this.values[6] * this.values[1] * this.values[12] - this.values[13] * this.values[4] * this.values[2])) * t01;
    // cofactor holds five of the six products for r33, and the sixth is subtracted on the next
    // line. For the identity only v5*v0*v10 = 1 survives, so r33 = 1.
    float cofactor = this.values[4] * this.values[2] * this.values[9] + this.values[5] * this.values[0] * this.values[10] - this.values[9] * this.values[6] * this.values[0] - this.values[10] * this.values[4] * this.values[1] + this.values[8] * this.values[1] * this.values[6];
    float r33 = t01 * (cofactor - this.values[5] * this.values[2] * this.values[8]);
    // Writing starts only after all sixteen results exist, because every formula above reads the
    // original entries.
    this.values[0] = r00;
    this.values[1] = r01;
    this.values[2] = r02;
    this.values[3] = r03;
    this.values[4] = r10;
    this.values[5] = r11;
    this.values[6] = r12;
    this.values[7] = r13;
    this.values[8] = r20;
    this.values[9] = r21;
    this.values[10] = r22;
    this.values[11] = r23;
    this.values[12] = r30;
    this.values[13] = r31;
    this.values[14] = r32;
    this.values[15] = r33;
  }
}

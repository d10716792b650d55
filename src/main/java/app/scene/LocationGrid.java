package app.scene;

import java.math.BigInteger;

/**
 * Holds the RSA public key exponent and modulus, and a static three-dimensional short table.
 */
public final class LocationGrid {

	/**
	 * Public exponent 0x10001 (65537), used with the modulus below.
	 */
	public static final BigInteger rsaExponent = new BigInteger("10001", 16);

	public static final BigInteger rsaModulus = new BigInteger("94210824259843347324509385276594109263523823612210415282840685497179394322370180677069205378760490069724955139827325518162089726630921395369270393801925644637806226306156731189625154078707248525519618118185550146216513714101970726787284175941436804270501308516733103597242337227056455402809871503542425244523");

	public static short[][][] tileFlags;

}

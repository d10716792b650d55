/*
 * Assembles a service URL from a scheme, an environment-adjusted subdomain and shared client
 * values. The file also evaluates polynomials by Horner's rule.
 */
package app.scene;

@ObfuscatedName("jd")
public final class UrlBuilder {

   @ObfuscatedName("ne")
   @ObfuscatedSignature(
      descriptor = "(Ljava/lang/String;ZB)Ljava/lang/String;"
   )
   @Export("buildUrl")
   public static String buildUrl(String subdomain, boolean secure) {
      String scheme;
      if(secure) {
         scheme = "https://";
      } else {
         scheme = "http://";
      }

      // Environments 1, 2, 3 and 5 append a suffix, for example "www" becomes "www-wtqa" in
      // environment 2. Environment 4 replaces the subdomain with "local", and any other value
      // leaves it unchanged.
      if(ClientState2.environment == 1) {
         subdomain = subdomain + "-wtrc";
      } else if(ClientState2.environment == 2) {
         subdomain = subdomain + "-wtqa";
      } else if(ClientState2.environment == 3) {
         subdomain = subdomain + "-wtwip";
      } else if(ClientState2.environment == 5) {
         subdomain = subdomain + "-wti";
      } else if(ClientState2.environment == 4) {
         subdomain = "local";
      }

      String partner;
      // The partner segment appears only when a partner id is set.
      if(AccumulatorD.partnerId != null) {
         partner = "/p=" + AccumulatorD.partnerId;
      } else {
         partner = "";
      }

      return scheme + subdomain + ".game.example/l=" + Tables.fonts + "/a=" + ListHolder.limit + partner + "/";
   }

   @ObfuscatedName("ah")
   @ObfuscatedSignature(
      descriptor = "([FIFI)F"
   )
   @Export("evaluatePolynomial")
   public static float evaluatePolynomial(float[] coefficients, int degree, float x) {
      float result = coefficients[degree];

      for(int i = degree - 1; i >= 0; --i) {
         result = result * x + coefficients[i];
      }

      return result;
   }
}

/*
 * Holds the response code, header map and body text read from an HttpURLConnection, with a
 * fallback response for when no connection is used. It also carries a text helper that recases a
 * string sentence by sentence.
 */
package app.scene;

import annotations.ObfuscatedGetter;
import annotations.ObfuscatedName;
import annotations.ObfuscatedSignature;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.Map;

@ObfuscatedName("aw")
public final class HttpResponse {

   @ObfuscatedName("tk")
   @ObfuscatedSignature(
      descriptor = "Lqi;"
   )
   public static CharFoldingNode defaultCache;
   @ObfuscatedName("at")
   @ObfuscatedGetter(
      intValue = -303905233
   )
   public final int responseCode;
   @ObfuscatedName("ah")
   public final Map headers;
   @ObfuscatedName("ar")
   public final String body;


   /**
    * Fallback with code 400, no headers and an empty body, so getHeaders returns null for it.
    */
   public HttpResponse() {
      this.responseCode = 400;
      this.headers = null;
      this.body = "";
   }

   /**
    * Reading the response code makes the connection send its request; codes of 300 and up read the
    * error stream, all others the normal body.
    */
   public HttpResponse(HttpURLConnection connection) throws IOException {
      this.responseCode = connection.getResponseCode();
      connection.getResponseMessage();
      this.headers = connection.getHeaderFields();
      StringBuilder builder = new StringBuilder();
      InputStream stream;
      if(this.responseCode >= 300) {
         stream = connection.getErrorStream();
      } else {
         stream = connection.getInputStream();
      }

      // getErrorStream can return null when there is no body, which leaves the body empty.
      if(stream != null) {
         InputStreamReader reader = new InputStreamReader(stream);
         BufferedReader bufferedReader = new BufferedReader(reader);

         String line;
         // readLine drops line endings, so the body is the lines joined with no separator, decoded
         // with the platform default charset.
         while((line = bufferedReader.readLine()) != null) {
            builder.append(line);
         }

         stream.close();
      }

      this.body = builder.toString();
   }

   /**
    * Lowercases letters inside words and title-cases the first letter after a '.', '?' or '!',
    * with spaces between keeping that state. It also keeps capitals that start other words, so
    * "hello WORLD. foo" becomes "Hello World. Foo". The characters 181 and 402 are never
    * title-cased.
    */
   @ObfuscatedName("ax")
   @ObfuscatedSignature(
      descriptor = "(Ljava/lang/String;I)Ljava/lang/String;"
   )
   public static String toSentenceCase(String text) {
      int length = text.length();
      char[] result = new char[length];
      // 0: inside a word, 1: between words, 2: at the start of a sentence
      int mode = 2;

      for(int index = 0; index < length; ++index) {
         char character = text.charAt(index);
         if(mode == 0) {
            character = Character.toLowerCase(character);
         } else if((mode == 2 || Character.isUpperCase(character)) && character != 181 && character != 402) {
            character = Character.toTitleCase(character);
         }

         if(Character.isLetter(character)) {
            mode = 0;
         } else if(character == 46 || character == 63 || character == 33) {
            mode = 2;
         } else if(Character.isSpaceChar(character) && mode == 2) {
            mode = 2;
         } else {
            mode = 1;
         }

         result[index] = character;
      }

      return new String(result);
   }

   @ObfuscatedName("at")
   @ObfuscatedSignature(
      descriptor = "(B)I"
   )
   public final int getResponseCode() {
      return this.responseCode;
   }

   @ObfuscatedName("ar")
   @ObfuscatedSignature(
      descriptor = "(I)Ljava/lang/String;"
   )
   public final String getBody() {
      return this.body;
   }

   @ObfuscatedName("ah")
   @ObfuscatedSignature(
      descriptor = "(I)Ljava/util/Map;"
   )
   public final Map getHeaders() {
      return this.headers;
   }
}

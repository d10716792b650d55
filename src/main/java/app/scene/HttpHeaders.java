/*
 * Keeps a map of request header names to values, plus per-content-type weights from which an
 * Accept header is rebuilt. putHeader is the single entry point for plain headers. Both
 * authorization setters go through it, so each one replaces any earlier Authorization value.
 */
package app.scene;

import app.annotation.Descriptor;
import app.annotation.MemberAlias;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@MemberAlias("qf")
public final class HttpHeaders {
   @MemberAlias("ao")
   public final HashMap headers = new HashMap();
   @MemberAlias("ab")
   public final HashMap acceptWeights = new HashMap();
   /**
    * The constructor limits it to two fraction digits, and it is used only for q values.
    */
   @MemberAlias("au")
   public final DecimalFormat qualityFormat = new DecimalFormat();

   /**
    * Sets ContentTypes.INSTANCE to weight 1, since the clamp to 0..1 leaves 1 unchanged. It then
    * drops the old Accept header and joins every weighted type with commas, in
    * EntryValueComparator order. Only weights below 1 get a ;q= suffix, so a lone weight-1 type
    * yields just its content type string.
    */
   @MemberAlias("az")
   @Descriptor(descriptor = "(Lsi;B)V")
   public final void buildAcceptHeader() {
      ContentTypes contentType = ContentTypes.INSTANCE;
      this.acceptWeights.put(contentType, Math.max(0.0F, Math.min(1.0F, 1.0F)));
      this.headers.remove("Accept");
      if(!this.acceptWeights.isEmpty()) {
         HashMap headers = this.headers;
         ArrayList entries = new ArrayList(this.acceptWeights.entrySet());
         Collections.sort(entries, new EntryValueComparator());
         StringBuilder builder = new StringBuilder();
         Iterator iterator = entries.iterator();

         while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            if(builder.length() > 0) {
               builder.append(",");
            }

            builder.append(((ContentTypes)entry.getKey()).contentType);
            float weight = ((Float)entry.getValue()).floatValue();
            if(weight < 1.0F) {
               String formatted = this.qualityFormat.format((double)weight);
               builder.append(";q=");
               builder.append(formatted);
            }
         }

         headers.put("Accept", builder.toString());
      }

   }

   public HttpHeaders() {
      super();
      this.qualityFormat.setMaximumFractionDigits(2);
   }

   @MemberAlias("ar")
   @Descriptor(descriptor = "(Ljava/lang/String;Ljava/lang/String;I)V")
   public final void putHeader(String name, String value) {
      // An empty name is ignored, and a null value is stored as an empty string.
      if(!name.isEmpty()) {
         HashMap headers = this.headers;
         if(value == null) {
            value = "";
         }

         headers.put(name, value);
      }

   }

   @MemberAlias("au")
   @Descriptor(descriptor = "(Ljava/lang/String;S)V")
   public final void setBasicAuth(String credentials) {
      this.putHeader("Authorization", String.format("%s %s", new Object[]{"Basic", credentials}));
   }

   @MemberAlias("aa")
   @Descriptor(descriptor = "(Ljava/lang/String;I)V")
   public final void setBearerAuth(String token) {
      this.putHeader("Authorization", String.format("%s %s", new Object[]{"Bearer", token}));
   }
}

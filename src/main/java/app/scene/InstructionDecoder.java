/*
 * Translates the inherited code g into a call on field a, cast to c3.d_2. Its d method receives
 * field b unchanged, plus two ints picked from a fixed table, and any unlisted code raises
 * t5.m0_2. b() returns a fixed list of twelve codes, all handled by c(). flushCaches is separate
 * from that table: it empties shared client caches, requests garbage collection and resets several
 * shared states.
 */
package app.scene;

import app.annotations.Descriptor;
import app.annotations.MemberAlias;
import java.io.IOException;

@MemberAlias("as")
public final class InstructionDecoder extends t5.a_2 {

    @Descriptor(descriptor = "Lax;")
    public final ArrayUtils source;

    @Descriptor(descriptor = "(Lax;)V")
    public InstructionDecoder(ArrayUtils source) {
        super();
        this.source = source;
    }

    /**
     * The result comes entirely from g. The switch only chooses the second and third arguments of
     * d. The table is many-to-one: for example 60, 62, 63, 64, 103, 49187, 49189, 49191 and 49193
     * all pass 8 and 3.
     */
    public final t5.w_2 c() throws IOException {
        switch (this.g) {
            case 1:
                return ((c3.d_2) this.a).d(this.b, 0, 1);
            case 2:
                return ((c3.d_2) this.a).d(this.b, 0, 2);
            case 4:
            case 5:
                // Cases 4 and 5 share one branch and differ only in the last argument: 4 gives 2
                // and 1, while 5 gives 2 and 2.
                return ((c3.d_2) this.a).d(this.b, 2, this.g == 4 ? 1 : 2);
            case 10:
            case 13:
            case 16:
            case 19:
            case 22:
            case 49155:
            case 49160:
            case 49165:
            case 49170:
                // These codes span both small values and values above 49152, yet every one passes
                // 7 and 2.
                return ((c3.d_2) this.a).d(this.b, 7, 2);
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
                return ((c3.d_2) this.a).d(this.b, 8, 2);
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
                return ((c3.d_2) this.a).d(this.b, 9, 2);
            case 59:
                return ((c3.d_2) this.a).d(this.b, 0, 3);
            case 60:
            case 62:
            case 63:
            case 64:
                return ((c3.d_2) this.a).d(this.b, 8, 3);
            case 61:
                return ((c3.d_2) this.a).d(this.b, 9, 3);
            case 65:
            case 66:
            case 67:
            case 68:
            case 69:
                return ((c3.d_2) this.a).d(this.b, 12, 2);
            case 103:
                return ((c3.d_2) this.a).d(this.b, 8, 3);
            case 104:
            case 105:
            case 106:
            case 107:
                return ((c3.d_2) this.a).d(this.b, 9, 3);
            case 132:
            case 133:
            case 134:
            case 135:
            case 136:
                return ((c3.d_2) this.a).d(this.b, 13, 2);
            case 150:
            case 151:
            case 152:
            case 153:
            case 154:
                return ((c3.d_2) this.a).d(this.b, 14, 2);
            case 156:
            case 158:
            case 160:
            case 162:
            case 164:
                // Even codes 156 to 164 pass 10 and 0, and the odd codes 157 to 165 pass 11 and 0.
                // The groups from 49195 to 49202 further down alternate the same two pairs,
                // starting with 10 and 0 at 49195.
                return ((c3.d_2) this.a).d(this.b, 10, 0);
            case 157:
            case 159:
            case 161:
            case 163:
            case 165:
                return ((c3.d_2) this.a).d(this.b, 11, 0);
            case 186:
            case 187:
            case 188:
            case 189:
            case 190:
                return ((c3.d_2) this.a).d(this.b, 12, 3);
            case 192:
            case 193:
            case 194:
            case 195:
            case 196:
                return ((c3.d_2) this.a).d(this.b, 13, 3);
            case 49153:
            case 49158:
            case 49163:
            case 49168:
                return ((c3.d_2) this.a).d(this.b, 0, 2);
            case 49154:
            case 49159:
            case 49164:
            case 49169:
                return ((c3.d_2) this.a).d(this.b, 2, 2);
            case 49156:
            case 49161:
            case 49166:
            case 49171:
                return ((c3.d_2) this.a).d(this.b, 8, 2);
            case 49157:
            case 49162:
            case 49167:
            case 49172:
                return ((c3.d_2) this.a).d(this.b, 9, 2);
            case 49187:
            case 49189:
            case 49191:
            case 49193:
                return ((c3.d_2) this.a).d(this.b, 8, 3);
            case 49188:
            case 49190:
            case 49192:
            case 49194:
                return ((c3.d_2) this.a).d(this.b, 9, 4);
            case 49195:
            case 49197:
            case 49199:
            case 49201:
                return ((c3.d_2) this.a).d(this.b, 10, 0);
            case 49196:
            case 49198:
            case 49200:
            case 49202:
                return ((c3.d_2) this.a).d(this.b, 11, 0);
            case 49266:
            case 49268:
            case 49270:
            case 49272:
                return ((c3.d_2) this.a).d(this.b, 12, 3);
            case 49267:
            case 49269:
            case 49271:
            case 49273:
                return ((c3.d_2) this.a).d(this.b, 13, 4);
            case 49274:
            case 49276:
            case 49278:
            case 49280:
            case 49282:
                // Codes 49274 to 49293 alternate between 19 and 0 and 20 and 0. The codes 49284
                // and 49285 are not listed, so they fall to the default throw.
                return ((c3.d_2) this.a).d(this.b, 19, 0);
            case 49275:
            case 49277:
            case 49279:
            case 49281:
            case 49283:
                return ((c3.d_2) this.a).d(this.b, 20, 0);
            case 49286:
            case 49288:
            case 49290:
            case 49292:
                return ((c3.d_2) this.a).d(this.b, 19, 0);
            case 49287:
            case 49289:
            case 49291:
            case 49293:
                return ((c3.d_2) this.a).d(this.b, 20, 0);
            case 49308:
            case 49310:
                // The pairs with 15 to 18 appear twice. Codes 49308 to 49315 map two codes to each
                // pair, while 49324 to 49327 give one code each, in the same order 15, 17, 16, 18.
                return ((c3.d_2) this.a).d(this.b, 15, 0);
            case 49309:
            case 49311:
                return ((c3.d_2) this.a).d(this.b, 17, 0);
            case 49312:
            case 49314:
                return ((c3.d_2) this.a).d(this.b, 16, 0);
            case 49313:
            case 49315:
                return ((c3.d_2) this.a).d(this.b, 18, 0);
            case 49324:
                return ((c3.d_2) this.a).d(this.b, 15, 0);
            case 49325:
                return ((c3.d_2) this.a).d(this.b, 17, 0);
            case 49326:
                return ((c3.d_2) this.a).d(this.b, 16, 0);
            case 49327:
                return ((c3.d_2) this.a).d(this.b, 18, 0);
            case 52243:
            case 52244:
            case 52245:
                return ((c3.d_2) this.a).d(this.b, 102, 0);
            case 58384:
            case 58386:
            case 58388:
                // Codes 58384 to 58389 alternate 100 and 2 with 101 and 2, and 58398 and 58399
                // repeat that alternation on their own.
                return ((c3.d_2) this.a).d(this.b, 100, 2);
            case 58385:
            case 58387:
            case 58389:
                return ((c3.d_2) this.a).d(this.b, 101, 2);
            case 58398:
                return ((c3.d_2) this.a).d(this.b, 100, 2);
            case 58399:
                return ((c3.d_2) this.a).d(this.b, 101, 2);
            default:
                // Every code not listed ends here, including the gaps inside the ranges above, so
                // callers get t5.m0_2 and never a null result.
                throw new t5.m0_2((short) 80, null);
        }
    }

    @Override
    public final int[] b() {
        // A new array is built on every call, so a caller may change it without affecting later
        // calls. Each of the twelve codes has a case in c(), so none of them reaches the default
        // throw.
        return new int[]{49195, 49187, 49161, 49199, 49191, 49171, 162, 64, 50, 156, 60, 47};
    }

    @MemberAlias("hy")
    @Descriptor(descriptor = "(B)V")
    public static final void flushCaches() {
        // The shared caches are emptied before System.gc, so the dropped entries are already
        // unreachable when collection is requested. System.gc is only a request that the JVM may
        // ignore.
        ClientState2.modelCache.clear();
        Widget2.initStaticCaches();
        MinimapRenderer.minimapSprite.clear();
        // Exactly four region caches are cleared, so regionCaches must hold at least four non-null
        // entries or this throws.
        for (int i = 0; i < 4; ++i)
            ClientState2.regionCaches[i].clear();
        ClientState2.textureCache.reset();
        System.gc();
        // Once memory is released, the scene offset returns to 0,0 and cachesPrimed is cleared,
        // marking the caches as not yet primed.
        SceneOffset.set(0, 0);
        ContentTypes.clearCaches();
        ClientState2.cachesPrimed = false;
        MessageLog.reset();
        // This runs last, after every cache, offset and log reset above has completed.
        FlagTable.setState(10);
    }

}

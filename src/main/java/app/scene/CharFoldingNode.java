/*
 * Pairs a cache base of LocationState nodes with a handler that records the world of any location
 * event matching the local player's location. It also provides a folding of characters to a
 * lowercase, mostly unaccented form. handleEvent reads shared client state through
 * CombatLevels.localPlayer. The two overrides let the base class create LocationState nodes and
 * arrays.
 */
package app.scene;

import java.util.Objects;

@Obfuscation.MemberAlias("qi")
public final class CharFoldingNode extends CacheBase {
    /**
     * World taken from the last event whose username matched the local player's location. Other
     * events leave it unchanged.
     */
    @Obfuscation.HashAnnotation(intValue = 1177118877)
    @Obfuscation.MemberAlias("aa")
    public int selectedId;
    @Obfuscation.MemberAlias("ao")
    public String title = null;
    @Obfuscation.MemberAlias("hh")
    public static String defaultName;
    @Obfuscation.MemberAlias("au")
    public byte kind;
    @Obfuscation.Descriptor(descriptor = "Ltt;")
    @Obfuscation.MemberAlias("ah")
    public final CacheKind owner;
    @Obfuscation.MemberAlias("ab")
    public String name = null;
    @Obfuscation.Descriptor(descriptor = "Lqz;")
    @Obfuscation.MemberAlias("ar")
    public final Marker2 sink;
    @Obfuscation.HashAnnotation(intValue = -1705938395)
    @Obfuscation.MemberAlias("ac")
    public int priority = 1;

    @Obfuscation.Descriptor(descriptor = "(Ltt;Lqz;)V")
    public CharFoldingNode(CacheKind owner, Marker2 sink) {
        super(500);
        this.owner = owner;
        this.sink = sink;
    }

    /**
     * Throws if sink is null or is not a ClientState2 before any comparison is made. With no local
     * player, the event's username is compared with null.
     */
    @Obfuscation.MemberAlias("as")
    @Obfuscation.Descriptor(descriptor = "(Lrp;S)V")
    public final void handleEvent(LocationState event) {
        Username location = event.username;
        Objects.requireNonNull((ClientState2) this.sink);
        Navigator player = CombatLevels.localPlayer;

        if (location.equals(player != null ? player.location : null)) {
            this.selectedId = event.world;
        }
    }

    @Override
    @Obfuscation.MemberAlias("at")
    @Obfuscation.Descriptor(descriptor = "(I)Lrf;")
    public final BaseCommand newNode() {
        return new LocationState();
    }

    @Override
    @Obfuscation.MemberAlias("ah")
    @Obfuscation.Descriptor(descriptor = "(II)[Lrf;")
    public final BaseCommand[] newNodeArray(int size) {
        return new LocationState[size];
    }

    /**
     * Lowercases and strips accents. 'É' and 'é' both give 'e', 'ß' gives 'b', and space, hyphen,
     * underscore and non-breaking space all give '_', so "Ab-c" folds character by character to
     * "ab_c". '#', '[' and ']' pass through unchanged. Anything else, including accented letters
     * not listed such as 'Ì', is only passed to Character.toLowerCase.
     */
    @Obfuscation.MemberAlias("ar")
    @Obfuscation.Descriptor(descriptor = "(CI)C")
    public static char foldToAscii(char character) {
        switch (character) {
            case ' ':
            case '-':
            case '_':
            case '\u00a0':
                return '_';
            case '#':
            case '[':
            case ']':
                return character;
            case 'À':
            case 'Á':
            case 'Â':
            case 'Ã':
            case 'Ä':
                return 'a';
            case 'à':
            case 'á':
            case 'â':
            case 'ã':
            case 'ä':
                return 'a';
            case 'Ç':
                return 'c';
            case 'ç':
                return 'c';
            case 'È':
            case 'É':
            case 'Ê':
            case 'Ë':
                return 'e';
            case 'è':
            case 'é':
            case 'ê':
            case 'ë':
                return 'e';
            case 'Í':
            case 'Î':
            case 'Ï':
                return 'i';
            case 'í':
            case 'î':
            case 'ï':
                return 'i';
            case 'Ñ':
            case 'ñ':
                return 'n';
            case 'Ò':
            case 'Ó':
            case 'Ô':
            case 'Õ':
            case 'Ö':
                return 'o';
            case 'ò':
            case 'ó':
            case 'ô':
            case 'õ':
            case 'ö':
                return 'o';
            case 'Ù':
            case 'Ú':
            case 'Û':
            case 'Ü':
                return 'u';
            case 'ù':
            case 'ú':
            case 'û':
            case 'ü':
                return 'u';
            case 'Ÿ':
            case 'ÿ':
                return 'y';
            case 'ß':
                return 'b';
            default:
                return Character.toLowerCase(character);
        }
    }
}

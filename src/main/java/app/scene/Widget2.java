/*
 * Holds one interface component's settings as public fields and turns them into drawable
 * resources: sprites, sprite masks, fonts and lit, optionally animated models. Each resource is
 * looked up first in one of the WidgetLoader's caches and built from archives on a miss. The
 * sprite, font and model builders report a failed load through the static loadFailed flag, which
 * they clear on entry. For type-11 content, updateChildren advances the parsed TextSource one step
 * per call and records its state in loadState; once the content is ready it builds child
 * components, which formatText, getVarValues, getChildIndex and containsPoint then read. For a
 * component with a text editor, updateTextEditor loads the font through loadBlitter, activates the
 * editor and hands over pending text through applyText.
 */
package app.scene;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;

@obfuscation.MemberAlias("nn")
public final class Widget2 extends CacheNode {

	/**
	 * One flag serves all components, so a later build call overwrites the outcome of an earlier
	 * one; read it straight after the call it belongs to.
	 */
	@obfuscation.MemberAlias("af")
	public static boolean loadFailed;
	@obfuscation.MemberAlias("gs")
	public int[] childIds;
	@obfuscation.MemberAlias("ew")
	public byte[][] spriteBytesA;
	@obfuscation.MemberAlias("ex")
	public byte[][] spriteBytesB;
	@obfuscation.MemberAlias("ev")
	public int[] varIds;
	@obfuscation.MemberAlias("ek")
	public int[] varValues;
	@obfuscation.MemberAlias("ea")
	public String[] strings;
	/**
	 * Filled by updateChildren when the type-11 content reaches state 2. The sprite entries come
	 * first and the config entries after them, indexed in that order.
	 */
	@obfuscation.MemberAlias("gz")
	@obfuscation.Descriptor(
			descriptor = "[Lnn;"
	)
	public Widget2[] children;
	@obfuscation.MemberAlias("eu")
	public Object[] dataA;
	/**
	 * When set, it is the image address handed to UrlSprite and the key under which resolveSprite
	 * caches that image in nodeCache. Transformed copies use it as the prefix of their nodeQueue
	 * key.
	 */
	@obfuscation.MemberAlias("cm")
	public String text;
	@obfuscation.MemberAlias("eg")
	public Object[] dataB;
	@obfuscation.MemberAlias("ey")
	public Object[] dataC;
	@obfuscation.MemberAlias("eb")
	public Object[] dataD;
	@obfuscation.MemberAlias("ed")
	public Object[] dataE;
	@obfuscation.MemberAlias("go")
	public int[] groupIds;
	@obfuscation.MemberAlias("eq")
	public Object[] dataF;
	/**
	 * Makes applyTransforms reverse the order of the pixel rows. It is packed as bit 38 of the
	 * numeric sprite cache keys.
	 */
	@obfuscation.MemberAlias("cc")
	public boolean flipX;
	@obfuscation.MemberAlias("ee")
	public Object[] dataG;
	/**
	 * Makes applyTransforms reverse the column order within each row. It is packed as bit 39 of
	 * the numeric sprite cache keys.
	 */
	@obfuscation.MemberAlias("cu")
	public boolean flipY;
	@obfuscation.MemberAlias("ej")
	public Object[] dataH;
	@obfuscation.MemberAlias("ep")
	public Object[] dataI;
	@obfuscation.MemberAlias("fd")
	public Object[] dataJ;
	@obfuscation.MemberAlias("fm")
	public Object[] dataK;
	@obfuscation.MemberAlias("fa")
	public Object[] dataL;
	@obfuscation.MemberAlias("fq")
	public Object[] dataM;
	@obfuscation.MemberAlias("fe")
	public int[] intsA;
	@obfuscation.MemberAlias("ff")
	public Object[] dataN;
	@obfuscation.MemberAlias("fb")
	public int[] intsB;
	@obfuscation.MemberAlias("fr")
	public Object[] dataO;
	@obfuscation.MemberAlias("fi")
	public int[] intsC;
	@obfuscation.MemberAlias("fo")
	public Object[] dataP;
	@obfuscation.MemberAlias("bi")
	public String name;
	@obfuscation.MemberAlias("fw")
	public Object[] dataQ;
	/**
	 * Compared with 11 on the content paths (updateChildren, formatText, getVarValues,
	 * getChildIndex, containsPoint), and with 11 or 12 by isLayoutType.
	 */
	@obfuscation.HashAnnotation(
			intValue = -1298751483
	)
	@obfuscation.MemberAlias("bv")
	public int type;
	@obfuscation.MemberAlias("fj")
	public Object[] dataR;
	@obfuscation.MemberAlias("fh")
	public Object[] dataS;
	@obfuscation.MemberAlias("dc")
	@obfuscation.Descriptor(
			descriptor = "Lnb;"
	)
	public ModelData inputState;
	@obfuscation.MemberAlias("fg")
	public Object[] dataT;
	@obfuscation.MemberAlias("fl")
	public Object[] dataU;
	@obfuscation.MemberAlias("fs")
	public Object[] dataV;
	@obfuscation.MemberAlias("ft")
	public Object[] dataW;
	@obfuscation.MemberAlias("fv")
	public Object[] dataX;
	@obfuscation.MemberAlias("fp")
	public Object[] dataY;
	@obfuscation.MemberAlias("fk")
	public Object[] dataZ;
	@obfuscation.MemberAlias("fz")
	public Object[] dataAa;
	@obfuscation.MemberAlias("fx")
	public Object[] dataAc;
	@obfuscation.MemberAlias("fu")
	public Object[] dataAb;
	@obfuscation.MemberAlias("fy")
	public Object[] dataAf;
	/**
	 * Parsed content of a type-11 component. Its state field drives updateChildren: 0 waits for
	 * the main data, 1 waits for the entry sprites, 2 is ready, and 100 or more means it failed.
	 */
	@obfuscation.MemberAlias("dz")
	@obfuscation.Descriptor(
			descriptor = "Lic;"
	)
	public TextSource layoutState;
	@obfuscation.MemberAlias("fn")
	public Object[] dataAd;
	@obfuscation.MemberAlias("fc")
	public Object[] dataAe;
	/**
	 * Created by initMaps. updateChildren looks up each config entry's defaultValue here and
	 * unboxes the result into the child's varId, so every such value must be a key.
	 */
	@obfuscation.MemberAlias("de")
	public HashMap nameIndex;
	@obfuscation.MemberAlias("gm")
	public Object[] dataAh;
	/**
	 * Created by initMaps. It maps the content text to the index getChildIndex returns, and
	 * whether it holds entries is what hasVarMap reports.
	 */
	@obfuscation.MemberAlias("dn")
	public HashMap varIndex;
	@obfuscation.MemberAlias("gw")
	public Object[] dataAg;
	/**
	 * Source of the text editor, key bindings, camera controller and text style; each getter
	 * returns null while this is null.
	 */
	@obfuscation.MemberAlias("dj")
	@obfuscation.Descriptor(
			descriptor = "Lnq;"
	)
	public Bootstrap stateHolder;
	@obfuscation.MemberAlias("gl")
	public int[][] groupTable;
	@obfuscation.MemberAlias("ge")
	public int[] intsD;
	@obfuscation.MemberAlias("be")
	public boolean hidden = false;
	@obfuscation.HashAnnotation(
			intValue = 898987495
	)
	@obfuscation.MemberAlias("bd")
	public int widgetId = -1;
	@obfuscation.HashAnnotation(
			intValue = 355251343
	)
	@obfuscation.MemberAlias("bl")
	public int linkId = -1;
	@obfuscation.HashAnnotation(
			intValue = -2064124347
	)
	@obfuscation.MemberAlias("bf")
	public int offsetX = 0;
	@obfuscation.HashAnnotation(
			intValue = 1851395507
	)
	@obfuscation.MemberAlias("bg")
	public int offsetY = 0;
	@obfuscation.HashAnnotation(
			intValue = 1934194921
	)
	@obfuscation.MemberAlias("ba")
	public int width = 0;
	@obfuscation.HashAnnotation(
			intValue = 899689359
	)
	@obfuscation.MemberAlias("bm")
	public int height = 0;
	@obfuscation.HashAnnotation(
			intValue = 370805007
	)
	@obfuscation.MemberAlias("bp")
	public int marginRight = 0;
	@obfuscation.HashAnnotation(
			intValue = 1183031285
	)
	@obfuscation.MemberAlias("bw")
	public int sizeY = 0;
	@obfuscation.HashAnnotation(
			intValue = 1753351321
	)
	@obfuscation.MemberAlias("bj")
	public int sizeX = 0;
	@obfuscation.HashAnnotation(
			intValue = 521192617
	)
	@obfuscation.MemberAlias("bn")
	public int borderSize = 0;
	@obfuscation.HashAnnotation(
			intValue = 831337041
	)
	@obfuscation.MemberAlias("bo")
	public int borderWidth = 0;
	@obfuscation.HashAnnotation(
			intValue = -528779911
	)
	@obfuscation.MemberAlias("bt")
	public int marginTop = 0;
	@obfuscation.HashAnnotation(
			intValue = 461131859
	)
	@obfuscation.MemberAlias("bu")
	public int marginLeft = 0;
	@obfuscation.HashAnnotation(
			intValue = -83475937
	)
	@obfuscation.MemberAlias("by")
	public int marginBottom = 0;
	/**
	 * Horizontal factor that containsPoint multiplies the content's fractional left edge and width
	 * by.
	 */
	@obfuscation.HashAnnotation(
			intValue = -1042121905
	)
	@obfuscation.MemberAlias("bh")
	public int scale = 0;
	/**
	 * Vertical factor that containsPoint applies to the content's fractional top edge and height.
	 */
	@obfuscation.HashAnnotation(
			intValue = 809475179
	)
	@obfuscation.MemberAlias("bz")
	public int heightRatio = 0;
	@obfuscation.HashAnnotation(
			intValue = 1196232189
	)
	@obfuscation.MemberAlias("bx")
	public int alignment = -1;
	@obfuscation.MemberAlias("bb")
	public boolean enabled = false;
	@obfuscation.HashAnnotation(
			intValue = -560807423
	)
	@obfuscation.MemberAlias("bk")
	public int paddingX = 0;
	@obfuscation.HashAnnotation(
			intValue = 1577224389
	)
	@obfuscation.MemberAlias("br")
	public int paddingY = 0;
	@obfuscation.HashAnnotation(
			intValue = -1314049341
	)
	@obfuscation.MemberAlias("bq")
	public int opacity = 0;
	@obfuscation.HashAnnotation(
			intValue = -306771027
	)
	@obfuscation.MemberAlias("cf")
	public int colorA = 0;
	@obfuscation.HashAnnotation(
			intValue = -1059264411
	)
	@obfuscation.MemberAlias("cg")
	public int colorB = 0;
	@obfuscation.HashAnnotation(
			intValue = -1657416623
	)
	@obfuscation.MemberAlias("cv")
	public int colorC = 0;
	@obfuscation.HashAnnotation(
			intValue = 1526854807
	)
	@obfuscation.MemberAlias("cx")
	public int colorD = 0;
	@obfuscation.HashAnnotation(
			intValue = -1045698937
	)
	@obfuscation.MemberAlias("cp")
	public int colorE = 0;
	@obfuscation.MemberAlias("ce")
	public boolean bordered = false;
	@obfuscation.MemberAlias("ci")
	@obfuscation.Descriptor(
			descriptor = "Luk;"
	)
	public BorderStyle fillMode = BorderStyle.SOLID;
	@obfuscation.HashAnnotation(
			intValue = 1522209559
	)
	@obfuscation.MemberAlias("ct")
	public int spacingX = 0;
	@obfuscation.HashAnnotation(
			intValue = 307051135
	)
	@obfuscation.MemberAlias("cw")
	public int spacingY = 0;
	@obfuscation.HashAnnotation(
			intValue = 87841347
	)
	@obfuscation.MemberAlias("cq")
	public int layer = 1;
	@obfuscation.MemberAlias("cl")
	public boolean selectable = false;
	/**
	 * Sprite id used when the alternate flag is off; -1 means no sprite. It fills the low bits of
	 * the numeric keys in buildSprite and buildSpriteMask.
	 */
	@obfuscation.HashAnnotation(
			intValue = -1780213167
	)
	@obfuscation.MemberAlias("cs")
	public int actionIndex = -1;
	/**
	 * Sprite id for the alternate state. buildSpriteMask falls back to actionIndex when this is
	 * -1.
	 */
	@obfuscation.HashAnnotation(
			intValue = -1029572693
	)
	@obfuscation.MemberAlias("co")
	public int actionAlt = -1;
	@obfuscation.HashAnnotation(
			intValue = -1687935341
	)
	@obfuscation.MemberAlias("cn")
	public int cursorPos = 0;
	@obfuscation.MemberAlias("cr")
	public boolean editable = false;
	/**
	 * Outline level for applyTransforms: 1 adds one outline pass and 2 or more adds a second. Any
	 * value above 0 also pads a trimmed sprite by up to this many pixels per side. It is packed at
	 * bit 36 of the numeric keys.
	 */
	@obfuscation.HashAnnotation(
			intValue = 1017653403
	)
	@obfuscation.MemberAlias("cj")
	public int tint = 0;
	/**
	 * Shade passed to Sprite.tint when non-zero. It is packed from bit 40 of the numeric sprite
	 * keys.
	 */
	@obfuscation.HashAnnotation(
			intValue = -1616413733
	)
	@obfuscation.MemberAlias("ca")
	public int fontStyle = 0;
	/**
	 * Model kind for the normal state in buildModel (0 none, 1 model archive, 2 and 6 by lookup, 3
	 * appearance, 4 item). maxValue is the id that goes with it.
	 */
	@obfuscation.HashAnnotation(
			intValue = -893635797
	)
	@obfuscation.MemberAlias("ch")
	public int minValue = 1;
	@obfuscation.HashAnnotation(
			intValue = 428396117
	)
	@obfuscation.MemberAlias("cb")
	public int maxValue = -1;
	/**
	 * Model kind for the alternate state in buildModel; rangeStart is its id.
	 */
	@obfuscation.HashAnnotation(
			intValue = -1794426991
	)
	@obfuscation.MemberAlias("cz")
	public int stepValue = 1;
	@obfuscation.HashAnnotation(
			intValue = -827309595
	)
	@obfuscation.MemberAlias("cy")
	public int rangeStart = -1;
	@obfuscation.HashAnnotation(
			intValue = 630720109
	)
	@obfuscation.MemberAlias("ck")
	public int targetType = -1;
	@obfuscation.HashAnnotation(
			intValue = -1869130737
	)
	@obfuscation.MemberAlias("cd")
	public int targetId = -1;
	@obfuscation.HashAnnotation(
			intValue = 688173561
	)
	@obfuscation.MemberAlias("dt")
	public int scrollMode = 0;
	@obfuscation.HashAnnotation(
			intValue = 1145081837
	)
	@obfuscation.MemberAlias("di")
	public int dragX = 0;
	@obfuscation.HashAnnotation(
			intValue = 1017197481
	)
	@obfuscation.MemberAlias("dk")
	public int dragY = 0;
	@obfuscation.HashAnnotation(
			intValue = -99225189
	)
	@obfuscation.MemberAlias("dd")
	public int dragDelay = 0;
	@obfuscation.HashAnnotation(
			intValue = -1181837059
	)
	@obfuscation.MemberAlias("dx")
	public int dragTolerance = 0;
	@obfuscation.HashAnnotation(
			intValue = -91805539
	)
	@obfuscation.MemberAlias("dh")
	public int alpha = 100;
	@obfuscation.HashAnnotation(
			intValue = 335565589
	)
	@obfuscation.MemberAlias("du")
	public int rotation = 0;
	@obfuscation.HashAnnotation(
			intValue = -1825252653
	)
	@obfuscation.MemberAlias("dg")
	public int zoom = 0;
	@obfuscation.MemberAlias("do")
	public boolean draggable = false;
	@obfuscation.MemberAlias("db")
	public boolean clipped = false;
	@obfuscation.HashAnnotation(
			intValue = -126179905
	)
	@obfuscation.MemberAlias("dm")
	public int verticalAlign = 2;
	/**
	 * Font id that loadBlitter reads. -1 means no font, and then updateTextEditor never activates
	 * an inactive editor. Config children get theirs from nameIndex.
	 */
	@obfuscation.HashAnnotation(
			intValue = 670283109
	)
	@obfuscation.MemberAlias("dr")
	public int varId = -1;
	/**
	 * Pending text for the editor's main model. applyText strips its tags, applies it and resets
	 * it to empty, so it is applied only once.
	 */
	@obfuscation.MemberAlias("ds")
	public String textBefore = "";
	/**
	 * Pending text for the editor's secondary model, consumed by applyText in the same way.
	 */
	@obfuscation.MemberAlias("da")
	public String textAfter = "";
	@obfuscation.HashAnnotation(
			intValue = 1443424643
	)
	@obfuscation.MemberAlias("dw")
	public int itemId = 0;
	@obfuscation.HashAnnotation(
			intValue = 498505029
	)
	@obfuscation.MemberAlias("dp")
	public int itemCount = 0;
	@obfuscation.HashAnnotation(
			intValue = -1443148029
	)
	@obfuscation.MemberAlias("df")
	public int itemSlot = 0;
	@obfuscation.MemberAlias("dv")
	public boolean showItems = false;
	/**
	 * The last layoutState.state that updateChildren saw. It starts at -1 so the first state
	 * observed counts as a change; isLoaded compares it with 2.
	 */
	@obfuscation.HashAnnotation(
			intValue = -1977513085
	)
	@obfuscation.MemberAlias("dl")
	public int loadState = -1;
	@obfuscation.HashAnnotation(
			intValue = 1749722981
	)
	@obfuscation.MemberAlias("dy")
	public int modelId = 0;
	@obfuscation.MemberAlias("ec")
	public boolean usesModel = false;
	@obfuscation.MemberAlias("es")
	public String label = "";
	@obfuscation.MemberAlias("en")
	@obfuscation.Descriptor(
			descriptor = "Lnn;"
	)
	public Widget2 parent = null;
	@obfuscation.HashAnnotation(
			intValue = 1621194617
	)
	@obfuscation.MemberAlias("eh")
	public int parentDepth = 0;
	@obfuscation.HashAnnotation(
			intValue = -1891288423
	)
	@obfuscation.MemberAlias("ei")
	public int parentFlags = 0;
	@obfuscation.MemberAlias("et")
	public boolean inherited = false;
	@obfuscation.MemberAlias("er")
	public String title = "";
	/**
	 * Set by readObjects after it reads a non-empty list.
	 */
	@obfuscation.MemberAlias("ez")
	public boolean loaded = false;
	@obfuscation.HashAnnotation(
			intValue = -2125883859
	)
	@obfuscation.MemberAlias("gi")
	public int animId = -1;
	@obfuscation.MemberAlias("gp")
	public String tooltip = "";
	@obfuscation.MemberAlias("gq")
	public String buttonLabel = "Ok";
	@obfuscation.HashAnnotation(
			intValue = 1760219883
	)
	@obfuscation.MemberAlias("gu")
	public int soundId = -1;
	@obfuscation.HashAnnotation(
			intValue = 756629683
	)
	@obfuscation.MemberAlias("ga")
	public int soundDelay = 0;
	@obfuscation.HashAnnotation(
			intValue = 1041568375
	)
	@obfuscation.MemberAlias("gf")
	public int soundVolume = 0;
	@obfuscation.HashAnnotation(
			intValue = 1736395543
	)
	@obfuscation.MemberAlias("gx")
	public int soundLoops = 0;
	@obfuscation.MemberAlias("gt")
	public boolean gridVisible = false;
	@obfuscation.MemberAlias("gg")
	public boolean gridSnap = false;
	@obfuscation.HashAnnotation(
			intValue = -907772875
	)
	@obfuscation.MemberAlias("gj")
	public int gridSize = -1;
	@obfuscation.HashAnnotation(
			intValue = -841827367
	)
	@obfuscation.MemberAlias("gy")
	public int gridX = 0;
	@obfuscation.HashAnnotation(
			intValue = 951832917
	)
	@obfuscation.MemberAlias("gv")
	public int gridY = 0;
	@obfuscation.HashAnnotation(
			intValue = 518710051
	)
	@obfuscation.MemberAlias("gc")
	public int gridPad = 0;
	@obfuscation.HashAnnotation(
			intValue = -1856912927
	)
	@obfuscation.MemberAlias("gr")
	public int gridCols = -1;
	@obfuscation.HashAnnotation(
			intValue = 960398105
	)
	@obfuscation.MemberAlias("gk")
	public int gridRows = -1;
	/**
	 * Set once updateChildren has built the children; isToggled reads it.
	 */
	@obfuscation.MemberAlias("gh")
	public boolean childrenLoaded = false;
	@obfuscation.MemberAlias("gd")
	public boolean pendingRedraw = false;
	@obfuscation.MemberAlias("hb")
	public boolean pendingLayout = false;

	// Members that the other files use and that no declared field above is shown to hold.
	/** Content type: a client-drawn or client-handled component (e.g. 1337 scene, 1338 minimap). */
	public int contentType;
	/** Legacy button type (1 ok, 2 spell target, 3 close, 4/5 toggle/select, 6 continue). */
	public int buttonType;
	/** A type-0 layer that takes the pointer, so clicks do not pass through it (op 1005). */
	public boolean dirty;
	/** The pointer is over the component (hover enter/leave tracking in the hit test). */
	public boolean hovered;
	/** Script op 1614 reads it. */
	public boolean hoverable;
	public int dragZoneSize;
	public int dragThreshold;
	public boolean isScrollBar;
	public boolean modelOrthographic;
	public int modelHeightOverride;
	public boolean lineDirection;
	/** Item outline and quantity mode of an item component (TaskRunner item sprite). */
	public int itemOutline;
	public int quantityMode;
	/** Current frame of the component's animation. */
	public int animationFrame;
	/** Listener run when a type-11 component's content changes state. */
	public Object[] clickHandler;
	/** Listener of script op 1422 (MapRegion3: the tenth transmit counter). */
	public Object[] fillStyle;
	/** Listeners queued by ScriptOrderComparator.queueScripts for phase 0 and phase 1. */
	public Object[] initArgs;
	public Object[] updateArgs;
	/** When set, components whose model or sprite is not loaded yet are queued for redraw. */
	public static boolean invalidateMissing;

	@obfuscation.MemberAlias("au")
	@obfuscation.Descriptor(
			descriptor = "(Lmr;ZLel;I)Luz;"
	)
	public final Sprite buildSprite(WidgetLoader loader, boolean alternate, TileDecorator decorator) {
		loadFailed = false;
		if (this.text != null) {
			Sprite sprite;
			int transformed;
			// Any flip, outline or shade counts as a transform, so a plain image skips both the
			// copy and the string key.
			if (this.flipX || this.flipY || 0 != this.tint || this.fontStyle != 0) {
				transformed = 1;
			} else {
				transformed = 0;
			}
			if (transformed != 0) {
				// Transformed copies are cached under the name plus the transform settings.
				String key = this.text + (this.flipX ? 1 : 0) + (this.flipY ? 1 : 0) + this.tint + this.fontStyle;
				// Example: text "a" with flipX on, flipY off, tint 1 and fontStyle 0 gives the key
				// "a1010".
				sprite = (Sprite) loader.nodeQueue.get(key);
				if (sprite == null) {
					Sprite original = this.resolveSprite(loader, decorator);
					if (original != null) {
						// The pixels are copied one by one into a new sprite before transforming,
						// so the untransformed image held in nodeCache keeps its own pixels.
						sprite = new Sprite(original.width, original.height);
						sprite.maxWidth = original.maxWidth;
						sprite.maxHeight = original.maxHeight;
						sprite.offsetX = original.offsetX;
						sprite.offsetY = original.offsetY;
						int length = original.pixels.length;
						for (int i = 0; i < length; ++i) {
							sprite.pixels[i] = original.pixels[i];
						}
						this.applyTransforms(sprite);
						loader.nodeQueue.put(key, sprite);
					}
				}
			} else {
				sprite = this.resolveSprite(loader, decorator);
			}
			// A null here (image not decoded yet, or no address path taken) falls through to the
			// numbered sprite.
			if (sprite != null) {
				return sprite;
			}
		}
		// alternate picks actionAlt, otherwise actionIndex. An id of -1 returns null without
		// setting loadFailed.
		int spriteId;
		if (alternate) {
			spriteId = this.actionAlt;
		} else {
			spriteId = this.actionIndex;
		}
		if (spriteId == -1) {
			return null;
		} else {
			// Bit layout: the sprite id is in the low bits, tint at 36, flipX at 38, flipY at 39
			// and fontStyle from 40. Example: id 5 with flipX on and tint 1 gives 5 + 2^36 + 2^38.
			long key = ((long) this.fontStyle << 40) + ((long) (this.flipY ? 1 : 0) << 39) + ((long) (this.flipX ? 1 : 0) << 38) + ((long) this.tint << 36) + (long) spriteId;
			Sprite cached = (Sprite) loader.largeCache.get(key);
			if (cached != null) {
				return cached;
			} else {
				// On a miss the sprite is loaded from animArchive. A null result sets loadFailed
				// and caches nothing, so the next call tries again.
				Sprite sprite = FontLoader.loadFont(loader.animArchive, spriteId);
				if (sprite == null) {
					loadFailed = true;
					return null;
				} else {
					// Transforms are applied once, before caching, so a cache hit is already
					// transformed.
					this.applyTransforms(sprite);
					loader.largeCache.put(sprite, key);
					return sprite;
				}
			}
		}
	}

	@obfuscation.MemberAlias("ac")
	@obfuscation.Descriptor(
			descriptor = "(Lmr;Lel;I)Luz;"
	)
	public final Sprite resolveSprite(WidgetLoader loader, TileDecorator decorator) {
		if (this.text != null && decorator != null) {
			UrlSprite buffer = (UrlSprite) loader.nodeCache.get(this.text);
			if (buffer == null) {
				buffer = new UrlSprite(this.text, decorator);
				loader.nodeCache.put(this.text, buffer);
			}
			if (buffer.sprite == null && buffer.source != null && buffer.source.isReady()) {
				if (buffer.source.data != null) {
					buffer.sprite = ImageTask.decodeBitmap(buffer.source.data);
				}
				// Clearing source marks the download as consumed, so later calls return the stored
				// sprite without decoding.
				buffer.source = null;
			}
			return buffer.sprite;
		} else {
			return null;
		}
	}

	@obfuscation.MemberAlias("az")
	@obfuscation.Descriptor(
			descriptor = "(Luz;I)V"
	)
	public final void applyTransforms(Sprite sprite) {
		int index;
		if (this.flipX) {
			int width = sprite.width;
			int height = sprite.height;
			int[] flipped = new int[width * height];
			index = 0;
			int row = height - 1;
			for (; row >= 0; --row) {
				for (int column = 0; column < sprite.width; ++index) {
					flipped[index] = sprite.pixels[sprite.width * row + column];
					++column;
				}
			}
			sprite.pixels = flipped;
			// Example: maxHeight 20, height 8 and offsetY 2 give offsetY 20 - 8 - 2 = 10, the same
			// gap now measured from the opposite edge.
			sprite.offsetY = sprite.maxHeight - sprite.height - sprite.offsetY;
		}
		if (this.flipY) {
			int[] flipped = new int[sprite.width * sprite.height];
			index = 0;
			for (int row = 0; row < sprite.height; ++row) {
				for (int column = sprite.width - 1; column >= 0; ++index) {
					flipped[index] = sprite.pixels[sprite.width * row + column];
					--column;
				}
			}
			sprite.pixels = flipped;
			// The same offset mirroring, on the horizontal axis using maxWidth.
			sprite.offsetX = sprite.maxWidth - sprite.width - sprite.offsetX;
		}
		if (this.tint > 0) {
			int width = sprite.width;
			int height = sprite.height;
			// Pad the trimmed sprite so the outline has room, clamped to the full canvas.
			if (width != sprite.maxWidth || height != sprite.maxHeight) {
				// padLeft is tint capped by the space left of the image (offsetX), and padRight is
				// tint capped by the space right of it. Example: tint 2, offsetX 1, width 10 and
				// maxWidth 12 give padLeft 1, padRight 1, a new width of 12 and offsetX 0.
				int padRight = this.tint;
				int offsetX = sprite.offsetX;
				int offsetY = sprite.offsetY;
				int padLeft;
				if (padRight > offsetX) {
					padLeft = offsetX;
				} else {
					padLeft = padRight;
				}
				if (padRight + offsetX + width > sprite.maxWidth) {
					padRight = sprite.maxWidth - offsetX - width;
				}
				int padTop;
				if (this.tint > offsetY) {
					padTop = offsetY;
				} else {
					padTop = this.tint;
				}
				// The vertical pads follow the same rule, using offsetY and maxHeight.
				int padBottom = this.tint;
				if (padBottom + offsetY + height > sprite.maxHeight) {
					padBottom = sprite.maxHeight - offsetY - height;
				}
				int newWidth = padLeft + padRight + width;
				int newHeight = padBottom + padTop + height;
				int[] padded = new int[newWidth * newHeight];
				// Copies the old rows into the larger buffer, shifted by padTop and padLeft; the
				// new border cells start as 0.
				for (int row = 0; row < sprite.height; ++row) {
					for (int column = 0; column < sprite.width; ++column) {
						padded[newWidth * (row + padTop) + column + padLeft] = sprite.pixels[row * sprite.width + column];
					}
				}
				sprite.pixels = padded;
				sprite.width = newWidth;
				sprite.height = newHeight;
				sprite.offsetX = sprite.offsetX - padLeft;
				sprite.offsetY = sprite.offsetY - padTop;
			}
		}
		// The outline passes add up: tint 1 runs the pass with 1, and tint 2 or more runs the pass
		// with 16777215 after it.
		int outline = this.tint;
		if (outline >= 1) {
			sprite.outline(1);
		}
		if (outline >= 2) {
			sprite.outline(16777215);
		}
		// A fontStyle of 0 means no shade is applied.
		int shade = this.fontStyle;
		if (shade != 0) {
			sprite.tint(shade);
		}
	}

	@obfuscation.MemberAlias("ap")
	@obfuscation.Descriptor(
			descriptor = "(Lmr;I)Lpf;"
	)
	public final ClippedBlitter loadBlitter(WidgetLoader loader) {
		loadFailed = false;
		int fontId = this.varId;
		ClippedBlitter blitter = null;
		// -1 means no font; it returns null without setting loadFailed.
		if (fontId == -1) {
			return null;
		} else {
			ClippedBlitter cached = (ClippedBlitter) loader.smallCache.get(fontId);
			if (cached != null) {
				return cached;
			} else {
				Archive animArchive = loader.animArchive;
				Archive spriteArchive = loader.spriteArchive;
				int id = this.varId;
				byte[] entry = animArchive.getFile(id, 0, null);
				boolean unpacked;
				if (entry == null) {
					unpacked = false;
				} else {
					SpriteDecoder.decode(entry);
					unpacked = true;
				}
				if (unpacked) {
					blitter = MapSection.decode(spriteArchive.getFile(id, 0, null));
				}
				if (blitter != null) {
					loader.smallCache.put(blitter, this.varId);
				} else {
					loadFailed = true;
				}
				return blitter;
			}
		}
	}

	@obfuscation.MemberAlias("av")
	@obfuscation.Descriptor(
			descriptor = "(Lmr;Lhx;IZLnb;Lhw;Lhf;B)Lka;"
	)
	public final LitModel buildModel(WidgetLoader loader, FrameData2 frames, int frame, boolean alternate, ModelData appearance,
	                                       NpcDefinition npc, ClientConstants constants) {
		loadFailed = false;
		int kind;
		int id;
		if (alternate) {
			kind = this.stepValue;
			id = this.rangeStart;
		} else {
			kind = this.minValue;
			id = this.maxValue;
		}
		// Kind 6 takes its id from the npc passed in, so the stored id is ignored.
		if (kind == 6) {
			if (npc == null) {
				return null;
			}
			id = npc.id;
		}
		if (kind == 0) {
			return null;
		}
		if (kind == 1 && id == -1) {
			return null;
		}
		// With overrideType set, an npc model is built as kind 3, from the appearance argument.
		if (constants != null && constants.overrideType && kind == 6) {
			kind = 3;
		}
		// The key is computed in int arithmetic as kind shifted by 16 plus id; for example, kind 1
		// with id 42 gives 65578. lightKey shifted by 20 is ORed in when constants are given.
		long key = (kind << 16) + id;
		if (constants != null) {
			key |= constants.lightKey << 20;
		}
		LitModel result = (LitModel) loader.mediumCache.get(key);
		if (result == null) {
			// Default light translation; kind 4 adds the item's own offsets to these values.
			int translateY = 768;
			int translateX = 64;
			Model model;
			if (kind == 1) {
				model = Model.loadModel(loader.modelArchive, id);
			} else if (kind == 2) {
				model = LoginController.lookup(id).buildModel(null);
			} else if (kind == 3) {
				if (appearance != null) {
					int animId = appearance.animId;
					if (animId != -1) {
						model = LoginController.lookup(animId).buildModel(null);
					} else {
						// First check that every part's model data is available.
						boolean missing = false;
						// Each of the 12 slots holds a value from 256 to 511 for a kit (id = value
						// - 256), 512 or more for an item (id = value - 512), or below 256 for
						// nothing. Example: 300 is kit 44 and 600 is item 88.
						for (int slot = 0; slot < 12; slot++) {
							int part = appearance.groupIds[slot];
							if (part >= 256 && part < 512) {
								ModelData2 kit = WidgetTable.loadDefinition(part - 256);
								boolean ready = true;
								for (int m = 0; m < 5; m++) {
									int[] models = kit.lastValues;
									// A kit has up to 5 model ids; -1 marks an empty one.
									if (models[m] != -1 && !ModelData2.indexCache.isLoaded(models[m], 0)) {
										ready = false;
									}
								}
								if (!ready) {
									missing = true;
								}
							}
							if (part >= 512) {
								part -= 512;
								ItemDef item = DefLookup.getItemDef(part);
								int variant = appearance.variant;
								int first = item.subGroupIndex;
								int second = item.sizeX;
								// A variant of 1 selects the item's second pair of model ids.
								if (variant == 1) {
									first = item.sizeY;
									second = item.sizeZ;
								}
								boolean ready;
								if (first == -1) {
									ready = true;
								} else {
									ready = ItemDef.modelArchive.isLoaded(first, 0);
									if (second != -1 && !ItemDef.modelArchive.isLoaded(second, 0)) {
										ready = false;
									}
								}
								if (!ready) {
									missing = true;
								}
							}
						}
						// If any part is missing, model stays null, loadFailed is set and nothing
						// is cached, so a later call retries once the archives hold the data.
						if (!missing) {
							Model[] parts = new Model[12];
							int count = 0;
							// The second pass builds the parts in slot order. Slots holding
							// nothing add no entry, so count can be below 12.
							for (int slot = 0; slot < 12; slot++) {
								int part = appearance.groupIds[slot];
								if (part >= 256 && part < 512) {
									ModelData2 kit = WidgetTable.loadDefinition(part - 256);
									Model[] kitModels = new Model[5];
									int kitCount = 0;
									for (int m = 0; m < 5; m++) {
										int[] models = kit.lastValues;
										if (models[m] != -1) {
											kitModels[kitCount++] = Model.loadModel(ModelData2.indexCache, models[m]);
										}
									}
									// The kit's models are merged, then recoloured and retextured
									// through its paired from and to arrays, which are read at the
									// same index.
									Model kitModel = new Model(kitModels, kitCount);
									if (kit.indicesA != null) {
										for (int c = 0; c < kit.indicesA.length; c++) {
											kitModel.replaceFaceColor(kit.indicesA[c], kit.indicesB[c]);
										}
									}
									if (kit.indicesC != null) {
										for (int c = 0; c < kit.indicesC.length; c++) {
											kitModel.replaceFaceTexture(kit.indicesC[c], kit.indicesD[c]);
										}
									}
									parts[count++] = kitModel;
								}
								if (part >= 512) {
									part -= 512;
									ItemDef item = DefLookup.getItemDef(part);
									int variant = appearance.variant;
									int first = item.subGroupIndex;
									int second = item.sizeX;
									if (variant == 1) {
										first = item.sizeY;
										second = item.sizeZ;
									}
									Model itemModel;
									if (first == -1) {
										itemModel = null;
									} else {
										itemModel = Model.loadModel(ItemDef.modelArchive, first);
										if (second != -1) {
											Model[] pair = {itemModel, Model.loadModel(ItemDef.modelArchive, second)};
											itemModel = new Model(pair, 2);
										}
										if (item.recolorFrom != null) {
											for (int c = 0; c < item.recolorFrom.length; c++) {
												itemModel.replaceFaceColor(item.recolorFrom[c], item.recolorTo[c]);
											}
										}
										if (item.retextureFrom != null) {
											for (int c = 0; c < item.retextureFrom.length; c++) {
												itemModel.replaceFaceTexture(item.retextureFrom[c], item.retextureTo[c]);
											}
										}
									}
									if (itemModel != null) {
										parts[count] = itemModel;
										count++;
									}
								}
							}
							model = new Model(parts, count);
							// Five colour slots. Each index is applied from Palette and from
							// ModelData.recolorTable only when it lies within that table, so an
							// out-of-range index makes no replacement from that table.
							for (int c = 0; c < 5; c++) {
								if (appearance.colorIndices[c] < Palette.colors[c].length) {
									model.replaceFaceColor(ShortValues.shortValues[c],
											Palette.colors[c][appearance.colorIndices[c]]);
								}
								if (appearance.colorIndices[c] < ModelData.recolorTable[c].length) {
									model.replaceFaceColor(TextureSlots.slots[c],
											ModelData.recolorTable[c][appearance.colorIndices[c]]);
								}
							}
						} else {
							model = null;
						}
					}
				} else {
					model = null;
				}
			} else if (kind == 4) {
				// Items build their own model with 10 and shift the light translation by their
				// translate values.
				ItemDef item = DefLookup.getItemDef(id);
				model = item.buildModel(10);
				translateX = 64 + item.translateX;
				translateY = 768 + item.translateY;
			} else if (kind != 6) {
				model = null;
			} else {
				model = LoginController.lookup(id).buildModel(constants);
			}

			if (model == null) {
				loadFailed = true;
				return null;
			}

			// The lit model is cached before any animation, so every frame starts from the same
			// cached base.
			result = model.light(translateX, translateY, -50, -10, -50);
			loader.mediumCache.put(result, key);
		}

		if (frames != null) {
			if (frames.isSkeletal()) {
				result = frames.applyFrame(result, frame);
			} else {
				// Frame ids pack the loader id in the high bits and the frame index in the low 16.
				int packed = frames.frameIds[frame];
				// Example: 0x00030007 names frame archive 3, entry 7.
				ArchiveSpriteLoader primary = FrameArchive.load(packed >> 16);
				int primaryIndex = packed & 0xffff;
				// Without a primary archive, the model goes through copyForAnimation(true) and is
				// not animated.
				if (primary == null) {
					result = result.copyForAnimation(true);
				} else {
					int[] secondaryIds = frames.secondaryFrameIds;
					ArchiveSpriteLoader secondary;
					int secondaryIndex;
					if (secondaryIds != null && frame < secondaryIds.length) {
						int packedSecondary = secondaryIds[frame];
						secondary = FrameArchive.load(packedSecondary >> 16);
						secondaryIndex = packedSecondary & 0xffff;
					} else {
						secondary = null;
						secondaryIndex = 0;
					}
					// A secondary frame is used only when it exists for this frame index and its
					// entry is not 65535. Its readiness is combined with the primary's to form the
					// flag passed to copyForAnimation.
					if (secondary != null && secondaryIndex != 65535) {
						result = result.copyForAnimation(!primary.isEntryReady(primaryIndex) & !secondary.isEntryReady(secondaryIndex));
						result.animate(primary, primaryIndex);
						result.animate(secondary, secondaryIndex);
					} else {
						result = result.copyForAnimation(!primary.isEntryReady(primaryIndex));
						result.animate(primary, primaryIndex);
					}
				}
			}
		}
		return result;
	}

	@obfuscation.MemberAlias("ax")
	@obfuscation.Descriptor(
			descriptor = "(Lmr;ZB)Lme;"
	)
	public final SpriteMask buildSpriteMask(WidgetLoader loader, boolean alternate) {
		// An actionAlt of -1 forces the normal state, so alternate takes effect only when an
		// alternate sprite id exists.
		int spriteId = this.actionAlt;
		if (spriteId == -1) {
			alternate = false;
		}
		if (!alternate) {
			spriteId = this.actionIndex;
		}
		if (spriteId == -1) {
			return null;
		}
		long key = ((this.flipY ? 1L : 0L) << 39) + ((this.flipX ? 1L : 0L) << 38) + spriteId + ((long) this.tint << 36) + ((long) this.fontStyle << 40);
		SpriteMask cached = (SpriteMask) loader.tinyCache.get(key);
		if (cached != null) {
			return cached;
		}
		Sprite sprite = this.buildSprite(loader, alternate, null);
		if (sprite == null) {
			return null;
		}
		int fullWidth = sprite.maxWidth;
		int fullHeight = sprite.maxHeight;
		// The trimmed pixels are placed at their offsets on a full-size canvas, so every row is
		// measured in canvas columns.
		int[] canvas = new int[fullHeight * fullWidth];
		for (int row = 0; row < sprite.height; row++) {
			for (int column = 0; column < sprite.width; column++) {
				canvas[(sprite.offsetY + row) * sprite.maxWidth + column + sprite.offsetX] = sprite.pixels[sprite.width * row + column];
			}
		}
		// Per row: the start of the span and its length.
		int[] starts = new int[fullHeight];
		int[] lengths = new int[fullHeight];
		for (int row = 0; row < fullHeight; row++) {
			// start is the first column whose pixel is 0, or 0 when the row has none. end scans
			// back to one past the last 0 pixel at or after start, or is the full width if there
			// is none. Example: a row 5, 0, 0, 7 gives start 1 and length 2.
			int start = 0;
			while (true) {
				if (start >= fullWidth) {
					start = 0;
					break;
				}
				if (canvas[row * fullWidth + start] == 0) {
					break;
				}
				start++;
			}
			int end = fullWidth - 1;
			while (true) {
				if (end < start) {
					end = fullWidth;
					break;
				}
				if (canvas[row * fullWidth + end] == 0) {
					end++;
					break;
				}
				end--;
			}
			starts[row] = start;
			lengths[row] = end - start;
		}
		// The mask is cached, so later calls skip the canvas scan.
		SpriteMask mask = new SpriteMask(fullWidth, fullHeight, lengths, starts);
		loader.tinyCache.put(mask, key);
		return mask;
	}

	@obfuscation.MemberAlias("bi")
	@obfuscation.Descriptor(
			descriptor = "(Lmr;Lel;I)Z"
	)
	public final boolean updateChildren(WidgetLoader loader, TileDecorator decorator) {
		int index = 0;
		if (this.type == 11) {
			TextSource source = this.layoutState;
			if (source != null) {
				int state = source.state;
				// State 0: once the main data has arrived, parse it. The result is 1 if the data
				// lists entries and 2 if not, 102 on an encoding error, and 100 when no data came.
				if (state == 0) {
					HitMarkerSprites primary = source.primary;
					if (primary != null && primary.isReady()) {
						byte[] data = source.primary.data;
						if (data != null) {
							try {
								source.parse(new ByteSource(data), decorator);
								source.state = source.entries.size() > 0 ? 1 : 2;
								source.primary = null;
							} catch (UnsupportedEncodingException e) {
								source.reset();
								source.state = 102;
							}
						} else {
							source.reset();
							source.state = 100;
						}
					}
				} else if (state == 1) {
					// Wait until every entry that has sprites has finished loading.
					boolean pending = false;
					Iterator iterator = source.entries.iterator();
					while (iterator.hasNext()) {
						HitMarkerSprites sprites = ((TextSourceSprite) iterator.next()).sprites;
						if (sprites != null && !sprites.isReady()) {
							pending = true;
							break;
						}
					}
					// Every entry is ready: the state becomes 2 if at least one has non-empty
					// data; otherwise the content is reset and set to 101.
					if (!pending) {
						boolean hasData = false;
						Iterator entries = source.entries.iterator();
						while (entries.hasNext()) {
							HitMarkerSprites sprites = ((TextSourceSprite) entries.next()).sprites;
							if (sprites == null) {
								continue;
							}
							byte[] data = sprites.data;
							if (data != null && data.length > 0) {
								hasData = true;
								break;
							}
						}
						if (hasData) {
							source.state = 2;
						} else {
							source.reset();
							source.state = 101;
						}
					}
				}

				TextSource current = this.layoutState;
				int newState = current.state;
				// Comparing with loadState means each change is acted on once; repeated calls in
				// the same state do nothing more.
				if (newState != this.loadState) {
					this.loadState = newState;
					if (newState >= 100) {
						return true;
					}
					if (newState == 2) {
						this.childrenLoaded = true;
						ArrayList entries = current.entries;
						ArrayList configEntries = current.configEntries;
						int size = entries.size();
						// Sprite entries come first, then config entries, sharing one running
						// index.
						this.children = new Widget2[configEntries.size() + size];
						for (TextSourceSprite entry : (ArrayList<TextSourceSprite>) entries) {
							// Each sprite child's text is set to its address, and a UrlSprite
							// wrapping the entry's sprites is put in nodeCache under that address,
							// so resolveSprite reuses it instead of creating a UrlSprite from the
							// address.
							Widget2 child = Definition.create(5, this, index, entry.index);
							if (entry.sprites != null) {
								String childName = child.text = entry.sprites.url.toString();
								UrlSprite buffer = new UrlSprite(entry.sprites);
								loader.nodeCache.put(childName, buffer);
							}
							this.children[index] = child;
							index++;
						}
						for (ConfigEntry config : (ArrayList<ConfigEntry>) configEntries) {
							Widget2 child = Definition.create(4, this, index, config.colours);
							child.textBefore = config.name;
							// Precondition: every config entry's defaultValue must be a key in
							// nameIndex, because the Integer is unboxed here.
							child.varId = (Integer) this.nameIndex.get(config.defaultValue);
							child.itemCount = config.ambient;
							child.itemSlot = config.diffuse;
							this.children[index] = child;
							index++;
						}
						return true;
					}
				}
			}
		}
		return false;
	}

	@obfuscation.MemberAlias("bd")
	@obfuscation.Descriptor(
			descriptor = "(B)Ljava/lang/String;"
	)
	public final String formatText() {
		if (this.type == 11) {
			TextSource source = this.layoutState;
			if (source != null) {
				String result = source.text;
				// Each variable replaces its %KEY% placeholder.
				for (TextVariable variable : (ArrayList<TextVariable>) source.variables) {
					result = result.replaceAll(String.format("%%%S%%", variable.key),
							Matcher.quoteReplacement(variable.type() == 0 ? Integer.toString(variable.intValue())
									: variable.stringValue()));
				}
				return result;
			}
		}
		return null;
	}

	@obfuscation.MemberAlias("bl")
	@obfuscation.Descriptor(
			descriptor = "(B)[I"
	)
	public final int[] getVarValues() {
		if (this.type == 11) {
			TextSource source = this.layoutState;
			if (source != null) {
				int[] values = new int[3];
				int count = 0;
				for (TextVariable variable : (ArrayList<TextVariable>) source.variables) {
					if (!variable.key.equals("user_id")) {
						if (variable.type() != 0) {
							return null;
						}
						int next = count + 1;
						if (next > 3) {
							return null;
						}
						values[count] = variable.intValue();
						count = next;
					}
				}
				return values;
			}
		}
		return null;
	}

	@obfuscation.MemberAlias("be")
	@obfuscation.Descriptor(
			descriptor = "(I)I"
	)
	public final int getChildIndex() {
		int result = -1;
		if (this.type == 11 && this.layoutState != null) {
			HashMap index = this.varIndex;
			if (index != null && !index.isEmpty()) {
				String text = this.layoutState.text;
				if (text != null && this.varIndex.containsKey(text)) {
					result = (Integer) this.varIndex.get(text);
				}
			}
		}
		return result;
	}

	@obfuscation.MemberAlias("bj")
	@obfuscation.Descriptor(
			descriptor = "(Lni;I)Z"
	)
	public final boolean applyText(TextEditor editor) {
		String before = this.textBefore;
		boolean changed;
		// Tags are dropped except <lt>, <gt> and <br>, which become their characters.
		if (before != null && !before.isEmpty()) {
			String source = this.textBefore;
			StringBuilder sb = new StringBuilder(source.length());
			int start = 0;
			int tagStart = -1;
			for (int i = 0; i < source.length(); i++) {
				char c = source.charAt(i);
				// A later < restarts the tag, so text from an earlier unclosed < is kept and the
				// new < becomes the tag start.
				if (c == '<') {
					sb.append(source.substring(start, i));
					start = i;
					tagStart = i;
				} else if (c == '>' && tagStart != -1) {
					String tag = source.substring(tagStart + 1, i);
					if (tag.equals("lt")) {
						sb.append("<");
					} else if (tag.equals("gt")) {
						sb.append(">");
					} else if (tag.equals("br")) {
						sb.append("\n");
					}
					start = i + 1;
					tagStart = -1;
				}
			}
			if (start < source.length()) {
				sb.append(source.substring(start, source.length()));
			}
			changed = editor.setText(sb.toString());
			// Clearing marks the text as applied, so the next call does not apply it again.
			this.textBefore = "";
		} else {
			changed = false;
		}
		String after = this.textAfter;
		if (after != null && !after.isEmpty()) {
			String source = this.textAfter;
			StringBuilder sb = new StringBuilder(source.length());
			int start = 0;
			int tagStart = -1;
			for (int i = 0; i < source.length(); i++) {
				char c = source.charAt(i);
				if (c == '<') {
					sb.append(source.substring(start, i));
					start = i;
					tagStart = i;
				} else if (c == '>' && tagStart != -1) {
					String tag = source.substring(tagStart + 1, i);
					if (tag.equals("lt")) {
						sb.append("<");
					} else if (tag.equals("gt")) {
						sb.append(">");
					} else if (tag.equals("br")) {
						sb.append("\n");
					}
					start = i + 1;
					tagStart = -1;
				}
			}
			if (start < source.length()) {
				sb.append(source.substring(start, source.length()));
			}
			String result = sb.toString();
			editor.secondaryModel.setText(result);
			changed = true;
			this.textAfter = "";
		}
		return changed;
	}

	@obfuscation.MemberAlias("bn")
	@obfuscation.Descriptor(
			descriptor = "(Lmr;B)Z"
	)
	public final boolean updateTextEditor(WidgetLoader loader) {
		TextEditor editor = this.getTextState();
		if (editor == null) {
			return false;
		} else {
			boolean changed = false;
			boolean active = editor.active;
			if (!active && this.varId != -1) {
				// The current viewport and selection are saved before activation and reapplied
				// after the text, so they survive the font change and the new text.
				int viewX = editor.viewX;
				int viewY = editor.viewY;
				int cursor = editor.cursorPos;
				int selection = editor.selectionStart;
				ClippedBlitter font = this.loadBlitter(loader);
				if (font != null) {
					// activated is true here because this branch requires an inactive editor, so
					// updated, and with it changed, is true whenever the font loads.
					boolean activated = !editor.active;
					editor.textModel.setFont(font);
					editor.secondaryModel.setFont(font);
					editor.active = true;
					// The non-short-circuit | makes every update call run, even after an earlier
					// one has reported a change.
					boolean updated = editor.updateViewport(editor.viewX, editor.viewY) | activated
							| editor.setSelection(editor.cursorPos, editor.selectionStart);
					if (editor.trimToMaxLength()) {
						editor.notifyTextChanged();
						updated = true;
					}
					changed = updated | this.applyText(editor) | editor.updateViewport(viewX, viewY)
							| editor.setSelection(cursor, selection);
				}
			} else if (active) {
				// An active editor only takes pending text. An inactive one with varId -1, or
				// whose font has not loaded yet, changes nothing and is tried again on the next
				// call.
				changed = this.applyText(editor);
			}

			// Cycles from 0 to 59 on every call, even when nothing changed; lastRepeat counts down
			// and stops at 0.
			editor.scrollOffsetX = (editor.scrollOffsetX + 1) % 60;
			if (editor.lastRepeat > 0) {
				--editor.lastRepeat;
			}

			return changed;
		}
	}

	@obfuscation.MemberAlias("ae")
	@obfuscation.Descriptor(
			descriptor = "(IIIII)Z"
	)
	public final boolean containsPoint(int x, int y) {
		if (this.type == 11) {
			TextSource source = this.layoutState;
			if (source != null && this.isLoaded()) {
				x -= 0;
				y -= 0;
				float[] bounds = this.layoutState.bounds;
				int left = (int) (bounds[0] * this.scale);
				int top = (int) (bounds[1] * this.heightRatio);
				int right = (int) (bounds[2] * this.scale) + left;
				int bottom = (int) (bounds[3] * this.heightRatio) + top;
				return x >= left && y >= top && x < right && y < bottom;
			}
		}

		return false;
	}

	@obfuscation.MemberAlias("ab")
	@obfuscation.Descriptor(
			descriptor = "(Luj;I)[I"
	)
	public final int[] readIntArray(ByteReader stream) {
		int count = stream.readUnsignedShort();
		if (count == 0) {
			return null;
		} else {
			int[] values = new int[count];

			for (int i = 0; i < count; ++i) {
				values[i] = stream.readInt();
			}

			return values;
		}
	}

	@obfuscation.MemberAlias("aq")
	@obfuscation.Descriptor(
			descriptor = "(I)V"
	)
	public final void initMaps() {
		this.nameIndex = new HashMap<>();
		this.varIndex = new HashMap<>();
	}

	@obfuscation.MemberAlias("af")
	@obfuscation.Descriptor(
			descriptor = "(I)I"
	)
	public final int hasVarMap() {
		HashMap index = this.varIndex;
		return index != null && index.size() > 0 ? 1 : 0;
	}

	@obfuscation.MemberAlias("an")
	@obfuscation.Descriptor(
			descriptor = "(B)Z"
	)
	public final boolean isLoaded() {
		return this.loadState == 2;
	}

	@obfuscation.MemberAlias("ba")
	@obfuscation.Descriptor(
			descriptor = "(I)Lni;"
	)
	public final TextEditor getTextState() {
		return this.stateHolder != null ? this.stateHolder.textEditor : null;
	}

	@obfuscation.MemberAlias("bp")
	@obfuscation.Descriptor(
			descriptor = "(I)Lbd;"
	)
	public final KeyBindings getKeyBindings() {
		return this.stateHolder != null ? this.stateHolder.keyBindings : null;
	}

	@obfuscation.MemberAlias("bm")
	@obfuscation.Descriptor(
			descriptor = "(B)Lmp;"
	)
	public final CameraController getTextInput() {
		return this.stateHolder != null ? this.stateHolder.cameraController : null;
	}

	/**
	 * Empties the interface loader's sprite, model, font and sprite-mask caches (on region load
	 * and on reset); entries are rebuilt when next drawn.
	 */
	public static void initStaticCaches() {
		// nodeCache and nodeQueue are not cleared here, so address images and their transformed
		// copies stay cached.
		WidgetLoader loader = Interfaces.loader;
		if (loader != null) {
			loader.largeCache.clear();
			loader.mediumCache.clear();
			loader.smallCache.clear();
			loader.tinyCache.clear();
		}
	}

	/** The text style a type-12 (text input) component draws its text with. */
	public final TextLayoutBox getTextStyle() {
		return this.stateHolder != null ? this.stateHolder.textStyle : null;
	}

	/**
	 * Script ops 1707 / 2707: whether the children of a type-11 (web content) component have been
	 * built from its parsed content (updateChildren sets the flag; 1708 and 1709 beside it read
	 * the same content's tables). Other components never have it set.
	 */
	public final boolean isToggled() {
		return this.childrenLoaded;
	}

	@obfuscation.MemberAlias("ak")
	@obfuscation.Descriptor(
			descriptor = "(B)Z"
	)
	public final boolean isLayoutType() {
		return this.type == 11 || this.type == 12;
	}

	@obfuscation.MemberAlias("ao")
	@obfuscation.Descriptor(
			descriptor = "(Luj;I)[Ljava/lang/Object;"
	)
	public final Object[] readObjects(ByteReader stream) {
		int count = stream.readUnsignedShort();
		if (count == 0) {
			return null;
		} else {
			Object[] values = new Object[count];

			for (int i = 0; i < count; ++i) {
				int type = stream.readUnsignedShort();
				if (type == 0) {
					values[i] = new Integer(stream.readInt());
				} else if (type == 1) {
					values[i] = stream.readString();
				}
			}

			this.loaded = true;
			return values;
		}
	}
}

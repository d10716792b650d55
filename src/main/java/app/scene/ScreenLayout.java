/*
 * Keeps three shared font buffers and two directory paths as static fields. computeLayout places a
 * widget inside its parent by turning each axis's anchor mode and offset into marginLeft and
 * marginTop.
 */
package app.scene;

import java.io.File;

@Obfuscation.MemberAlias("if")
public final class ScreenLayout {

    @Obfuscation.MemberAlias("av")
    @Obfuscation.Descriptor(descriptor = "Ltr;")
    public static CacheBuffer primaryFont;

    @Obfuscation.MemberAlias("ax")
    @Obfuscation.Descriptor(descriptor = "Ltr;")
    public static CacheBuffer secondaryFont;

    @Obfuscation.MemberAlias("as")
    @Obfuscation.Descriptor(descriptor = "Ltr;")
    public static CacheBuffer titleFont;

    @Obfuscation.MemberAlias("ao")
    public static File cacheDir;

    @Obfuscation.MemberAlias("ab")
    public static File dataDir;

    // Modes 0-2 place by a pixel offset (start, centre, end); modes 3-5 do the same with a 14-bit fixed-point fraction of the parent size.
    @Obfuscation.MemberAlias("lu")
    @Obfuscation.Descriptor(descriptor = "(Lnn;IIB)V")
    public static void computeLayout(Widget2 widgetInfo, int parentW, int parentH) {
        // The horizontal mode comes from marginRight, the element width from width, and the result
        // goes to marginLeft. Any mode outside 0-4 takes the last branch.
        int xAnchor = widgetInfo.marginRight;
        int computedX;
        int elemW; int elemH; int cx;
        if (xAnchor == 0) {
            computedX = widgetInfo.offsetX;
            widgetInfo.marginLeft = computedX;
        } else if (xAnchor == 1) {
            cx = widgetInfo.offsetX;
            elemW = widgetInfo.width;
            computedX = parentW - elemW;
            // Centred: parentW 500, width 100 and offset 10 give 400 / 2 + 10 = 210.
            int halfX = computedX / 2;
            computedX = cx + halfX;
            widgetInfo.marginLeft = computedX;
        } else if (xAnchor == 2) {
            elemW = parentW - widgetInfo.width;
            cx = widgetInfo.offsetX;
            // End-aligned: the offset counts inward from the right edge, so the same numbers give
            // 400 - 10 = 390.
            computedX = elemW - cx;
            widgetInfo.marginLeft = computedX;
        } else if (xAnchor == 3) {
            cx = widgetInfo.offsetX * parentW;
            // 16384 stands for the whole parent size: offset 8192 with parentW 500 gives 8192 *
            // 500 >> 14 = 250.
            computedX = cx >> 14;
            widgetInfo.marginLeft = computedX;
        } else if (xAnchor == 4) {
            cx = widgetInfo.offsetX * parentW;
            computedX = cx >> 14;
            elemW = parentW - widgetInfo.width;
            elemW /= 2;
            computedX += elemW;
            widgetInfo.marginLeft = computedX;
        } else {
            cx = widgetInfo.offsetX * parentW;
            computedX = cx >> 14;
            elemW = parentW - widgetInfo.width;
            // With offset 8192, parentW 500 and width 100, this gives 400 - 250 = 150.
            elemW -= computedX;
            widgetInfo.marginLeft = elemW;
        }

        int computedY;
        // Vertically, the mode is read from height and the element's height from heightRatio, and
        // results go to marginTop. The branch order and fallthrough match the horizontal axis.
        int yAnchor = widgetInfo.height;
        if (yAnchor != 0) {
            if (yAnchor == 1) {
                computedY = widgetInfo.offsetY;
                int elemH2 = parentH - widgetInfo.heightRatio;
                elemH2 /= 2;
                computedY += elemH2;
                widgetInfo.marginTop = computedY;
            } else if (yAnchor == 2) {
                int cy = parentH - widgetInfo.heightRatio;
                computedY = cy - widgetInfo.offsetY;
                widgetInfo.marginTop = computedY;
            } else if (yAnchor == 3) {
                computedY = widgetInfo.offsetY * parentH;
                computedY >>= 14;
                widgetInfo.marginTop = computedY;
            } else if (yAnchor == 4) {
                computedY = widgetInfo.offsetY * parentH;
                computedY >>= 14;
                elemH = parentH - widgetInfo.heightRatio;
                elemH /= 2;
                computedY += elemH;
                widgetInfo.marginTop = computedY;
            } else {
                computedY = widgetInfo.offsetY * parentH;
                computedY >>= 14;
                elemH = parentH - widgetInfo.heightRatio;
                elemH -= computedY;
                widgetInfo.marginTop = elemH;
            }
        } else {
            computedY = widgetInfo.offsetY;
            widgetInfo.marginTop = computedY;
        }
    }
}

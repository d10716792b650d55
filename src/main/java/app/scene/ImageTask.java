/*
 * Tracks the staged loading of one named asset through an Archive, and separately turns raw image
 * bytes into Sprite pixel arrays. advanceLoadStage is meant to be polled: each call moves
 * loadStage through 0, 33, 66 and 100 as far as the archive allows and sets ready once 100 is
 * reached.
 */
package app.scene;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import app.annotations.Descriptor;
import app.annotations.HashAnnotation;
import app.annotations.MemberAlias;

@MemberAlias("sl")
public final class ImageTask {

    @HashAnnotation(intValue = -1424135489)
    @MemberAlias("aa")
    public int loadStage = 0;

    @MemberAlias("ac")
    public boolean ready = false;
    @MemberAlias("ab")
    public String assetName;
    @MemberAlias("au")
    @Descriptor(descriptor = "Lol;")
    public Archive callback;

    @Descriptor(descriptor = "(Lol;)V")
    public ImageTask(Archive archive) {
        this.callback = archive;
    }

    /**
     * Copies pixels row by row with a stride equal to the width. Any failure is caught, including
     * undecodable data where decodeByteArray returns null and getWidth then throws, and it yields
     * an empty 0 by 0 Sprite instead of propagating.
     */
    @MemberAlias("at")
    @Descriptor(descriptor = "([BI)Luz;")
    public static final Sprite decodeBitmap(byte[] data) {
        try {
            Bitmap bitmap;
            int width = (bitmap = BitmapFactory.decodeByteArray(data, 0, data.length)).getWidth();
            int height = bitmap.getHeight();
            int[] pixels;
            bitmap.getPixels(pixels = new int[width * height], 0, width, 0, 0, width, height);
            return new Sprite(pixels, width, height);
        } catch (Exception e) {
            e.printStackTrace();
            return new Sprite(0, 0);
        }
    }

    /**
     * One call can pass several stages. Below 33 it waits on compositemap; at 33 it moves on once
     * the compositetexture file is absent or ready; at 66 it waits on labels. For example, if
     * every check passes, 0 becomes 100 in a single call.
     */
    @MemberAlias("ah")
    @Descriptor(descriptor = "(B)I")
    public final int advanceLoadStage() {
        if (this.assetName != null) {
            if (this.loadStage < 33) {
                if (!this.callback.isReady("compositemap", this.assetName)) {
                    return this.loadStage;
                }

                this.loadStage = 33;
            }

            if (this.loadStage == 33) {
                if (!this.callback.containsFile("compositetexture", this.assetName) || this.callback.isReady("compositetexture", this.assetName)) {
                    this.loadStage = 66;
                }
            }

            if (this.loadStage == 66) {
                if (!this.callback.isReady(this.assetName, "labels")) {
                    return this.loadStage;
                }

                this.loadStage = 100;
                this.ready = true;
            }
        } else {
            // With no asset name there is nothing to wait for, so loading completes at once.
            this.loadStage = 100;
            this.ready = true;
        }

        return this.loadStage;
    }

}

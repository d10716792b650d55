/*
 * Draws one map tile's objects into the active pixel buffer and also serves as an Integer codec.
 * renderTile reads up to three object keys per tile from MinimapRenderer.minimapSprite: a wall
 * key, a second key and a ground key, with 0 meaning no object. Each key names a LocType; if that
 * type has a map icon, the icon is drawn instead of lines. write and read move an Integer through
 * a ByteReader as an int.
 */
package app.scene;

@Obfuscation.MemberAlias("tv")
public final class TileRenderer implements Codec {


    @Obfuscation.Descriptor(descriptor = "(IIIIIB)V")
    @Obfuscation.MemberAlias("jj")
    public static final void renderTile(int plane, int x, int y, int color, int flaggedColor) {
        long keyA = MinimapRenderer.minimapSprite.getWallKey(plane, x, y);
        if (0L != keyA) {
            int info = MinimapRenderer.minimapSprite.getTileInfo(plane, x, y, keyA);
            // info carries rotation in bits 6 and 7 (0 to 3) and shape in bits 0 to 4; info 0x42
            // gives rotation 1 and shape 2.
            int rotation = info >> 6 & 3;
            int shape = info & 31;
            int lineColor = color;
            if (ObjectFlags.isFlagged(keyA)) {
                lineColor = flaggedColor;
            }

            int[] pixels = ColorBuffers.active.pixels;
            int pixelX = x * 4;
            // Computes the top-left pixel of the tile's 4x4 cell, with 512 pixels per row as the
            // +512 steps assume. y is flipped so that y 103 is the top row, and 24624 equals 48 *
            // 512 + 48, the same 48-pixel margin used for icons. Tile x 0, y 103 starts at pixel
            // 48, 48.
            int offset = (103 - y) * 2048 + pixelX + 24624;
            int fileId = PackedKeys.unpackFileId(keyA);
            LocType loc = ObjectLoader.getLocType(fileId);
            int iconId = loc.mapIconId;
            LoadContext icon;
            int iconX;
            int sizeY;
            if (-1 != iconId) {
                icon = ObjectDefinition2.sprites[iconId];
                // When the sprite is missing, nothing is drawn for this key, and the wall lines
                // are skipped as well.
                if (null != icon) {
                    // Centers the icon over the object's footprint of sizeX by sizeY tiles at 4
                    // pixels each; sizeX 2 with a 5-pixel-wide icon starts 1 pixel in. The y term
                    // counts from the footprint's top edge, 104 - y - sizeY tiles below the
                    // margin.
                    iconX = (loc.sizeX * 4 - icon.width) / 2;
                    sizeY = loc.sizeY;
                    icon.draw(iconX + pixelX + 48, 48 + (104 - y - sizeY) * 4 + (sizeY * 4 - icon.height) / 2);
                }
            } else {
                // Shapes 0 and 2 draw one side chosen by rotation: 0 the left column, 1 the top
                // row, 2 the right column, 3 the bottom row.
                if (shape == 0 || 2 == shape) {
                    if (0 == rotation) {
                        pixels[offset] = lineColor;
                        pixels[offset + 512] = lineColor;
                        pixels[offset + 1024] = lineColor;
                        pixels[offset + 1536] = lineColor;
                    } else if (1 == rotation) {
                        pixels[offset] = lineColor;
                        pixels[offset + 1] = lineColor;
                        pixels[offset + 2] = lineColor;
                        pixels[offset + 3] = lineColor;
                    } else if (2 == rotation) {
                        pixels[offset + 3] = lineColor;
                        pixels[offset + 512 + 3] = lineColor;
                        pixels[offset + 1024 + 3] = lineColor;
                        pixels[offset + 1536 + 3] = lineColor;
                    } else if (3 == rotation) {
                        pixels[offset + 1536] = lineColor;
                        pixels[offset + 1536 + 1] = lineColor;
                        pixels[offset + 1536 + 2] = lineColor;
                        pixels[offset + 1536 + 3] = lineColor;
                    }
                }

                // Shape 3 marks a single corner pixel: top-left, top-right, bottom-right or
                // bottom-left for rotations 0 to 3.
                if (3 == shape) {
                    if (rotation == 0) {
                        pixels[offset] = lineColor;
                    } else if (rotation == 1) {
                        pixels[offset + 3] = lineColor;
                    } else if (2 == rotation) {
                        pixels[offset + 1536 + 3] = lineColor;
                    } else if (3 == rotation) {
                        pixels[offset + 1536] = lineColor;
                    }
                }

                // Shape 2 adds a second side one step behind the first, so the two form a corner;
                // rotation 0 draws the left column above plus the top row here.
                if (2 == shape) {
                    if (3 == rotation) {
                        pixels[offset] = lineColor;
                        pixels[offset + 512] = lineColor;
                        pixels[offset + 1024] = lineColor;
                        pixels[offset + 1536] = lineColor;
                    } else if (rotation == 0) {
                        pixels[offset] = lineColor;
                        pixels[offset + 1] = lineColor;
                        pixels[offset + 2] = lineColor;
                        pixels[offset + 3] = lineColor;
                    } else if (1 == rotation) {
                        pixels[offset + 3] = lineColor;
                        pixels[offset + 512 + 3] = lineColor;
                        pixels[offset + 1024 + 3] = lineColor;
                        pixels[offset + 1536 + 3] = lineColor;
                    } else if (2 == rotation) {
                        pixels[offset + 1536] = lineColor;
                        pixels[offset + 1536 + 1] = lineColor;
                        pixels[offset + 1536 + 2] = lineColor;
                        pixels[offset + 1536 + 3] = lineColor;
                    }
                }
            }
        }

        // The second key draws only an icon or, for shape 9, a diagonal line in its own fixed
        // colors rather than color or flaggedColor. Other shapes without an icon draw nothing.
        long keyB = MinimapRenderer.minimapSprite.getTileB(plane, x, y);
        if (0L != keyB) {
            int info = MinimapRenderer.minimapSprite.getTileInfo(plane, x, y, keyB);
            int rotation = info >> 6 & 3;
            int shape = info & 31;

            int pixelX = x * 4;
            int offset = (103 - y) * 2048 + pixelX + 24624;
            int fileId = PackedKeys.unpackFileId(keyB);
            LocType loc = ObjectLoader.getLocType(fileId);
            int iconId = loc.mapIconId;
            if (-1 != iconId) {
                LoadContext icon = ObjectDefinition2.sprites[iconId];
                if (null != icon) {
                    int iconX = (loc.sizeX * 4 - icon.width) / 2;
                    int sizeY = loc.sizeY;
                    icon.draw(iconX + pixelX + 48, 48 + (104 - y - sizeY) * 4 + (sizeY * 4 - icon.height) / 2);
                }
            } else if (9 == shape) {
                int markerColor = 15658734;
                if (ObjectFlags.isFlagged(keyB)) {
                    markerColor = 15597568;
                }

                int[] pixels = ColorBuffers.active.pixels;
                // Diagonal line across the 4x4 tile
                if (rotation == 0 || rotation == 2) {
                    pixels[offset + 1536] = markerColor;
                    pixels[offset + 1024 + 1] = markerColor;
                    pixels[offset + 512 + 2] = markerColor;
                    pixels[offset + 3] = markerColor;
                } else {
                    pixels[offset] = markerColor;
                    pixels[offset + 512 + 1] = markerColor;
                    pixels[offset + 1024 + 2] = markerColor;
                    pixels[offset + 1536 + 3] = markerColor;
                }
            }
        }

        long keyC = MinimapRenderer.minimapSprite.getGroundKey(plane, x, y);
        // The ground key only ever draws an icon; with no icon id, nothing is drawn.
        if (0L != keyC) {
            int fileId = PackedKeys.unpackFileId(keyC);
            LocType loc = ObjectLoader.getLocType(fileId);
            int iconId = loc.mapIconId;
            LoadContext icon;
            int iconX;
            int sizeY;
            if (-1 != iconId) {
                icon = ObjectDefinition2.sprites[iconId];
                if (null != icon) {
                    iconX = (loc.sizeX * 4 - icon.width) / 2;
                    sizeY = loc.sizeY;
                    icon.draw(iconX + x * 4 + 48, 48 + (104 - y - sizeY) * 4 + (sizeY * 4 - icon.height) / 2);
                }
            }
        }
    }

    @Override
    @Obfuscation.Descriptor(descriptor = "(Ljava/lang/Object;Luj;B)V")
    @Obfuscation.MemberAlias("at")
    public final void write(Object value, ByteReader sink) {
        sink.writeInt((Integer)value);
    }

    @Override
    @Obfuscation.Descriptor(descriptor = "(Luj;B)Ljava/lang/Object;")
    @Obfuscation.MemberAlias("ah")
    public final Object read(ByteReader stream) {
        return stream.readInt();
    }
}

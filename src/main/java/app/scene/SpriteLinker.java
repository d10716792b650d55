/*
 * As an Operation, execute reads a label string from the stream and apply writes that label into
 * an ObjectDef's name, so execute has to run first for apply to copy anything. The static helpers
 * work on shared client state instead: one draws a rotated edge marker pointing toward an offset,
 * one copies a colour into active players once after a debug flag is set, and one resolves class
 * fields and methods named in a byte stream into a MemberCache appended to
 * MinimapRenderer.sharedBuffer.
 */
package app.scene;

import app.annotations.Descriptor;
import app.annotations.MemberAlias;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Objects;

@MemberAlias("fy")
public final class SpriteLinker extends game.Operation {

    @MemberAlias("at")
    public String label;

    @Descriptor(descriptor = "(Lfv;)V")
    public SpriteLinker() {
    }

    @MemberAlias("ng")
    @Descriptor(descriptor = "(IIIILuz;Lme;B)V")
    public static final void drawRotated(int x, int y, int dx, int dy, Sprite sprite, SpriteMask client) {
        int distSq = dx * dx + dy * dy;
        // Offsets with squared length up to 4225 (65 squared) or from 90000 (300 squared) go to
        // TileDrawer.drawOnMinimap; only the band between gets the rotated edge marker.
        if (distSq <= 4225 || distSq >= 90000) {
            TileDrawer.drawOnMinimap(x, y, dx, dy, sprite, client);
            return;
        }

        // The yaw is masked to 0..2047 to index the trig tables, and the offset is rotated into
        // camera space with 16-bit fixed-point products shifted back by 16.
        int angleIndex = ClientState2.cameraYaw & 0x7FF;
        int sinValue = Rasterizer.sinTable[angleIndex];
        int cosValue = Rasterizer.cosTable[angleIndex];
        int cameraAngleX = cosValue * dx + sinValue * dy >> 16;
        int cameraAngleY = cosValue * dy - sinValue * dx >> 16;

        // atan2 of (x, y) measures the angle from the vertical axis; the marker sits half the
        // width minus 25 from the centre in that direction, with the y offset subtracted because
        // screen y grows downward.
        double angle = Math.atan2(cameraAngleX, cameraAngleY);
        int radius = client.width / 2 - 25;
        int offsetX = (int) (radius * Math.sin(angle));
        int offsetY = (int) (radius * Math.cos(angle));
        Sprite minimap = Session.defaultPalette;
        // Subtracting 10 centres the 20x20 marker on its point; y has a further 10 taken off.
        int drawX = client.width / 2 + x - 10 + offsetX;
        int drawY = client.height / 2 + y - 10 - offsetY - 10;
        Objects.requireNonNull(minimap);
        // Blits a rotated 20x20 copy of the marker, skipping transparent pixels
        try {
            // Source coordinates are stepped in 16.16 fixed point; multiplying by 256 and shifting
            // back by 8 keeps the scale at one.
            int sinFixed = (int) (Math.sin(angle) * 65536.0);
            int cosFixed = (int) (Math.cos(angle) * 65536.0);
            int sinStep = sinFixed * 256 >> 8;
            int cosStep = cosFixed * 256 >> 8;
            int sinStart = sinStep * -10;
            int cosStart = cosStep * -10;
            // 983040 is 15 in 16.16 form, so the walk starts at source (15,15) moved back ten
            // steps along both axes.
            int rowSourceX = cosStart + sinStart + 983040;
            int rowSourceY = cosStart - sinStart + 983040;
            int rowOffset = drawY * RasterBuffers.width + drawX;
            for (int row = 0; row < 20; row++) {
                int offset = rowOffset;
                int sourceY = rowSourceY;
                int sourceX = rowSourceX;
                for (int column = -20; column < 0; column++) {
                    // A zero pixel counts as transparent and leaves the destination unchanged;
                    // only the offset advances.
                    int pixel = minimap.pixels[minimap.width * (sourceY >> 16) + (sourceX >> 16)];
                    if (pixel != 0) {
                        RasterBuffers.pixels[offset] = pixel;
                        offset++;
                    } else {
                        offset++;
                    }
                    sourceX += cosStep;
                    sourceY -= sinStep;
                }
                rowSourceX += sinStep;
                rowSourceY += cosStep;
                rowOffset += RasterBuffers.width;
            }
        } catch (Exception e) {
        }
    }


    @MemberAlias("ib")
    @Descriptor(descriptor = "(I)V")
    public static final void clearDirtyEntities() {
        // Runs only while debugMode is set, giving each queued active player TileColours.primary,
        // then clears the flag so the pass happens once per setting.
        if (SessionState.debugMode) {
            for (int i = 0; i < PlayerTable.activeCount; i++) {
                ClientState2.players[PlayerTable.queue[i]].stateD1 = TileColours.primary;
            }
            SessionState.debugMode = false;
        }
    }

    @MemberAlias("ar")
    @Descriptor(descriptor = "(Luj;II)V")
    public static void readLinks(ByteReader reader) {
        MemberCache links = new MemberCache();
        // The entry count is read as an unsigned byte, so at most 255 entries; every per-entry
        // array is sized from it.
        links.hash = reader.readUnsignedByte();
        links.flags = reader.readVarInt();
        links.fieldIds = new int[links.hash];
        links.methodIds = new int[links.hash];
        links.fields = new Field[links.hash];
        links.paramCounts = new int[links.hash];
        links.methods = new Method[links.hash];
        links.data = new byte[links.hash][][];
        for (int i = 0; i < links.hash; i++) {
            try {
                int id = reader.readUnsignedByte();
                // Ids 0 to 2 name a class field; only id 1 carries an extra var-int, stored in
                // paramCounts.
                if (id == 0 || id == 1 || id == 2) {
                    String className = reader.readString();
                    String fieldName = reader.readString();
                    int arraySize = id == 1 ? reader.readVarInt() : 0;
                    links.fieldIds[i] = id;
                    links.paramCounts[i] = arraySize;
                    // A class with a null class loader comes from the bootstrap loader and is
                    // refused with SecurityException, recorded as -2.
                    if (WidgetDefinition.classForName(className).getClassLoader() == null) {
                        throw new SecurityException();
                    }
                    links.fields[i] = androidx.lifecycle.h0_2.b(WidgetDefinition.classForName(className), fieldName);
                } else if (id == 3 || id == 4) {
                    String className = reader.readString();
                    String methodName = reader.readString();
                    int paramCount = reader.readUnsignedByte();
                    String[] paramTypeNames = new String[paramCount];

                    for (int i3 = 0; i3 < paramCount; i3++) {
                        paramTypeNames[i3] = reader.readString();
                    }

                    String returnTypeName = reader.readString();
                    byte[][] paramData = new byte[paramCount][];
                    if (id == 3) {
                        for (int i4 = 0; i4 < paramCount; i4++) {
                            int len = reader.readVarInt();
                            paramData[i4] = new byte[len];
                            reader.readBytes(paramData[i4], len);
                        }
                    }

                    links.fieldIds[i] = id;
                    Class[] paramClasses = new Class[paramCount];
                    for (int i5 = 0; i5 < paramCount; i5++) {
                        paramClasses[i5] = WidgetDefinition.classForName(paramTypeNames[i5]);
                    }

                    Class returnClass = WidgetDefinition.classForName(returnTypeName);
                    if (WidgetDefinition.classForName(className).getClassLoader() == null) {
                        throw new SecurityException();
                    }
                    Method[] methods = WidgetDefinition.classForName(className).getDeclaredMethods();

                    // A method matches only on the same name, the same parameter classes in order
                    // and the same return type; with no match methods[i] stays null, and with
                    // several the last one wins.
                    for (int i6 = 0; i6 < methods.length; i6++) {
                        Method method = methods[i6];
                        if (androidx.lifecycle.h0_2.d(method).equals(methodName)) {
                            Class[] methodParamClasses = androidx.lifecycle.h0_2.e(method);
                            if (methodParamClasses.length == paramCount) {
                                boolean paramMatch = true;
                                for (int i7 = 0; i7 < paramCount; i7++) {
                                    if (methodParamClasses[i7] != paramClasses[i7]) {
                                        paramMatch = false;
                                        break;
                                    }
                                }

                                if (paramMatch && returnClass == method.getReturnType()) {
                                    links.methods[i] = method;
                                }
                            }
                        }
                    }

                    // For id 4 this holds one null slot per parameter, since no blobs were read.
                    links.data[i] = paramData;
                }
            } catch (ClassNotFoundException class2) {
                links.methodIds[i] = -1;
            } catch (SecurityException security) {
                links.methodIds[i] = -2;
            } catch (NullPointerException npe) {
                links.methodIds[i] = -3;
            } catch (Exception ex) {
                links.methodIds[i] = -4;
            } catch (Throwable throwable) {
                links.methodIds[i] = -5;
            }
        }

        MinimapRenderer.sharedBuffer.addLast(links);
    }

    @MemberAlias("ah")
    @Descriptor(descriptor = "(Lfc;I)V")
    @Override
    public final void apply(ObjectDef definition) {
        definition.name = label;
    }

    @MemberAlias("at")
    @Descriptor(descriptor = "(Luj;I)V")
    @Override
    public final void execute(ByteReader reader) {
        label = reader.readString();
        // The var-int after the label is read and discarded so the stream stays aligned for what
        // follows.
        reader.readVarInt();
    }
}

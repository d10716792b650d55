/*
 * Supports an appearance editor with two static routines. loadColor decodes an overlay colour
 * definition from an opcode stream, derives its hue, saturation, lightness and chroma, and caches
 * it by id. handleSetting dispatches on a widget's contentType. It steps body-part kits or colour
 * indices forward or back and switches the variant. It also serializes the current appearance into
 * a queued packet. Both body and colour changes go through the shared ClientState2.settings
 * object, followed by settings.update().
 */
package app.scene;

@Obfuscation.MemberAlias("dq")
public final class ColorSettings {
    @Obfuscation.HashAnnotation(intValue = 719406161)
    @Obfuscation.MemberAlias("jq")
    public static int revision;

    @Obfuscation.MemberAlias("ff")
    @Obfuscation.Descriptor(descriptor = "Liq;")
    public static TaskNode currentLayout;


    @Obfuscation.MemberAlias("at")
    @Obfuscation.Descriptor(descriptor = "(II)Lhu;")
    public static OverlayDef loadColor(int id) {
        // Cache keys are the id widened to long, and the same key is used by the put at the end.
        OverlayDef def = (OverlayDef) OverlayDef.cache.get((long) id);
        if (def != null) {
            return def;
        } else {
            byte[] data = OverlayDef.index.getFile(1, id, null);
            def = new OverlayDef();
            // Missing file data still yields a definition, with rgb left at its default, and it is
            // cached like any other.
            if (data != null) {
                ByteReader reader = new ByteReader(data);
                while (true) {
                    // Opcode 0 ends the stream and opcode 1 reads a 3-byte packed colour.
                    int opcode = reader.readUnsignedByte();
                    if (opcode == 0) {
                        break;
                    }

                    if (opcode == 1) {
                        def.rgb = reader.readMedium();
                    }
                }
            }

            // Convert the packed RGB colour to hue, saturation and lightness.
            double hue = 0.0D;
            double saturation = 0.0D;
            // Each channel is divided by 256, so it lies in 0 to 255/256 rather than 0 to 1.
            double red = (double) (def.rgb >> 16 & 255) / 256.0D;
            double green = (double) (def.rgb >> 8 & 255) / 256.0D;
            double blue = (double) (def.rgb & 255) / 256.0D;
            double min = red < green ? red : green;
            if (blue < min) {
                min = blue;
            }

            double max = red > green ? red : green;
            if (blue > max) {
                max = blue;
            }

            double lightness = (min + max) / 2.0D;
            // A grey colour, where min equals max, keeps hue and saturation at 0.
            if (min != max) {
                if (lightness < 0.5D) {
                    saturation = (max - min) / (max + min);
                }

                if (lightness >= 0.5D) {
                    saturation = (max - min) / (2.0D - max - min);
                }

                if (red == max) {
                    hue = (green - blue) / (max - min);
                } else if (max == green) {
                    hue = 2.0D + (blue - red) / (max - min);
                } else if (max == blue) {
                    hue = 4.0D + (red - green) / (max - min);
                }
            }

            // Hue is measured in sixths of a turn, so dividing by 6 gives a fraction of a turn.
            // Pure red 0xFF0000 gives hue 0, saturation 1 and lightness about 0.498.
            hue /= 6.0D;
            // For pure red, saturation scales to 256 and is clamped to 255, while lightness
            // becomes 127.
            def.saturation = (int) (saturation * 256.0D);
            def.lightness = (int) (256.0D * lightness);
            if (def.saturation < 0) {
                def.saturation = 0;
            } else if (def.saturation > 255) {
                def.saturation = 255;
            }

            if (def.lightness < 0) {
                def.lightness = 0;
            } else if (def.lightness > 255) {
                def.lightness = 255;
            }

            // For pure red, chroma is 0.498 × 512 × 1, which is 255.
            if (lightness > 0.5D) {
                def.chroma = (int) ((1.0D - lightness) * 512.0D * saturation);
            } else {
                def.chroma = (int) (lightness * 512.0D * saturation);
            }

            // Chroma is kept at least 1 so the hue product below never collapses solely from a
            // zero chroma.
            if (def.chroma < 1) {
                def.chroma = 1;
            }

            def.hue = (int) (hue * (double) def.chroma);
            OverlayDef.cache.put(def, (long) id);
            return def;
        }
    }

    @Obfuscation.MemberAlias("ni")
    @Obfuscation.Descriptor(descriptor = "(Lnn;I)Z")
    public static final boolean handleSetting(Widget2 widget) {
        // Content type 205 only sets the cooldown to 250 and reports handled.
        if (widget.contentType == 205) {
            ClientState2.cooldown = 250;
            return true;
        } else {
            int part;
            if (widget.contentType >= 300 && widget.contentType <= 313) {
                // Types 300 to 313 map pairwise to parts 0 to 6, and odd types step forward. For
                // example, 305 gives part 2 stepping forward.
                part = (widget.contentType - 300) / 2;
                AppearanceSettings settings = ClientState2.settings;
                int next = (widget.contentType & 1) == 1 ? 1 : 0;
                int kit = settings.bodyParts[AppearanceSettings.partSlots[part]];
                // Kits are stored offset by 256, with 0 meaning no kit. An empty slot is left
                // untouched.
                if (kit != 0) {
                    kit -= 256;

                    ModelData2 definition;
                    do {
                        if (next == 0) {
                            --kit;
                            if (kit < 0) {
                                kit = Constants.fileCount - 1;
                            }
                        } else {
                            ++kit;
                            if (kit >= Constants.fileCount) {
                                kit = 0;
                            }
                        }

                        definition = WidgetTable.loadDefinition(kit);
                    } while (definition.dirty || definition.cursor != (settings.variant == 1 ? 7 : 0) + part);

                    settings.bodyParts[AppearanceSettings.partSlots[part]] = kit + 256;
                    settings.update();
                }
            }

            if (widget.contentType >= 314 && widget.contentType <= 323) {
                // Types 314 to 323 map to colour parts 0 to 4, and odd types step forward.
                part = (widget.contentType - 314) / 2;
                AppearanceSettings settings = ClientState2.settings;
                int next = (widget.contentType & 1) == 1 ? 1 : 0;
                int color = settings.colorIndices[part];

                // Part 4 only cycles through its first 8 colours.
                if (next == 0) {
                    do {
                        --color;
                        if (color < 0) {
                            color = Palette.colors[part].length - 1;
                        }
                    } while (part == 4 && color >= 8);
                } else {
                    do {
                        ++color;
                        if (color >= Palette.colors[part].length) {
                            color = 0;
                        }
                    } while (part == 4 && color >= 8);
                }

                settings.colorIndices[part] = color;
                settings.update();
            }

            // Types 324 and 325 reinitialise the settings with variant 0 or 1, keeping the colour
            // indices. Nothing happens when that variant is already set.
            if (widget.contentType == 324 && ClientState2.settings.variant != 0) {
                ClientState2.settings.init(null, null, ClientState2.settings.colorIndices, 0, -1);
            }

            if (widget.contentType == 325 && ClientState2.settings.variant != 1) {
                ClientState2.settings.init(null, null, ClientState2.settings.colorIndices, 1, -1);
            }

            if (widget.contentType == 326) {
                // Type 326 builds the outgoing packet as one variant byte, seven kit bytes and
                // five colour bytes, then enqueues it.
                TileInteraction packet = HttpRequestHandler.newRequest(TagKind.TAG_75, ClientState2.connection.buffer);

                AppearanceSettings settings = ClientState2.settings;
                ByteReader buffer = packet.sprite;
                buffer.writeByte(settings.variant);
                for (int slot = 0; slot < 7; slot++) {
                    int kit = settings.bodyParts[AppearanceSettings.partSlots[slot]];
                    // Empty kit slots are sent as -1, and others have the 256 offset removed.
                    if (kit == 0) {
                        kit = -1;
                    } else {
                        kit -= 256;
                    }
                    buffer.writeByte(kit);
                }
                for (int i = 0; i < 5; i++) {
                    buffer.writeByte(settings.colorIndices[i]);
                }

                ClientState2.connection.enqueue(packet);
                return true;
            } else {
                // Every content type other than 205 and 326 returns false, including those that
                // changed settings above.
                return false;
            }
        }
    }
}

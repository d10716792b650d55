/*
 * Decodes a binary stream of animation channels into keyframed curves, then hands the decoded
 * entries to executor tasks. It also holds a static handler for a block of numeric script opcodes.
 * call() reads a header, then each channel's type, slot, component and keyframes, and registers a
 * per-slot curve row on the shared AsyncLoader. It ends by submitting DecodeRangeTask jobs over
 * contiguous index ranges and storing their futures in the loader's pending list. executeOp works
 * on two shared stacks: ints in SceneLoader.indexBuffer, topped by WidgetCache.stackPointer, and
 * strings in SceneLoader.labelTable, topped by ViewState.cameraX. A push writes at the pointer and
 * then advances it; a pop decrements the pointer and then reads.
 */
package app.scene;

import android.content.IntentFilter;
import android.os.BatteryManager;

import java.util.concurrent.Callable;

/**
 * A Callable that reads its stream forward from the reader's current position and writes the
 * decoded tables into the loader it was built with.
 */
@MemberAlias("fi")
public final class DecodeTask implements Callable {

    /**
     * Shared target: call() writes into it the version, both curve tables, the ready flag and the
     * pending futures.
     */
    @Descriptor(descriptor = "Lfo;")
    public final AsyncLoader context;

    /**
     * Source stream, advanced by call(); it must sit on the first header byte when call() starts.
     */
    @Descriptor(descriptor = "Luj;")
    public final ByteReader reader;

    /**
     * Handles one script opcode, returning 1 when the code belongs to this block and 2 for any
     * other code. Records are pushed as four ints and two strings in the order id, type, name,
     * value, flags, label. When no record exists the placeholder -1, 0, "", 0, 0, "" is pushed
     * instead, so a script pops the same shape either way.
     */
    @MemberAlias("bh")
    @Descriptor(descriptor = "(ILdt;ZI)I")
    public static int executeOp(int code) {
        if (code == 6500) {
            // Pushes 1 or 0 for the boolean that DataLoader.loadData() returns.
            SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = DataLoader.loadData() ? 1 : 0;
            return 1;
        }
        if (code == 6501) {
            RegionType region = RegionType.DEFAULT;
            // Resetting the cursor to 0 makes this opcode start from the first slot, while 6502
            // carries on from wherever the cursor was left.
            SortItem.nextIndex = 0;
            SortItem item = MapRegion.takeFreeSlot();
            if (item != null) {
                SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = item.id;
                SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = item.type;
                SceneLoader.labelTable[++ViewState.cameraX - 1] = item.name;
                SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = item.value;
                SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = item.flags;
                SceneLoader.labelTable[++ViewState.cameraX - 1] = item.label;
            } else {
                SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = -1;
                SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = 0;
                SceneLoader.labelTable[++ViewState.cameraX - 1] = "";
                SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = 0;
                SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = 0;
                SceneLoader.labelTable[++ViewState.cameraX - 1] = "";
            }
            return 1;
        }
        if (code == 6502) {
            // No cursor reset here, so repeated calls move on from the last position.
            SortItem item = MapRegion.takeFreeSlot();
            if (item != null) {
                SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = item.id;
                SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = item.type;
                SceneLoader.labelTable[++ViewState.cameraX - 1] = item.name;
                SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = item.value;
                SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = item.flags;
                SceneLoader.labelTable[++ViewState.cameraX - 1] = item.label;
            } else {
                SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = -1;
                SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = 0;
                SceneLoader.labelTable[++ViewState.cameraX - 1] = "";
                SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = 0;
                SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = 0;
                SceneLoader.labelTable[++ViewState.cameraX - 1] = "";
            }
            return 1;
        }
        if (code == 6506) {
            // Pops the id, then scans only the first SortItem.count layers; the first matching id
            // wins, and a miss leaves item null.
            int id = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
            SortItem item = null;
            int i = 0;
            while (i < SortItem.count) {
                if (id == SizeTables.layers[i].id) {
                    item = SizeTables.layers[i];
                    break;
                }
                i++;
            }
            if (item != null) {
                SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = item.id;
                SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = item.type;
                SceneLoader.labelTable[++ViewState.cameraX - 1] = item.name;
                SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = item.value;
                SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = item.flags;
                SceneLoader.labelTable[++ViewState.cameraX - 1] = item.label;
            } else {
                SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = -1;
                SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = 0;
                SceneLoader.labelTable[++ViewState.cameraX - 1] = "";
                SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = 0;
                SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = 0;
                SceneLoader.labelTable[++ViewState.cameraX - 1] = "";
            }
            return 1;
        }
        if (code == 6507) {
            // Drops four ints at once and reads them in push order, so the first value pushed is
            // the id key and the last is the typeAscending flag. A flag is true only when it is
            // exactly 1.
            WidgetCache.stackPointer -= 4;
            int id = SceneLoader.indexBuffer[WidgetCache.stackPointer];
            boolean ascending = SceneLoader.indexBuffer[WidgetCache.stackPointer + 1] == 1;
            int type = SceneLoader.indexBuffer[WidgetCache.stackPointer + 2];
            boolean typeAscending = SceneLoader.indexBuffer[WidgetCache.stackPointer + 3] == 1;
            // Sorts the whole array up to its length, not just the first SortItem.count entries; a
            // null array is skipped and nothing is pushed.
            if (SizeTables.layers != null) {
                PriorityLevel.quickSort(0, SizeTables.layers.length - 1, id, ascending, type, typeAscending);
            }
            return 1;
        }
        if (code == 6511) {
            int index = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
            // The bound is SortItem.count, so index 5 with a count of 5 takes the placeholder
            // branch.
            if (index >= 0 && index < SortItem.count) {
                SortItem item = SizeTables.layers[index];
                SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = item.id;
                SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = item.type;
                SceneLoader.labelTable[++ViewState.cameraX - 1] = item.name;
                SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = item.value;
                SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = item.flags;
                SceneLoader.labelTable[++ViewState.cameraX - 1] = item.label;
            } else {
                SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = -1;
                SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = 0;
                SceneLoader.labelTable[++ViewState.cameraX - 1] = "";
                SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = 0;
                SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = 0;
                SceneLoader.labelTable[++ViewState.cameraX - 1] = "";
            }
            return 1;
        }
        if (code == 6512) {
            // Any popped value other than 1, including 2, clears the flag.
            ClientState2.enabled = SceneLoader.indexBuffer[--WidgetCache.stackPointer] == 1;
            return 1;
        }
        if (code == 6513) {
            // Pops a record id and a field key; the id sits below the key because it was pushed
            // first.
            WidgetCache.stackPointer -= 2;
            int id = SceneLoader.indexBuffer[WidgetCache.stackPointer];
            int offset = SceneLoader.indexBuffer[WidgetCache.stackPointer + 1];
            // The descriptor for the key decides the result: special keys push a string, all
            // others push an int.
            WorldSelect block = ArchiveSpriteLoader.loadGlyph(offset);
            if (block.isSpecial()) {
                NpcDefinition definition = LoginController.lookup(id);
                // The descriptor's label is the default, replaced only when the definition's list
                // exists and holds a node under the key.
                String value = block.label;
                LinkList list = definition.entries;
                if (list != null) {
                    ObjectNode node = (ObjectNode) list.get(offset);
                    if (node != null) {
                        value = (String) node.value;
                    }
                }
                SceneLoader.labelTable[++ViewState.cameraX - 1] = value;
            } else {
                NpcDefinition definition = LoginController.lookup(id);
                // The descriptor's flags go to Navigator.lookupValue together with the list and
                // the key, and that call's result is what gets pushed.
                int value = block.flags;
                SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = 
                        Navigator.lookupValue(definition.entries, offset, value);
            }
            return 1;
        }
        if (code == 6514) {
            WidgetCache.stackPointer -= 2;
            int id = SceneLoader.indexBuffer[WidgetCache.stackPointer];
            int offset = SceneLoader.indexBuffer[WidgetCache.stackPointer + 1];
            WorldSelect block = ArchiveSpriteLoader.loadGlyph(offset);
            if (block.isSpecial()) {
                // Same string-or-int lookup as 6513, but against the loc type's linkList.
                LocType locType = ObjectLoader.getLocType(id);
                String value = block.label;
                LinkList list = locType.linkList;
                if (list != null) {
                    ObjectNode node = (ObjectNode) list.get(offset);
                    if (node != null) {
                        value = (String) node.value;
                    }
                }
                SceneLoader.labelTable[++ViewState.cameraX - 1] = value;
            } else {
                LocType locType = ObjectLoader.getLocType(id);
                int value = block.flags;
                SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = 
                        Navigator.lookupValue(locType.linkList, offset, value);
            }
            return 1;
        }
        if (code == 6515) {
            WidgetCache.stackPointer -= 2;
            int id = SceneLoader.indexBuffer[WidgetCache.stackPointer];
            int offset = SceneLoader.indexBuffer[WidgetCache.stackPointer + 1];
            WorldSelect block = ArchiveSpriteLoader.loadGlyph(offset);
            if (block.isSpecial()) {
                // Same lookup, against the item definition's transformConfig list.
                ItemDef def = DefLookup.getItemDef(id);
                String value = block.label;
                LinkList list = def.transformConfig;
                if (list != null) {
                    ObjectNode node = (ObjectNode) list.get(offset);
                    if (node != null) {
                        value = (String) node.value;
                    }
                }
                SceneLoader.labelTable[++ViewState.cameraX - 1] = value;
            } else {
                ItemDef def = DefLookup.getItemDef(id);
                int value = block.flags;
                SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = 
                        Navigator.lookupValue(def.transformConfig, offset, value);
            }
            return 1;
        }
        if (code == 6516) {
            WidgetCache.stackPointer -= 2;
            int id = SceneLoader.indexBuffer[WidgetCache.stackPointer];
            int offset = SceneLoader.indexBuffer[WidgetCache.stackPointer + 1];
            WorldSelect w = ArchiveSpriteLoader.loadGlyph(offset);
            if (w.isSpecial()) {
                // Same lookup, against the object definition's data list.
                ObjectDefinition def = CacheBase.load(id);
                String value = w.label;
                LinkList list = def.data;
                if (list != null) {
                    ObjectNode node = (ObjectNode) list.get(offset);
                    if (node != null) {
                        value = (String) node.value;
                    }
                }
                SceneLoader.labelTable[++ViewState.cameraX - 1] = value;
            } else {
                ObjectDefinition def = CacheBase.load(id);
                int mode = w.flags;
                SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = 
                        Navigator.lookupValue(def.data, offset, mode);
            }
            return 1;
        }
        if (code == 6518) {
            // the state is read but a fixed value is pushed
            int state = ClientState2.state;
            SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = 1;
            return 1;
        }
        if (code == 6519) {
            int state = ClientState2.state;
            SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = 2;
            return 1;
        }
        if (code == 6520) {
            Client.instance.activity.pause();
            return 1;
        }
        if (code == 6521) {
            Client.instance.activity.resume();
            return 1;
        }
        if (code == 6522) {
            Client.instance.activity.pause();
            // Discards the top string and the top int without reading them.
            ViewState.cameraX--;
            WidgetCache.stackPointer--;
            return 1;
        }
        if (code == 6523) {
            Client.instance.activity.pause();
            ViewState.cameraX--;
            WidgetCache.stackPointer--;
            return 1;
        }
        if (code == 6524) {
            // Pushes integer property 4 read from the battery manager system service.
            SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = 
                    ((BatteryManager) Client.instance.activity.getSystemService("batterymanager")).getIntProperty(4);
            return 1;
        }
        if (code == 6525) {
            // Pushes 1 when the sticky battery broadcast has any of the low three bits of
            // "plugged" set, and 0 otherwise; a missing extra defaults to 0.
            SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = (Client.instance.activity
                    .registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"))
                    .getIntExtra("plugged", 0) & 7) != 0 ? 1 : 0;
            return 1;
        }
        if (code == 6526) {
            SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = 1;
            return 1;
        }
        if (code == 6527) {
            SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = ClientState2.level;
            return 1;
        }
        // Unrecognised code: 2 tells the caller nothing here handled it.
        return 2;
    }

    @Override
    public final Object call() {
        AsyncLoader loader = this.context;
        ByteReader reader = this.reader;
        // Both unsigned shorts are read and discarded so that the version byte comes next.
        reader.readUnsignedShort();
        reader.readUnsignedShort();
        loader.version = reader.readUnsignedByte();
        int count = reader.readUnsignedShort();
        FrameSource skeleton = loader.source;
        // BONE channels get one row per bone, and every other type gets one row per group; rows
        // stay null until a channel names that slot.
        loader.baseTiles = new Curve[skeleton.boneSet.bones.length][];
        loader.overlayTiles = new Curve[skeleton.groupCount][];
        ChannelEntry[] entries = new ChannelEntry[count];
        int submitted = 0;
        // Each entry takes 10 header bytes (type 1, slot 2, component 1, keyframe count 2, easing
        // 1, two bounds 1 each, enabled 1) plus 24 bytes per keyframe. For example, 3 keyframes
        // make 10 + 72 = 82 bytes.
        for (int n = 0; n < count; n++) {
            int typeId = reader.readUnsignedByte();
            RegionType region = RegionType.DEFAULT;
            ChannelType[] types = new ChannelType[6];
            ChannelType type = types[0] = ChannelType.DEFAULT;
            types[1] = ChannelType.BONE;
            types[2] = ChannelType.GROUP;
            types[3] = ChannelType.TEXTURE;
            types[4] = ChannelType.SPECIAL;
            types[5] = ChannelType.EXTRA;
            // Type ids index a fixed six-entry table; a null lookup leaves the type as DEFAULT
            // instead of failing.
            ChannelType foundType = (ChannelType) ArrayUtils.lookup(types, typeId);
            if (foundType != null) {
                type = foundType;
            }
            // Slot is read signed and later indexes a row array directly, so it must be at least
            // 0. It must also be below the bone count for BONE channels, or below groupCount for
            // any other type.
            int slot = reader.readShort();
            int componentId = reader.readUnsignedByte();
            ChannelComponent[] components = new ChannelComponent[17];
            ChannelComponent component = ChannelComponent.DEFAULT;
            components[0] = component;
            components[1] = ChannelComponent.TRANSLATE_X;
            components[2] = ChannelComponent.TRANSLATE_Y;
            components[3] = ChannelComponent.TRANSLATE_Z;
            components[4] = ChannelComponent.ROTATE_X;
            components[5] = ChannelComponent.ROTATE_Y;
            components[6] = ChannelComponent.ROTATE_Z;
            components[7] = ChannelComponent.SCALE_X;
            components[8] = ChannelComponent.SCALE_Y;
            components[9] = ChannelComponent.SCALE_Z;
            components[10] = ChannelComponent.HUE;
            components[11] = ChannelComponent.SATURATION;
            components[12] = ChannelComponent.LIGHTNESS;
            components[13] = ChannelComponent.ALPHA;
            components[14] = ChannelComponent.TEXTURE_U;
            components[15] = ChannelComponent.TEXTURE_V;
            components[16] = ChannelComponent.TEXTURE_ROTATION;
            // Component ids index a seventeen-entry table with the same fallback to DEFAULT.
            ChannelComponent foundComponent = (ChannelComponent) ArrayUtils.lookup(components, componentId);
            if (foundComponent != null) {
                component = foundComponent;
            }
            Curve curve = new Curve();
            int keyframeCount = reader.readUnsignedShort();
            int easingId = reader.readUnsignedByte();
            int mode = CurveSettings.mode;
            EasingType easing = (EasingType) ArrayUtils.lookup(new EasingType[]{EasingType.LINEAR, EasingType.STEP,
                    EasingType.EASE_IN, EasingType.EASE_OUT, EasingType.EASE_IN_OUT, EasingType.CUBIC,
                    EasingType.BEZIER, EasingType.HERMITE, EasingType.SMOOTH}, easingId);
            // Each bound byte is turned into a CurveBound by forId.
            curve.primary = CurveBound.forId(reader.readUnsignedByte());
            curve.secondary = CurveBound.forId(reader.readUnsignedByte());
            curve.enabled = reader.readUnsignedByte() != 0;
            // The array is sized exactly to the keyframe count; a count of 0 gives an empty array
            // and no links.
            curve.curves = new Sample[keyframeCount];
            int k = 0;
            Sample previous = null;
            // read the keyframes and link each one to its successor
            while (k < keyframeCount) {
                Sample keyframe = new Sample();
                // Each keyframe is an int position followed by five floats: the value, then the
                // incoming and outgoing handle coordinates.
                keyframe.x = reader.readInt();
                keyframe.y = reader.readFloat();
                keyframe.inX = reader.readFloat();
                keyframe.inY = reader.readFloat();
                keyframe.outX = reader.readFloat();
                keyframe.outY = reader.readFloat();
                curve.curves[k] = keyframe;
                if (previous != null) {
                    previous.next = keyframe;
                }
                k++;
                previous = keyframe;
            }
            // The entry keeps the loader, the curve, the resolved type and component, and the raw
            // slot for the worker tasks.
            entries[n] = new ChannelEntry(loader, curve, type, component, slot);
            int size = type.size;
            Curve[][] curves;
            if (type == ChannelType.BONE) {
                curves = loader.baseTiles;
            } else {
                curves = loader.overlayTiles;
            }
            // A row is created only once per slot and sized from the type's size. Later channels
            // on the same slot reuse it, so a row keeps the size of the first type that claimed
            // it.
            if (curves[slot] == null) {
                curves[slot] = new Curve[size];
            }
            if (type == ChannelType.SPECIAL) {
                // Any SPECIAL channel marks the loader ready before the workers are submitted.
                loader.ready = true;
            }
        }
        // split the entries as evenly as possible across the worker tasks
        int workers = ThreadConfig.workerCount;
        // The first remainder ranges take one extra entry. For example, 10 entries on 4 workers
        // give a base of 2 with remainder 2, so the ranges are [0,3), [3,6), [6,8) and [8,10).
        int perWorker = count / workers;
        int remainder = count % workers;
        int start = 0;
        while (submitted < ThreadConfig.workerCount) {
            int end = start + perWorker;
            if (remainder > 0) {
                end++;
                remainder--;
            }
            // With fewer entries than workers the ranges run out early: 2 entries on 4 workers
            // submit [0,1) and [1,2), then the empty third range stops the loop.
            if (end == start) {
                break;
            }
            // Each future goes into loader.pending; call() returns null without waiting for the
            // tasks to finish.
            loader.pending.add(AsyncLoader.executor.submit(new DecodeRangeTask(start, end, entries)));
            submitted++;
            start = end;
        }
        return null;
    }

    @Descriptor(descriptor = "(Lfo;Luj;I)V")
    public DecodeTask(AsyncLoader context, ByteReader reader, int i) {
        this.context = context;
        this.reader = reader;
    }
}

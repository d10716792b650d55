/*
 * Node type holding a colour as hue, saturation and luminance, three offsets, an index and a
 * current and previous state; setFromRgb fills the colour from a packed RGB value. It also carries
 * static helpers that share no state with those fields. getDefinition loads and caches
 * ObjectDefinition2 records from archive group 16, and classForName resolves a type name to a
 * Class. dispatchAction turns an interface option on a widget into one of ten outgoing packets.
 */
package app.scene;

@Obfuscation.MemberAlias("hd")
public final class WidgetDefinition extends LinkNode {

	@Obfuscation.MemberAlias("ve")
	@Obfuscation.HashAnnotation(intValue = 57709805)
	public static int counter;
	@Obfuscation.MemberAlias("ar")
	@Obfuscation.HashAnnotation(intValue = -35615287)
	public int state;
	@Obfuscation.MemberAlias("ao")
	@Obfuscation.HashAnnotation(intValue = -2118857867)
	public int previousState;
	@Obfuscation.MemberAlias("ab")
	public boolean visible;
	/**
	 * setFromRgb clamps saturation and luminance to 0..255 but leaves hue unclamped.
	 */
	@Obfuscation.MemberAlias("aa")
	@Obfuscation.HashAnnotation(intValue = -1648808253)
	public int hue;
	@Obfuscation.MemberAlias("ac")
	@Obfuscation.HashAnnotation(intValue = 1001398063)
	public int saturation;
	@Obfuscation.MemberAlias("al")
	@Obfuscation.HashAnnotation(intValue = -2112714123)
	public int luminance;
	@Obfuscation.MemberAlias("az")
	@Obfuscation.HashAnnotation(intValue = -447286151)
	public int offsetX;
	@Obfuscation.MemberAlias("ap")
	@Obfuscation.HashAnnotation(intValue = -1458718483)
	public int offsetY;
	@Obfuscation.MemberAlias("av")
	@Obfuscation.HashAnnotation(intValue = -729708453)
	public int offsetZ;
	@Obfuscation.MemberAlias("au")
	@Obfuscation.HashAnnotation(intValue = -1500626921)
	public int index;
	@Obfuscation.MemberAlias("at")
	@Obfuscation.Descriptor(descriptor = "Lol;")
	public static Archive globalLoader;
	@Obfuscation.MemberAlias("ah")
	@Obfuscation.Descriptor(descriptor = "Llk;")
	public static RecentCache definitionCache = new RecentCache(64);

	/**
	 * index and previousState start at -1, so both differ from any value of 0 or above until set;
	 * the node starts visible with state 0.
	 */
	public WidgetDefinition() {
		index = -1;
		visible = true;
		state = 0;
		previousState = -1;
	}

	@Obfuscation.MemberAlias("ah")
	@Obfuscation.Descriptor(descriptor = "(II)Lgv;")
	public static ObjectDefinition2 getDefinition(int id) {
		// A cache hit returns the cached instance itself, so callers share it.
		ObjectDefinition2 definition = (ObjectDefinition2) ObjectDefinition2.cache
				.get((long) id);
		if (definition != null) {
			return definition;
		} else {
			// On a miss, file id of group 16 is read. If the file is absent, a default definition
			// is still built and cached, so later lookups for that id skip the archive.
			byte[] data = ObjectDefinition2.archive.getFile(16, id, null);
			definition = new ObjectDefinition2();
			if (data != null) {
				ByteReader reader = new ByteReader(data);

				while (true) {
					// Opcode 0 ends the record, and opcode 5 is followed by a four-byte int stored
					// in value; no other opcode reads an operand here.
					int opcode = reader.readUnsignedByte();
					if (opcode == 0) {
						break;
					}

					if (opcode == 5) {
						definition.value = reader.readInt();
					}
				}
			}

			ObjectDefinition2.cache.put(definition, (long) id);
			return definition;
		}
	}

	@Obfuscation.MemberAlias("ao")
	@Obfuscation.Descriptor(descriptor = "(Ljava/lang/String;I)Ljava/lang/Class;")
	public static Class classForName(String name) throws ClassNotFoundException {
		// Single-letter names are the JVM descriptors of the primitive types, and "void" maps to
		// Void.TYPE; "V" is not among them and goes to Class.forName.
		if (name.equals("B")) {
			return Byte.TYPE;
		} else if (name.equals("I")) {
			return Integer.TYPE;
		} else if (name.equals("S")) {
			return Short.TYPE;
		} else if (name.equals("J")) {
			return Long.TYPE;
		} else if (name.equals("Z")) {
			return Boolean.TYPE;
		} else if (name.equals("F")) {
			return Float.TYPE;
		} else if (name.equals("D")) {
			return Double.TYPE;
		} else if (name.equals("C")) {
			return Character.TYPE;
		} else if (name.equals("void")) {
			return Void.TYPE;
		} else {
			// Any other name is logged and resolved with Class.forName, which throws
			// ClassNotFoundException when no such class can be loaded.
			System.out.println("Server requested dummy class " + name);
			return Class.forName(name);
		}
	}

	@Obfuscation.MemberAlias("lw")
	@Obfuscation.Descriptor(descriptor = "(IIIILjava/lang/String;B)V")
	public static void dispatchAction(int id, int parent, int action, int data, String nestedAction) {
		// parent and action locate the child widget; nothing happens if it is not found.
		Widget2 widget = Interfaces.loader.getChild(parent, action);
		if (widget != null) {
			Object[] dataQ = widget.dataQ;
			// When the widget has dataQ, a ComponentData carrying the option id, nestedAction and
			// that array goes to EventBus before any packet is considered.
			if (dataQ != null) {
				ComponentData componentData = new ComponentData();
				componentData.parentLink = widget;
				componentData.capacity = id;
				componentData.name = nestedAction;
				componentData.elements = dataQ;
				EventBus.applyBufferLimits(componentData);
			}

			// A positive contentType must also pass ColorSettings.handleSetting; widgets with
			// contentType 0 or less skip that check.
			if (widget.contentType <= 0 || ColorSettings.handleSetting(widget)) {
				int renderDepth = SizeTables.getRenderDepth(widget);
				// Bit id-1 of the widget's mask must be set for the option to send anything; id 3
				// tests bit 2. Ids outside 1..10 match no branch below and send nothing.
				if (FrameSequence.testBit(renderDepth, id - 1)) {
					TileInteraction packet;
					ConnectionHandler connection;
					// All ten branches write the same payload, the int parent and then action and
					// data as shorts, and differ only in the tag passed to newRequest.
					if (id == 1) {
						packet = HttpRequestHandler.newRequest(TagKind.TAG_70, ClientState2.connection.buffer);
						connection = ClientState2.connection;
						packet.sprite.writeInt(parent);
						packet.sprite.writeShort(action);
						packet.sprite.writeShort(data);
						connection.enqueue(packet);
					}

					if (id == 2) {
						packet = HttpRequestHandler.newRequest(TagKind.TAG_17, ClientState2.connection.buffer);
						connection = ClientState2.connection;
						packet.sprite.writeInt(parent);
						packet.sprite.writeShort(action);
						packet.sprite.writeShort(data);
						connection.enqueue(packet);
					}

					if (id == 3) {
						packet = HttpRequestHandler.newRequest(TagKind.TAG_31, ClientState2.connection.buffer);
						connection = ClientState2.connection;
						packet.sprite.writeInt(parent);
						packet.sprite.writeShort(action);
						packet.sprite.writeShort(data);
						connection.enqueue(packet);
					}

					if (id == 4) {
						packet = HttpRequestHandler.newRequest(TagKind.TAG_19, ClientState2.connection.buffer);
						connection = ClientState2.connection;
						packet.sprite.writeInt(parent);
						packet.sprite.writeShort(action);
						packet.sprite.writeShort(data);
						connection.enqueue(packet);
					}

					if (id == 5) {
						packet = HttpRequestHandler.newRequest(TagKind.TAG_20, ClientState2.connection.buffer);
						connection = ClientState2.connection;
						packet.sprite.writeInt(parent);
						packet.sprite.writeShort(action);
						packet.sprite.writeShort(data);
						connection.enqueue(packet);
					}

					if (id == 6) {
						packet = HttpRequestHandler.newRequest(TagKind.TAG_79, ClientState2.connection.buffer);
						connection = ClientState2.connection;
						packet.sprite.writeInt(parent);
						packet.sprite.writeShort(action);
						packet.sprite.writeShort(data);
						connection.enqueue(packet);
					}

					if (id == 7) {
						packet = HttpRequestHandler.newRequest(TagKind.TAG_49, ClientState2.connection.buffer);
						connection = ClientState2.connection;
						packet.sprite.writeInt(parent);
						packet.sprite.writeShort(action);
						packet.sprite.writeShort(data);
						connection.enqueue(packet);
					}

					if (id == 8) {
						packet = HttpRequestHandler.newRequest(TagKind.TAG_27, ClientState2.connection.buffer);
						connection = ClientState2.connection;
						packet.sprite.writeInt(parent);
						packet.sprite.writeShort(action);
						packet.sprite.writeShort(data);
						connection.enqueue(packet);
					}

					if (id == 9) {
						packet = HttpRequestHandler.newRequest(TagKind.TAG_21, ClientState2.connection.buffer);
						connection = ClientState2.connection;
						packet.sprite.writeInt(parent);
						packet.sprite.writeShort(action);
						packet.sprite.writeShort(data);
						connection.enqueue(packet);
					}

					if (id == 10) {
						packet = HttpRequestHandler.newRequest(TagKind.TAG_5, ClientState2.connection.buffer);
						connection = ClientState2.connection;
						packet.sprite.writeInt(parent);
						packet.sprite.writeShort(action);
						packet.sprite.writeShort(data);
						connection.enqueue(packet);
					}
				}
			}
		}
	}

	@Obfuscation.MemberAlias("ab")
	@Obfuscation.Descriptor(descriptor = "(II)V")
	public final void setFromRgb(int rgb) {
		// Channels are divided by 256, not 255, so white gives 255/256 per channel and luminance
		// 255 after scaling.
		double red = (double) (rgb >> 16 & 255) / 256.0D;
		double green = (double) (rgb >> 8 & 255) / 256.0D;
		double blue = (double) (rgb & 255) / 256.0D;
		double min = red;
		if (green < red) {
			min = green;
		}

		if (blue < min) {
			min = blue;
		}

		double max = red;
		if (green > red) {
			max = green;
		}

		if (blue > max) {
			max = blue;
		}

		double hueValue = 0.0D;
		double saturationValue = 0.0D;
		// Grey input leaves hue and saturation at 0: 0x808080 gives each channel 0.5 and luminance
		// 128.
		double lightness = (min + max) / 2.0D;
		if (min != max) {
			if (lightness < 0.5D) {
				saturationValue = (max - min) / (min + max);
			}

			if (lightness >= 0.5D) {
				saturationValue = (max - min) / (2.0D - max - min);
			}

			// Hue is a sector from 0 to 6 set by the largest channel. With red largest and blue
			// above green it is negative: 0xFF0080 gives about -0.5, stored as -21.
			if (red == max) {
				hueValue = (green - blue) / (max - min);
			} else if (max == green) {
				hueValue = (blue - red) / (max - min) + 2.0D;
			} else if (max == blue) {
				hueValue = (red - green) / (max - min) + 4.0D;
			}
		}

		this.hue = (int) (hueValue / 6.0D * 256.0D);
		this.saturation = (int) (saturationValue * 256.0D);
		this.luminance = (int) (lightness * 256.0D);
		// Only saturation and luminance are clamped to 0..255.
		if (this.saturation < 0) {
			this.saturation = 0;
		} else if (this.saturation > 255) {
			this.saturation = 255;
		}

		if (this.luminance < 0) {
			this.luminance = 0;
		} else if (this.luminance > 255) {
			this.luminance = 255;
		}

	}

}

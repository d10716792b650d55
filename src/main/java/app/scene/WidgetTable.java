/*
 * Holds three separate jobs. A script instruction pops a handler spec off shared stacks and stores
 * it on a widget. A cached opcode decoder builds definitions from file 3 of a source. A Callable
 * searches for a proof-of-work nonce over a challenge read from its input. The script instruction
 * pops ints with SceneLoader.indexBuffer and WidgetCache.stackPointer, and strings with
 * SceneLoader.labelTable and ViewState.cameraX, so callers must push operands in the order it pops
 * them.
 */
package app.scene;

import annotations.Descriptor;
import annotations.HashAnnotation;
import annotations.MemberAlias;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.Callable;

@MemberAlias("ah")
public final class WidgetTable implements Callable {
  @MemberAlias("ai")
  public static byte[][][] sharedBuffers;
  @HashAnnotation(intValue = 489123307)
  @MemberAlias("ud")
  public static int sharedCounter;

  @MemberAlias("ah")
  @Descriptor(descriptor = "Lao;")
  public final ConfigSource params;
  @MemberAlias("at")
  @Descriptor(descriptor = "Luj;")
  public final ByteReader input;

  /**
   * Returns 1 when handled and 2 for a code it does not own: below 1400, 1413, 1432, 1433 or above
   * 1439. A code of 2000 or more names its widget by an int popped first and is reduced by 1000,
   * so 2403 acts as 1403. Below 2000, continuationFlag picks one of two current widgets.
   */
  @MemberAlias("ax")
  @Descriptor(descriptor = "(ILdt;ZI)I")
  public static int applyParameter(int param, boolean continuationFlag) {
    Widget2 target;
    if (param >= 2000) {
      param -= 1000;
      target = Interfaces.loader.getWidget(SceneLoader.indexBuffer[--WidgetCache.stackPointer]);
    } else {
      if (continuationFlag) {
        target = SceneLoader.loadQueueA;
      } else {
        target = WidgetEntryList.lastWidget;
      }
    }

    // Each character of the format string types one argument: 's' pops a string and any other
    // character pops an int.
    String format = SceneLoader.labelTable[--ViewState.cameraX];
    int argCount = format.length();
    Object[] params = null;
    int[] aux = null;

    // A trailing 'Y' means a list of extra ints precedes the arguments on the stack.
    if (argCount > 0 && format.charAt(argCount - 1) == 'Y') {
      int count = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
      if (count > 0) {
        aux = new int[count];
        while (count-- > 0) {
          aux[count] = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
        }
      }

      format = format.substring(0, format.length() - 1);
    }

    // Slot 0 receives the handler id. Arguments are filled from last to first because the stacks
    // pop in reverse: for "is", the string goes to slot 2 before the int goes to slot 1.
    Object[] values = new Object[format.length() + 1];

    for (int i = format.length(); i >= 1; --i) {
      if (format.charAt(i - 1) == 's') {
        values[i] = SceneLoader.labelTable[--ViewState.cameraX];
      } else {
        values[i] = new Integer(SceneLoader.indexBuffer[--WidgetCache.stackPointer]);
      }
    }

    int flag = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
    // A handler id of -1 stores null, which clears the handler.
    if (flag != -1) {
      values[0] = new Integer(flag);
      params = values;
    }

    if (param == 1400) {
      target.dataB = params;
    } else if (param == 1401) {
      target.dataE = params;
    } else if (param == 1402) {
      target.dataD = params;
    } else if (param == 1403) {
      target.dataF = params;
    } else if (param == 1404) {
      target.dataH = params;
    } else if (param == 1405) {
      target.dataI = params;
    } else if (param == 1406) {
      target.dataL = params;
    } else if (param == 1407) {
      target.dataM = params;
      // Only 1407, 1414 and 1415 also store the 'Y' int list, which stays null when its count is 0
      // or no 'Y' is given.
      target.intsA = aux;
    } else if (param == 1408) {
      target.dataP = params;
    } else if (param == 1409) {
      target.dataQ = params;
    } else if (param == 1410) {
      target.dataJ = params;
    } else if (param == 1411) {
      target.dataC = params;
    } else if (param == 1412) {
      target.dataG = params;
    } else if (param == 1414) {
      target.dataN = params;
      target.intsB = aux;
    } else if (param == 1415) {
      target.dataO = params;
      target.intsC = aux;
    } else if (param == 1416) {
      target.dataK = params;
    } else if (param == 1417) {
      target.dataS = params;
    } else if (param == 1418) {
      target.dataT = params;
    } else if (param == 1419) {
      target.dataU = params;
    } else if (param == 1420) {
      target.dataX = params;
    } else if (param == 1421) {
      target.dataY = params;
    } else if (param == 1422) {
      target.fillStyle = params;
    } else if (param == 1423) {
      target.dataAb = params;
    } else if (param == 1424) {
      target.dataAc = params;
    } else if (param == 1425) {
      target.dataAe = params;
    } else if (param == 1426) {
      target.dataAf = params;
    } else if (param == 1427) {
      target.dataAd = params;
    } else if (param == 1428) {
      target.dataZ = params;
    } else if (param == 1429) {
      target.dataAa = params;
    } else if (param == 1430) {
      target.dataV = params;
    } else if (param == 1431) {
      target.dataW = params;
    } else if (param == 1434) {
      target.dataAg = params;
    } else if (param == 1435) {
      target.dataR = params;
    } else {
      if (param < 1436 || param > 1439) {
        return 2;
      }

      Bootstrap plugin = target.stateHolder;
      // Without a state holder, codes 1436 to 1439 store nothing but still report success.
      if (plugin != null) {
        if (param == 1436) {
          plugin.firstHandler = params;
        } else if (param == 1437) {
          plugin.secondHandler = params;
        } else if (param == 1438) {
          plugin.thirdHandler = params;
        } else if (param == 1439) {
          plugin.fourthHandler = params;
        }
      }
    }

    // Any handled code marks the widget as loaded, including a cleared handler.
    target.loaded = true;
    return 1;
  }

  @MemberAlias("ah")
  @Descriptor(descriptor = "(IB)Lgo;")
  public static ModelData2 loadDefinition(int id) {
    // Definitions are cached by id, so each id is decoded once; a missing file still caches an
    // empty ModelData2.
    ModelData2 cached = (ModelData2) ModelData2.objectCache.get(id);
    if (cached != null) {
      return cached;
    }

    // A missing file still yields and caches an empty definition.
    byte[] info = ModelData2.vertexCache.getFile(3, id, null);
    ModelData2 widget = new ModelData2();

    if (info != null) {
      ByteReader buf = new ByteReader(info);

      while (true) {
        // Opcode 0 ends the stream. Opcodes 1, 2, 40, 41 and 60 to 69 read operands. Opcode 3 and
        // any other opcode read nothing.
        int opcode = buf.readUnsignedByte();
        if (opcode == 0) {
          break;
        }

        if (opcode == 1) {
          widget.cursor = buf.readUnsignedByte();
        } else if (opcode == 2) {
          int size = buf.readUnsignedByte();
          widget.vertexIndices = new int[size];

          for (int i = 0; i < size; ++i) {
            widget.vertexIndices[i] = buf.readUnsignedShort();
          }
        } else if (opcode == 3) {
          widget.dirty = true;
        } else if (opcode == 40) {
          int count = buf.readUnsignedByte();
          widget.indicesA = new short[count];
          widget.indicesB = new short[count];

          for (int i = 0; i < count; ++i) {
            widget.indicesA[i] = (short) buf.readUnsignedShort();
            widget.indicesB[i] = (short) buf.readUnsignedShort();
          }
        } else if (opcode == 41) {
          int count = buf.readUnsignedByte();
          widget.indicesC = new short[count];
          widget.indicesD = new short[count];

          for (int i = 0; i < count; ++i) {
            widget.indicesC[i] = (short) buf.readUnsignedShort();
            widget.indicesD[i] = (short) buf.readUnsignedShort();
          }
        } else if (opcode >= 60 && opcode < 70) {
          // Opcodes 60 to 69 write lastValues slots 0 to 9.
          widget.lastValues[opcode - 60] = buf.readUnsignedShort();
        }
      }
    }

    ModelData2.objectCache.put(widget, id);
    return widget;
  }

  @Override
  public final Object call() {
    ByteReader source = input;
    ByteReader result = new ByteReader(100);
    // The input holds a prefix byte, a difficulty byte and a challenge string, read in that order.
    int prefix = source.readUnsignedByte();
    int difficulty = source.readUnsignedByte();
    String challenge = source.readString();
    Sha256Digester hasher = new Sha256Digester();
    long nonce = 0L;

    // Searches for the first nonce whose digest starts with at least `difficulty` zero bits.
    while (true) {
      // The hashed text is hex(prefix) + hex(difficulty) + challenge passed to a_2.b, with the
      // nonce appended in lowercase hex. Example: prefix 1, difficulty 18, challenge "abc" and
      // nonce 255 give "1", "12", "abc" and then "ff".
      StringBuilder builder = androidx.activity.result.a_2.b(Integer.toHexString(prefix) + Integer.toHexString(difficulty) + challenge)
          .append(Long.toHexString(nonce));
      hasher.digest.reset();
      try {
        hasher.digest.update(builder.toString().getBytes("UTF-8"));
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
      byte[] hash = hasher.digest.digest();
      // Leading zero bits: each zero byte adds 8 and the scan goes on, and the first nonzero byte
      // adds its own leading zeros and stops. Example: 00 00 1F gives 8 + 8 + 3 = 19.
      int zeroBits = 0;
      for (int i = 0; i < hash.length; i++) {
        byte value = hash[i];
        int bits;
        if (value == 0) {
          bits = 8;
        } else {
          bits = 0;
          for (int shifted = value & 0xff; (shifted & 0x80) == 0; shifted <<= 1) {
            bits++;
          }
        }
        zeroBits += bits;
        if (bits != 8) {
          break;
        }
      }
      if (zeroBits >= difficulty) {
        // The reply is the 8-byte nonce, with the buffer position left at 8.
        result.writeLong(nonce);
        return result;
      }
      // The search has no upper bound and runs until a nonce qualifies.
      nonce += 1L;
    }
  }

  /**
   * The input buffer is consumed by call, which moves its read position, so one instance answers
   * one challenge.
   */
  @Descriptor(descriptor = "(Lac;Luj;Lao;)V")
  public WidgetTable(ByteReader input, ConfigSource params) {
    this.input = input;
    this.params = params;
  }
}

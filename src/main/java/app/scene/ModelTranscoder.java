/*
 * Converts a packed, column-split song buffer into standard MIDI bytes held in data, and records
 * in nodes which keys each bank-and-program value sounds. The constructor first counts events by
 * type, which gives the exact output size and the start offset of every value stream. A second
 * pass then walks the type and delta streams in step, pulling each value from its own stream
 * through its own cursor. Most values are deltas against running totals that carry across tracks,
 * so every stream must be read strictly in event order.
 */
package app.scene;

import mapping.Descriptor;
import mapping.MemberAlias;

@MemberAlias("ms")
public final class ModelTranscoder extends CacheNode {

    /**
     * BitNodes keyed by bank-plus-program value; each sets one bit per key sounded by a note-on
     * with nonzero velocity.
     */
    @MemberAlias("at")
    @Descriptor(descriptor = "Ltw;")
    public BucketCache nodes;
    /**
     * Finished MIDI bytes, sized exactly from the counting pass so no write runs past the end.
     */
    @MemberAlias("ah")
    public byte[] data;

    // Rebuilds a standard MIDI file from the packed event streams of the buffer
    @Descriptor(descriptor = "(Luj;)V")
    public ModelTranscoder(ByteReader buffer) {
        this.nodes = new BucketCache(16);
        // The last three bytes hold the track count and the time division; they are read before
        // rewinding to the type stream at offset 0.
        buffer.position = buffer.data.length - 3;
        int trackCount = buffer.readUnsignedByte();
        int division = buffer.readUnsignedShort();
        // Base size is 14 header bytes, plus 10 per track: 8 chunk-header bytes and the 2F 00 of
        // its end marker. Status bytes are added below as they are found.
        int baseLength = trackCount * 10 + 14;
        buffer.position = 0;
        int tracksRead = 0;
        int tempoCount = 0;
        int noteOnCount = 0;
        int noteOffCount = 0;
        int controllerCount = 0;
        int pitchWheelCount = 0;
        int channelPressureCount = 0;
        int keyPressureCount = 0;
        int programCount = 0;

        int lastType;
        int event;
        while (tracksRead < trackCount) {
            // Reset for each track so its first event always counts a status byte, matching the
            // second pass.
            lastType = -1;

            while (true) {
                event = buffer.readUnsignedByte();
                // The full byte is compared with the previous low nibble, so a channel delta in
                // the high nibble also costs a status byte: previous 0x00 then 0x10 gives 16 != 0.
                if (event != lastType) {
                    ++baseLength;
                }

                lastType = event & 15;
                // Only the full byte 7 ends a track. 23 also has low nibble 7, so it is tested on
                // its full value before the nibble checks.
                if (event == 7) {
                    ++tracksRead;
                    break;
                }

                if (event == 23) {
                    ++tempoCount;
                } else if (lastType == 0) {
                    ++noteOnCount;
                } else if (lastType == 1) {
                    ++noteOffCount;
                } else if (lastType == 2) {
                    ++controllerCount;
                } else if (lastType == 3) {
                    ++pitchWheelCount;
                } else if (lastType == 4) {
                    ++channelPressureCount;
                } else if (lastType == 5) {
                    ++keyPressureCount;
                } else {
                    if (lastType != 6) {
                        throw new RuntimeException();
                    }

                    ++programCount;
                }
            }
        }

        int noteCount = noteOnCount + noteOffCount;
        // Payload bytes per event: two for notes, controllers, pitch wheel and key pressure, one
        // for channel pressure and program, and five for tempo (51 03 plus three data bytes). The
        // leading FF of the tempo event was already counted as a status byte.
        int extraLength = (noteCount + controllerCount + pitchWheelCount + keyPressureCount) * 2 + (baseLength + tempoCount * 5) + channelPressureCount + programCount;
        int deltaStart = buffer.position;
        // trackCount adds the end-of-track markers, which carry deltas too.
        int eventCount = trackCount + tempoCount + controllerCount + noteOnCount + noteOffCount + pitchWheelCount + channelPressureCount + keyPressureCount + programCount;

        // The deltas are only skipped here, to find where the controller-number stream begins.
        for (int index = 0; index < eventCount; ++index) {
            buffer.readVarInt();
        }

        int controllerStart = buffer.position;
        // Deltas are copied byte for byte as variable-length ints, so the size of the delta stream
        // adds directly to the output length.
        int outputLength = controllerStart - deltaStart + extraLength;
        int otherControllerCount = 0;
        int modulationCount = 0;
        int volumeCount = 0;
        int panCount = 0;
        int rpnLsbCount = 0;
        int modulationLsbCount = 0;
        int volumeLsbCount = 0;
        int panLsbCount = 0;
        int nrpnMsbCount = 0;
        int nrpnLsbCount = 0;
        int rpnMsbCount = 0;
        int switchCount = 0;
        int controllerId = 0;

        for (int index = 0; index < controllerCount; ++index) {
            // Controller numbers are deltas modulo 128, since + binds before &. A previous 7 plus
            // a byte of 3 gives 10.
            controllerId = controllerId + buffer.readUnsignedByte() & 127;
            if (controllerId == 0 || controllerId == 32) {
                // Bank-select values are read from the program stream in the second pass, so they
                // lengthen it here.
                ++programCount;
            } else if (controllerId == 1) {
                ++modulationCount;
            } else if (controllerId == 33) {
                ++modulationLsbCount;
            } else if (controllerId == 7) {
                ++volumeCount;
            } else if (controllerId == 39) {
                ++volumeLsbCount;
            } else if (controllerId == 10) {
                ++panCount;
            } else if (controllerId == 42) {
                ++panLsbCount;
            } else if (controllerId == 99) {
                ++nrpnMsbCount;
            } else if (controllerId == 98) {
                ++nrpnLsbCount;
            } else if (controllerId == 101) {
                ++rpnMsbCount;
            } else if (controllerId == 100) {
                ++rpnLsbCount;
            } else if (controllerId != 64 && controllerId != 65 && controllerId != 120 && controllerId != 121 && controllerId != 123) {
                ++otherControllerCount;
            } else {
                ++switchCount;
            }
        }

        // start offsets of the value streams that follow the controller numbers
        int switchStart = buffer.position;
        // Each stream starts right after the previous one ends. Key-pressure values, for example,
        // begin switchCount bytes after switchStart.
        int keyPressureStart = switchStart + switchCount;
        int channelPressureStart = keyPressureStart + keyPressureCount;
        int pitchHighStart = channelPressureCount + channelPressureStart;
        int modulationStart = pitchHighStart + pitchWheelCount;
        int volumeStart = modulationStart + modulationCount;
        int panStart = volumeStart + volumeCount;
        int keyStart = panStart + panCount;
        // The key stream holds one byte for every note-on, note-off and key-pressure event, so all
        // three counts size it.
        int velocityStart = noteCount + keyPressureCount + keyStart;
        int otherControllerStart = noteOnCount + velocityStart;
        int noteOffVelocityStart = otherControllerStart + otherControllerCount;
        int modulationLsbStart = noteOffVelocityStart + noteOffCount;
        int volumeLsbStart = modulationLsbStart + modulationLsbCount;
        int panLsbStart = volumeLsbStart + volumeLsbCount;
        int programStart = panLsbStart + panLsbCount;
        int pitchLowStart = programStart + programCount;
        int nrpnMsbStart = pitchLowStart + pitchWheelCount;
        int nrpnLsbStart = nrpnMsbStart + nrpnMsbCount;
        int rpnMsbStart = nrpnLsbStart + nrpnLsbCount;
        int rpnLsbStart = rpnMsbStart + rpnMsbCount;
        int tempoStart = rpnLsbStart + rpnLsbCount;
        buffer.position = tempoCount * 3 + tempoStart;
        this.data = new byte[outputLength];
        ByteReader output = new ByteReader(this.data);
        // "MThd" header chunk
        output.writeInt(1297377380);
        output.writeInt(6);
        // Format 1 when there are several tracks, otherwise format 0.
        output.writeShort(trackCount > 1 ? 1 : 0);
        output.writeShort(trackCount);
        output.writeShort(division);
        buffer.position = deltaStart;
        // Running values are indexed by controller number and shared across all channels and
        // tracks.
        int[] controllerValues = new int[128];
        int[] banks = new int[16];
        int[] programs = new int[16];
        // Channel 9 starts with bank and program 128, so its note keys in nodes sit apart from
        // default-bank programs 0 to 127 until a bank LSB change clears that bit.
        programs[9] = 128;
        banks[9] = 128;
        int tracksWritten = 0;
        int channel = 0;
        int controller = 0;
        int channelPressure = 0;
        // Cursor into the type stream, which starts at offset 0 and advances once per event.
        int typePosition = 0;
        int keyPressure = 0;
        int key = 0;
        int velocity = 0;
        int noteOffVelocity = 0;
        int pitchWheel = 0;

        while (tracksWritten < trackCount) {
            // "MTrk" chunk, its length is filled in once the track ends
            output.writeInt(1297379947);
            // Four bytes are reserved for the chunk length, which is patched in when the track
            // ends.
            output.position += 4;
            int trackStart = output.position;
            int time = 0;
            int lastStatus = -1;

            while (true) {
                int delta = buffer.readVarInt();
                output.writeVarInt(delta);
                time += delta;
                int type = buffer.data[typePosition++] & 255;
                int statusChanged = 0;
                if (type != lastStatus) {
                    statusChanged = 1;
                }

                // Only the low nibble is kept, so the next comparison sees a new high nibble as a
                // status change, exactly as in the counting pass.
                lastStatus = type & 15;
                if (type == 7) {
                    int end;
                    // FF is written only on a status change, which is how the counting pass sized
                    // it.
                    if (statusChanged == 1) {
                        output.writeByte(255);
                    }
                    output.writeByte(47);
                    output.writeByte(0);
                    end = output.position;
                    int length = end - trackStart;
                    if (length < 0) {
                        throw new IllegalArgumentException();
                    }

                    byte[] bytes = output.data;
                    // lengthEnd equals trackStart, so the four bytes before it receive the length
                    // big-endian.
                    int lengthEnd = end - length;
                    bytes[lengthEnd - 4] = (byte) (length >> 24);
                    bytes[lengthEnd - 3] = (byte) (length >> 16);
                    bytes[lengthEnd - 2] = (byte) (length >> 8);
                    bytes[lengthEnd - 1] = (byte) length;
                    ++tracksWritten;
                    break;
                }

                if (type == 23) {
                    if (statusChanged == 1) {
                        output.writeByte(255);
                    }
                    output.writeByte(81);
                    output.writeByte(3);
                    output.writeByte(buffer.data[tempoStart++]);
                    output.writeByte(buffer.data[tempoStart++]);
                    output.writeByte(buffer.data[tempoStart++]);
                } else {
                    // The high nibble toggles the channel by XOR. Channel 3 with type 0x50 becomes
                    // 6, and its note-on status is 0x96.
                    channel ^= type >> 4;
                    int value;
                    if (lastStatus == 0) {
                        if (statusChanged == 1) {
                            output.writeByte(channel + 144);
                        }

                        // key is one running value for note-on, note-off and key pressure. Signed
                        // bytes let it fall: 60 plus -3 gives 57.
                        key += buffer.data[keyStart++];
                        velocity += buffer.data[velocityStart++];
                        value = key & 127;
                        int noteVelocity = velocity & 127;
                        output.writeByte(value);
                        output.writeByte(noteVelocity);
                        // Zero-velocity note-ons are not recorded.
                        if (noteVelocity > 0) {
                            // The node is looked up under the channel's current bank-plus-program
                            // value; a new one is stamped with the absolute time of its first
                            // note.
                            BitNode node = (BitNode) this.nodes.get((long) programs[channel]);
                            if (node == null) {
                                node = new BitNode(time);
                                this.nodes.put(node, (long) programs[channel]);
                            }

                            node.bits.set(value);
                        }
                    } else if (lastStatus == 1) {
                        if (statusChanged == 1) {
                            output.writeByte(channel + 128);
                        }

                        key += buffer.data[keyStart++];
                        noteOffVelocity += buffer.data[noteOffVelocityStart++];
                        output.writeByte(key & 127);
                        output.writeByte(noteOffVelocity & 127);
                    } else if (lastStatus == 2) {
                        if (statusChanged == 1) {
                            output.writeByte(channel + 176);
                        }

                        value = buffer.data[controllerStart++];
                        controller = controller + value & 127;
                        output.writeByte(controller);
                        int controllerValue;
                        if (controller == 0 || controller == 32) {
                            controllerValue = buffer.data[programStart++];
                        } else if (controller == 1) {
                            controllerValue = buffer.data[modulationStart++];
                        } else if (controller == 33) {
                            controllerValue = buffer.data[modulationLsbStart++];
                        } else if (controller == 7) {
                            controllerValue = buffer.data[volumeStart++];
                        } else if (controller == 39) {
                            controllerValue = buffer.data[volumeLsbStart++];
                        } else if (controller == 10) {
                            controllerValue = buffer.data[panStart++];
                        } else if (controller == 42) {
                            controllerValue = buffer.data[panLsbStart++];
                        } else if (controller == 99) {
                            controllerValue = buffer.data[nrpnMsbStart++];
                        } else if (controller == 98) {
                            controllerValue = buffer.data[nrpnLsbStart++];
                        } else if (controller == 101) {
                            controllerValue = buffer.data[rpnMsbStart++];
                        } else if (controller == 100) {
                            controllerValue = buffer.data[rpnLsbStart++];
                        } else if (controller == 64 || controller == 65 || controller == 120 || controller == 121 || controller == 123) {
                            controllerValue = buffer.data[switchStart++];
                        } else {
                            controllerValue = buffer.data[otherControllerStart++];
                        }

                        // Each stored value accumulates deltas and is masked to 0 to 127 only on
                        // output.
                        controllerValues[controller] = controllerValue + controllerValues[controller];
                        controllerValue = controllerValues[controller] & 127;
                        output.writeByte(controllerValue);
                        if (controller == 0) {
                            // The bank MSB goes into bits 14 to 20; the mask clears exactly those
                            // bits first.
                            banks[channel] = (controllerValue << 14) + (banks[channel] & -2080769);
                        }

                        if (controller == 32) {
                            // The bank LSB goes into bits 7 to 13. MSB 1, LSB 2 and program 5 give
                            // 16384 + 256 + 5 = 16645.
                            banks[channel] = (banks[channel] & -16257) + (controllerValue << 7);
                        }
                    } else if (lastStatus == 3) {
                        if (statusChanged == 1) {
                            output.writeByte(channel + 224);
                        }

                        // A 14-bit delta is built from a low 7-bit stream and a high stream
                        // shifted by 7, then written low byte first.
                        pitchWheel = pitchWheel + buffer.data[pitchLowStart++] + (buffer.data[pitchHighStart++] << 7);
                        output.writeByte(pitchWheel & '\u007f');
                        output.writeByte(pitchWheel >> 7 & 127);
                    } else if (lastStatus == 4) {
                        if (statusChanged == 1) {
                            output.writeByte(channel + 208);
                        }

                        channelPressure += buffer.data[channelPressureStart++];
                        output.writeByte(channelPressure & 127);
                    } else if (lastStatus == 5) {
                        if (statusChanged == 1) {
                            output.writeByte(channel + 160);
                        }

                        key += buffer.data[keyStart++];
                        keyPressure += buffer.data[keyPressureStart++];
                        output.writeByte(key & 127);
                        output.writeByte(keyPressure & 127);
                    } else {
                        if (lastStatus != 6) {
                            throw new RuntimeException();
                        }

                        if (statusChanged == 1) {
                            output.writeByte(channel + 192);
                        }

                        // Program numbers are stored raw, not as deltas.
                        byte program = buffer.data[programStart++];
                        programs[channel] = program + banks[channel];
                        output.writeByte(program);
                    }
                }
            }
        }

    }
}

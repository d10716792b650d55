/*
 * Interprets string and character opcodes 4100 to 4123 of a script stack machine, and builds menu
 * entries for other players. executeOp works on two shared stacks: strings in
 * SceneLoader.labelTable with ViewState.cameraX as the next free slot, and ints in
 * SceneLoader.indexBuffer with WidgetCache.stackPointer as the next free slot. Each handled opcode
 * pops its operands, pushes one result and returns 1; any other opcode changes nothing and returns
 * 2. logActorMessage formats a player's name, location and level, adds one entry per menu option
 * through MessageLog.add, and offsets each entry according to the attack option setting.
 */
package app.scene;

import Obfuscation.HashAnnotation;
import Obfuscation.MemberAlias;
import Obfuscation.Descriptor;
import java.util.Date;
import text.TextConcat;

@MemberAlias("or")
public final class ScriptOpcodes2 extends CacheNode {

    @MemberAlias("ah")
    public byte[] buffer;

    @MemberAlias("ar")
    @Descriptor(descriptor = "Lrg;")
    public Chunk stringPool;

    @HashAnnotation(intValue = 2085717441)
    @MemberAlias("at")
    public int opIndex;

    /** The entry (group or archive index) a disk request reads or writes. */
    public int pieceIndex;

    @MemberAlias("ap")
    @Descriptor(descriptor = "Liu;")
    public static BaseChannel channel;

    @MemberAlias("ao")
    @Descriptor(descriptor = "Loh;")
    public PieceRequest scriptState;

    /**
     * When an opcode takes two or three values from one stack it lowers the pointer by that count
     * and reads upward, so the value the script pushed first is the first operand; the result then
     * goes into the lowest freed slot.
     */
    @MemberAlias("bm")
    @Descriptor(descriptor = "(ILdt;ZB)I")
    public static int executeOp(int opcode) {
        if (opcode == 4100) {
            String text = SceneLoader.labelTable[--ViewState.cameraX];
            int value = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
            SceneLoader.labelTable[ViewState.cameraX++] = androidx.appcompat.widget.e0_2.b(text, value);
            return 1;
        } else if (opcode == 4101) {
            ViewState.cameraX -= 2;
            String first = SceneLoader.labelTable[ViewState.cameraX];
            String second = SceneLoader.labelTable[ViewState.cameraX + 1];
            SceneLoader.labelTable[ViewState.cameraX++] = TextConcat.join(first, second);
            return 1;
        } else if (opcode == 4102) {
            String text = SceneLoader.labelTable[--ViewState.cameraX];
            int value = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
            // Appends the popped int, formatted by PathSegment.formatSigned with true, to the
            // builder a_2.b returns for the text.
            SceneLoader.labelTable[ViewState.cameraX++] = androidx.activity.result.a_2.b(text).append(PathSegment.formatSigned(value, true)).toString();
            return 1;
        } else if (opcode == 4103) {
            String text = SceneLoader.labelTable[--ViewState.cameraX];
            SceneLoader.labelTable[ViewState.cameraX++] = text.toLowerCase();
            return 1;
        } else if (opcode == 4104) {
            // The popped int counts days from a base 11745 days after the Java epoch, so 0 becomes
            // 11745 * 86400000 milliseconds; the date is read in the calendar's own time zone.
            long time = (SceneLoader.indexBuffer[--WidgetCache.stackPointer] + 11745L) * 86400000L;
            SceneLoader.calendar.setTime(new Date(time));
            // Calendar fields 5, 2 and 1 are DAY_OF_MONTH, MONTH and YEAR; MONTH is zero-based, so
            // it indexes monthNames directly.
            int day = SceneLoader.calendar.get(5);
            int month = SceneLoader.calendar.get(2);
            int year = SceneLoader.calendar.get(1);
            SceneLoader.labelTable[ViewState.cameraX++] = day + "-" + SceneLoader.monthNames[month] + "-" + year;
            return 1;
        } else if (opcode == 4105) {
            ViewState.cameraX -= 2;
            String first = SceneLoader.labelTable[ViewState.cameraX];
            String second = SceneLoader.labelTable[ViewState.cameraX + 1];
            // Pushes the second string only when the local player's pathState exists with a
            // nonzero variant; otherwise the first.
            ModelData selected = CombatLevels.localPlayer.pathState;
            if (selected != null && selected.variant != 0) {
                SceneLoader.labelTable[ViewState.cameraX++] = second;
            } else {
                SceneLoader.labelTable[ViewState.cameraX++] = first;
            }
            return 1;
        } else if (opcode == 4106) {
            int value = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
            SceneLoader.labelTable[ViewState.cameraX++] = Integer.toString(value);
            return 1;
        } else if (opcode == 4107) {
            // Compares two popped strings and pushes -1, 0 or 1; the int slot is taken up front
            // because this opcode pops no int.
            ViewState.cameraX -= 2;
            int[] ints = SceneLoader.indexBuffer;
            int slot = WidgetCache.stackPointer++;
            String left = SceneLoader.labelTable[ViewState.cameraX];
            String right = SceneLoader.labelTable[ViewState.cameraX + 1];
            RegionType language = Tables.fonts;
            RecentCache cache = CacheHolder.cache;
            int leftLength = left.length();
            int rightLength = right.length();
            int leftPos = 0;
            // A pending value holds the second letter still owed by the previous character; while
            // it is set, the test at the loop head treats that string as not yet used up.
            int leftPending = 0;
            int rightPos = 0;
            int rightPending = 0;
            // Stays 1 when the right string runs out first: "abc" against "ab" matches two letters
            // and breaks with 1, and the reverse order gives -1 instead.
            int result = 1;
            char leftChar = 0;
            char rightChar = 0;
            while (true) {
                if (leftPos - leftPending < leftLength || rightPos - rightPending < rightLength) {
                    if (leftPos - leftPending >= leftLength) {
                        result = -1;
                        break;
                    }
                    if (rightPos - rightPending >= rightLength) {
                        break;
                    }
                    char leftRaw;
                    if (leftPending != 0) {
                        leftRaw = (char) leftPending;
                    } else {
                        leftRaw = left.charAt(leftPos);
                        leftPos++;
                    }
                    char rightRaw;
                    if (rightPending != 0) {
                        rightRaw = (char) rightPending;
                    } else {
                        rightRaw = right.charAt(rightPos);
                        rightPos++;
                    }
                    // ligatures and sharp s yield a second letter on the next pass
                    if (leftRaw == '\u00c6' || leftRaw == '\u0152') {
                        // 69, 101 and 115 are the codes of 'E', 'e' and 's', so Æ and Œ continue
                        // as E, æ and œ as e, and ß as s on the next pass.
                        leftPending = 69;
                    } else if (leftRaw == '\u00e6' || leftRaw == '\u0153') {
                        leftPending = 101;
                    } else if (leftRaw == '\u00df') {
                        leftPending = 115;
                    } else {
                        leftPending = 0;
                    }
                    if (rightRaw == '\u00c6' || rightRaw == '\u0152') {
                        rightPending = 69;
                    } else if (rightRaw == '\u00e6' || rightRaw == '\u0153') {
                        rightPending = 101;
                    } else if (rightRaw == '\u00df') {
                        rightPending = 115;
                    } else {
                        rightPending = 0;
                    }
                    // Letters that fold to the same character or differ only in case are skipped;
                    // the first real difference is ranked by the CharOrdering weights of the
                    // lower-cased letters below.
                    char leftFolded = CharFolding.fold(leftRaw, language);
                    char rightFolded = CharFolding.fold(rightRaw, language);
                    if (rightFolded == leftFolded || Character.toUpperCase(leftFolded) == Character.toUpperCase(rightFolded)) {
                        continue;
                    }
                    leftChar = Character.toLowerCase(leftFolded);
                    rightChar = Character.toLowerCase(rightFolded);
                    if (rightChar == leftChar) {
                        continue;
                    }
                } else {
                    // both strings are used up: compare them character by character
                    int min = Math.min(leftLength, rightLength);
                    int index = 0;
                    while (index < min) {
                        int leftIndex;
                        int rightIndex;
                        // Under RegionType.REVERSED this tie-break walks from the ends of both
                        // strings toward their start.
                        if (language == RegionType.REVERSED) {
                            leftIndex = leftLength - 1 - index;
                            rightIndex = rightLength - 1 - index;
                        } else {
                            leftIndex = index;
                            rightIndex = index;
                        }
                        char leftAt = left.charAt(leftIndex);
                        char rightAt = right.charAt(rightIndex);
                        if (rightAt != leftAt && Character.toUpperCase(leftAt) != Character.toUpperCase(rightAt)) {
                            leftChar = Character.toLowerCase(leftAt);
                            rightChar = Character.toLowerCase(rightAt);
                            if (rightChar != leftChar) {
                                break;
                            }
                        }
                        index++;
                    }
                    // No case-insensitive difference in the overlap: the longer string sorts after
                    // the shorter; equal lengths fall back to the first position where the raw
                    // characters differ, ranked by weight, and identical strings give 0.
                    if (index >= min) {
                        result = leftLength - rightLength;
                        if (result != 0) {
                            break;
                        }
                        int pos = 0;
                        while (pos < min && left.charAt(pos) == right.charAt(pos)) {
                            pos++;
                        }
                        if (pos >= min) {
                            break;
                        }
                        leftChar = left.charAt(pos);
                        rightChar = right.charAt(pos);
                    }
                }
                result = CharOrdering.weight(leftChar, language) - CharOrdering.weight(rightChar, language);
                break;
            }
            // Only the sign of the weight or length difference is kept.
            ints[slot] = result > 0 ? 1 : result < 0 ? -1 : 0;
            return 1;
        } else if (opcode == 4108) {
            String text = SceneLoader.labelTable[--ViewState.cameraX];
            WidgetCache.stackPointer -= 2;
            int value = SceneLoader.indexBuffer[WidgetCache.stackPointer];
            int fontId = SceneLoader.indexBuffer[WidgetCache.stackPointer + 1];
            // The top int is the font's file id and the one beneath it goes to countLines with the
            // text; the font is rebuilt from the archive file on every call.
            byte[] data = BitTables.modelCache.getFile(fontId, 0, null);
            Font font = new ClippedBlitter(data);
            SceneLoader.indexBuffer[WidgetCache.stackPointer++] = font.countLines(text, value);
            return 1;
        } else if (opcode == 4109) {
            String text = SceneLoader.labelTable[--ViewState.cameraX];
            WidgetCache.stackPointer -= 2;
            int value = SceneLoader.indexBuffer[WidgetCache.stackPointer];
            int fontId = SceneLoader.indexBuffer[WidgetCache.stackPointer + 1];
            byte[] data = BitTables.modelCache.getFile(fontId, 0, null);
            Font font = new ClippedBlitter(data);
            // Same operands as 4108, pushing the measured width instead of the line count.
            SceneLoader.indexBuffer[WidgetCache.stackPointer++] = font.measureWidth(text, value);
            return 1;
        } else if (opcode == 4110) {
            ViewState.cameraX -= 2;
            String first = SceneLoader.labelTable[ViewState.cameraX];
            String second = SceneLoader.labelTable[ViewState.cameraX + 1];
            int flag = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
            // A flag of exactly 1 picks the first string; any other value picks the second.
            if (flag == 1) {
                SceneLoader.labelTable[ViewState.cameraX++] = first;
            } else {
                SceneLoader.labelTable[ViewState.cameraX++] = second;
            }
            return 1;
        } else if (opcode == 4111) {
            String text = SceneLoader.labelTable[--ViewState.cameraX];
            SceneLoader.labelTable[ViewState.cameraX++] = Font.escape(text);
            return 1;
        } else if (opcode == 4112) {
            String text = SceneLoader.labelTable[--ViewState.cameraX];
            int value = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
            // The popped int is cast to a char, so only its low 16 bits are appended.
            SceneLoader.labelTable[ViewState.cameraX++] = androidx.activity.result.a_2.b(text).append((char) value).toString();
            return 1;
        } else if (opcode == 4113) {
            int value = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
            int slot = WidgetCache.stackPointer++;
            char ch = (char) value;
            CharTable[] tables = CharTable.values;
            // Pushes 1 for printable ASCII, the 0xA0 to 0xFF range and five extra characters (euro
            // sign, Œ, em dash, œ, Ÿ); the cast drops bits above 16 first, so 0x10041 tests as
            // 'A'.
            SceneLoader.indexBuffer[slot] = ch >= ' ' && ch <= '~' || ch >= '\u00a0' && ch <= '\u00ff' || ch == '\u20ac' || ch == '\u0152'
                    || ch == '\u2014' || ch == '\u0153' || ch == '\u0178' ? 1 : 0;
            return 1;
        } else if (opcode == 4114) {
            int value = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
            char ch = (char) value;
            SceneLoader.indexBuffer[WidgetCache.stackPointer++] = LetterCheck.isLetterOrDigit(ch) ? 1 : 0;
            return 1;
        } else if (opcode == 4115) {
            int value = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
            char ch = (char) value;
            // Unlike 4114, only unaccented ASCII letters count here.
            SceneLoader.indexBuffer[WidgetCache.stackPointer++] = ch >= 'A' && ch <= 'Z' || ch >= 'a' && ch <= 'z' ? 1 : 0;
            return 1;
        } else if (opcode == 4116) {
            int value = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
            char ch = (char) value;
            SceneLoader.indexBuffer[WidgetCache.stackPointer++] = Navigator.isDigit(ch) ? 1 : 0;
            return 1;
        } else if (opcode == 4117) {
            String text = SceneLoader.labelTable[--ViewState.cameraX];
            // A null string yields length 0 rather than an exception.
            if (text != null) {
                SceneLoader.indexBuffer[WidgetCache.stackPointer++] = text.length();
                return 1;
            } else {
                SceneLoader.indexBuffer[WidgetCache.stackPointer++] = 0;
                return 1;
            }
        } else if (opcode == 4118) {
            String text = SceneLoader.labelTable[--ViewState.cameraX];
            WidgetCache.stackPointer -= 2;
            int start = SceneLoader.indexBuffer[WidgetCache.stackPointer];
            int end = SceneLoader.indexBuffer[WidgetCache.stackPointer + 1];
            // The start index lies below the end index on the stack; String.substring throws when
            // either is out of range or start exceeds end.
            SceneLoader.labelTable[ViewState.cameraX++] = text.substring(start, end);
            return 1;
        } else if (opcode == 4119) {
            String text = SceneLoader.labelTable[--ViewState.cameraX];
            StringBuilder builder = new StringBuilder(text.length());
            boolean inTag = false;
            // Drops every character from a '<' through the next '>', so "<b>Hi</b>" becomes "Hi";
            // an unclosed '<' drops the rest and a stray '>' is itself dropped.
            for (int i = 0; i < text.length(); ++i) {
                char ch = text.charAt(i);
                if (ch == '<') {
                    inTag = true;
                } else if (ch == '>') {
                    inTag = false;
                } else if (!inTag) {
                    builder.append(ch);
                }
            }
            SceneLoader.labelTable[ViewState.cameraX++] = builder.toString();
            return 1;
        } else if (opcode == 4120) {
            String text = SceneLoader.labelTable[--ViewState.cameraX];
            int value = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
            // The int is taken as a code point, and -1 is pushed when it does not occur.
            SceneLoader.indexBuffer[WidgetCache.stackPointer++] = text.indexOf(value);
            return 1;
        } else if (opcode == 4121) {
            ViewState.cameraX -= 2;
            String text = SceneLoader.labelTable[ViewState.cameraX];
            String search = SceneLoader.labelTable[ViewState.cameraX + 1];
            int from = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
            // Searches from the popped index; String.indexOf treats a negative start as 0 and
            // returns -1 for a start past the end.
            SceneLoader.indexBuffer[WidgetCache.stackPointer++] = text.indexOf(search, from);
            return 1;
        } else if (opcode == 4122) {
            String text = SceneLoader.labelTable[--ViewState.cameraX];
            SceneLoader.labelTable[ViewState.cameraX++] = text.toUpperCase();
            return 1;
        } else if (opcode == 4123) {
            ViewState.cameraX -= 3;
            String first = SceneLoader.labelTable[ViewState.cameraX];
            String second = SceneLoader.labelTable[ViewState.cameraX + 1];
            String third = SceneLoader.labelTable[ViewState.cameraX + 2];
            // Picks among three strings by the local player's pathState textureId: 0 gives the
            // first, 1 the second, and any other value or a null pathState the third.
            ModelData selected = CombatLevels.localPlayer.pathState;
            if (selected == null) {
                SceneLoader.labelTable[ViewState.cameraX++] = third;
                return 1;
            }
            switch (selected.textureId) {
                case 0:
                    SceneLoader.labelTable[ViewState.cameraX++] = first;
                    break;
                case 1:
                    SceneLoader.labelTable[ViewState.cameraX++] = second;
                    break;
                case 2:
                default:
                    SceneLoader.labelTable[ViewState.cameraX++] = third;
            }
            return 1;
        } else {
            // Unhandled opcodes leave both stacks untouched so another handler can take them.
            return 2;
        }
    }

    @MemberAlias("lr")
    @Descriptor(descriptor = "(Lds;IIIB)V")
    public static final void logActorMessage(Navigator player, int identifier, int firstArg, int secondArg) {
        // Only other players get entries, and only while fewer than 400 menu options exist.
        if (CombatLevels.localPlayer != player) {
            if (ClientState2.menuOptionsCount < 400) {
                // A nonzero nameColor is shown as a skill value; otherwise the combat level is
                // shown, preceded by LevelText's colour tag comparing it with the local player's
                // level.
                String text = player.nameColor != 0 ? new StringBuilder().append(player.actions[0]).append(player.location).append(player.actions[1]).append("  (skill-").append(player.nameColor).append(")").append(player.actions[2]).toString() : new StringBuilder().append(player.actions[0]).append(player.location).append(player.actions[1]).append(LevelText.levelColorTag(player.combatLevel, CombatLevels.localPlayer.combatLevel)).append("  (level-").append(player.combatLevel).append(")").append(player.actions[2]).toString();
                int mouseX = ClientState2.mouseX;
                // With a selection active, one entry named after the selected action is added, and
                // only when selectedFlags has the 8 bit set.
                if (ClientState2.selectionActive) {
                    if ((HitMarkerSprites.selectedFlags & 8) == 8) {
                        MessageLog.add(ClientState2.selectedActionName, ClientState2.selectedTargetName + " -> " + ColourTag.colourTag(16777215) + text, 15, identifier, firstArg, secondArg);
                    }
                } else {
                    // Options are walked from index 7 down to 0; each non-null one gets an entry
                    // whose offset is menuOffsets[index] plus a priority of 0 or 2000.
                    for (int index = 7; index >= 0; --index) {
                        if (ClientState2.menuOptions[index] != null) {
                            int priority = 2000;
                            if (ClientState2.menuOptions[index].equalsIgnoreCase("Attack")) {
                                AttackPriority attackPriority = ClientState2.attackPriority;
                                if (attackPriority == AttackPriority.AttackOption_hidden) {
                                    continue;
                                }

                                // levelPriority is 2000 when Attack is always right-click, or when
                                // it depends on levels and this player is higher, such as 90
                                // against 80; otherwise it is 0.
                                int levelPriority = attackPriority != AttackPriority.AttackOption_alwaysRightClick
                                        && (AttackPriority.AttackOption_dependsOnCombatLevels != attackPriority || player.combatLevel <= CombatLevels.localPlayer.combatLevel) ? 0 : 2000;

                                int holderDelay = CombatLevels.localPlayer.attackDelay;
                                int playerDelay;
                                // When both players have a nonzero attackDelay, Attack keeps 2000
                                // only if the delays match and drops to 0 otherwise; without both
                                // delays it takes levelPriority, unless the setting is default and
                                // resolveE1State returns true, which keeps 2000.
                                if (holderDelay != 0 && (playerDelay = player.attackDelay) != 0) {
                                    if (playerDelay != holderDelay) {
                                        priority = 0;
                                    }
                                } else if (attackPriority != AttackPriority.AttackOption_default || !player.resolveE1State()) {
                                    priority = levelPriority;
                                }
                            } else if (!ClientState2.menuEnabled[index]) {
                                priority = 0;
                            }

                            int offset = ClientState2.menuOffsets[index] + priority;
                            MessageLog.add(ClientState2.menuOptions[index], ColourTag.colourTag(16777215) + text, offset, identifier, firstArg, secondArg);
                        }
                    }

                }
                // Only the first existing entry with opcode 23 has its target replaced by the new
                // text, tagged with the colour tag for 0xFFFFFF.
                for (int i = 0; i < ClientState2.menuOptionsCount; ++i) {
                    if (ClientState2.menuOpcodes[i] == 23) {
                        ClientState2.menuTargets[i] = ColourTag.colourTag(16777215) + text;
                        break;
                    }
                }
            }
        }
    }
}

/*
 * Defines two HTTP method constants, POST with a request body and GET without, whose ordinal
 * doubles as their Prioritized id. Alongside them sit static helpers that each act on shared
 * client state rather than on an instance: settling pending work and handing the connection stream
 * over, applying display-mode size limits and reporting them over the connection, reading four
 * floats from JSON with defaults, and decoding one player's movement from a bit buffer into the
 * player and PlayerTable arrays.
 */
package app.scene;

import app.annotations.Descriptor;
import app.annotations.HashAnnotation;
import app.annotations.MemberAlias;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@MemberAlias("az")
public final class HttpMethod implements Prioritized {
    @MemberAlias("at")
    @Descriptor(descriptor = "Laz;")
    public static final HttpMethod POST = new HttpMethod(0, "POST", true);

    @MemberAlias("ah")
    @Descriptor(descriptor = "Laz;")
    public static final HttpMethod GET = new HttpMethod(1, "GET", false);

    /**
     * Value returned by getId: 0 for POST and 1 for GET.
     */
    @HashAnnotation(intValue = 275629241)
    @MemberAlias("au")
    public int ordinal;

    @MemberAlias("aa")
    public String methodName;

    @MemberAlias("al")
    public boolean hasBody;

    @MemberAlias("hd")
    @Descriptor(descriptor = "(I)V")
    public static final void flushPending() {
        // While any busy task remains, only the caches are flushed; the timing and stream handoff
        // wait for a call with none busy.
        if (ClientState2.busyTasks > 0) {
            InstructionDecoder.flushCaches();
        } else {
            PerfCounter perfCounter = ClientState2.perfCounter;
            // A startTime of -1 means no measurement is running, so totalTime is recorded once and
            // the timer then reset.
            if (perfCounter.startTime != -1L) {
                perfCounter.totalTime = ActorModel.monotonicTimeMillis() - perfCounter.startTime;
                perfCounter.startTime = -1L;
            }

            FlagTable.setState(40);

            ConnectionHandler connection = ClientState2.connection;
            // The stream moves to SceneHolder.instance and is cleared on the connection, leaving a
            // single holder of it.
            SceneHolder.instance = connection.stream;
            connection.stream = null;
        }
    }

    /**
     * Applies the size limits of the current display mode and reports the mode
     * to the server when connected.
     */
    @MemberAlias("ip")
    @Descriptor(descriptor = "(II)V")
    public static void updateSettings(int revision) {
        // Revision 2 or above shows the minimap; anything lower hides it.
        if (revision >= 2) {
            ClientState2.minimapVisible = true;
        } else {
            ClientState2.minimapVisible = false;
        }

        // Mode 1 caps the size at 765x503 and every other mode at 7680x2160; layoutDirty is raised
        // only when the limits really change, so re-applying the same mode does not force a
        // relayout.
        if (Goal.getMode() == 1) {
            if (Client.instance.maxWidth != 765 || 503 != Client.instance.maxHeight) {
                Client.instance.layoutDirty = true;
            }

            Client.instance.maxWidth = 765;
            Client.instance.maxHeight = 503;
        } else {
            if (Client.instance.maxWidth != 7680 || 2160 != Client.instance.maxHeight) {
                Client.instance.layoutDirty = true;
            }

            Client.instance.maxWidth = 7680;
            Client.instance.maxHeight = 2160;
        }

        // Reporting is skipped below client version 25, with no connection, or when the connection
        // has no buffer to build the request from.
        if (ClientState2.clientVersion < 25) {
            return;
        }

        ConnectionHandler connection = ClientState2.connection;
        if (connection == null) {
            return;
        }

        IsaacRandom buffer = connection.buffer;
        if (buffer == null) {
            return;
        }

        // The request carries the mode as a byte followed by two strings, in this order; whatever
        // reads it must use the same order.
        TileInteraction request = HttpRequestHandler.newRequest(TagKind.TAG_0, buffer);
        request.sprite.writeByte(Goal.getMode());
        request.sprite.writeString(Platform.info);
        request.sprite.writeString(ConnectionTags.id);
        connection.enqueue(request);
    }

    public HttpMethod(int ordinal, String method, boolean hasBody) {
        this.ordinal = ordinal;
        this.methodName = method;
        this.hasBody = hasBody;
    }

    @MemberAlias("ai")
    @Descriptor(descriptor = "(Lorg/json/JSONObject;Ljava/lang/String;I)[F")
    public static float[] readFloats(JSONObject json, String key) {
        // A missing key or non-array value falls to the outer catch and yields {0, 0, 1, 1}.
        try {
            JSONArray array = json.getJSONArray(key);
            double value;

            // Each element defaults on its own: indices 0 and 1 to 0, indices 2 and 3 to 1, so [5]
            // gives {5, 0, 1, 1}. Doubles are narrowed to float.
            try {
                value = array.getDouble(0);
            } catch (Exception ignored) {
                value = 0.0D;
            }

            float first = (float) value;

            try {
                value = array.getDouble(1);
            } catch (Exception ignored) {
                value = 0.0D;
            }

            float second = (float) value;

            try {
                value = array.getDouble(2);
            } catch (Exception ignored) {
                value = 1.0D;
            }

            float third = (float) value;

            try {
                value = array.getDouble(3);
            } catch (Exception ignored) {
                value = 1.0D;
            }

            float fourth = (float) value;
            return new float[]{first, second, third, fourth};
        } catch (JSONException e) {
            return new float[]{0.0F, 0.0F, 1.0F, 1.0F};
        }
    }

    @MemberAlias("ab")
    @Descriptor(descriptor = "(Luo;IB)V")
    public static void decodeMovement(BitBuffer buffer, int playerIndex) {
        // First bit is a flag; when set, the player index is appended to PlayerTable.lastSeen at
        // the old lastTick, which is then left incremented.
        boolean hasPath = buffer.readBits(1) == 1;
        if (hasPath) {
            PlayerTable.lastSeen[++PlayerTable.lastTick - 1] = playerIndex;
        }
        // Two-bit type: 0 unhides or removes the player, 1 is a one-tile step, 2 a two-tile step,
        // 3 a relative or absolute jump.
        int moveType = buffer.readBits(2);
        Navigator player = ClientState2.players[playerIndex];
        if (moveType == 0) {
            if (hasPath) {
                player.hidden = false;
                return;
            }
            // Type 0 without the flag removes the player; doing so to the local player is refused
            // with an exception.
            if (ClientState2.localPlayerIndex == playerIndex) {
                throw new RuntimeException();
            }
            // Packs speed above bit 28, the absolute x divided by 8192 above bit 14 and the
            // absolute y divided by 8192 at the bottom. Example: absolute x 9000, y 9000, speed 1
            // give (1 << 28) + (1 << 14) + 1.
            PlayerTable.positions[playerIndex] = ((ColorSettings.revision + player.pathY[0] >> 13) + (ClientConstants.baseX + player.pathX[0] >> 13 << 14) + (player.moveSpeed << 28));
            // A pendingMove of -1 means none, so defaultMove is saved instead.
            if (player.pendingMove != -1) {
                PlayerTable.moveSteps[playerIndex] = player.pendingMove;
            } else {
                PlayerTable.moveSteps[playerIndex] = player.defaultMove;
            }

            PlayerTable.targets[playerIndex] = player.targetInfo;
            ClientState2.players[playerIndex] = null;
            // Another bit says whether a command follows for this player, decoded by
            // BaseNode.decodeCommand.
            if (buffer.readBits(1) != 0) {
                BaseNode.decodeCommand(buffer, playerIndex);
            }

            return;
        } else if (moveType == 1) {
            // Three bits pick one of the eight neighbouring tiles: 0 is (-1,-1), 1 (0,-1), 2
            // (+1,-1), 3 (-1,0), 4 (+1,0), 5 (-1,+1), 6 (0,+1), 7 (+1,+1).
            int dir = buffer.readBits(3);
            int targetX = player.pathX[0];
            int targetY = player.pathY[0];
            if (dir == 0) {
                targetX--;
                targetY--;
            } else if (dir == 1) {
                targetY--;
            } else if (dir == 2) {
                targetX++;
                targetY--;
            } else if (dir == 3) {
                targetX--;
            } else if (dir == 4) {
                targetX++;
            } else if (dir == 5) {
                targetX--;
                targetY++;
            } else if (dir == 6) {
                targetY++;
            } else if (dir == 7) {
                targetX++;
                targetY++;
            }

            // The local player is teleported when x or y lies outside 1536..11775; otherwise a
            // flagged player is hidden with the target parked in hitpoints and maxHitpoints, and
            // an unflagged one walks there.
            if (ClientState2.localPlayerIndex == playerIndex && (player.x < 1536 || player.y < 1536 || player.x >= 11776 || player.y >= 11776)) {
                player.teleportTo(targetX, targetY);
                player.hidden = false;
            } else if (hasPath) {
                player.hidden = true;
                player.hitpoints = targetX;
                player.maxHitpoints = targetY;
            } else {
                player.hidden = false;
                player.walkTo(targetX, targetY, PlayerTable.players[playerIndex]);
            }

            return;
        } else if (moveType == 2) {
            // Four bits pick one of the sixteen tiles on the ring two tiles away, row by row from
            // the lower y: 0 is (-2,-2), 12 is (-1,+2), 15 is (+2,+2).
            int dir = buffer.readBits(4);
            int targetX = player.pathX[0];
            int targetY = player.pathY[0];
            if (dir == 0) {
                targetX -= 2;
                targetY -= 2;
            } else if (dir == 1) {
                targetX--;
                targetY -= 2;
            } else if (dir == 2) {
                targetY -= 2;
            } else if (dir == 3) {
                targetX++;
                targetY -= 2;
            } else if (dir == 4) {
                targetX += 2;
                targetY -= 2;
            } else if (dir == 5) {
                targetX -= 2;
                targetY--;
            } else if (dir == 6) {
                targetX += 2;
                targetY--;
            } else if (dir == 7) {
                targetX -= 2;
            } else if (dir == 8) {
                targetX += 2;
            } else if (dir == 9) {
                targetX -= 2;
                targetY++;
            } else if (dir == 10) {
                targetX += 2;
                targetY++;
            } else if (dir == 11) {
                targetX -= 2;
                targetY += 2;
            } else if (dir == 12) {
                targetX--;
                targetY += 2;
            } else if (dir == 13) {
                targetY += 2;
            } else if (dir == 14) {
                targetX++;
                targetY += 2;
            } else if (dir == 15) {
                targetX += 2;
                targetY += 2;
            }

            if (ClientState2.localPlayerIndex == playerIndex && (player.x < 1536 || player.y < 1536 || player.x >= 11776 || player.y >= 11776)) {
                player.teleportTo(targetX, targetY);
                player.hidden = false;
            } else if (hasPath) {
                player.hidden = true;
                player.hitpoints = targetX;
                player.maxHitpoints = targetY;
            } else {
                player.hidden = false;
                player.walkTo(targetX, targetY, PlayerTable.players[playerIndex]);
            }

            return;
        } else {
            byte speed;
            // A zero bit selects a 12-bit relative jump; a one bit selects a 30-bit wrapped jump.
            if (buffer.readBits(1) == 0) {
                // The top two bits are a speed delta and the next two 5-bit fields are signed
                // offsets in -16..15. Example: data 1150 gives speed 1, x offset 3, y field 30,
                // which becomes 30 - 32 = -2.
                int data = buffer.readBits(12);
                int currentMoveSpeed = data >> 10;
                int offsetX = data >> 5 & 31;
                if (offsetX > 15) {
                    offsetX -= 32;
                }

                int offsetY = data & 31;
                if (offsetY > 15) {
                    offsetY -= 32;
                }

                int targetX = offsetX + player.pathX[0];
                int targetY = offsetY + player.pathY[0];
                if (ClientState2.localPlayerIndex == playerIndex && (player.x < 1536 || player.y < 1536 || player.x >= 11776 || player.y >= 11776)) {
                    player.teleportTo(targetX, targetY);
                    player.hidden = false;
                } else if (hasPath) {
                    player.hidden = true;
                    player.hitpoints = targetX;
                    player.maxHitpoints = targetY;
                } else {
                    player.hidden = false;
                    player.walkTo(targetX, targetY, PlayerTable.players[playerIndex]);
                }

                // The delta is added and wrapped to 0..3, so speed 3 plus 2 becomes 1; the local
                // player's speed is also copied to ClientState.timer.
                speed = (byte) (currentMoveSpeed + player.moveSpeed & 3);
                player.moveSpeed = speed;
                if (ClientState2.localPlayerIndex == playerIndex) {
                    ClientState.timer = speed;
                }

                return;
            } else {
                // Two speed bits, then 14-bit x and y deltas added to the absolute coordinate
                // modulo 16384 and converted back by subtracting the base. Example: base 3000 and
                // pathX 10 with delta 16383 give (19393 & 16383) - 3000 = 9, so 16383 acts as -1.
                int data = buffer.readBits(30);
                int currentMoveSpeed = data >> 28;
                int offsetX = data >> 14 & 16383;
                int offsetY = data & 16383;
                int targetX = (offsetX + ClientConstants.baseX + player.pathX[0] & 16383) - ClientConstants.baseX;
                int targetY = (offsetY + ColorSettings.revision + player.pathY[0] & 16383) - ColorSettings.revision;
                if (ClientState2.localPlayerIndex == playerIndex && (player.x < 1536 || player.y < 1536 || player.x >= 11776 || player.y >= 11776)) {
                    player.teleportTo(targetX, targetY);
                    player.hidden = false;
                } else if (hasPath) {
                    player.hidden = true;
                    player.hitpoints = targetX;
                    player.maxHitpoints = targetY;
                } else {
                    player.hidden = false;
                    player.walkTo(targetX, targetY, PlayerTable.players[playerIndex]);
                }

                speed = (byte) (currentMoveSpeed + player.moveSpeed & 3);
                player.moveSpeed = speed;
                if (ClientState2.localPlayerIndex == playerIndex) {
                    ClientState.timer = speed;
                }
            }
        }
    }

    @MemberAlias("ah")
    @Descriptor(descriptor = "(B)I")
    @Override
    public final int getId() {
        return ordinal;
    }
}

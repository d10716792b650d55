/*
 * Updates per-frame camera state that lives in static fields of other classes, and copies a
 * 24-byte block out of a reader's buffer. updateCamera first moves the focus point. In mode 0 it
 * eases the focus toward the local player and picks a zoom from the terrain around it; in mode 1
 * the keyboard pans it. It then turns touch drag or keys into yaw and pitch velocities and applies
 * them to ClientState2.cameraYaw and cameraPitch. copyRange fills ClientState2.scratchBuffer and
 * also writes the bytes to ScreenLayout.primaryFont when that is set.
 */
package app.scene;

import com.talrabex.mobile.LunaActivity;

@Obfuscation.MemberAlias("mp")
public final class CameraController {
    @Obfuscation.HashAnnotation(intValue=1307671165)
    @Obfuscation.MemberAlias("at")
    public int yaw;
    @Obfuscation.HashAnnotation(intValue=-1246608637)
    @Obfuscation.MemberAlias("ah")
    public int pitch;
    @Obfuscation.HashAnnotation(intValue=-1028807547)
    @Obfuscation.MemberAlias("ar")
    public int zoom;

    @Obfuscation.MemberAlias("il")
    @Obfuscation.Descriptor(descriptor="(I)V")
    public static final void updateCamera() {
        if (ClientState2.cameraMode == 0) {
            // follow the local player, snapping when the target is far away
            Actor player = CombatLevels.localPlayer;
            int targetX = player.x;
            int targetY = player.y;
            // A gap of more than 500 units on either axis makes the focus snap to the target at
            // once instead of being eased.
            if (FireEffect.frameCounter - targetX < -500 || FireEffect.frameCounter - targetX > 500 || ObjectLocator.maxLevels - targetY < -500 || ObjectLocator.maxLevels - targetY > 500) {
                FireEffect.frameCounter = targetX;
                ObjectLocator.maxLevels = targetY;
            }
            // Otherwise 1/16 of the gap is closed per call. Integer division leaves a gap under 16
            // units unclosed: a gap of 40 moves by 2 each call and stops once the gap reaches 15.
            if (FireEffect.frameCounter != targetX) {
                FireEffect.frameCounter += (targetX - FireEffect.frameCounter) / 16;
            }
            if (ObjectLocator.maxLevels != targetY) {
                ObjectLocator.maxLevels += (targetY - ObjectLocator.maxLevels) / 16;
            }
            int tileX = FireEffect.frameCounter >> 7;
            int tileY = ObjectLocator.maxLevels >> 7;
            int tileHeight = TileHeights.getTileHeight(FireEffect.frameCounter, ObjectLocator.maxLevels, ClientState.timer);
            int maxSlope = 0;
            // The 9x9 tile window is scanned only when it fits in the scene. Tiles 4..99 keep x-4
            // and x+4 within 0..103; nearer the edge, maxSlope stays 0.
            if (tileX > 3 && tileY > 3 && tileX < 100 && tileY < 100) {
                for (int x = tileX - 4; x <= tileX + 4; ++x) {
                    for (int y = tileY - 4; y <= tileY + 4; ++y) {
                        int tileZ = ClientState.timer;
                        // A tile whose plane-1 setting has bit 2 set is read one plane higher,
                        // unless the current plane is already 3.
                        if (tileZ < 3 && (SceneData.tileSettings[1][x][y] & 2) == 2) {
                            ++tileZ;
                        }
                        // slope is how far the focus tile stands above this tile. Only positive
                        // values can raise maxSlope.
                        int slope = tileHeight - SceneData.tileFlags[tileZ][x][y];
                        if (slope > maxSlope) {
                            maxSlope = slope;
                        }
                    }
                }
            }
            // The zoom target is 192 per unit of slope, clamped to 32768..98048. For example,
            // maxSlope 300 gives 57600, and 600 gives 115200, which is cut to 98048.
            int desiredZoom = maxSlope * 192;
            if (desiredZoom > 98048) {
                desiredZoom = 98048;
            }
            if (desiredZoom < 32768) {
                desiredZoom = 32768;
            }
            // Zoom grows toward the target by 1/24 of the gap per call but shrinks by only 1/80,
            // so it widens faster than it narrows.
            if (desiredZoom > ClientState2.zoomLevel) {
                ClientState2.zoomLevel += (desiredZoom - ClientState2.zoomLevel) / 24;
            } else if (desiredZoom < ClientState2.zoomLevel) {
                ClientState2.zoomLevel += (desiredZoom - ClientState2.zoomLevel) / 80;
            }
            // Height follows the terrain under the player's own position, not under the eased
            // focus point.
            ArrayUtils.cameraHeight = -ClientState2.heightOffset + TileHeights.getTileHeight(player.x, player.y, ClientState.timer);
        } else if (ClientState2.cameraMode == 1) {
            // free camera moved with the keyboard
            if (ClientState2.needsRefocus) {
                Actor focus = CombatLevels.localPlayer;
                if (focus != null) {
                    int sceneX = focus.pathX[0];
                    int sceneY = focus.pathY[0];
                    // The refocus only happens when the player's first path entry is a tile inside
                    // 0..103. Otherwise needsRefocus stays set and the next call tries again.
                    if (sceneX >= 0 && sceneY >= 0 && sceneX < 104 && sceneY < 104) {
                        FireEffect.frameCounter = focus.x;
                        ObjectLocator.maxLevels = focus.y;
                        int height = -ClientState2.heightOffset + TileHeights.getTileHeight(FireEffect.frameCounter, ObjectLocator.maxLevels, ClientState.timer);
                        // This keeps the lower of the old and new heights.
                        if (height < ArrayUtils.cameraHeight) {
                            ArrayUtils.cameraHeight = height;
                        }
                        ClientState2.needsRefocus = false;
                    }
                }
            }
            // Directions are in 2048ths of a turn, and -1 means none. Keys 33 and 49 give 0 or
            // 1024. Keys 48 and 50 alone give 1536 or 512, and combined with the first pick they
            // give the halfway angle; for example, 33 with 50 gives 256.
            int turnDir = -1;
            int moveDir = 0;
            int zoomDir = 0;
            if (ClientState2.keyboard.isKeyDown(33)) {
                turnDir = 0;
            } else if (ClientState2.keyboard.isKeyDown(49)) {
                turnDir = 1024;
            }
            if (ClientState2.keyboard.isKeyDown(48)) {
                if (turnDir == 0) {
                    turnDir = 1792;
                } else if (turnDir == 1024) {
                    turnDir = 1280;
                } else {
                    turnDir = 1536;
                }
            } else if (ClientState2.keyboard.isKeyDown(50)) {
                if (turnDir == 0) {
                    turnDir = 256;
                } else if (turnDir == 1024) {
                    turnDir = 768;
                } else {
                    turnDir = 512;
                }
            }
            // moveDir later moves cameraHeight by the pan speed: -1 for key 35 and +1 for key 51.
            if (ClientState2.keyboard.isKeyDown(35)) {
                moveDir = -1;
            } else if (ClientState2.keyboard.isKeyDown(51)) {
                moveDir = 1;
            }
            // With any input, the speed cap is fastSpeed while key 81 is held and slowSpeed
            // otherwise, times 16. The directions are latched into targetYaw and targetZoom, so
            // movement continues while the speed decays after release.
            if (turnDir >= 0 || moveDir != 0) {
                zoomDir = ClientState2.fastSpeed;
                if (!ClientState2.keyboard.isKeyDown(81)) {
                    zoomDir = ClientState2.slowSpeed;
                }
                zoomDir *= 16;
                ClientState2.targetYaw = turnDir;
                ClientState2.targetZoom = moveDir;
            }
            // panSpeed climbs by an eighth of the cap per call without passing it, and falls by a
            // tenth once the cap drops. With a cap of 160 it reaches 160 after eight calls; after
            // release it goes 144, then 129.
            if (ClientState2.panSpeed < zoomDir) {
                ClientState2.panSpeed += zoomDir / 8;
                if (ClientState2.panSpeed > zoomDir) {
                    ClientState2.panSpeed = zoomDir;
                }
            } else if (ClientState2.panSpeed > zoomDir) {
                ClientState2.panSpeed = ClientState2.panSpeed * 9 / 10;
            }
            if (ClientState2.panSpeed > 0) {
                // A panSpeed under 16 gives a speed of 0. Nothing moves, but the latches stay set
                // until panSpeed reaches 0.
                int speed = ClientState2.panSpeed / 16;
                if (ClientState2.targetYaw >= 0) {
                    // The subtraction runs before the & mask, so the whole difference from the
                    // current view yaw is wrapped into 0..2047 before indexing the tables.
                    int angleDelta = ClientState2.targetYaw - CameraState.yaw & 0x7FF;
                    int sinA = Rasterizer.sinTable[angleDelta];
                    int cosA = Rasterizer.cosTable[angleDelta];
                    FireEffect.frameCounter = Smoother.smooth(sinA, speed, 65536, FireEffect.frameCounter);
                    ObjectLocator.maxLevels = Smoother.smooth(cosA, speed, 65536, ObjectLocator.maxLevels);
                }
                if (ClientState2.targetZoom != 0) {
                    // Height moves by speed per call in the latched direction and is capped at 0,
                    // so it never becomes positive.
                    ArrayUtils.cameraHeight += speed * ClientState2.targetZoom;
                    if (ArrayUtils.cameraHeight > 0) {
                        ArrayUtils.cameraHeight = 0;
                    }
                }
            } else {
                // A targetYaw of -1 turns off the yaw branch until new input sets it again.
                ClientState2.targetYaw = -1;
                ClientState2.targetZoom = -1;
            }
            // Key 13 queues a TAG_83 request on the connection and switches back to mode 0 for the
            // next call.
            if (ClientState2.keyboard.isKeyDown(13)) {
                ClientState2.connection.enqueue(HttpRequestHandler.newRequest(TagKind.TAG_83, ClientState2.connection.buffer));
                ClientState2.cameraMode = 0;
            }
        }
        if (LunaActivity.isTouching && ConnectionTask.debugEnabled && ClientState2.interactive && ClientState2.activeOverlay == null) {
            // drag rotation; single-pixel moves are taken as is, larger ones are averaged
            int deltaX = InputDispatcher.mouseX - ClientState2.lastMouseX;
            // Velocity is twice the pointer delta. For larger moves lastMouseX only moves halfway
            // to the pointer, so a quick drag keeps turning for a few more calls with a halving
            // delta.
            ClientState2.yawVelocity = 2 * deltaX;
            ClientState2.lastMouseX = deltaX != -1 && deltaX != 1 ? (ClientState2.lastMouseX + InputDispatcher.mouseX) / 2 : InputDispatcher.mouseX;
            // The Y delta is taken the other way round, so moving the pointer to a smaller y gives
            // a positive pitch velocity.
            int deltaY = ClientState2.lastMouseY - InputDispatcher.mouseY;
            ClientState2.pitchVelocity = 2 * deltaY;
            ClientState2.lastMouseY = deltaY != -1 && deltaY != 1 ? (ClientState2.lastMouseY + InputDispatcher.mouseY) / 2 : InputDispatcher.mouseY;
        } else {
            // Keys 96 and 97 pull yaw velocity halfway toward -24 or +24 each call, and it halves
            // when neither is held. Holding 97 from 0 gives 12, 18, 21, 22, 23, then stays at 23
            // because integer halving of 1 is 0.
            if (ClientState2.keyboard.isKeyDown(96)) {
                ClientState2.yawVelocity += (-24 - ClientState2.yawVelocity) / 2;
            } else if (ClientState2.keyboard.isKeyDown(97)) {
                ClientState2.yawVelocity += (24 - ClientState2.yawVelocity) / 2;
            } else {
                ClientState2.yawVelocity /= 2;
            }
            if (ClientState2.keyboard.isKeyDown(98)) {
                ClientState2.pitchVelocity += (12 - ClientState2.pitchVelocity) / 2;
            } else if (ClientState2.keyboard.isKeyDown(99)) {
                ClientState2.pitchVelocity += (-12 - ClientState2.pitchVelocity) / 2;
            } else {
                ClientState2.pitchVelocity /= 2;
            }
            // Tracking the pointer while not dragging stops a stale position from causing a jump
            // when a drag starts.
            ClientState2.lastMouseX = InputDispatcher.mouseX;
            ClientState2.lastMouseY = InputDispatcher.mouseY;
        }
        // Yaw advances by half the velocity and wraps to 0..2047. Pitch is clamped to 128..383
        // instead of wrapping.
        ClientState2.cameraYaw = ClientState2.cameraYaw + ClientState2.yawVelocity / 2 & 0x7FF;
        ClientState2.cameraPitch += ClientState2.pitchVelocity / 2;
        if (ClientState2.cameraPitch < 128) {
            ClientState2.cameraPitch = 128;
        }
        if (ClientState2.cameraPitch > 383) {
            ClientState2.cameraPitch = 383;
        }
    }

    @Obfuscation.MemberAlias("oi")
    @Obfuscation.Descriptor(descriptor="(Luj;IS)V")
    public static void copyRange(ByteReader reader, int offset) {
        byte[] data = reader.data;
        if (ClientState2.scratchBuffer == null) {
            ClientState2.scratchBuffer = new byte[24];
        }
        byte[] scratch = ClientState2.scratchBuffer;
        if (scratch == data && offset == 0) {
            // copying a buffer onto itself at the same position changes nothing
        } else if (scratch != data || offset >= 0 || offset + 24 <= 0) {
            // Eight bytes are copied per pass while eight remain, then the rest byte by byte. For
            // offset 0 the limit is 17, so three passes starting at 0, 8 and 16 cover all 24 bytes
            // and the second loop does nothing.
            int limit = offset + 24 - 7;
            int i = offset;
            int j = 0;
            while (i < limit) {
                scratch[j++] = data[i++];
                scratch[j++] = data[i++];
                scratch[j++] = data[i++];
                scratch[j++] = data[i++];
                scratch[j++] = data[i++];
                scratch[j++] = data[i++];
                scratch[j++] = data[i++];
                scratch[j++] = data[i++];
            }
            limit += 7;
            while (i < limit) {
                scratch[j++] = data[i++];
            }
        } else {
            // overlapping ranges in the same buffer are copied from the end
            int src = offset + 24 - 1;
            int stop = offset + 7;
            int dst = 24 - 1;
            while (src >= stop) {
                scratch[dst--] = data[src--];
                scratch[dst--] = data[src--];
                scratch[dst--] = data[src--];
                scratch[dst--] = data[src--];
                scratch[dst--] = data[src--];
                scratch[dst--] = data[src--];
                scratch[dst--] = data[src--];
                scratch[dst--] = data[src--];
            }
            stop -= 7;
            while (src >= stop) {
                scratch[dst--] = data[src--];
            }
        }
        if (ScreenLayout.primaryFont != null) {
            // Any exception from seek or write is swallowed, so a failed write still leaves the
            // scratch copy in place and the method returns normally.
            try {
                ScreenLayout.primaryFont.seek(0L);
                ScreenLayout.primaryFont.write(reader.data, offset, 24);
            } catch (Exception ex) {
            }
        }
    }
}

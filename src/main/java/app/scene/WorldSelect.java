/*
 * Draws the world selection screen into the shared raster on each call, from the entries in
 * SizeTables.layers counted by SortItem.count. Image sets are fetched lazily from the
 * PriorityComparator.sortHelper archive into static fields, then the header, sort arrows and
 * Cancel box are painted before the grid. LoginFields.scrollOffset picks the first visible column,
 * and the entry under the pointer goes into LoginFields.selectedIndex, which the closing tooltip
 * reads.
 */
package app.scene;

@Obfuscation.MemberAlias("hr")
public final class WorldSelect extends LinkNode {

    @Obfuscation.Descriptor(descriptor = "Lol;")
    @Obfuscation.MemberAlias("at")
    public static Archive selectCache;
    @Obfuscation.HashAnnotation(intValue = -349054401)
    @Obfuscation.MemberAlias("ao")
    public int flags;
    @Obfuscation.MemberAlias("ar")
    public char statusChar;
    @Obfuscation.MemberAlias("au")
    public boolean visible = true;
    @Obfuscation.MemberAlias("ab")
    public String label;
    @Obfuscation.HashAnnotation(intValue = 533863423)
    @Obfuscation.MemberAlias("qg")
    public static int cacheSize;
    @Obfuscation.MemberAlias("ah")
    @Obfuscation.Descriptor(descriptor = "Llk;")
    public static RecentCache cache = new RecentCache(64);

    /**
     * True only when statusChar is 's'; any other value, including the default, gives false.
     */
    @Obfuscation.MemberAlias("au")
    @Obfuscation.Descriptor(descriptor = "(I)Z")
    public final boolean isSpecial() {
        return this.statusChar == 's';
    }

    @Obfuscation.MemberAlias("aq")
    @Obfuscation.Descriptor(descriptor = "(Lpf;Lpf;B)V")
    public static void drawWorldSelect(ClippedBlitter fontNormal, ClippedBlitter fontSmall) {
        // Background sprites load only while the field is null; if the archive lacks sl_back it
        // stays null, so the lookup repeats every call and the grid is skipped.
        if (EnumCode.sprites == null) {
            Archive archive = PriorityComparator.sortHelper;
            byte[] pack = PlayerTable.flags;
            if (archive.containsFile("sl_back", "")) {
                int groupId = archive.getGroupId("sl_back");
                EnumCode.sprites = SpriteLoader.loadSprites(archive, groupId, archive.getFileId(groupId, ""));
            } else {
                EnumCode.sprites = null;
            }
        }
        // Each of these assets is cached in a static field once loaded; a null result leaves the
        // field null, so loading is retried on the next call.
        if (PieceLoader.contexts == null) {
            PieceLoader.contexts = ExperienceTable.loadArchive(PriorityComparator.sortHelper, "sl_flags");
        }
        if (ByteValueSlot.pool == null) {
            ByteValueSlot.pool = ExperienceTable.loadArchive(PriorityComparator.sortHelper, "sl_arrows");
        }
        if (PlayerTemplate.worldIcons == null) {
            PlayerTemplate.worldIcons = ExperienceTable.loadArchive(PriorityComparator.sortHelper, "sl_stars");
        }
        if (BitUtil.cursor == null) {
            BitUtil.cursor = StateLoader.loadState(PriorityComparator.sortHelper, "leftarrow");
        }
        if (RenderJob.pendingLoader == null) {
            RenderJob.pendingLoader = StateLoader.loadState(PriorityComparator.sortHelper, "rightarrow");
        }
        RasterBuffers.fillRect(LoginFields.originX, 23, 765, 480, 0);
        RasterBuffers.fillGradient(LoginFields.originX, 0, 125, 23, 12425273, 9135624);
        RasterBuffers.fillGradient(LoginFields.originX + 125, 0, 640, 23, 5197647, 2697513);
        fontNormal.drawText("Select a world", LoginFields.originX + 62, 15, 0, -1);
        LoadContext[] icons = PlayerTemplate.worldIcons;
        // The legend is drawn only when the star icons loaded: icon 1 beside the members text,
        // icon 0 beside the free text.
        if (icons != null) {
            icons[1].draw(LoginFields.originX + 140, 1);
            fontSmall.drawTextColored("Members only world", LoginFields.originX + 152, 10, 16777215, -1);
            PlayerTemplate.worldIcons[0].draw(LoginFields.originX + 140, 12);
            fontSmall.drawTextColored("Free world", LoginFields.originX + 152, 21, 16777215, -1);
        }
        // Each of the four column headers gets two arrows: pool[2] replaces pool[0] when that
        // column (key 0 to 3) is the active sort key with direction 0, and pool[3] replaces
        // pool[1] for direction 1. Example: sortKey[0] 2 with direction 1 lights only the second
        // Location arrow.
        if (ByteValueSlot.pool != null) {
            int x = LoginFields.originX + 280;
            ((SortItem.sortKey[0] == 0 && SortItem.sortDirection[0] == 0 ? ByteValueSlot.pool[2] : ByteValueSlot.pool[0])).draw(x, 4);
            ((SortItem.sortKey[0] == 0 && SortItem.sortDirection[0] == 1 ? ByteValueSlot.pool[3] : ByteValueSlot.pool[1])).draw(x + 15, 4);
            fontNormal.drawTextColored("World", x + 32, 17, 16777215, -1);
            int x2 = LoginFields.originX + 390;
            ((SortItem.sortKey[0] == 1 && SortItem.sortDirection[0] == 0 ? ByteValueSlot.pool[2] : ByteValueSlot.pool[0])).draw(x2, 4);
            ((SortItem.sortKey[0] == 1 && SortItem.sortDirection[0] == 1 ? ByteValueSlot.pool[3] : ByteValueSlot.pool[1])).draw(x2 + 15, 4);
            fontNormal.drawTextColored("Players", x2 + 32, 17, 16777215, -1);
            int x3 = LoginFields.originX + 500;
            ((SortItem.sortKey[0] == 2 && SortItem.sortDirection[0] == 0 ? ByteValueSlot.pool[2] : ByteValueSlot.pool[0])).draw(x3, 4);
            ((SortItem.sortKey[0] == 2 && SortItem.sortDirection[0] == 1 ? ByteValueSlot.pool[3] : ByteValueSlot.pool[1])).draw(x3 + 15, 4);
            fontNormal.drawTextColored("Location", x3 + 32, 17, 16777215, -1);
            int x4 = LoginFields.originX + 610;
            ((SortItem.sortKey[0] == 3 && SortItem.sortDirection[0] == 0 ? ByteValueSlot.pool[2] : ByteValueSlot.pool[0])).draw(x4, 4);
            ((SortItem.sortKey[0] == 3 && SortItem.sortDirection[0] == 1 ? ByteValueSlot.pool[3] : ByteValueSlot.pool[1])).draw(x4 + 15, 4);
            fontNormal.drawTextColored("Type", x4 + 32, 17, 16777215, -1);
        }
        RasterBuffers.fillRect(LoginFields.originX + 708, 4, 50, 16, 0);
        fontSmall.drawText("Cancel", LoginFields.originX + 708 + 25, 16, 16777215, -1);
        // Reset every call, so it stays -1 unless an in-range entry is under the pointer this
        // frame; without background sprites no grid or scroll arrows are drawn.
        LoginFields.selectedIndex = -1;
        if (EnumCode.sprites == null) {
            return;
        }
        // shrink the grid until it is as small as possible while still holding every world
        int colCount = 7;
        int rowsPerCol = 24;
        // Each pass drops a column if one fewer still holds every entry, then up to two rows, and
        // stops once neither changes. Example with 30 entries: 7 by 24 becomes 6 columns, then 23
        // and 22 rows, so the next pass starts from 6 by 22.
        while (true) {
            int fewerCols = colCount - 1;
            int prevRows = rowsPerCol;
            int cols;
            if (fewerCols * rowsPerCol < SortItem.count) {
                cols = colCount;
            } else {
                cols = fewerCols;
            }
            int fewerRows = rowsPerCol - 1;
            int rows;
            if (fewerRows * cols < SortItem.count) {
                rows = rowsPerCol;
            } else {
                rows = fewerRows;
            }
            rowsPerCol = rows;
            int shrunkRows = rows - 1;
            int finalRows = shrunkRows;
            if (shrunkRows * cols < SortItem.count) {
                finalRows = rows;
            }
            if (finalRows == prevRows && cols == colCount) {
                break;
            }
            colCount = cols;
            rowsPerCol = finalRows;
        }

        // Cells are 88 wide; spare width is split into colCount+1 gaps capped at 5 and startX
        // centres the grid. Example with 6 columns: 765-528 leaves 237, 237/7 is 33 capped to 5,
        // startX is (237-25)/2 = 106.
        int plotWidth = 765 - 88 * colCount;
        int padX = plotWidth / (colCount + 1);
        if (padX > 5) {
            padX = 5;
        }
        // Rows follow the same rule with 19-pixel cells; with 22 rows, 480-418 leaves 62, padY is
        // 62/23 = 2 and startY is (62-42)/2 = 10.
        int plotHeight = 480 - 19 * rowsPerCol;
        int padY = plotHeight / (rowsPerCol + 1);
        if (padY > 5) {
            padY = 5;
        }
        int startX = (plotWidth - (colCount - 1) * padX) / 2;
        int startY = (plotHeight - (rowsPerCol - 1) * padY) / 2;
        // Columns needed, rounded up, minus visible columns: 100 entries in 10 rows with 7 columns
        // give 10-7 = 3; zero or less means no scrolling, so neither arrow below is drawn.
        LoginFields.scrollMax = (SortItem.count + rowsPerCol - 1) / rowsPerCol - colCount;
        if (BitUtil.cursor != null && LoginFields.scrollOffset > 0) {
            BitUtil.cursor.draw(8, Viewport.height / 2 - BitUtil.cursor.height / 2);
        }
        if (RenderJob.pendingLoader != null && LoginFields.scrollOffset < LoginFields.scrollMax) {
            RenderJob.pendingLoader.draw(RegionType.width - RenderJob.pendingLoader.width - 8, Viewport.height / 2 - RenderJob.pendingLoader.height / 2);
        }

        int baseY = 23 + startY;
        int outer = LoginFields.scrollOffset;
        boolean found = false;
        int colY = baseY;
        int row = 0;
        int colX = LoginFields.originX + startX;
        // Drawing starts at the first entry of column scrollOffset, and outer counts columns so
        // the loop stops after colCount columns or at the last entry.
        for (int idx = rowsPerCol * outer; idx < SortItem.count && outer - LoginFields.scrollOffset < colCount; idx++) {
            EnumCode code;
            boolean inRange;
            int textColor;
            SortItem entry = SizeTables.layers[idx];
            String worldText = Integer.toString(entry.value);
            // A value of -1 shows OFF and one above 1980 shows FULL; both clear inRange so they
            // never take hover or selection, while other entries show the value itself.
            if (entry.value == -1) {
                inRange = false;
                worldText = "OFF";
                code = null;
                textColor = 0;
            } else if (entry.value > 1980) {
                inRange = false;
                worldText = "FULL";
                code = null;
                textColor = 0;
            } else {
                inRange = true;
                code = null;
                textColor = 0;
            }
            // The first matching test picks the background pair, taking the higher code when
            // isSelected is true; the 0x20000000 case also sets the text colour.
            if ((int) (entry.flags & 0 ) != 0) {
                code = entry.isSelected() ? EnumCode.CODE7 : EnumCode.CODE6;
            } else if (entry.isHighlighted()) {
                code = entry.isSelected() ? EnumCode.CODE15 : EnumCode.CODE14;
            } else if ((int) (entry.flags & 0x20000000) != 0) {
                code = entry.isSelected() ? EnumCode.CODE5 : EnumCode.CODE4;
                textColor = 16711680;
            } else if ((int) (entry.flags & 0x40000000) != 0) {
                code = entry.isSelected() ? EnumCode.CODE9 : EnumCode.CODE8;
            } else if (entry.isMembersOnly()) {
                code = entry.isSelected() ? EnumCode.CODE3 : EnumCode.CODE2;
            } else if ((int) (entry.flags & 0x100) != 0) {
                code = entry.isSelected() ? EnumCode.CODE11 : EnumCode.CODE10;
            } else if ((int) (entry.flags & 0 ) != 0) {
                code = entry.isSelected() ? EnumCode.CODE13 : EnumCode.CODE12;
            }
            // Falls back to CODE0/CODE1 when no test matched or the chosen code has no sprite in
            // the loaded set, keeping the index inside EnumCode.sprites.
            if (code == null || code.code >= EnumCode.sprites.length) {
                code = entry.isSelected() ? EnumCode.CODE1 : EnumCode.CODE0;
            }
            // Hover is tested against the 88 by 19 cell; a hit records idx and draws a lightened
            // copy of the sprite by hand instead of the plain draw.
            if (inRange && InputDispatcher.mouseX >= colX && InputDispatcher.mouseY >= colY && InputDispatcher.mouseX < colX + 88 && InputDispatcher.mouseY < colY + 19) {
                LoginFields.selectedIndex = idx;
                Sprite sprite = EnumCode.sprites[code.code];
                int drawX = sprite.offsetX + colX;
                int drawY = sprite.offsetY + colY;
                int stride = RasterBuffers.width;
                int destIndex = drawY * stride + drawX;
                int spriteHeight = sprite.height;
                int spriteWidth = sprite.width;
                int destStep = stride - spriteWidth;
                int clipTop = RasterBuffers.clipTop;
                int srcIndex;
                // A top cut drops whole rows from both buffers while a bottom overflow only
                // shortens the height. Example: drawY two rows above clipTop skips 2*stride
                // destination and 2*spriteWidth source pixels.
                if (drawY < clipTop) {
                    int cut = clipTop - drawY;
                    spriteHeight -= cut;
                    destIndex += cut * stride;
                    drawY = clipTop;
                    srcIndex = cut * spriteWidth + 0;
                } else {
                    srcIndex = 0;
                }
                int bottom = drawY + spriteHeight;
                int clipBottom = RasterBuffers.clipBottom;
                if (bottom > clipBottom) {
                    spriteHeight -= bottom - clipBottom;
                }
                int clipLeft = RasterBuffers.clipLeft;
                int srcStep;
                // Left and right cuts narrow each row, and srcStep and destStep carry the skipped
                // pixels so every later row stays aligned. Example: drawX three left of clipLeft
                // starts both indexes 3 further on and adds 3 to each step.
                if (drawX < clipLeft) {
                    int cut = clipLeft - drawX;
                    spriteWidth -= cut;
                    destIndex += cut;
                    destStep += cut;
                    drawX = clipLeft;
                    srcIndex += cut;
                    srcStep = cut + 0;
                } else {
                    srcStep = 0;
                }
                int right = drawX + spriteWidth;
                int clipRight = RasterBuffers.clipRight;
                if (right > clipRight) {
                    int cut = right - clipRight;
                    spriteWidth -= cut;
                    srcStep += cut;
                    destStep += cut;
                }
                if (spriteWidth > 0 && spriteHeight > 0) {
                    int[] dest = RasterBuffers.pixels;
                    int[] src = sprite.pixels;
                    for (int y = -spriteHeight; y < 0; y++) {
                        for (int x = -spriteWidth; x < 0; x++) {
                            int pixel = src[srcIndex++];
                            // Zero pixels stay transparent; for others the masks halve red, green
                            // and blue separately without bits crossing channels and 127 is added
                            // per channel, so 200 becomes 227 and 0 becomes 127.
                            if (pixel != 0) {
                                // blend the hovered sprite halfway toward white
                                dest[destIndex] = (((pixel & 0xff00ff) * 128 & ~0xff00ff
                                        | (pixel & 0xff00) * 128 & 0xff0000) >>> 8) + 8355711;
                            }
                            destIndex++;
                        }
                        // After each row destIndex jumps the rest of the raster row and srcIndex
                        // jumps any source columns cut by clipping.
                        destIndex += destStep;
                        srcIndex += srcStep;
                    }
                }
                found = true;
            } else {
                EnumCode.sprites[code.code].draw(colX, colY);
            }
            // Flag images for selected entries sit 8 slots after the plain ones, indexed by
            // entry.type.
            if (PieceLoader.contexts != null) {
                PieceLoader.contexts[(entry.isSelected() ? 8 : 0) + entry.type].draw(colX + 29, colY);
            }
            String countText = Integer.toString(entry.id);
            int textY = colY + 9 + 5;
            fontNormal.drawText(countText, colX + 15, textY, textColor, -1);
            fontSmall.drawText(worldText, colX + 60, textY, 268435455, -1);
            // Entries fill a column downward in steps of 19 plus padY; after rowsPerCol of them
            // the next column starts 88 plus padX to the right, back at baseY.
            colY += 19 + padY;
            row++;
            if (row >= rowsPerCol) {
                colX += 88 + padX;
                outer++;
                colY = baseY;
                row = 0;
            }
        }
        // The tooltip is the name's width plus 6, centred on the pointer and 25 below it, flipped
        // above when it would pass 480. Example: mouseY 470 with height 20 reaches 515, so tipY
        // becomes 470-25-20 = 425.
        if (found) {
            int tipWidth = fontSmall.textWidth(SizeTables.layers[LoginFields.selectedIndex].name) + 6;
            int tipHeight = fontSmall.ascent + 8;
            int tipY = InputDispatcher.mouseY + 25;
            if (tipY + tipHeight > 480) {
                tipY = InputDispatcher.mouseY - 25 - tipHeight;
            }
            RasterBuffers.fillRect(InputDispatcher.mouseX - tipWidth / 2, tipY, tipWidth, tipHeight, 16777120);
            RasterBuffers.drawRect(InputDispatcher.mouseX - tipWidth / 2, tipY, tipWidth, tipHeight, 0);
            fontSmall.drawText(SizeTables.layers[LoginFields.selectedIndex].name, InputDispatcher.mouseX, tipY + fontSmall.ascent + 4, 0, -1);
        }
    }
}

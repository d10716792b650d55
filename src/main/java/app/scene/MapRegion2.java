/*
 * Describes one 8 by 8 tile block of a map region, identified by chunk and tile coordinates.
 * decodeHeader must run first: it fills the coordinates, plane count and other fields that decode
 * then checks the stream against before decoding the 64 tiles. equals and hashCode use the same
 * four coordinates. A static helper loads and caches model templates by id.
 */
package app.scene;

@Obfuscation.MemberAlias("jo")
public final class MapRegion2 extends MapRegion3
{
    @Obfuscation.HashAnnotation(intValue = 1637974201)
    @Obfuscation.MemberAlias("ar")
    public int tileX;
    
    @Obfuscation.HashAnnotation(intValue = -312876519)
    @Obfuscation.MemberAlias("ao")
    public int tileY;
    
    @Obfuscation.HashAnnotation(intValue = -191139103)
    @Obfuscation.MemberAlias("ah")
    public int scale;
    
    @Obfuscation.HashAnnotation(intValue = 1340751779)
    @Obfuscation.MemberAlias("at")
    public int rotation;
    
    @Obfuscation.MemberAlias("jc")
    public static byte[][] tileData;
    
    @Obfuscation.MemberAlias("ar")
    @Obfuscation.Descriptor(descriptor = "(III)Ldt;")
    public static ModelTemplate loadDefinition(int id)
    {
        String name = String.valueOf(id);
        // The pool key is the id shifted left 16 bits, e.g. id 3 gives 196608, while the archive
        // lookup uses the id as a decimal string.
        int key = id << 16;
        ModelTemplate cached = (ModelTemplate)ModelTemplate.pool.get((long)key);
        if(cached != null)
        {
            return cached;
        }
        else
        {
            int groupId = GameArchives.scripts.getGroupId(name);
            if(groupId == -1)
            {
                return null;
            }
            else
            {
                byte[] data = GameArchives.scripts.getFile(groupId, 0);
                if(data != null)
                {
                    // A file of one byte or less is treated as having no definition and is neither
                    // decoded nor cached.
                    if(data.length <= 1)
                    {
                        return null;
                    }
                    else
                    {
                        ModelTemplate definition = ClientConstants.decodeDefinition(data);
                        ModelTemplate.pool.put(definition, (long)key);
                        return definition;
                    }
                }
                else
                {
                    return null;
                }
            }
        }
    }
    
    @Override
    public final boolean equals(Object other)
    {
        if(!(other instanceof MapRegion2))
        {
            return false;
        }
        else
        {
            MapRegion2 region = (MapRegion2)other;
            // Only chunk and tile coordinates count; plane, scale and rotation are ignored, which
            // matches hashCode.
            return region.chunkX == this.chunkX && region.chunkY == this.chunkY && region.tileX == this.tileX && region.tileY == this.tileY;
        }
    }
    
    @Override
    @Obfuscation.MemberAlias("ah")
    @Obfuscation.Descriptor(descriptor = "(Luj;B)V")
    public final void decode(ByteReader reader)
    {
        // Caps the plane count at 4 before it sizes the per-plane arrays; overlayIds always gets
        // just one plane.
        this.plane = Math.min(this.plane, 4);
        this.overlayIds = new short[1][64][64];
        this.underlayIds = new short[this.plane][64][64];
        this.shapes = new byte[this.plane][64][64];
        this.rotations = new byte[this.plane][64][64];
        this.locations = new PooledPoint[this.plane][64][64][];
        // The stream must open with a byte value of 1; anything else throws.
        if(reader.readUnsignedByte() != 1)
        {
            throw new IllegalStateException("");
        }
        else
        {
            // These are read as single unsigned bytes, while decodeHeader reads chunkX and chunkY
            // as shorts, so the match below needs chunk values of 255 or less.
            int readChunkX = reader.readUnsignedByte();
            int readChunkY = reader.readUnsignedByte();
            int readTileX = reader.readUnsignedByte();
            int readTileY = reader.readUnsignedByte();
            if(readChunkX != this.chunkX || readChunkY != this.chunkY || readTileX != this.tileX || readTileY != this.tileY)
            {
                throw new IllegalStateException("");
            }
            else
            {
                for(int x = 0; x < 8; ++x)
                {
                    for(int y = 0; y < 8; ++y)
                    {
                        // Tiles go to absolute positions within the 64 by 64 grid: tileX 2 covers
                        // columns 16 to 23.
                        this.decodeTile(this.tileX * 8 + x, this.tileY * 8 + y, reader);
                    }
                }
                
            }
        }
    }
    
    @Obfuscation.MemberAlias("at")
    @Obfuscation.Descriptor(descriptor = "(Luj;I)V")
    public final void decodeHeader(ByteReader reader)
    {
        // Fields are read in a fixed order and width; shifting any read misaligns every later one.
        if(reader.readUnsignedByte() != 1)
        {
            throw new IllegalStateException("");
        }
        else
        {
            this.regionId = reader.readUnsignedByte();
            this.plane = reader.readUnsignedByte();
            this.baseX = reader.readUnsignedShort();
            this.baseY = reader.readUnsignedShort();
            this.rotation = reader.readUnsignedByte();
            this.scale = reader.readUnsignedByte();
            this.chunkX = reader.readUnsignedShort();
            this.chunkY = reader.readUnsignedShort();
            this.tileX = reader.readUnsignedByte();
            this.tileY = reader.readUnsignedByte();
            this.archiveId = reader.readInt();
            this.fileId = reader.readInt();
        }
    }
    
    @Override
    public final int hashCode()
    {
        // Packs the four coordinates at 8-bit offsets: chunk 1,2 and tile 3,4 give 1 | 512 |
        // 196608 | 67108864 = 67305985. Higher bits of a chunk value can overlap the next field,
        // which only adds hash collisions.
        return this.chunkX | this.chunkY << 8 | this.tileX << 16 | this.tileY << 24;
    }
}

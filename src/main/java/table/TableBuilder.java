/*
 * Passes its bytes through unchanged; size and readiness depend only on whether data is set.
 */
package table;

import data.WritableData;

/**
 * A builder for tables whose content is not modelled: it serializes the bytes it was created with
 * unchanged.
 */
public abstract class TableBuilder extends Table.Builder {

    public TableBuilder(TableHeader header, WritableData data) {
        super(header, data);
    }

    @Override
    public int dataSizeToSerialize() {
        return this.data == null ? 0 : this.data.length();
    }

    @Override
    public boolean readyToSerialize() {
        return this.data != null;
    }

    @Override
    public int serialize(WritableData target) {
        // Needs data to be set, which readyToSerialize checks; the byte count is whatever
        // data.copyTo returns.
        return this.data.copyTo(target);
    }
}

/*
 * Adds no state to Table; its constructor and its abstract Builder pass header and data straight
 * up, leaving serialization to subclasses.
 */
package table;

import data.ReadableData;
import data.WritableData;

/**
 * A font table that holds sub-tables of its own.
 */
public class ContainerTable extends Table {

    public ContainerTable(TableHeader header, ReadableData data) {
        super(header, data);
    }

    /** Builder of a container table. */
    public abstract static class Builder extends Table.Builder {

        public Builder(TableHeader header, WritableData data) {
            super(header, data);
        }
    }
}

/*
 * Pairs a header with the table's bytes; Builder holds a header and writable bytes, and subclasses
 * decide sizing, readiness, serialization and building.
 */
package table;

import data.ReadableData;
import data.WritableData;

/**
 * A font table: its directory entry and its bytes.
 */
public class Table implements BaseTable {

    public final TableHeader header;
    public final ReadableData data;

    public Table(TableHeader header, ReadableData data) {
        this.header = header;
        this.data = data;
    }

    /**
     * Builds a table: a builder that is ready serializes its content into bytes of the size it
     * reports, and builds the table over given bytes.
     */
    public abstract static class Builder {

        public final TableHeader header;
        /**
         * Not final, so a builder can swap in new bytes while the header stays fixed.
         */
        public WritableData data;

        public Builder(TableHeader header, WritableData data) {
            this.header = header;
            this.data = data;
        }

        public abstract int dataSizeToSerialize();

        public abstract boolean readyToSerialize();

        /** Writes the content into data from index 0; returns the number of bytes written. */
        public abstract int serialize(WritableData data);

        /**
         * Builds from the bytes passed in, not from the builder's own data.
         */
        public abstract BaseTable buildTable(ReadableData data);
    }
}

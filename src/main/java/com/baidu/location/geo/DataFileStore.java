/*
 * Persists a single long in a fixed-name file under LocationPaths.getDataDir, reached through a
 * lazily created shared instance. store and load both use baseOffset. writeValue frames the value
 * between two copies of magic, and readValue accepts it only when the two surrounding ints are
 * equal. Read failures, including a null directory, yield -1, and write failures are silently
 * ignored.
 */
package com.baidu.location.geo;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class DataFileStore {

    static DataFileStore instance = null;

    String fileName = "firll.dat";

    int magic = 3164;
    int baseOffset = 0;
    /**
     * A record takes 4 + 8 + 4 = 16 bytes, so slots 20 bytes apart do not overlap.
     */
    int slotOffset1 = 20;
    int slotOffset2 = 40;
    int slotOffset3 = 60;
    int slotOffset4 = 80;
    int slotOffset5 = 100;

    private long readValue(int offset) {
        final String filePath = LocationPaths.getDataDir();
        if (filePath == null) {
            return -1;
        }

        String fullFileName = filePath + File.separator + fileName;
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(fullFileName, "rw");
            randomAccessFile.seek(offset);

            // a record is valid only if the markers around the value match
            int sign1 = randomAccessFile.readInt();
            long value = randomAccessFile.readLong();
            int sign2 = randomAccessFile.readInt();

            if (sign1 == sign2) {
                return value;
            } else {
                return -1;
            }
        } catch (Exception e) {
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                }
            }
        }

        // Reached when opening, seeking or reading throws, for example EOFException when the file
        // ends before offset + 16.
        return -1;
    }

    private void writeValue(int offset, long value) {
        final String filePath = LocationPaths.getDataDir();
        if (filePath == null) {
            return;
        }

        String fullFileName = filePath + File.separator + fileName;
        try {
            RandomAccessFile randomAccessFile = new RandomAccessFile(
                    fullFileName, "rw");
            try {
                randomAccessFile.seek(offset);
                // The same marker goes before and after the value, which is what readValue
                // compares.
                randomAccessFile.writeInt(magic);
                randomAccessFile.writeLong(value);
                randomAccessFile.writeInt(magic);
            } finally {
                randomAccessFile.close();
            }

        } catch (Exception e) {
        }
    }

    public static DataFileStore getInstance() {
        if (instance == null) {
            instance = new DataFileStore();
        }
        return instance;
    }

    public void store(long newValue) {
        writeValue(baseOffset, newValue);
    }

    public long load() {
        return readValue(baseOffset);
    }
}

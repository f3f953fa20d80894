package com.baidu.location.auth;

import android.location.Location;

import com.baidu.location.Jni;
import com.baidu.location.geo.LocationConfig;
import com.baidu.location.geo.NetConfig;
import com.baidu.location.geo.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;

/**
 * Manages the trajectory data cache used for collection and reporting.<br>
 * <p>
 * 1. Directly read from and write to the cache file to accumulate trajectory data during collection.<br>
 * 2. takeSegment() reads the oldest cached segment from the file.
 */
public class TrajectoryCache {

    private static TrajectoryCache sInstance;

    private static String tempFileName = "Temp_in.dat";
    /**
     * Cache file layout: a 12-byte header of three big-endian ints (maxCount, oldestIndex,
     * currentIndex), then 1024-byte slots numbered from 1. Slot i starts at 12 + (i - 1) * 1024,
     * so slot 3 starts at byte 2060. Each slot holds a 4-byte length followed by at most 1020
     * bytes of encoded text.
     */
    private static File tempFile = new File(StoragePaths.dataDir, tempFileName);
    /**
     * This is the segment being built in memory. Null means the next accepted point starts a new
     * segment with absolute values. All of this state is static, so every instance shares it, and
     * resetState() clears it.
     */
    private static StringBuffer buffer = null;
    private static boolean firstFix = true;
    private static int segmentCount = 0;
    private static int bufferLength = 0;
    private static long lastTime = 0;
    private static long lastLonE5 = 0;
    private static long lastLatE5 = 0;
    private static double lastLon = 0.0;
    private static double lastLat = 0.0;
    private static int deltaTime = 0;
    private static int deltaLonE5 = 0;
    private static int deltaLatE5 = 0;

    private String tag = null;
    /**
     * Only ever cleared. resetState() leaves it alone, so once the limit is reached this instance
     * records no more points.
     */
    private boolean recording = true; // whether the segment count has not reached the max count, i.e. currentCount < maxCount

    // private constructor, singleton
    private TrajectoryCache(String tag) {
        // The tag goes into each segment's "&nr=" prefix. It is cut to 100 characters, and null
        // becomes empty.
        if (tag != null) {
            if (tag.length() > 100) {
                tag = tag.substring(0, 100);
            }

        } else {
            tag = "";
        }
        this.tag = tag;
    }

    /**
     * Reads the trajectory segment at the given index from the cache file.
     * @param index Starting from 1
     * @return The segment at the current index, or null if not found.
     */
    private String readSegment(int index) {
        if (!tempFile.exists()) {
            return null;
        }

        RandomAccessFile faf = null;
        try {
            faf = new RandomAccessFile(tempFile, "rw");
            faf.seek(0);

            int maxCount = faf.readInt();
            int oldestIndex = faf.readInt();
            int currentIndex = faf.readInt();

            // Validate the file header
            if (!isValidHeader(maxCount, oldestIndex, currentIndex)) {
                faf.close();
                recreateFile();
                return null;
            }

            // Index 0 and index maxCount + 1 never hold written data, so both yield null. The
            // returned text is the stored encoded form, not the plain segment.
            if (index != 0 && index != maxCount + 1) {
                long pos = 12 + (long) (index - 1) * 1024;
                faf.seek(pos);
                int len = faf.readInt();
                byte[] bs = new byte[len];

                faf.seek(pos + 4);
                for (int i = 0; i < len; i++) {
                    bs[i] = faf.readByte();
                }

                faf.close();

                return new String(bs);
            }

            faf.close();

        } catch (IOException e) {
            closeQuietly(faf);
            return null;
        }

        return null;
    }

    private static void closeQuietly(RandomAccessFile faf) {
        if (faf != null) {
            try {
                faf.close();
            } catch (IOException ignored) {
            }
        }
    }
    
    /**
     * Rejects any header outside the ranges writeSegment can produce: counts up to the configured
     * limit and indexes up to maxCount + 1. On failure every caller recreates the file, which
     * discards all cached segments.
     */
    private static boolean isValidHeader(int maxCount, int oldestIndex, int currentIndex) {
    	if (maxCount < 0 || maxCount > LocationConfig.trajectoryMaxSegments
    				|| oldestIndex < 0 || oldestIndex > maxCount + 1
    				|| currentIndex <= 0 || currentIndex > maxCount + 1
    				|| currentIndex > LocationConfig.trajectoryMaxSegments) {
    		return false;
    	}
    	
    	return true;
    }

    private boolean appendLocation(Location loc, int maxDistance, int maxTimeGap) {
        if (loc == null) {
            return false;
        }

        if (!LocationConfig.trajectoryEnabled || !recording) {
            return false;
        }

        // 校验距离、时间等参数值范围
        if (LocationConfig.trajectoryMinDistance < 5) {
            LocationConfig.trajectoryMinDistance = 5;

        } else if (LocationConfig.trajectoryMinDistance > 1000) {
            LocationConfig.trajectoryMinDistance = 1000;
        }

        if (LocationConfig.trajectoryMinInterval < 5) {
            LocationConfig.trajectoryMinInterval = 5;

        } else if (LocationConfig.trajectoryMinInterval > 3600) {
            LocationConfig.trajectoryMinInterval = 3600;
        }

        double lon = loc.getLongitude();
        double lat = loc.getLatitude();
        // Time difference between two location points is in seconds
        long time = loc.getTime() / 1000;

        if (firstFix) {
            segmentCount = 1;
            buffer = new StringBuffer("");
            // Locale.CHINA keeps '.' as the decimal separator whatever the device locale is. A
            // first segment looks like "&nr=abc&traj=1000,116.40000,39.90000|".
            buffer.append(String.format(Locale.CHINA, "&nr=%s&traj=%d,%.5f,%.5f|",
                    tag, time, lon, lat));
            bufferLength = buffer.length();
            lastTime = time;
            lastLon = lon;
            lastLat = lat;
            // Rounds half up to units of 1e-5 degree, so 116.400004 becomes 11640000.
            lastLonE5 = (long) Math.floor(lon * 1E5 + 0.5);
            lastLatE5 = (long) Math.floor(lat * 1E5 + 0.5);
            firstFix = false;
            return true;

        } else {
            float[] results = new float[1];
            Location.distanceBetween(lat, lon, lastLat, lastLon, results);
            long modalTime = time - lastTime;
            // A point is kept when it is at least the minimum distance away or the minimum
            // interval has passed. The test is written as !(d >= min), so a NaN distance counts as
            // too close.
            if (!(results[0] >= LocationConfig.trajectoryMinDistance) && modalTime < LocationConfig.trajectoryMinInterval) {
                return false;

            } else {
                // The previous segment was flushed, so this point opens a new segment with
                // absolute time and coordinates.
                if (buffer == null) {
                    segmentCount++;
                    bufferLength = 0;
                    buffer = new StringBuffer("");
                    buffer.append(String.format(Locale.CHINA, "&nr=%s&traj=%d,%.5f,%.5f|",
                            tag, time, lon, lat));
                    bufferLength = buffer.length();
                    lastTime = time;
                    lastLon = lon;
                    lastLat = lat;
                    lastLonE5 = (long) Math.floor(lon * 1E5 + 0.5);
                    lastLatE5 = (long) Math.floor(lat * 1E5 + 0.5);

                } else {

                    lastLon = lon;
                    lastLat = lat;
                    long lonE5 = (long) Math.floor(lon * 1E5 + 0.5);
                    long latE5 = (long) Math.floor(lat * 1E5 + 0.5);

                    // Later points are stored as deltas from the previous kept point: time in
                    // seconds, coordinates in 1e-5 degrees. Going from 11640000 to 11640012 gives
                    // 12.
                    deltaTime = (int) (time - lastTime);
                    deltaLonE5 = (int) (lonE5 - lastLonE5);
                    deltaLatE5 = (int) (latE5 - lastLatE5);

                    buffer.append(String.format(Locale.CHINA, "%d,%d,%d|",
                            deltaTime, deltaLonE5, deltaLatE5));
                    bufferLength = buffer.length();

                    lastTime = time;
                    lastLonE5 = lonE5;
                    lastLatE5 = latE5;
                }

                // Flush the buffer to the file before it grows past 750 characters
                if (bufferLength + 15 > 750) {
                    writeSegment(buffer.toString());
                    buffer = null;
                }

                // Stop recording once the maximum segment count is reached.
                if (segmentCount >= LocationConfig.trajectoryMaxSegments) {
                    recording = false;
                }

                return true;
            }
        }
    }

    /**
     * Adds a segment of data to the cache file, wrapping around when full.
     * @param segment One or more points formatted as: &nr=...&traj=...|...
     * @return Whether the write succeeded
     */
    private boolean writeSegment(String segment) {
    	// Only text carrying the "&nr" segment prefix is stored.
    	if (segment == null
    			|| !segment.startsWith("&nr")) {
    		return false;
    	}
    	
        if (!tempFile.exists()) {
            if (!recreateFile()) {
            	return false;
            }
        }

        // Open the file
        RandomAccessFile faf = null;
        try {
            faf = new RandomAccessFile(tempFile, "rw");

            // Read 12 bytes: maxCount, oldestIndex, and currentIndex (three ints)
            // oldestIndex is the index of the oldest data item; 0 means no data. currentIndex is the write index of the newest data (starting from 1).

            faf.seek(0);
            int maxCount = faf.readInt();
            int oldestIndex = faf.readInt();
            int currentIndex = faf.readInt();

            if (!isValidHeader(maxCount, oldestIndex, currentIndex)) {
                faf.close();
                recreateFile();
                return false;
            }

            // Slots hold the encoded text, so the duplicate check and the write both use it.
            String enStr = Jni.encode(segment);

            // When enabled, the write is skipped if the slot written just before currentIndex
            // holds the same text. In a full file, the slot before 1 is the last slot.
            if (LocationConfig.checkDuplicateSegments) {
                if (maxCount != LocationConfig.trajectoryMaxSegments) {
                    if (currentIndex > 1 && enStr.equals(readSegment(currentIndex - 1))) {
                        faf.close();
                        return false;
                    }

                } else {
                    if (enStr.equals(readSegment(currentIndex == 1 ? LocationConfig.trajectoryMaxSegments : currentIndex - 1))) {
                        faf.close();
                        return false;
                    }
                }
            }

            // Seek to the slot of currentIndex
            faf.seek(12 + (long) (currentIndex - 1) * 1024);


            // Both size limits are checked before anything is written, so a refused segment leaves
            // the slot and the header untouched.
            if (segment.length() > 750) {
                faf.close();
                return false;
            }

            int enStrLength = enStr.length();
            // A 4-byte length plus at most 1020 bytes fills exactly one 1024-byte slot.
            if (enStrLength > 1020) {
                faf.close();
                return false;
            }
            faf.writeInt(enStrLength);
            // writeBytes keeps only the low byte of each char, and readers rebuild the text from
            // those bytes.
            faf.writeBytes(enStr);

            // While filling, currentIndex is maxCount + 1. The first write sets the header to (1,
            // 1, 2), and each later write adds one to the count and to currentIndex, e.g. (3, 1,
            // 4) becomes (4, 1, 5).
            if (maxCount == 0) {
                // 0: total count, 1: oldest index, 2: newest index location
                faf.seek(0);
                faf.writeInt(1);
                faf.writeInt(1);
                faf.writeInt(2);

            } else if (maxCount < LocationConfig.trajectoryMaxSegments - 1) {
                faf.seek(0);
                faf.writeInt(maxCount + 1);
                // Oldest index: unchanged
                faf.seek(8);
                faf.writeInt(maxCount + 2);

            } else if (maxCount == LocationConfig.trajectoryMaxSegments - 1) {
                faf.seek(0);
                faf.writeInt(LocationConfig.trajectoryMaxSegments);

                // At this point, oldestIndex may be 0 or 1, and needs to be set to 2.
                if (oldestIndex == 0 || oldestIndex == 1) {
                    // After writing the count, the file pointer is at 4, so this writes
                    // oldestIndex.
                    faf.writeInt(2);
                }

                // Next write index wraps to 1
                faf.seek(8);
                faf.writeInt(1);

            } else {
                // The file is full. currentIndex advances with wraparound. If it lands on
                // oldestIndex, oldestIndex moves one further because that slot is overwritten
                // next. With a limit of 10, current 10 and oldest 1 give current 1 and oldest 2.
                int newIndex = (currentIndex == LocationConfig.trajectoryMaxSegments) ? 1 : (currentIndex + 1);

                if (newIndex == oldestIndex) {
                    oldestIndex = (newIndex == LocationConfig.trajectoryMaxSegments) ? 1 : (newIndex + 1);
                    faf.seek(4);
                    faf.writeInt(oldestIndex);
                }

                faf.seek(8);
                faf.writeInt(newIndex);
            }

            faf.close();

            return true;

        } catch (IOException e) {
            closeQuietly(faf);
            return false;
        }
    }

    /**
     * Recreate the cache file.
     */
    private static boolean recreateFile() {
        // Leaves an empty file with header (0, 0, 1) and clears the in-memory segment, so the next
        // point begins a fresh segment.
        if (tempFile.exists()) {
            tempFile.delete();
        }
        if (!tempFile.getParentFile().exists()) {
            tempFile.getParentFile().mkdirs();
        }

        RandomAccessFile faf = null;
        try {
            tempFile.createNewFile();

            faf = new RandomAccessFile(tempFile, "rw");
            faf.seek(0);
            // Field 1: maxCount
            faf.writeInt(0);
            // Field 2: oldestIndex
            faf.writeInt(0);
            // Field 3: newestIndex
            faf.writeInt(1);
            faf.close();

            resetState();

        } catch (IOException e) {
            closeQuietly(faf);
            return false;
        }

        return tempFile.exists();
    }

    private static void resetState() {
        firstFix = true;
        buffer = null;
        segmentCount = 0;
        bufferLength = 0;
        lastTime = 0;
        lastLonE5 = 0;
        lastLatE5 = 0;
        lastLon = 0.0;
        lastLat = 0.0;

        deltaTime = 0;
        deltaLonE5 = 0;
        deltaLatE5 = 0;
    }

    public static TrajectoryCache getInstance() {
        if (sInstance == null) {
            sInstance = new TrajectoryCache(NetConfig.getInstance().getDeviceTag());
        }

        return sInstance;
    }

    /**
     * Returns the oldest stored segment in its encoded form and removes it by advancing
     * oldestIndex. The slot bytes stay in place.
     */
    public static String takeSegment() {
        if (tempFile == null) {
            return null;
        }
        if (!tempFile.exists()) {
            return null;
        }

        RandomAccessFile faf = null;
        try {
            faf = new RandomAccessFile(tempFile, "rw");
            faf.seek(0);

            // Read 12 bytes: maxCount, oldestIndex, and currentIndex (three ints)
            // oldestIndex is the index of the oldest data item; 0 means no data. currentIndex is the write index of the newest data (starting from 1).
            int maxCount = faf.readInt();
            int oldestIndex = faf.readInt();
            int currentIndex = faf.readInt();

            // Validate the file header
            if (!isValidHeader(maxCount, oldestIndex, currentIndex)) {
                faf.close();
                recreateFile();
                return null;
            }

            // No data yet, or no data at the current location
            // (i.e., no change in the insertion index after reporting)
            if (oldestIndex == 0 || oldestIndex == currentIndex) {
                faf.close();
                return null;
            }

            long pos = 12 + (long) (oldestIndex - 1) * 1024;
            faf.seek(pos);
            int len = faf.readInt();
            byte[] bs = new byte[len];

            faf.seek(pos + 4);
            for (int i = 0; i < bs.length; i++) {
                bs[i] = faf.readByte();
            }

            String macStr = new String(bs);

            int newOldestIndex;
            if (maxCount < LocationConfig.trajectoryMaxSegments) {
                // Not full yet: advance by one
                newOldestIndex = oldestIndex + 1;

            } else {
                // Wrap around after the last slot
                newOldestIndex = (oldestIndex == LocationConfig.trajectoryMaxSegments) ? 1 : (oldestIndex + 1);
            }
            // Overwrite oldestIndex in the file
            faf.seek(4);
            faf.writeInt(newOldestIndex);

            faf.close();

            return macStr;

        } catch (IOException e) {
            closeQuietly(faf);
        }

        return null;
    }

    public boolean addLocation(Location loc) {
        return appendLocation(loc, LocationConfig.trajectoryMinDistance, LocationConfig.trajectoryMinInterval);
    }
}

/*
 * Holds one picture for the picker and the post screen. Its state travels as a Parcel:
 * writeToParcel writes it and the Parcel constructor reads it back in the same field order, with
 * CREATOR rebuilding single images and arrays. Identity is by path only, since equals and hashCode
 * both use it, so list and set lookups match by file.
 */
package com.telvadex.asmoonlivecom.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture of the image picker (path, thumbnail, size, date) with its selection state; it travels
 * between the picker and the post screen as a Parcelable list, so two Images are equal when their
 * paths are.
 */
public class Image implements Parcelable {

    private int id;
    private String path;
    private String thumbPath;
    private long date;
    private long size;
    private boolean select;
    /**
     * The adapter position the image was picked at, -1 once unpicked.
     */
    private int position = -1;

    public Image() {
    }

    public Image(String path) {
        this.path = path;
    }

    /**
     * Reads in the exact order writeToParcel writes; changing one order without the other shifts
     * every later field.
     */
    protected Image(Parcel in) {
        id = in.readInt();
        path = in.readString();
        thumbPath = in.readString();
        date = in.readLong();
        size = in.readLong();
        // One byte holds the flag, 1 for true and 0 for false, so any nonzero byte reads as
        // selected.
        select = in.readByte() != 0;
        position = in.readInt();
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    public String getPath() {
        return path;
    }

    public int getPosition() {
        return position;
    }

    public long getSize() {
        return size;
    }

    public boolean isSelect() {
        return select;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    /**
     * Ignores id, size, selection and position, so a picked and an unpicked copy of the same path
     * are equal; two null paths are equal too.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Image)) {
            return false;
        }
        String other = ((Image) o).path;
        return path == null ? other == null : path.equals(other);
    }

    @Override
    public int hashCode() {
        // Uses only the path, matching equals, so equal images share a hash; a null path hashes to
        // 0.
        return path == null ? 0 : path.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(path);
        dest.writeString(thumbPath);
        dest.writeLong(date);
        dest.writeLong(size);
        dest.writeByte((byte) (select ? 1 : 0));
        dest.writeInt(position);
    }
}

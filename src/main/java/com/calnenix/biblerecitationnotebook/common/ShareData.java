/*
 * Carries one record's fields, plus a font size and a list position, between Android components.
 * It does this by writing the fields to a Parcel and rebuilding the object from it. CREATOR calls
 * the Parcel constructor, which must read the nine fields in exactly the order writeToParcel
 * writes them.
 */
package com.calnenix.biblerecitationnotebook.common;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareData implements Parcelable{
    private int id;
    private String item;
    private int read;
    private String memo;
    private int itemId;
    private String words;
    private String bible;
    private float fontSize;
    private int position;

    /**
     * Required by the Parcelable contract. The framework uses it to rebuild single objects and
     * arrays on the receiving side.
     */
    public static final Creator<ShareData> CREATOR = new Creator<ShareData>() {
        @Override
        public ShareData createFromParcel(Parcel in) {
            return new ShareData(in);
        }

        @Override
        public ShareData[] newArray(int size) {
            return new ShareData[size];
        }
    };

    /**
     * Reads in the same order as writeToParcel: int, string, int, string, int, string, string,
     * float, int. Adding a field means changing both methods together; otherwise later values are
     * read from the wrong place.
     */
    protected ShareData(Parcel in) {
        id = in.readInt();
        item = in.readString();
        read = in.readInt();
        memo = in.readString();
        itemId = in.readInt();
        words = in.readString();
        bible = in.readString();
        fontSize = in.readFloat();
        position = in.readInt();
    }

    /**
     * Leaves every field at its default (0, null or 0f) so that the setters can fill them.
     */
    public ShareData() {}

    public ShareData(int id, String item, int read, String memo, int itemId, String words, String bible, float fontSize, int position) {
        this.id = id;
        this.item = item;
        this.read = read;
        this.memo = memo;
        this.itemId = itemId;
        this.words = words;
        this.bible = bible;
        this.fontSize = fontSize;
        this.position = position;
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Strings may be null, and Parcel reads a null string back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(item);
        dest.writeInt(read);
        dest.writeString(memo);
        dest.writeInt(itemId);
        dest.writeString(words);
        dest.writeString(bible);
        dest.writeFloat(fontSize);
        dest.writeInt(position);
    }

    public int getId() {
        return id;
    }

    public String getItem() {
        return item;
    }

    public int getRead() {
        return read;
    }

    public String getMemo() {
        return memo;
    }

    public int getItemId() {
        return itemId;
    }

    public String getWords() {
        return words;
    }

    public String getBible() {
        return bible;
    }

    public float getFontSize() {
        return fontSize;
    }

    public int getPosition() {
        return position;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public void setBible(String bible) {
        this.bible = bible;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}

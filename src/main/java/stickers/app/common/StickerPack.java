/*
 * Pack record that is Parcelable, so whole packs can travel in intent extras between the launcher,
 * the list and the details screens. The Parcel constructor has to read exactly what writeToParcel
 * writes, in the same order, or every later field is misread.
 */
package stickers.app.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A pack as assets/contents.json describes it (the field names are its keys); its images live in
 * the assets folder named by the identifier.
 */
public class StickerPack implements Parcelable {
    public String identifier;
    public String name;
    public String publisher;
    public String trayImageFile;
    public List<Sticker> stickers;
    public boolean isWhitelisted;

    public static class Sticker {
        public String imageFileName;
        public List<String> emojis;
    }

    public StickerPack(Parcel in) {
        identifier = in.readString();
        name = in.readString();
        publisher = in.readString();
        trayImageFile = in.readString();
        stickers = new ArrayList<>();
        // The count written first drives the loop. For example, 3 stickers are read back with i =
        // 3, 2, 1.
        for (int i = in.readInt(); i > 0; i--) {
            Sticker sticker = new Sticker();
            sticker.imageFileName = in.readString();
            sticker.emojis = in.createStringArrayList();
            stickers.add(sticker);
        }
        // The boolean travels as one byte, 1 for true, matching the last write in writeToParcel.
        isWhitelisted = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeString(name);
        dest.writeString(publisher);
        dest.writeString(trayImageFile);
        // The size goes before the stickers so the reader knows how many to read back.
        dest.writeInt(stickers.size());
        for (Sticker sticker : stickers) {
            dest.writeString(sticker.imageFileName);
            dest.writeStringList(sticker.emojis);
        }
        dest.writeByte((byte) (isWhitelisted ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR so that getParcelableExtra and list extras can
     * rebuild packs.
     */
    public static final Creator<StickerPack> CREATOR = new Creator<StickerPack>() {
        @Override
        public StickerPack createFromParcel(Parcel in) {
            return new StickerPack(in);
        }

        @Override
        public StickerPack[] newArray(int size) {
            return new StickerPack[size];
        }
    };
}

// Stand-in for play-services-base's SafeParcel reader (R8-renamed package U0; the callers never
// name this class). It reads the layout U0.c_2 writes. A Creator calls beginObject, then
// readHeader for each field until the object's end, reading the ids it knows and skipping the
// rest, then finishObject; every read leaves the parcel just after the field.
package U0;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class b_2 {
    private b_2() {
    }

    /** Reads an object header; returns the position where the object ends. */
    public static int beginObject(Parcel parcel) {
        int header = parcel.readInt();
        if (fieldId(header) != c_2.OBJECT_ID) {
            throw new BadParcelableException("Expected object header, got 0x" + Integer.toHexString(header));
        }
        int size = size(parcel, header);
        int start = parcel.dataPosition();
        if (size < 0 || start + size > parcel.dataSize()) {
            throw new BadParcelableException("Object size " + size + " runs past the parcel end");
        }
        return start + size;
    }

    /** Reads a whole object whose one known field, id, is a Parcelable; the rest is skipped. */
    public static <T> T readObjectField(Parcel parcel, int id, Parcelable.Creator<T> creator) {
        int end = beginObject(parcel);
        T value = null;
        while (parcel.dataPosition() < end) {
            int header = readHeader(parcel);
            if (fieldId(header) == id) {
                value = readParcelable(parcel, header, creator);
            } else {
                skip(parcel, header);
            }
        }
        finishObject(parcel, end);
        return value;
    }

    public static int readHeader(Parcel parcel) {
        return parcel.readInt();
    }

    public static int fieldId(int header) {
        return header & 0xFFFF;
    }

    public static int readInt(Parcel parcel, int header) {
        int size = size(parcel, header);
        if (size != 4) {
            throw new BadParcelableException("Field " + fieldId(header) + " has size " + size + ", expected 4");
        }
        return parcel.readInt();
    }

    public static <T> T readParcelable(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        int size = size(parcel, header);
        if (size == 0) {
            return null;
        }
        int start = parcel.dataPosition();
        T value = creator.createFromParcel(parcel);
        parcel.setDataPosition(start + size);
        return value;
    }

    public static String readString(Parcel parcel, int header) {
        int size = size(parcel, header);
        if (size == 0) {
            return null;
        }
        int start = parcel.dataPosition();
        String value = parcel.readString();
        parcel.setDataPosition(start + size);
        return value;
    }

    public static ArrayList<String> readStringList(Parcel parcel, int header) {
        int size = size(parcel, header);
        if (size == 0) {
            return null;
        }
        int start = parcel.dataPosition();
        ArrayList<String> value = parcel.createStringArrayList();
        parcel.setDataPosition(start + size);
        return value;
    }

    /** Skips a field this reader does not know. */
    public static void skip(Parcel parcel, int header) {
        int size = size(parcel, header);
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    /** Checks that the fields ended exactly at the object's end. */
    public static void finishObject(Parcel parcel, int end) {
        if (parcel.dataPosition() != end) {
            throw new BadParcelableException("Object ends at " + parcel.dataPosition() + ", expected " + end);
        }
    }

    private static int size(Parcel parcel, int header) {
        int size = header >>> 16;
        return size == c_2.SIZE_FOLLOWS ? parcel.readInt() : size;
    }
}

// Stand-in for play-services-base's SafeParcel writer (R8-renamed U0.c_2). Layout: every field
// starts with an int header whose low 16 bits are the field id and whose high 16 bits are the
// data size in bytes, or 0xFFFF when the size follows as a separate int. An object is a field
// with id 0x4F45 holding its fields; its size is written as a placeholder and patched at the end.
// U0.b_2 reads this layout. a, b, h and l are the names l1/l_2 calls; the rest serve other stubs.
package U0;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class c_2 {
    static final int OBJECT_ID = 0x4F45;
    static final int SIZE_FOLLOWS = 0xFFFF;

    private c_2() {
    }

    /** Begins an object; returns the position to pass to b. */
    public static int a(Parcel parcel) {
        return beginField(parcel, OBJECT_ID);
    }

    /** Ends the object begun at start, patching its size. */
    public static void b(Parcel parcel, int start) {
        finishField(parcel, start);
    }

    /** Writes an int field. */
    public static void h(Parcel parcel, int id, int value) {
        parcel.writeInt((4 << 16) | id);
        parcel.writeInt(value);
    }

    /** Writes a Parcelable field; null is skipped, or written as an empty field when writeNull. */
    public static void l(Parcel parcel, int id, Parcelable value, int flags, boolean writeNull) {
        if (value == null) {
            writeNullField(parcel, id, writeNull);
            return;
        }
        int start = beginField(parcel, id);
        value.writeToParcel(parcel, flags);
        finishField(parcel, start);
    }

    public static void writeString(Parcel parcel, int id, String value, boolean writeNull) {
        if (value == null) {
            writeNullField(parcel, id, writeNull);
            return;
        }
        int start = beginField(parcel, id);
        parcel.writeString(value);
        finishField(parcel, start);
    }

    public static void writeStringList(Parcel parcel, int id, List<String> value, boolean writeNull) {
        if (value == null) {
            writeNullField(parcel, id, writeNull);
            return;
        }
        int start = beginField(parcel, id);
        parcel.writeStringList(value);
        finishField(parcel, start);
    }

    private static void writeNullField(Parcel parcel, int id, boolean writeNull) {
        if (writeNull) {
            parcel.writeInt(id);
        }
    }

    private static int beginField(Parcel parcel, int id) {
        parcel.writeInt((SIZE_FOLLOWS << 16) | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    private static void finishField(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }
}

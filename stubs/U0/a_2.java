// Stand-in for play-services-base's base class of SafeParcel values (R8-renamed U0.a_2).
package U0;

import android.os.Parcelable;

public abstract class a_2 implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }
}

/*
 * Wraps an Android Bundle and stores Parcelable collections in it as ArrayLists under string keys,
 * then reads them back as lists or typed arrays. The no-argument constructor starts from an empty
 * Bundle. The other constructor writes straight into the Bundle it is given.
 */
package lt.cyvania.narvesen.bundle;

import android.os.Bundle;
import android.os.Parcelable;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BaseBundleHolder {

    private Bundle bundle;

    public BaseBundleHolder() {
        this(new Bundle());
    }

    public BaseBundleHolder(Bundle bundle) {
        this.bundle = bundle;
    }

    public <T extends Parcelable> void putCollection(String key, Collection<T> collection) {
        // A null collection is skipped, so any value already stored under the key stays in place.
        if (null != collection) {
            bundle.putParcelableArrayList(key, new ArrayList<>(collection));
        }
    }

    /**
     * Calling this with no arguments stores an empty list, while an explicit null array is
     * ignored.
     */
    public <T extends Parcelable> void setCollection(String key, T... collection) {
        if (null != collection) {
            ArrayList<T> list = new ArrayList<>();
            for (T item : collection) {
                list.add(item);
            }
            bundle.putParcelableArrayList(key, list);
        }
    }

    public <T extends Parcelable> List<T> getList(String key) {
        return bundle.getParcelableArrayList(key);
    }

    public <T extends Parcelable> T[] getArray(String key, Class<T> clazz) {
        List<T> list = getList(key);
        // Array.newInstance creates an array of the runtime class clazz, which is needed because T
        // is erased. A missing key gives null rather than an empty array.
        return null == list ? null : list.toArray((T[]) Array.newInstance(clazz, list.size()));
    }

    public Bundle getBundle() {
        return bundle;
    }
}

/*
 * Stand-in for the data binding runtime (androidx.databinding:databinding-runtime), which no registry serves.
 * A value that tells its callbacks when another value is set.
 */
package androidx.databinding;

public class ObservableField<T> extends BaseObservable {
    private T mValue;

    public ObservableField(T value) {
        mValue = value;
    }

    public ObservableField() {
    }

    public T get() {
        return mValue;
    }

    public void set(T value) {
        if (value != mValue) {
            mValue = value;
            notifyChange();
        }
    }
}

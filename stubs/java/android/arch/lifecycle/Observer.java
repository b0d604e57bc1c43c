package android.arch.lifecycle;

/** Stand-in for android.arch.lifecycle:livedata-core's Observer: told each new value of a LiveData. */
public interface Observer<T> {
    void onChanged(T t);
}

package android.arch.lifecycle;

/** Stand-in for android.arch.lifecycle:livedata-core's MutableLiveData: LiveData with a public setter. */
public class MutableLiveData<T> extends LiveData<T> {
    @Override
    public void postValue(T value) {
        super.postValue(value);
    }

    @Override
    public void setValue(T value) {
        super.setValue(value);
    }
}

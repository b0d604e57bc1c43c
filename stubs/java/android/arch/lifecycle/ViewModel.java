package android.arch.lifecycle;

/** Stand-in for android.arch.lifecycle:viewmodel's ViewModel: state kept in a ViewModelStore until it is cleared. */
public abstract class ViewModel {
    protected void onCleared() {
    }
}

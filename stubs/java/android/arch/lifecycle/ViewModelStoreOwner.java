package android.arch.lifecycle;

/** Stand-in for android.arch.lifecycle:viewmodel's ViewModelStoreOwner. */
public interface ViewModelStoreOwner {
    ViewModelStore getViewModelStore();
}

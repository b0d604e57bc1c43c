/*
 * Unlike the library's LiveData, setValue, observe and removeObserver here never check that they
 * run on the main thread.
 */
package android.arch.lifecycle;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for LiveData of android.arch.lifecycle:livedata-core, which is not served here, with
 * only what the support library calls: it holds a value and hands each new one to the observers
 * whose owner is at least started, and drops an observer when its owner is destroyed.
 */
public abstract class LiveData<T> {
    private final Map<Observer<T>, Binding> mObservers = new LinkedHashMap<>();
    private T mValue;
    private int mVersion;
    private int mActiveCount;

    public void observe(LifecycleOwner owner, Observer<T> observer) {
        // An observer added again under another owner is silently ignored here, while the library
        // throws IllegalArgumentException.
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED
                || mObservers.containsKey(observer)) {
            return;
        }
        Binding binding = new Binding(owner, observer);
        mObservers.put(observer, binding);
        owner.getLifecycle().addObserver(binding);
    }

    public void removeObserver(Observer<T> observer) {
        Binding binding = mObservers.remove(observer);
        if (binding != null) {
            binding.mOwner.getLifecycle().removeObserver(binding);
            binding.setActive(false);
        }
    }

    public boolean hasActiveObservers() {
        return mActiveCount > 0;
    }

    public T getValue() {
        return mValue;
    }

    protected void setValue(T value) {
        mVersion++;
        mValue = value;
        for (Binding binding : new ArrayList<>(mObservers.values())) {
            binding.deliver();
        }
    }

    protected void postValue(final T value) {
        // Every post is delivered here, while the library keeps only the latest value posted
        // before the main thread runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setValue(value);
            }
        });
    }

    protected void onActive() {
    }

    protected void onInactive() {
    }

    private class Binding implements GenericLifecycleObserver {
        final LifecycleOwner mOwner;
        final Observer<T> mObserver;
        boolean mActive;
        int mSeenVersion;

        Binding(LifecycleOwner owner, Observer<T> observer) {
            mOwner = owner;
            mObserver = observer;
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            Lifecycle.State state = mOwner.getLifecycle().getCurrentState();
            if (state == Lifecycle.State.DESTROYED) {
                removeObserver(mObserver);
            } else {
                setActive(state.isAtLeast(Lifecycle.State.STARTED));
            }
        }

        void setActive(boolean active) {
            if (active == mActive) {
                return;
            }
            mActive = active;
            mActiveCount += active ? 1 : -1;
            if (active && mActiveCount == 1) {
                onActive();
            } else if (!active && mActiveCount == 0) {
                onInactive();
            }
            deliver();
        }

        void deliver() {
            if (mActive && mSeenVersion < mVersion) {
                mSeenVersion = mVersion;
                mObserver.onChanged(mValue);
            }
        }
    }
}

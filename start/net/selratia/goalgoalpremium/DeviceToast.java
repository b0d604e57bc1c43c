package net.selratia.goalgoalpremium;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's toast, for the start and the tests: Robolectric's text toast has no view, while on a
 * device, at this app's target SDK 28, it has one that stays in a window while the toast shows.
 * This one does the same, so that MainActivity's back key can tell whether its toast still shows.
 */
@Implements(Toast.class)
public class DeviceToast extends ShadowToast {
    private View mView;

    @Implementation
    protected View getView() {
        // One view per toast, made on first use, so show() and the removal act on the same view.
        if (mView == null) {
            mView = new TextView(RuntimeEnvironment.getApplication());
        }
        return mView;
    }

    @Implementation
    protected void show() {
        super.show();
        final View view = getView();
        final WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE);
        // The view sits in a window while the toast lasts, so MainActivity can tell from it
        // whether the toast still shows.
        windows.addView(view, new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_TOAST));
        // 3500 and 2000 ms are the platform's long and short toast times.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                windows.removeView(view);
            }
        }, getDuration() == Toast.LENGTH_LONG ? 3500 : 2000);
    }
}

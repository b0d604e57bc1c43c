/*
 * Runs MainActivity under Robolectric as a scripted session. start publishes day files, serves
 * them through a TipsServer and builds the activity; for each click named in -Dclicks it performs
 * the click, waits, prints a screen report and writes a PNG. The static helpers are shared with
 * JobsTest: publish names day files by date, perform turns a name into a back press, a pull
 * gesture, a view click or a menu click, settle waits for loading to end, and popupOpen reports
 * the popup. Callers run settle after each perform before reading the screen.
 */
package net.selratia.goalgoalpremium;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import example.tips.TipsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

/**
 * The start: runs MainActivity under Robolectric, its host here, against the tips stand-in of
 * stubs/, with stubs/tips/sample.json published as yesterday's, today's and tomorrow's day file
 * (or, with -Dtips=FOLDER, that folder's day files). After the start and after each click of
 * -Dclicks (view or menu item ids by their R names, "back", "pull" for pull to refresh) it prints
 * what the screen shows and writes target/screen-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * How many toasts have already been reported, so each print lists only toasts shown since the
     * previous one; being static, it counts across the whole run.
     */
    private static int sToastsSeen;

    @Test
    public void start() throws Exception {
        File folder = new File(System.getProperty("tips", "target/tips"));
        // Without -Dtips the sample is published as yesterday, today and tomorrow; with it, the
        // given folder is served as it is.
        if (System.getProperty("tips") == null) {
            publish(new File("stubs/tips/sample.json"), folder, 1, 0, -1);
        }
        TipsServer server = new TipsServer(folder);
        server.useAsProxy();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(activity);
        print(activity, "start", 0);
        int step = 1;
        // Commas separate clicks. Blank entries, including the single one from an empty property,
        // are skipped and don't advance step, so screen-N numbers follow the clicks actually
        // performed.
        for (String click : System.getProperty("clicks", "").split(",")) {
            if (!click.trim().isEmpty()) {
                perform(activity, click.trim());
                settle(activity);
                print(activity, click.trim(), step++);
            }
        }
        server.stop();
    }

    /** Copies a day file into folder under the ddMMyy names of the given days back from today. */
    static void publish(File dayFile, File folder, int... daysBack) throws Exception {
        folder.mkdirs();
        for (int days : daysBack) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_YEAR, -days);
            // Locale.ENGLISH keeps the digits ASCII whatever the default locale; days of 1 give
            // yesterday's name, negative days give future days.
            String name = new SimpleDateFormat("ddMMyy", Locale.ENGLISH).format(c.getTime()) + ".json";
            // REPLACE_EXISTING lets a later publish overwrite a day's file, which the refresh test
            // relies on.
            Files.copy(dayFile.toPath(), new File(folder, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Lets the requests be answered and the main looper run until, with no day loading (progress
     * dialog or refresh spinner), it stays idle; ten seconds at most.
     */
    static void settle(MainActivity activity) throws InterruptedException {
        // Wall-clock deadline: settle gives up after 10 s even if loading never ends.
        long end = System.currentTimeMillis() + 10000;
        // Five quiet passes in a row are needed, and any busy pass resets the count to 0, so a
        // return takes at least about 250 ms of real sleep.
        for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; ) {
            // Real sleep gives the server's threads and the app's background requests time to
            // answer; the looper's clock alone does not run them.
            Thread.sleep(50);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A showing ProgressDialog or a spinning refresh counts as loading even while the
            // looper is idle.
            boolean loading = dialog instanceof ProgressDialog && dialog.isShowing()
                    || activity.mSwipeRefreshLayout.isRefreshing();
            quiet = shadowOf(Looper.getMainLooper()).isIdle() && !loading ? quiet + 1 : 0;
            // Advances the main looper's clock by 100 ms each pass, running the delayed tasks due
            // within it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static void perform(MainActivity activity, String name) throws Exception {
        if (name.equals("back")) {
            activity.onBackPressed();
        } else if (name.equals("pull")) {
            View list = activity.mSwipeRefreshLayout;
            long t = SystemClock.uptimeMillis();
            // The gesture is DOWN at y=10, MOVE to 60, 300 and 600, then UP at 600, in 10 ms
            // steps; i reaches ys.length for the UP, where Math.min holds the index at 3.
            int[] ys = {10, 60, 300, 600};
            for (int i = 0; i <= ys.length; i++) {
                int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, 100, ys[Math.min(i, ys.length - 1)], 0));
            }
            // The spinner's animation, at whose end the refresh starts, runs as the window is drawn.
            for (int i = 0; i < 3; i++) {
                draw(activity);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            }
        } else {
            // Looks the name up as an R.id field by reflection; an unknown name throws
            // NoSuchFieldException.
            int id = R.id.class.getField(name).getInt(null);
            View view = activity.findViewById(id);
            // The popup's layout is searched only when the activity has no such view and the popup
            // is showing.
            if (view == null && popupOpen(activity)) {
                view = activity.popLayout.findViewById(id);
            }
            if (view == null) {
                // A name with no view is taken as a menu item id.
                shadowOf(activity).clickMenuItem(id);
            } else if (view.isEnabled()) {
                view.performClick();
            }
        }
    }

    /** The popup's window holds popLayout while it is shown. */
    static boolean popupOpen(MainActivity activity) {
        return activity.popLayout.getRootView().getParent() != null;
    }

    private static void print(MainActivity activity, String after, int step) throws Exception {
        StringBuilder out = new StringBuilder("== after " + after + "\n");
        out.append("date: ").append(text(activity.findViewById(R.id.dateHolder))).append('\n');
        out.append("buttons: [").append(text(activity.previousButton)).append("] [")
                .append(text(activity.todayButton)).append("]\n");
        RecyclerView list = activity.findViewById(R.id.recycleView);
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row without teamsValue is reported as the subscription row.
            if (row.findViewById(R.id.teamsValue) == null) {
                out.append("row: [subscription button]\n");
                continue;
            }
            out.append("row:");
            for (int id : new int[] {R.id.countyLeagueLabel, R.id.teamsValue, R.id.scoreView,
                    R.id.pickValue, R.id.oddValue, R.id.statusValue}) {
                out.append(" | ").append(text(row.findViewById(id)));
            }
            out.append('\n');
        }
        TextView empty = activity.findViewById(R.id.empty_view);
        if (empty.isShown()) {
            out.append("empty: ").append(empty.getText()).append('\n');
        }
        if (popupOpen(activity)) {
            out.append("popup: open\n");
        }
        // Moves sToastsSeen up to the current toast count, adding a line per new toast.
        for (; sToastsSeen < ShadowToast.shownToastCount(); sToastsSeen++) {
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Progress dialogs are left out; an AlertDialog prints as "title - message", and any other
        // dialog prints the text of its content's first child.
        if (dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
            out.append("dialog: ").append(dialog instanceof AlertDialog
                    ? shadowOf((AlertDialog) dialog).getTitle() + " - " + shadowOf((AlertDialog) dialog).getMessage()
                    : text(((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0))).append('\n');
        }
        // Drains the started-activity queue, so each intent is printed once.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            out.append("started: ").append(intent).append(' ').append(intent.getExtras()).append('\n');
        }
        if (activity.isFinishing()) {
            out.append("activity: finished\n");
        }
        System.out.print(out);
        // step numbers the file: 0 after start, then 1, 2 and so on per click.
        try (FileOutputStream png = new FileOutputStream("target/screen-" + step + ".png")) {
            draw(activity).compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    /** Draws the window as a frame of now, as the device's renderer would. */
    private static Bitmap draw(MainActivity activity) throws Exception {
        View window = activity.getWindow().getDecorView();
        // mAttachInfo and its mDrawingTime are hidden framework fields, reached by reflection;
        // stamping the current uptime lets running animations, such as the refresh spinner, draw
        // their state as of now.
        Field attachInfo = View.class.getDeclaredField("mAttachInfo");
        attachInfo.setAccessible(true);
        Object info = attachInfo.get(window);
        Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
        drawingTime.setAccessible(true);
        drawingTime.setLong(info, SystemClock.uptimeMillis());
        // An ARGB_8888 bitmap the size of the decor view, which must already be laid out for the
        // size to be nonzero.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}

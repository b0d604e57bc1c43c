/*
 * Drives MainActivity under Robolectric through its user-facing jobs. Each test publishes day
 * files into a temporary folder that a TipsServer serves to the app's requests, builds the
 * activity, then asserts on what the list, buttons, toasts and dialogs show. Start supplies the
 * shared steps: publish copies a day file under a date name, perform clicks a view, menu item,
 * back key or pull gesture, and settle waits until loading has finished. serve pins the default
 * time zone to GMT before every test and stop restores it, so day labels and kick-off times are
 * predictable.
 */
package net.selratia.goalgoalpremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import example.tips.TipsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/** Each job of JOBS.md through MainActivity, against the tips stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * A one-game day file in JSON whose home team is filled in through %s, so a test can tell from
     * the first row which day's file the list shows; the "? - ?" score leaves the game unplayed.
     */
    private static final String GAME = "[{\"country\": \"A\", \"home_team\": \"%s\", \"away_team\": \"B\","
            + " \"score\": \"? - ?\", \"prediction\": \"1\", \"time\": \"12:00\", \"odds\": 2}]";

    /**
     * A fresh folder per test keeps one test's day files from being served to the next.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * The JVM default zone before the test. TimeZone.setDefault is global, so stop puts this back
     * to keep it from leaking into later tests.
     */
    private TimeZone mZone;
    private TipsServer mServer;
    private File mFolder;
    /**
     * Kept so a test can pause, stop and destroy the activity and then call start again, to check
     * what survives a rebuild.
     */
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;

    @Before
    public void serve() throws Exception {
        mZone = TimeZone.getDefault();
        // GMT makes day(...) and the app agree on which calendar day is today and gives kick-off
        // times no offset; tests that need another zone set it after this.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        mFolder = temp.newFolder();
        // The server answers the app's requests from mFolder; the errors test later points
        // http.proxyPort at its own socket instead.
        mServer = new TipsServer(mFolder);
        mServer.useAsProxy();
    }

    @After
    public void stop() {
        mServer.stop();
        TimeZone.setDefault(mZone);
    }

    /**
     * daysBack counts from today: 0 publishes today's file, 1 yesterday's and -1 tomorrow's.
     */
    private void publish(int daysBack) throws Exception {
        Start.publish(new File("stubs/tips/sample.json"), mFolder, daysBack);
    }

    /** Writes a day file of one game whose home team names it. */
    private void publishOne(int daysBack, String home) throws Exception {
        File one = temp.newFile();
        Files.write(one.toPath(), String.format(GAME, home).getBytes());
        Start.publish(one, mFolder, daysBack);
    }

    /**
     * setup() runs create, start and resume; settle then waits for the first day's load, so
     * assertions see the loaded list rather than the progress state.
     */
    private void start() throws Exception {
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        Start.settle(mActivity);
    }

    /**
     * Settling after every click lets any reload the click started finish before the test reads
     * the screen.
     */
    private void click(String name) throws Exception {
        Start.perform(mActivity, name);
        Start.settle(mActivity);
    }

    private RecyclerView list() {
        return mActivity.findViewById(R.id.recycleView);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private String firstHome() {
        // The teams text reads "home - away", so index 0 of the split is the home team: "Arsenal -
        // Chelsea" gives "Arsenal".
        return text(list().getChildAt(0), R.id.teamsValue).split(" - ")[0];
    }

    /**
     * Formats the date daysBack days from now in the default zone and locale, the form the app's
     * labels are expected to match; a negative count gives a future day.
     */
    private String day(int daysBack, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -daysBack);
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(c.getTime());
    }

    private int background(View view) {
        // Throws ClassCastException if the view's background is not a plain color.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void todaysTipsAreListed() throws Exception {
        publish(0);
        start();
        View row = list().getChildAt(0);
        assertEquals("England - 15:00", text(row, R.id.countyLeagueLabel));
        assertEquals("Arsenal - Chelsea", text(row, R.id.teamsValue));
        assertEquals("2 - 1", text(row, R.id.scoreView));
        assertEquals("Arsenal Win", text(row, R.id.pickValue));
        assertEquals("1.85", text(row, R.id.oddValue));
        assertEquals("WON", text(row, R.id.statusValue));
        // A won tip colours both its status and its pick green; the lost row below has its status
        // in the pick colour.
        int green = ContextCompat.getColor(mActivity, R.color.green);
        assertEquals(green, background(row.findViewById(R.id.statusValue)));
        assertEquals(green, background(row.findViewById(R.id.pickValue)));
        View lost = list().getChildAt(1);
        assertEquals("LOST", text(lost, R.id.statusValue));
        assertEquals(ContextCompat.getColor(mActivity, R.color.pick), background(lost.findViewById(R.id.statusValue)));
        assertEquals(day(0, "EEEE, MMMM d, yyyy"), ((TextView) mActivity.findViewById(R.id.dateHolder)).getText());
    }

    @Test
    public void freeTipsThenTheSubscriptionRow() throws Exception {
        publish(0);
        start();
        // With an empty purse the list holds three tips and, as the fourth row, the subscription
        // button; only that last row has a subscribeButton.
        assertEquals(4, list().getChildCount());
        assertNull(list().getChildAt(2).findViewById(R.id.subscribeButton));
        assertNotNull(list().getChildAt(3).findViewById(R.id.subscribeButton));
    }

    @Test
    public void rewardedVideoUnlocksATipKeptForTheDay() throws Exception {
        publish(0);
        start();
        // The subscription button opens the popup; its reward button grants one tip, closes the
        // popup and toasts the grant.
        click("subscribeButton");
        assertTrue(Start.popupOpen(mActivity));
        Start.perform(mActivity, "pop_reward_button");
        assertFalse(Start.popupOpen(mActivity));
        assertEquals("You received 1 tip!\n", ShadowToast.getTextOfLatestToast());
        // The next video has not loaded before the looper runs.
        mActivity.ShowPopup(mActivity.todayButton);
        Start.perform(mActivity, "pop_reward_image");
        assertEquals(mActivity.getString(R.string.reward_unavailable), ShadowToast.getTextOfLatestToast());
        // Once settled, the unlocked tip is a fifth row and the subscription button moves down to
        // index 4.
        Start.settle(mActivity);
        assertEquals(5, list().getChildCount());
        assertNotNull(list().getChildAt(4).findViewById(R.id.subscribeButton));
        // It loads again after closing.
        click("subscribeButton");
        click("pop_reward_button");
        assertEquals(6, list().getChildCount());
        // After a rebuild the purse is still 2 and today's list still shows both unlocked tips.
        mController.pause().stop().destroy();
        start();
        assertEquals(2, MainActivity.rewardPurse);
        assertEquals(6, list().getChildCount());
    }

    @Test
    public void savedPurseCountsOnlyOnTheDayItWasEarned() throws Exception {
        publish(0);
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("net.selratia.goalgoalpremium.preferences", Context.MODE_PRIVATE);
        // A purse stamped with yesterday's yyyyMMdd reads as 0 on start, while the same purse
        // stamped with today's date is restored as 2.
        prefs.edit().putString("KEY_REWARD_TIME", day(1, "yyyyMMdd")).putInt("KEY_USER_REWARD", 2).commit();
        start();
        assertEquals(0, MainActivity.rewardPurse);
        mController.pause().stop().destroy();
        prefs.edit().putString("KEY_REWARD_TIME", day(0, "yyyyMMdd")).putInt("KEY_USER_REWARD", 2).commit();
        start();
        assertEquals(2, MainActivity.rewardPurse);
    }

    @Test
    public void previousDaysAndBackTowardToday() throws Exception {
        publish(0);
        publishOne(1, "Yesterday");
        start();
        // With yesterday's file up the previous button reads YESTERDAY; once on yesterday it names
        // the day before in "d MMM" form, and back returns to today.
        assertEquals("YESTERDAY", mActivity.previousButton.getText().toString());
        click("previousButton");
        assertEquals("Yesterday", firstHome());
        assertEquals(day(1, "EEEE, MMMM d, yyyy"), ((TextView) mActivity.findViewById(R.id.dateHolder)).getText());
        assertEquals(day(2, "d MMM"), mActivity.previousButton.getText().toString());
        click("back");
        assertEquals("Arsenal", firstHome());
        assertEquals("YESTERDAY", mActivity.previousButton.getText().toString());
        // The fifteen clicks end on a blank, disabled button; any click on it does nothing,
        // because Start.perform skips disabled views. One back then brings previousValueCounter to
        // 14 and re-enables the button, labelled fifteen days back.
        for (int i = 0; i < 15; i++) {
            click("previousButton");
        }
        assertEquals("", mActivity.previousButton.getText().toString());
        assertFalse(mActivity.previousButton.isEnabled());
        click("back");
        assertEquals(14, mActivity.previousValueCounter);
        assertEquals(day(15, "d MMM"), mActivity.previousButton.getText().toString());
        assertTrue(mActivity.previousButton.isEnabled());
    }

    @Test
    public void backOnTodayAsksAgainBeforeExit() throws Exception {
        publish(0);
        start();
        // A first back on today only shows the press_back_to_exit toast. After three idle seconds
        // that toast's window is gone, so the next back counts as a first press again and shows a
        // second toast; a back while that toast still shows finishes the activity.
        click("back");
        assertEquals(mActivity.getString(R.string.press_back_to_exit), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        click("back");
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(mActivity.isFinishing());
        click("back");
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void tomorrowWhenItsFileIsUp() throws Exception {
        publish(0);
        // Publishing with -1 puts up tomorrow's file; todayButton then toggles between the two
        // days, labelled with the day it goes to.
        publishOne(-1, "Tomorrow");
        start();
        assertEquals("TOMORROW", mActivity.todayButton.getText().toString());
        click("todayButton");
        assertEquals("Tomorrow", firstHome());
        assertEquals("TODAY", mActivity.todayButton.getText().toString());
        click("todayButton");
        assertEquals("Arsenal", firstHome());
        assertEquals("TOMORROW", mActivity.todayButton.getText().toString());
    }

    @Test
    public void pullToRefreshReloadsTheDayShown() throws Exception {
        publish(0);
        start();
        // Overwrites today's file after the first load, so only a reload can show "Refreshed".
        publishOne(0, "Refreshed");
        click("pull");
        assertEquals("Refreshed", firstHome());
    }

    /** Sets a zone in which the local hour now is the one given. */
    private void localHour(int hour) {
        // An offset in whole hours, kept in -12..11. Example: asking for hour 6 when it is 20:00
        // GMT gives floorMod(6 - 20 + 12, 24) - 12 = 22 - 12 = 10, a GMT+10 zone where it is
        // 06:00.
        int offset = Math.floorMod(hour - Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY) + 12, 24) - 12;
        // "%+03d" always prints a sign and two digits, as in "GMT+10:00" or "GMT-05:00".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.ENGLISH, "GMT%+03d:00", offset)));
    }

    private String emptyText() {
        TextView empty = mActivity.findViewById(R.id.empty_view);
        // isShown is false if the view or any ancestor is hidden; that case is reported as "not
        // shown".
        return empty.isShown() ? empty.getText().toString() : "not shown";
    }

    @Test
    public void emptyDayText() throws Exception {
        // Nothing is published, so every day loads empty. At 06:00 local time today reads
        // currently_analyzing, still after a reward; a past day reads no_tips_were_added_on; at
        // 16:00 today reads no_reliable_tips_today.
        localHour(6);
        start();
        assertEquals(mActivity.getString(R.string.currently_analyzing), emptyText());
        mActivity.ShowPopup(mActivity.todayButton);
        click("pop_reward_button");
        assertEquals(mActivity.getString(R.string.currently_analyzing), emptyText());
        click("previousButton");
        assertEquals(mActivity.getString(R.string.no_tips_were_added_on), emptyText());
        mController.pause().stop().destroy();
        // The zone is changed before start so the rebuilt activity sees 16:00 from its first load.
        localHour(16);
        start();
        assertEquals(mActivity.getString(R.string.no_reliable_tips_today), emptyText());
    }

    private String errorDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives the title of a showing AlertDialog, or "none" when the latest dialog is absent, of
        // another kind or dismissed.
        return dialog instanceof AlertDialog && dialog.isShowing()
                ? shadowOf((AlertDialog) dialog).getTitle().toString() : "none";
    }

    @Test
    public void errorsShowTheDialogOrTheNetworkToast() throws Exception {
        File today = new File(mFolder, day(0, "ddMMyy") + ".json");
        // A game with only a country can't be read as a tip, so serving it as today's file brings
        // up the error dialog at start.
        byte[] broken = "[{\"country\": \"A\"}]".getBytes();
        Files.write(today.toPath(), broken);
        start();
        assertEquals(mActivity.getString(R.string.error_title), errorDialog());
        ShadowDialog.getLatestDialog().dismiss();
        // Pull to refresh needs a list.
        publish(0);
        click("todayButton");
        // Breaking the file again after the list is on screen makes the pull's reload fail.
        Files.write(today.toPath(), broken);
        click("pull");
        assertEquals(mActivity.getString(R.string.error_title), errorDialog());
        ShadowDialog.getLatestDialog().dismiss();
        // With the server stopped, requests can't connect, and both a pull and a day change show
        // the dialog.
        mServer.stop();
        click("pull");
        assertEquals(mActivity.getString(R.string.error_title), errorDialog());
        ShadowDialog.getLatestDialog().dismiss();
        click("previousButton");
        assertEquals(mActivity.getString(R.string.error_title), errorDialog());
        ShadowDialog.getLatestDialog().dismiss();
        // A body cut short is an error too.
        ServerSocket cut = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        System.setProperty("http.proxyPort", String.valueOf(cut.getLocalPort()));
        Start.perform(mActivity, "previousButton");
        Socket socket = cut.accept();
        // The header promises 99 body bytes, but only "[" follows before the socket closes, so the
        // body ends short.
        socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 99\r\n\r\n[".getBytes());
        socket.close();
        Start.settle(mActivity);
        assertEquals(mActivity.getString(R.string.error_title), errorDialog());
        ShadowDialog.getLatestDialog().dismiss();
        // A failure that comes back while the app is stopped shows its dialog on return.
        Start.perform(mActivity, "previousButton");
        socket = cut.accept();
        // Pausing, stopping and saving state before the connection is closed makes the failure
        // arrive while the activity is stopped; closing the listening socket also makes any later
        // connection fail.
        mController.pause().stop().saveInstanceState(new Bundle());
        cut.close();
        socket.close();
        Start.settle(mActivity);
        // The dialog is expected after restart, before resume.
        mController.restart();
        assertEquals(mActivity.getString(R.string.error_title), errorDialog());
        mController.resume();
        ConnectivityManager manager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a day change shows the network_is_unavailable toast.
        shadowOf(manager).setActiveNetworkInfo(null);
        click("previousButton");
        assertEquals(mActivity.getString(R.string.network_is_unavailable), ShadowToast.getTextOfLatestToast());
    }

    private Intent started(String name) throws Exception {
        click(name);
        // Takes the next intent from the shadow's queue of started activities, so each intent is
        // returned once.
        return shadowOf(mActivity).getNextStartedActivity();
    }

    @Test
    public void menuAndRateLinkStartTheirPages() throws Exception {
        publish(0);
        start();
        assertTrue(mActivity.getSupportActionBar().isShowing());
        // The toolbar sits under appcompat's action_bar id; its menu is expected to hold six
        // items.
        Menu menu = ((Toolbar) mActivity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
        assertEquals(6, menu.size());
        assertEquals(mActivity.getString(R.string.exit), menu.findItem(R.id.exit).getTitle());
        // Three separate controls are each expected to open this app's store details page.
        for (String rate : new String[] {"rater", "rate_us", "nav_rate"}) {
            Intent intent = started(rate);
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("market://details?id=net.selratia.goalgoalpremium", intent.getDataString());
        }
        Intent share = started("share_app");
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(mActivity.getString(R.string.share_msg)
                + "https://play.google.com/store/apps/details?id=net.selratia.goalgoalpremium",
                share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(started("privacy").getDataString().startsWith("https://www.privacypolicies.com/"));
        Intent mail = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // Registers two packages as handlers of plain-text SEND, so the contact action has a
        // choice; the test expects the first package listed here.
        for (String app : new String[] {"com.google.android.gm", "org.example.mail"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = app;
            info.activityInfo.name = app + ".Compose";
            shadowOf(mActivity.getPackageManager()).addResolveInfoForIntent(mail, info);
        }
        Intent contact = started("contact");
        assertEquals("contact@mail.example", contact.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("com.google.android.gm", contact.getComponent().getPackageName());
    }

    private String interstitial() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Any showing dialog that is not an AlertDialog counts as the interstitial.
        return dialog != null && dialog.isShowing() && !(dialog instanceof AlertDialog) ? "shown" : "not shown";
    }

    @Test
    public void adsLoadAndTheInterstitialShowsWhileVisible() throws Exception {
        publish(0);
        start();
        // The ad view is expected to show "Ad" once the activity has started.
        assertEquals("Ad", ((TextView) mActivity.findViewById(R.id.adView)).getText().toString());
        // Twenty seconds of looper time is enough for the interstitial to appear while the
        // activity is resumed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals("shown", interstitial());
        ShadowDialog.getLatestDialog().dismiss();
        mController.pause().stop().destroy();
        start();
        mController.pause();
        // While paused, the same wait shows nothing; the interstitial appears only once the
        // activity is resumed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals("not shown", interstitial());
        mController.resume();
        assertEquals("shown", interstitial());
    }

    @Test
    public void gameTimesInTheDeviceZone() throws Exception {
        // Tokyo is GMT+9 with no daylight saving, so the sample's 15:00 kick-off reads 00:00 and
        // 13:30 reads 21:30; text that is not a time passes through unchanged.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        publish(0);
        start();
        assertEquals("England - 00:00", text(list().getChildAt(0), R.id.countyLeagueLabel));
        assertEquals("21:30", mActivity.localizedTime("13:30"));
        assertEquals("kick-off TBA", mActivity.localizedTime("kick-off TBA"));
        // Singapore's offset was GMT+7:30 in 1970 and is GMT+8 now: the day's offset counts.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Singapore"));
        assertEquals("03:00", mActivity.localizedTime("20:00"));
    }

    @Test
    public void dayFileNames() throws Exception {
        publish(0);
        start();
        // getPreviousDate(n) gives the ddMMyy name of the day n days back; -1 gives tomorrow's
        // name.
        assertEquals(day(0, "ddMMyy"), mActivity.getPreviousDate(0));
        assertEquals(day(3, "ddMMyy"), mActivity.getPreviousDate(3));
        assertEquals(day(-1, "ddMMyy"), mActivity.getPreviousDate(-1));
    }
}

/*
 * Shows one day's list of match tips, fetched as a JSON array from a file under baseUrl named by
 * that day's ddMMyy stamp. The field previousValueCounter picks the day, and the Today, Previous
 * and back controls change it before calling requestData. requestData fetches with OkHttp, parses
 * on the callback thread, and hands over to updateDisplay or showEmptyTextView on the UI thread to
 * relabel the date and buttons. A HEAD probe in isUrlValid decides whether the Today button can
 * jump to tomorrow. Banner, interstitial and rewarded ads run beside this, and the reward count is
 * kept in preferences per calendar day, restored in onCreate and saved in onPause.
 */
package net.selratia.goalgoalpremium;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives rewarded video callbacks itself, so the reward handlers at the end of the class update
 * the purse and the list directly.
 */
public class MainActivity extends AppCompatActivity implements RewardedVideoAdListener {
    static final String TAG = "MainActivity";
    private TextView raterButton;
    String baseUrl = "http://tips.example/btts/";
    /**
     * Both tip URLs are built once, when the activity object is constructed, so they keep that
     * day's date even if the activity stays open past midnight; getPreviousDate(-1) moves one day
     * forward, which gives tomorrow's file name.
     */
    String todayTips = baseUrl + getPreviousDate(0) + ".json";
    String tomorrowTips = baseUrl + getPreviousDate(-1) + ".json";
    /**
     * Only ever set to true, by the HEAD probe in isUrlValid; while true and today is shown, the
     * Today button loads tomorrowTips.
     */
    private boolean tomorrowTipsAvailable = false;
    private static final String PREF_FILE = "net.selratia.goalgoalpremium.preferences";
    private static final String KEY_REWARD_TIME = "KEY_REWARD_TIME";
    private static final String KEY_USER_PRIMARY_EMAIL = "KEY_USER_PRIMARY_EMAIL";
    private static final String KEY_USER_REWARD = "KEY_USER_REWARD";
    private SharedPreferences.Editor mEditor;
    private SharedPreferences mSharedPreferences;
    public static String userPrimaryEmail;
    /**
     * Day stamp, in yyyyMMdd form, of the last reward; onCreate keeps rewardPurse only when this
     * equals today's stamp, so the count starts again each calendar day.
     */
    public static String rewardTime;
    /**
     * Rewards earned on the day in rewardTime, one per onRewarded call whatever amount the reward
     * item reports.
     */
    public static int rewardPurse;

    private InterstitialAd mInterstitialAd;
    private TextView dateView;
    /**
     * Days back from today for the shown list: 0 is today, positive values are past days up to 15,
     * and -1 is tomorrow.
     */
    public int previousValueCounter;
    private boolean viewingToday = false;
    public Button previousButton;
    public Button todayButton;
    private RecyclerView mRecyclerView;
    /**
     * Static, so it is shared by every instance; onResume sets it, onPause clears it, and
     * displayInterstitial shows an ad only while it is true.
     */
    private static boolean activityVisible;
    private TextView mEmptyText;
    private PopupWindow popupWindow = null;
    private AdView mAdView;
    LayoutInflater popLayoutInflater;
    View popLayout;
    ImageButton mRewardImageButton;
    Button mRewardAdButton;
    private RewardedVideoAd mRewardedVideoAd;
    // data received from the server
    private ListViewData[] mListViewData;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * The last exit hint toast; a second back press while it is still on screen finishes the
     * activity.
     */
    private Toast backtoast;
    private String viewUrl = "";
    /**
     * Delay in milliseconds, 20 seconds, between the interstitial finishing its load and the
     * attempt to show it.
     */
    static int Interstitial_Timing = 20000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mSharedPreferences = getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
        userPrimaryEmail = mSharedPreferences.getString(KEY_USER_PRIMARY_EMAIL, "");
        rewardTime = mSharedPreferences.getString(KEY_REWARD_TIME, "");
        // The saved stamp is compared with today's yyyyMMdd value; a stamp from any other day
        // gives a purse of 0 instead of the stored count.
        String rewardTimeToDay = getRewardTime();
        rewardPurse = rewardTime.equalsIgnoreCase(rewardTimeToDay) ?
                mSharedPreferences.getInt(KEY_USER_REWARD, 0) : 0;

        raterButton = findViewById(R.id.rater);
        raterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens this app's store page; if no activity handles the market scheme, the
                // exception is swallowed and the click does nothing.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException anfe) {

                }
            }
        });
        previousValueCounter = 0;
        popLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The popup layout is inflated once here and reused by every ShowPopup call, so the reward
        // button listeners set below stay attached across popups.
        popLayout = popLayoutInflater.inflate(R.layout.dialogue_button, null);
        mRecyclerView = findViewById(R.id.recycleView);
        mEmptyText = findViewById(R.id.empty_view);
        todayButton = findViewById(R.id.todayButton);
        mRewardImageButton = popLayout.findViewById(R.id.pop_reward_image);

        mSwipeRefreshLayout = findViewById(R.id.swipeRefresh);
        dateView = findViewById(R.id.dateHolder);
        previousButton = findViewById(R.id.previousButton);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setHasFixedSize(true);

        // The first load is today's list; the probe then runs on its own thread, and either may
        // finish first, since both end by rerunning setTodayButton.
        requestData(todayTips);
        isUrlValid();

        MobileAds.initialize(this, getString(R.string.ADMOB_APP_ID));

        // Get the ad view from the Main activity
        mAdView = findViewById(R.id.adView);
        // Create an ad request. Check logcat output for the hashed device ID to get test ads on a physical device.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);

        // This activity is its own rewarded listener; the first ad loads now, and each close loads
        // the next.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        AdRequest interstitialAdRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(interstitialAdRequest);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The show attempt waits Interstitial_Timing after the load; displayInterstitial
                // then skips it if the activity is no longer visible.
                new Handler().postDelayed(new Runnable() {
                    //code for loading interstitial after an interval
                    @Override
                    public void run() {
                        if (mInterstitialAd.isLoaded()) {
                            displayInterstitial();
                        } else {
                            Log.d("TAG", "The interstitial wasn't loaded yet.");
                        }
                    }
                }, Interstitial_Timing);
            }
        });
        dateView.setText(date(previousValueCounter));
        todayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From today, with tomorrow's file known to exist, the button moves forward to
                // tomorrow (-1); in every other case, including a past day or tomorrow itself, it
                // returns to today (0). The counter is set after the request is queued; the
                // response handlers read it later to label the date.
                if (tomorrowTipsAvailable && getPreviousDate(previousValueCounter).equalsIgnoreCase(todayDate())) {
                    requestData(tomorrowTips);
                    previousValueCounter = -1;
                } else {
                    requestData(todayTips);
                    previousValueCounter = 0;

                }
            }
        });

        mSwipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshItems();
                    }
                }
        );

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A negative counter (tomorrow) is reset first, so from tomorrow one press goes to
                // counter 1, yesterday; from counter 3 a press loads the day 4 days back.
                if (previousValueCounter < 0) {
                    previousValueCounter = 0;
                }
                previousValueCounter++;
                requestData(baseUrl + getPreviousDate(previousValueCounter) + ".json");
            }
        });

        mRewardAdButton = popLayout.findViewById(R.id.pop_reward_button);
        mRewardAdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the ad has not loaded yet the user gets a toast instead, and the popup closes
                // either way.
                if (mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.show();
                } else {
                    Toast.makeText(MainActivity.this, R.string.reward_unavailable, Toast.LENGTH_LONG).show();
                }
                // popupWindow is only created in ShowPopup. These buttons live inside that
                // popup's layout, so they are only clickable after it has been shown.
                popupWindow.dismiss();
            }
        });

        mRewardImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.show();
                } else {
                    Toast.makeText(MainActivity.this, R.string.reward_unavailable, Toast.LENGTH_LONG).show();
                }
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Queues an asynchronous GET for one day's file and returns at once; results come back through
     * the callbacks below. Without a network nothing is requested, because isNetworkAvailable has
     * already shown a toast and stopped the spinner.
     */
    private void requestData(String passedUrl) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading_tips));
        progressDialog.setCancelable(false);

        if (isNetworkAvailable()) {
            progressDialog.show();
            // During a pull-to-refresh the blocking dialog is dismissed straight away, so only the
            // swipe spinner shows.
            if (mSwipeRefreshLayout.isRefreshing()) {
                progressDialog.dismiss();
            }

            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(passedUrl)
                    .build();

            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // OkHttp calls back on a background thread, so the views and the dialog are
                    // touched on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mSwipeRefreshLayout.setRefreshing(false);
                            progressDialog.dismiss();
                            alertUserAboutError();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        // The body is read before the status is checked; parsing and time
                        // conversion run here on the OkHttp thread, and only the finished array is
                        // handed to the UI thread.
                        String jsonData = response.body().string();
                        Log.v(TAG, jsonData);
                        // Any non-2xx status shows the empty-state text for the chosen day rather
                        // than the error dialog.
                        if (response.isSuccessful()) {
                            mListViewData = getAppDataDetails(jsonData);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateDisplay();
                                    progressDialog.dismiss();
                                    onItemsLoadComplete();
                                }
                            });

                        } else {
                            progressDialog.dismiss();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showEmptyTextView();
                                }
                            });
                        }
                    } catch (JSONException | IOException e) {
                        // Malformed JSON, a missing key or a read failure throws before
                        // mListViewData is assigned, so the old list data stays and the error
                        // dialog is shown.
                        Log.e(TAG, "Exception caught: ", e);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                if (mSwipeRefreshLayout.isRefreshing()) {
                                    mSwipeRefreshLayout.setRefreshing(false);
                                }
                                alertUserAboutError();
                            }
                        });
                    }

                }
            });
        }
    }

    /**
     * Reward day stamp in yyyyMMdd form in the device zone; it differs from the ddMMyy form used
     * for tip file names.
     */
    public String getRewardTime() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        return dateformat.format(new Date(c.getTimeInMillis()));
    }

    /**
     * Long heading for the shown day in the device locale; dayCount is subtracted, so 0 is today,
     * 2 is two days back and -1 is tomorrow.
     */
    public String date(int dayCount) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat dateformat = new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.getDefault());
        c.add(Calendar.DAY_OF_YEAR, -dayCount);
        return dateformat.format(new Date(c.getTimeInMillis()));
    }

    /**
     * Hour of day, 0 to 23, in the device zone, read by parsing the two-digit HH text.
     */
    public int getCurrentHour() {
        SimpleDateFormat dateformat = new SimpleDateFormat("HH", Locale.ENGLISH);
        String dateReturned = dateformat.format(new Date());
        return Integer.parseInt(dateReturned);
    }

    /**
     * Swaps the list for the empty text, and still relabels the heading and buttons for the day
     * that was asked for.
     */
    public void showEmptyTextView() {
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        mRecyclerView.setVisibility(View.GONE);
        mEmptyText.setVisibility(View.VISIBLE);
        dateView.setText(date(previousValueCounter));
        setTodayButton();
        // Past days get a fixed message; today and tomorrow (counter 0 or -1) say no reliable tips
        // from 10:00 local time onward and say tips are still being analysed before that, so at
        // 09:59 the second text shows.
        if (previousValueCounter > 0) {
            mEmptyText.setText(getString(R.string.no_tips_were_added_on));
        } else {
            mEmptyText.setText(getString(getCurrentHour() >= 10 ? R.string.no_reliable_tips_today : R.string.currently_analyzing));
        }
    }

    /**
     * Says Tomorrow only when today is shown and the probe found tomorrow's file, matching the
     * choice the click handler makes.
     */
    private void setTodayButton() {
        setPreviousButton();
        todayButton.setText(getString(getPreviousDate(previousValueCounter).equalsIgnoreCase(todayDate())
                && tomorrowTipsAvailable ? R.string.tomorrow : R.string.today));
    }

    private void setPreviousButton() {
        // Today's view says YESTERDAY instead of a date.
        if (getPreviousDate(previousValueCounter).equalsIgnoreCase(todayDate())) {
            previousButton.setText("YESTERDAY");
        } else {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat dateformat = new SimpleDateFormat("d MMM", Locale.getDefault());
            // Labels the button with the day before the shown one: counter 2 adds -3 days, and
            // tomorrow (-1) adds 0 days, so the label is today's date.
            c.add(Calendar.DAY_OF_YEAR, -previousValueCounter - 1);
            String newDate = dateformat.format(new Date(c.getTimeInMillis()));
            previousButton.setText(newDate);
        }
        // Beyond 14 days back the button is blanked and disabled, so counter 15 is the furthest
        // day this button reaches.
        if (previousValueCounter > 14) {
            previousButton.setText("");
            previousButton.setEnabled(false);
        } else {
            previousButton.setEnabled(true);
        }
    }

    /**
     * File name stamp ddMMyy, day first with a two-digit year; daysPrevious is subtracted, so
     * negative values move forward, and Calendar rolls months and years over.
     */
    public String getPreviousDate(int daysPrevious) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat dateformat = new SimpleDateFormat("ddMMyy", Locale.ENGLISH);
        c.add(Calendar.DAY_OF_YEAR, -daysPrevious);
        return dateformat.format(new Date(c.getTimeInMillis()));
    }

    /**
     * Same value as getPreviousDate(0); comparing with it tests whether the counter points at
     * today.
     */
    public String todayDate() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat dateformat = new SimpleDateFormat("ddMMyy", Locale.ENGLISH);
        return dateformat.format(new Date(c.getTimeInMillis()));
    }

    /**
     * Probes tomorrow's file with a HEAD request off the UI thread; only a 200 response counts,
     * and redirects are turned off for every HttpURLConnection in the process, so a 3xx answer
     * counts as absent.
     */
    public void isUrlValid() {
        new Thread(new Thread() {
            boolean isValid = false;

            @Override
            public void run() {

                try {
                    HttpURLConnection.setFollowRedirects(false);
                    HttpURLConnection con =
                            (HttpURLConnection) new URL(tomorrowTips).openConnection();
                    con.setRequestMethod("HEAD");
                    con.connect();
                    isValid = (con.getResponseCode() == HttpURLConnection.HTTP_OK);

                } catch (Exception e) {
                    e.printStackTrace();
                    isValid = false;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a positive result is applied, so once found the flag stays true for
                        // the activity's life, and a failed later probe leaves it in place.
                        if (isValid) {
                            tomorrowTipsAvailable = isValid;
                            setTodayButton();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Reloads the day currently shown; the swipe gesture calls it.
     */
    void refreshItems() {
        requestData(baseUrl + getPreviousDate(previousValueCounter) + ".json");
    }


    void onItemsLoadComplete() {
        // Stop the refresh animation
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Builds a fresh adapter over the latest mListViewData on every call, so a redraw also picks
     * up state such as a new reward; an empty array shows an empty list rather than the
     * empty-state text.
     */
    private void updateDisplay() {
        mRecyclerView.setVisibility(View.VISIBLE);
        mEmptyText.setVisibility(View.GONE);
        dateView.setText(date(previousValueCounter));
        setTodayButton();

        // This is the adapter for the RecyclerView
        ListViewAdapter adapter = new ListViewAdapter(this, mListViewData);

        mRecyclerView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        mRecyclerView.setLayoutManager(layoutManager);
    }

    private void alertUserAboutError() {
        AlertDialogFragment dialog = new AlertDialogFragment();
        // A failure can come back while the app is in the background, after its state was saved.
        getFragmentManager().beginTransaction().add(dialog, "error_dialog").commitAllowingStateLoss();
    }

    /**
     * Expects a top-level JSON array of objects with country, home_team, away_team, score,
     * prediction, time and odds, and gives one entry per element in the same order. A single
     * missing or mistyped field throws and fails the whole day; an empty array gives an empty
     * result.
     */
    private ListViewData[] getAppDataDetails(String jsonData) throws JSONException {
        JSONArray appData = new JSONArray(jsonData);

        ListViewData[] app = new ListViewData[appData.length()];
        // getting every match's data
        for (int i = 0; i < appData.length(); i++) {
            JSONObject gameData = appData.getJSONObject(i);
            ListViewData eachGame = new ListViewData();
            eachGame.setCountry(gameData.getString("country"));
            eachGame.setHome(gameData.getString("home_team"));
            eachGame.setAway(gameData.getString("away_team"));
            String scoreString = gameData.getString("score");
            eachGame.setScores(scoreString);
            eachGame.setPick(gameData.getString("prediction"));

            String timeString = gameData.getString("time");
            // Converts from GMT+1 to the device zone using the shown day's date, read from
            // previousValueCounter at parse time.
            timeString = localizedTime(timeString);
            eachGame.setTime(timeString);
            eachGame.setOdds(gameData.getDouble("odds"));
            // The outcome is derived from the same score and prediction strings set above.
            eachGame.setOutcome(gameData.getString("score"), gameData.getString("prediction"));
            // saving each game in the ListViewData array
            app[i] = eachGame;
        }
        return app;
    }

    /**
     * Reports whether the active network is connected; if not, it warns with a toast and stops the
     * swipe spinner, which is all the offline handling requestData gets.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();

        boolean isAvailable = false;
        if (networkInfo != null && networkInfo.isConnected()) {
            isAvailable = true;
        } else {
            Toast.makeText(this, R.string.network_is_unavailable, Toast.LENGTH_LONG).show();
            mSwipeRefreshLayout.setRefreshing(false);
        }
        return isAvailable;
    }

    public static boolean isActivityVisible() {
        // Tells us whether the activity in which the ad has been loaded is visible.
        return activityVisible;
    }

    /**
     * Static hooks called from onResume and onPause; the flag is not tied to a particular
     * instance.
     */
    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The visibility flag is set before displayInterstitial so that call can pass its check;
        // the probe reruns on each resume to catch tomorrow's file appearing while the app was
        // away.
        activityResumed();
        displayInterstitial();
        isUrlValid();
        mRewardedVideoAd.resume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mRewardedVideoAd.pause(this);
        // The email, reward stamp and purse are written on every pause with apply, which saves in
        // the background without blocking.
        mEditor.putString(KEY_USER_PRIMARY_EMAIL, userPrimaryEmail);
        mEditor.putString(KEY_REWARD_TIME, rewardTime);
        mEditor.putInt(KEY_USER_REWARD, rewardPurse);
        mEditor.apply();
        activityPaused();
    }

    public void displayInterstitial() {
        // A load that finishes while paused is not shown then; onResume calls this again.
        if (isActivityVisible()) {
            mInterstitialAd.show();
        }
    }

    public void showBanner() {
        mAdView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case R.id.rate_us:
                String packageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException anfe) {

                }
                return true;
            case R.id.nav_rate:
                String appPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {

                }
                return true;
            case R.id.share_app:
                String text = getString(R.string.share_msg) + "https://play.google.com/store/apps/details?id=" + getPackageName();
                ShareApplication(text);
                return true;
            case R.id.privacy:
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.privacypolicies.com/privacy/view/399c8e90b8b25101d41e11d77c2b246a")));
                } catch (ActivityNotFoundException anfe) {

                }
                return true;
            case R.id.contact:
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                final String recipient = "contact@mail.example";
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.enquiries_about) + " Goal Goal Tips");
                emailIntent.setType("text/plain");

                PackageManager pm = getPackageManager();
                List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
                ResolveInfo best = null;
                // Scans every handler of the plain-text send and keeps the last one whose package
                // ends in .gm or whose class name contains the checked substring; with no match
                // the intent is sent untargeted and the system picks or asks for the app.
                for (final ResolveInfo info : matches) {
                    if (info.activityInfo.packageName.endsWith(".gm") ||
                            info.activityInfo.name.toLowerCase().contains("gmail"))
                        best = info;
                }
                if (best != null) {
                    emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
                }
                startActivity(emailIntent);
                // The break hands over to the superclass, unlike the other cases, which return
                // true.
                break;

            case R.id.exit:
                // Ends the process at once, without the onPause that would save the reward state.
                System.exit(0);

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the text through ACTION_SEND with no chooser of its own, so the system picks or asks
     * for the target app.
     */
    void ShareApplication(String text) {
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
        sharingIntent.setType("text/plain");
        startActivity(sharingIntent);
    }

    @Override
    public void onBackPressed() {
        // On today, the first back press shows a hint, and a second one while that toast is still
        // attached to a window finishes the activity. On tomorrow or one day back it returns to
        // today; further back it steps one day toward today, so counter 3 loads counter 2.
        if (previousValueCounter == 0) {
            if (backtoast != null && backtoast.getView().getWindowToken() != null) {
                finish();
            } else {
                backtoast = Toast.makeText(this, R.string.press_back_to_exit, Toast.LENGTH_SHORT);
                backtoast.show();
            }
        } else if (previousValueCounter < 2) {
            previousValueCounter = 0;
            requestData(todayTips);
        } else {
            backPressed();
        }
    }

    void backPressed() {
        // Hides the empty text before the request so a stale message does not show while the
        // nearer day loads.
        mEmptyText.setVisibility(View.GONE);
        previousValueCounter--;
        requestData(baseUrl + getPreviousDate(previousValueCounter) + ".json");
    }

    /**
     * Opens the reward popup at full display size with a transparent background. Each call creates
     * a new PopupWindow around the same inflated layout, and the reward buttons dismiss whichever
     * one was created last.
     */
    public void ShowPopup(View v) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        setAnimation(popLayout);
        popupWindow = new PopupWindow(this);
        popupWindow.setContentView(popLayout);
        popupWindow.setWidth(width);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Outside touches plus focus let a tap outside or the back key close the popup.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setHeight(height);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(popLayout, Gravity.CENTER, 1, 1);
    }

    public void setAnimation(View v) {
        // Grows from zero to full size around the view's centre over 450 ms.
        ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(450);
        v.startAnimation(anim);
    }

    // Reformat the time according to the location of the user
    // The time given is in GMT+1
    public String localizedTime(String timeString) {
        SimpleDateFormat source = new SimpleDateFormat("ddMMyy HH:mm", Locale.ENGLISH);
        // Match times come in GMT+1 and are converted to the device zone with the offset of the
        // day shown. For example, "20:00" becomes "19:00" on a GMT device. Unparseable input is
        // returned unchanged.
        source.setTimeZone(TimeZone.getTimeZone("GMT+01"));
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        try {
            // The day part comes from the shown day, so the offset used is the one in force on
            // that day, including daylight saving.
            return sdf.format(source.parse(getPreviousDate(previousValueCounter) + " " + timeString));
        } catch (ParseException e) {
            e.printStackTrace();
            return timeString;
        }
    }

    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(getString(R.string.reward_ad_unit_id),
                new AdRequest.Builder().build());
    }

    /**
     * Counts one reward and stamps today, so the purse survives a restart on the same day; the
     * toast shows the amount and type the ad reported.
     */
    @Override
    public void onRewarded(RewardItem reward) {

        rewardPurse++;
        rewardTime = getRewardTime();
        Toast.makeText(this, String.format(Locale.getDefault(), getString(R.string.you_received) + "%d %s!\n", reward.getAmount(), reward.getType()),
                Toast.LENGTH_SHORT).show();
        // Only a shown list is redrawn: a day without tips keeps its empty view.
        if (mRecyclerView.getVisibility() == View.VISIBLE) {
            updateDisplay();
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // A shown rewarded ad is replaced here, so the popup buttons have a new one ready.
        loadRewardedVideoAd();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    }

    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

}

/*
 * Shows one news category of one station as a list of segments, and opens a segment's details when
 * a row is tapped. onCreate reads the feed and station indexes from the launch intent, wires the
 * list listeners and starts a forced download; the menu's refresh item starts another.
 * updateNewsFeeds cancels any running task, resets the shared newsFeeds list and the
 * isListDataAvailable flag, and starts DownloadNewsSegmentsTask. That task fetches segments off
 * the main thread, then in onPostExecute adds the result to newsFeeds, binds the adapter, stores
 * the download time in preferences and swaps the spinner back to the refresh item.
 */
package com.calravel.news;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;

import androidx.appcompat.app.ActionBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.calravel.R;
import com.calravel.app.BaseActivity;
import com.calravel.common.ktx.android.ViewKt;
import com.calravel.commons.lang.LangUtils;
import com.calravel.databinding.FragmentNewsBinding;
import com.calravel.pma.feature.main.data.LiveFeeds;
import com.calravel.pma.feature.main.view.SegmentDetailsActivity;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.data.Station;

import java.util.Objects;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class NewsCategoryActivity extends BaseActivity {

    private static final String NEWS_FEEDS_POSITION = "news_feeds_position";
    private static final String STATION_POSITION = "station_position";
    private static final String TAG = NewsCategoryActivity.class.getSimpleName();
    public static final String SELECTED_ARTICLE = "selectedArticle";
    public static final String LAST_NEWS_DOWNLOAD = "lastNewsDownload";
    /**
     * The stored download must be older than this many milliseconds before a non-manual update
     * fetches again; 900,000 ms is 15 minutes.
     */
    public static final int DOWNLOAD_INTERVAL = 900_000;
    private AsyncTask<Void, Void, NewsFeedModel> downloadTask;
    private Station mCurrentStation;
    private PauseOnScrollListener mPauseListener;
    private ArrayList<NewsFeedModel> newsFeeds = new ArrayList<>();
    private ExpandedNewsAdapter expandedNewsAdapter;
    private int showingGroupPosition;
    private MenuItem refreshMenuItem;
    private SharedPreferences sharedPreferences;
    /**
     * False from the start of each update until its first download completes; onPostExecute uses
     * it to decide whether to hand the current list to the adapter.
     */
    private boolean isListDataAvailable;
    private FragmentNewsBinding vb;

    /**
     * Both indexes should be valid positions, because onCreate reads them back with getInt, which
     * yields 0 for an absent extra.
     */
    public static void start(Context context, int newsFeedsIndex, int stationIndex) {
        context.startActivity(new Intent(context, NewsCategoryActivity.class)
                .putExtra(NEWS_FEEDS_POSITION, newsFeedsIndex)
                .putExtra(STATION_POSITION, stationIndex));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If finish() was already called during super.onCreate, setup stops here before any views
        // are inflated or extras read.
        if (isFinishing()) return;
        // Window features must be requested before setContentView, so this precedes the binding
        // inflation; it enables the indeterminate spinner that the refresh indicator methods
        // toggle.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView((vb = FragmentNewsBinding.inflate(getLayoutInflater())).getRoot());

        sharedPreferences = getPreferences(MODE_PRIVATE);

        showingGroupPosition = getIntent().getExtras().getInt(NEWS_FEEDS_POSITION);
        int stationIndex = getIntent().getExtras().getInt(STATION_POSITION);
        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar, "action bar is null");
        // The title comes from the station's feed at showingGroupPosition, the same entry that
        // downloadNewsFeed later fetches.
        actionBar.setTitle(getStationInfoByIndex(stationIndex).getNewsFeeds().get(showingGroupPosition).getTitle());
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);

        // Clearing the stored time makes the next interval check read 0, so the elapsed time is
        // the whole epoch time, far above DOWNLOAD_INTERVAL; commit writes synchronously.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(LAST_NEWS_DOWNLOAD);
        editor.commit();

        // With these flags, image loading keeps running while the list scrolls and pauses only
        // during a fling.
        mPauseListener = new PauseOnScrollListener(ImageLoader.getInstance(), false, true);
        vb.newsList.setOnChildClickListener(onChildClickListener);
        vb.newsList.setOnGroupClickListener(onGroupClickListener);
        vb.newsList.setOnScrollListener(mPauseListener);
        vb.newsList.setVisibility(View.VISIBLE);
        vb.indicator.setVisibility(View.GONE);
        // Must be set before updateNewsFeeds, because downloadNewsFeed reads this station's feeds.
        mCurrentStation = getStationInfoByIndex(stationIndex);
        updateNewsFeeds(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        menu.clear();
        inflater.inflate(R.menu.news_category_menu, menu);
        refreshMenuItem = menu.findItem(R.id.menu_refresh);
        // A download is started in onCreate before the menu exists, so the refresh item starts
        // hidden with the spinner shown; hideRefreshIndicator reverses both when the task posts
        // its result.
        refreshMenuItem.setVisible(false);
        setSupportProgressBarIndeterminateVisibility(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            updateNewsFeeds(true);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // Positions map straight into the adapter's data: groupPosition picks the feed model
            // and childPosition picks a segment within it.
            final Segment segment = expandedNewsAdapter.getData().get(groupPosition).segments.get(childPosition);
            SegmentDetailsActivity.start(NewsCategoryActivity.this, segment);
            return false;
        }
    };
    ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // Returning true consumes group clicks, so tapping a header never expands or collapses
            // a group.
            return true;
        }
    };

    /**
     * Returns null when index is past the end of the model's station list.
     */
    private Station getStationInfoByIndex(int index) {
        List<Station> list = getModel().getStations();
        if (index < list.size()) return list.get(index);
        return null;
    }

    private void showRefreshIndicator() {
        if (!isDestroyed()) {
            // The menu item is null until onCreateOptionsMenu has run, which can be after the
            // first download starts.
            if (refreshMenuItem != null)
                refreshMenuItem.setVisible(false);
            setSupportProgressBarIndeterminateVisibility(true);
        }
    }

    private void hideRefreshIndicator() {
        if (!isDestroyed()) {
            if (refreshMenuItem != null)
                refreshMenuItem.setVisible(true);
            setSupportProgressBarIndeterminateVisibility(false);
        }
    }

    private void updateNewsFeeds(boolean isUserManualStarted) {
        // An AsyncTask cancelled while running does not reach onPostExecute, so only the newest
        // download updates the list and the stored time.
        if (downloadTask != null && downloadTask.getStatus() != AsyncTask.Status.FINISHED)
            downloadTask.cancel(true);
        long lastDownload = sharedPreferences.getLong(LAST_NEWS_DOWNLOAD, 0);
        Long nowMillis = System.currentTimeMillis();
        Long d = nowMillis - lastDownload;
        // Example: a download stored at t followed by a call at t + 600,000 gives d = 600,000,
        // which is not above 900,000, so nothing is fetched unless isUserManualStarted is true.
        if (d > DOWNLOAD_INTERVAL || isUserManualStarted) {
            // A new list object replaces the old one, so an existing adapter keeps showing the
            // previous list until onPostExecute passes this one in through setNewsFeeds.
            newsFeeds = new ArrayList<>();
            isListDataAvailable = false;
            showRefreshIndicator();
            downloadNewsFeed();
        }
    }

    private void downloadNewsFeed() {
        NewsFeedModel feed = new NewsFeedModel();
        feed.title = mCurrentStation.getNewsFeeds().get(showingGroupPosition).getTitle();
        feed.url = mCurrentStation.getNewsFeeds().get(showingGroupPosition).getUrl();
        downloadTask = new DownloadNewsSegmentsTask(feed);
        downloadTask.execute();
    }

    private class DownloadNewsSegmentsTask extends AsyncTask<Void, Void, NewsFeedModel> {

        private final Integer limit;
        private final NewsFeedModel newsFeedModel;

        public DownloadNewsSegmentsTask(NewsFeedModel newsFeedModel) {
            this.newsFeedModel = newsFeedModel;
            this.limit = null;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected NewsFeedModel doInBackground(Void... params) {
            String feedUrl = newsFeedModel.url;
            if (LangUtils.isNotEmpty(feedUrl)) {
                try {
                    URL url = new URL(feedUrl);
                    // The result is stored on the model passed to the constructor rather than
                    // returned.
                    newsFeedModel.segments = LiveFeeds.fetchNews(url, null, 0, limit, null);
                } catch (MalformedURLException e) {
                    // After a malformed URL, segments keep whatever value the new model was given
                    // when it was built.
                    Log.w(TAG, "Invalid feedUrl format " + feedUrl, e);
                }

            } else {
                // Null segments make onPostExecute show the connection problem layout.
                newsFeedModel.segments = null;
            }
            // onPostExecute ignores its argument and reads the model captured by the constructor
            // instead.
            return null;
        }

        @Override
        protected void onPostExecute(NewsFeedModel feedModel) {
            if (vb != null) {
                ViewKt.setDisplaying(vb.connectionProblemLayout, newsFeedModel.segments == null);
            }
            // The adapter is created once, on the first completed download, bound to whatever list
            // newsFeeds referred to at that moment.
            if (expandedNewsAdapter == null) {
                expandedNewsAdapter = new ExpandedNewsAdapter(NewsCategoryActivity.this, newsFeeds);
                expandedNewsAdapter.isGroupViewHidden = true;
                if (vb != null) vb.newsList.setAdapter(expandedNewsAdapter);
            }
            newsFeeds.add(newsFeedModel);
            // Only the first completed download into a fresh list pushes it into the adapter.
            if (!isListDataAvailable) {
                expandedNewsAdapter.setNewsFeeds(newsFeeds);
                expandedNewsAdapter.notifyDataSetChanged();
            }
            // The download time is saved even when the fetch produced no segments, so the interval
            // check then counts from this attempt.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(LAST_NEWS_DOWNLOAD, System.currentTimeMillis());
            editor.commit();
            isListDataAvailable = true;
            hideRefreshIndicator();
        }
    }

}

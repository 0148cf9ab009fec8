/*
 * Feeds an ExpandableListView with news: each NewsFeedModel is a group header showing its title,
 * and its segments are the child rows. A child row shows the segment title, a tag-stripped short
 * description, a speaker icon when an audio URL is present, and a thumbnail loaded asynchronously
 * through Universal Image Loader. The header is swapped for an empty layout when isGroupViewHidden
 * is set, and setArrowShowed toggles the header arrow and redraws. The feed list is held as a
 * copy, which setNewsFeeds replaces.
 */
package com.calravel.news;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.calravel.R;
import com.calravel.pma.core.resizer.Resizer;
import com.calravel.pma.core.resizer.Size;
import com.calravel.rbm.data.Segment;

import java.util.ArrayList;

public class ExpandedNewsAdapter extends BaseExpandableListAdapter
{
    public static final int IMAGE_WIDTH = 200;
    public static final int IMAGE_HEIGHT = 200;
    private final LayoutInflater mInflater;
    private final Context mContext;
    private ArrayList<NewsFeedModel> mData;
    /**
     * When true, getGroupView inflates empty_view instead of the news header.
     */
    public boolean isGroupViewHidden;
    private boolean isArrowShowed;


    public ArrayList<NewsFeedModel> getData()
    {
        return mData;
    }

    private DisplayImageOptions displayOptions;

    /**
     * Built on first use and then shared by all rows. An empty or failing URI shows no_image.
     * Resetting the view before loading keeps a recycled row from briefly showing an old
     * thumbnail. Images fade in over 500 ms and are cached on disc and in memory.
     */
    private DisplayImageOptions getDisplayOptions()
    {
        if (displayOptions == null)
        {
            displayOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.no_image)
                    .showImageOnFail(R.drawable.no_image)
                    .resetViewBeforeLoading(true)
                    .displayer(new FadeInBitmapDisplayer(500))
                    .cacheOnDisc(true)
                    .cacheInMemory(true)
                    .build();
        }

        return displayOptions;
    }

    public ExpandedNewsAdapter(Context context, ArrayList<NewsFeedModel> newsFeeds)
    {
        mContext = context;
        mData = new ArrayList<>(newsFeeds);
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setNewsFeeds(ArrayList<NewsFeedModel> newsFeeds){
        // Only the reference is swapped. The list redraws on the next notifyDataSetChanged or
        // layout pass.
        mData = new ArrayList<NewsFeedModel>(newsFeeds);
    }


    /**
     * Gives a thumbnail the image_loading_bg colour while it loads. Failure, completion and
     * cancellation all clear the colour to transparent.
     */
    ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            if (view != null)
                view.setBackgroundColor(view.getResources().getColor(R.color.image_loading_bg));
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (view != null)
                view.setBackgroundColor(Color.TRANSPARENT);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (view != null)
                view.setBackgroundColor(Color.TRANSPARENT);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            if (view != null)
                view.setBackgroundColor(Color.TRANSPARENT);
        }
    };

    public void setArrowShowed(boolean arrowShowed) {
        isArrowShowed = arrowShowed;
        notifyDataSetChanged();
    }
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Positions outside the data give null instead of throwing.
        if (groupPosition < mData.size() && childPosition < mData.get(groupPosition).segments.size()) {
            return mData.get(groupPosition).segments.get(childPosition);
        }
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        NewsRowHolder holder;

        // With no recycled view, a row is inflated and its holder stored as the tag. Otherwise the
        // recycled view's holder is reused, and the same row view is filled again.
        if (convertView == null)
        {
            holder = new NewsRowHolder();
            holder.view = mInflater.inflate(R.layout.item_news_row, parent, false);
            holder.view.setTag(holder);
        }
        else
        {
            holder = (NewsRowHolder) convertView.getTag();
        }

        // When a position is out of range, the holder's view is returned unfilled, still showing
        // whatever it last held.
        if (groupPosition < mData.size() && childPosition < mData.get(groupPosition).segments.size()) {
            final Segment item = mData.get(groupPosition).segments.get(childPosition);

            TextView title = (TextView) holder.view.findViewById(R.id.newsTitle);
            TextView subTitle = (TextView) holder.view.findViewById(R.id.newsSubTitle);
            ImageView audioIndicatorImageView = (ImageView) holder.view.findViewById(R.id.speakerIcon);

            title.setText(Html.fromHtml(item.getTitle()));

            // The non-greedy "<.+?>" removes each tag separately, so "<b>Hi</b> there" becomes "Hi
            // there". Html.fromHtml still decodes any remaining entities.
            String segmentShortDescription = item.getShortDescription().replaceAll("<.+?>", "");

            subTitle.setText(Html.fromHtml(segmentShortDescription));

            final String audioUrl = item.getAudioUrl();
            if (audioUrl != null && audioUrl.length() > 0) {
                    audioIndicatorImageView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the icon's space in the layout, so rows with and without audio
                // stay aligned.
                audioIndicatorImageView.setVisibility(View.INVISIBLE);
            }

            // Asks the resizer for a 1:1 image URL at 100. A null or empty URI makes the loader
            // show no_image through the display options.
            String imageUrl = Resizer.createResizerUriOrNull(item.getImageUrl(), Size.Ratio1x1, 100, Resizer.Justify.NONE, null);
            ImageView thumbnail = (ImageView) holder.view.findViewById(R.id.newsThumbnail);
            ImageLoader.getInstance().displayImage(imageUrl, thumbnail, getDisplayOptions(), imageLoadingListener);
        }

        return holder.view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Gives 0 for positions beyond the data or when a group has no segments list.
        if (groupPosition < mData.size() && mData != null  && mData.get(groupPosition).segments != null) {
            return mData.get(groupPosition).segments.size();
        } else
            return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Out-of-range positions return the Integer 0 rather than null.
        return (groupPosition < mData.size()) ? mData.get(groupPosition) : 0;
    }

    @Override
    public int getGroupCount() {
        return mData.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        ((ExpandableListView) parent).expandGroup(groupPosition);
        View v;
        if (isGroupViewHidden) {
            // A new view is inflated on every call, and convertView is not reused for headers.
            v = mInflater.inflate(R.layout.empty_view, parent, false);
        } else {
            v = mInflater.inflate(R.layout.item_news_header, parent, false);
            if (!isArrowShowed) {
                v.findViewById(R.id.arrowTextView).setVisibility(View.GONE);
            } else {
                v.findViewById(R.id.arrowTextView).setVisibility(View.VISIBLE);
            }
            if (groupPosition < mData.size()) {
                TextView rowTitle = (TextView) v.findViewById(R.id.rowTitle);
                rowTitle.setText(mData.get(groupPosition).title);
            }
        }

        return v;



    }

    @Override
    public boolean hasStableIds() {
        // Ids are the group and child positions themselves, which the adapter reports as stable.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Stored as the row view's tag, so a recycled row skips inflation. Its subviews are still
     * found by id on each bind.
     */
    public class NewsRowHolder
    {
        View view;
        Segment segments;
    }
}

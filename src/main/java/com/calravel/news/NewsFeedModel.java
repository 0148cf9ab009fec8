package com.calravel.news;

import com.calravel.rbm.data.Segment;

import java.util.List;

/**
 * One news feed of a station with the segments read from it (null: the feed could not be read).
 */
public class NewsFeedModel {
    public String title;
    public String url;
    /**
     * Null means the feed could not be read; an empty list is a read feed with no items.
     */
    public List<Segment> segments;
}

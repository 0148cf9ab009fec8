package com.calravel.pma.feature.pbs.tvss.data.net.dto;

import com.calravel.rbm.data.Program;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * One program airing on a feed. {@code start_time} is the local "HHmm" start on the schedule's day;
 * {@link #dateTime} is filled from it once the day is known (see Schedule#setDate).
 */
public class Listing {
    public String title;
    public String description;
    public String episode_title;
    public String episode_description;
    public String start_time;
    public int minutes;
    public int program_id;
    public String nola_root;
    public List<Image> images;

    /**
     * Transient, so Gson neither reads nor writes these; they are filled after loading.
     */
    public transient DateTime dateTime;
    transient Program foundProgram;
    transient String foundImage;
    transient boolean imageSearched;

    /** Minutes from midnight to the start, e.g. "1930" gives 1170. */
    public int getStartTimeMinutes() {
        // Expects at least four digits, hours first; a null or shorter start_time throws.
        return Integer.parseInt(start_time.substring(0, 2)) * 60 + Integer.parseInt(start_time.substring(2, 4));
    }

    /** True when the listing is on air at {@code time}: from its start, up to but not at its end. */
    public boolean checkTime(DateTime time) {
        // dateTime stays null until setDay runs, so an undated listing is never on air.
        return dateTime != null && !time.isBefore(dateTime) && time.isBefore(dateTime.plusMinutes(minutes));
    }

    void setDay(DateTime day) {
        final int start = getStartTimeMinutes();
        // start / 60 is the hour and start % 60 the minute: 1170 gives 19:30 on the given day, in
        // that day's zone.
        dateTime = day.withTimeAtStartOfDay().withHourOfDay(start / 60).withMinuteOfHour(start % 60);
    }

    /**
     * The images list is rebuilt through imageMapper; a null images list stays null in the copy.
     */
    Listing deepCopy(ImageMapper imageMapper) {
        final Listing copy = new Listing();
        copy.title = title;
        copy.description = description;
        copy.episode_title = episode_title;
        copy.episode_description = episode_description;
        copy.start_time = start_time;
        copy.minutes = minutes;
        copy.program_id = program_id;
        copy.nola_root = nola_root;
        if (images != null) {
            copy.images = new ArrayList<>(images.size());
            for (Image image : images) copy.images.add(imageMapper.map(image));
        }
        // Joda DateTime is immutable, so the copy shares it. foundProgram is shared too, not
        // copied.
        copy.dateTime = dateTime;
        copy.foundProgram = foundProgram;
        copy.foundImage = foundImage;
        copy.imageSearched = imageSearched;
        return copy;
    }

    public interface ImageMapper {
        Image map(Image image);
    }
}

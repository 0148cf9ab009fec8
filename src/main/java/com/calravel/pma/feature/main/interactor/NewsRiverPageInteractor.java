/*
 * Static helpers for the news river page. They schedule a reload for the next segment start and
 * find the segment running now, each comparing against one captured current time.
 */
package com.calravel.pma.feature.main.interactor;

import com.annimon.stream.IntPair;
import com.annimon.stream.Objects;
import com.annimon.stream.OptionalInt;
import com.annimon.stream.Stream;
import com.calravel.common.ktx.java.time.ClosedTimeInterval;
import com.calravel.rbm.data.SegmentShortInfo;

import io.reactivex.rxjava3.core.Maybe;

import java.time.Duration;
import java.time.ZonedDateTime;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class NewsRiverPageInteractor {

    public static Maybe<?> scheduleNextReload(List<SegmentShortInfo> infos) {
        ZonedDateTime now = ZonedDateTime.now();
        // Takes the first future start date in list order, not the earliest one.
        // Duration.getSeconds drops any fraction, so a start 90.7 s away gives a 90 s timer. With
        // no future start, the result is Maybe.empty(), which completes without emitting.
        return Stream.of(infos)
                .map(SegmentShortInfo::getStartDate)
                .filter(Objects::nonNull)
                .filter(datetime -> now.isBefore(datetime))
                .findFirst()
                .mapToLong(startDate -> Duration.between(now, startDate).getSeconds())
                .mapToObj(seconds -> Maybe.timer(seconds, TimeUnit.SECONDS))
                .orElse(Maybe.empty());
    }

    public static OptionalInt indexOfCurrent(List<SegmentShortInfo> shortInfos) {
        ZonedDateTime now = ZonedDateTime.now();
        // Gives the index of the first segment whose closed interval contains now, or an empty
        // OptionalInt when the list is empty or no segment matches.
        return Stream.of(shortInfos)
            .findIndexed((i, info) -> isEnabledForTime(info, now))
            .mapToInt(IntPair::getFirst);
    }

    private static boolean isEnabledForTime(SegmentShortInfo info, ZonedDateTime dateTime) {
        ZonedDateTime startDate = info.getStartDate();
        ZonedDateTime endDate = info.getEndDate();
        ClosedTimeInterval interval = new ClosedTimeInterval(startDate, endDate);
        ClosedTimeInterval.Relation relation = interval.relationOf(dateTime);
        return relation == ClosedTimeInterval.Relation.INSIDE;
    }

}

/*
 * Caches one string value per key in a database table through CacheRecordDao, with an expiry time
 * fixed when the value is saved. load returns the value as a Maybe only while its expiry is still
 * in the future. When load finds the record expired, it purges old records and returns empty. save
 * stores the value with an expiry of the configured duration less two minutes.
 */
package com.calravel.pma.feature.nowplaying.data.producers.scheduler;

import android.util.Log;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.calravel.pra.app.cache.CacheRecord;
import com.calravel.pra.app.cache.CacheRecordDao;

import io.reactivex.rxjava3.core.Maybe;

import org.threeten.bp.Duration;
import org.threeten.bp.Instant;
import org.threeten.bp.temporal.ChronoUnit;

class DbCache {
    private static final String TAG = "DbCache";

    private final String key;
    private final Duration expiration;
    private final CacheRecordDao cache;

    DbCache(String key, Duration expiration, CacheRecordDao cache) {
        this.key = key;
        this.expiration = expiration;
        this.cache = cache;
    }

    Maybe<String> load() {
        // findByKey may give null; Stream.ofNullable turns that into an empty stream, so a missing
        // record ends as Maybe.empty.
        final Optional<String> dailyOpt = Stream.ofNullable(cache.findByKey(key))
                .findFirst()
                .flatMap(this::checkRecordExpiration)
                .map(CacheRecord::getValue);
        return dailyOpt.map(Maybe::just).orElseGet(Maybe::empty);
    }

    private Optional<CacheRecord> checkRecordExpiration(CacheRecord cacheRecord) {
        final Instant now = Instant.now();
        final Instant expireOn = cacheRecord.getExpireOn();
        Log.d(TAG, "daily is in cache; expireOn=" + expireOn + "; now=" + now);

        // A record expiring exactly now counts as expired. The purge receives only now and not the
        // key, so this call does not limit it to this key.
        if (!expireOn.isAfter(now)) {
            final int deletedRecords = cache.deleteOlderThan(now);
            Log.d(TAG, "Record is expired. Old records deleted: " + deletedRecords + ";");
            return Optional.empty();
        }

        return Optional.of(cacheRecord);
    }

    void save(String value) {
        final CacheRecord cacheRecord = CacheRecord.create(key, value, getExpiration());
        final long id = cache.insert(cacheRecord);
        Log.d(TAG, "save() id=" + id);
    }

    private Instant getExpiration() {
        // For example, a value saved with a one-hour expiration is treated as expired 58 minutes
        // later.
        return Instant.now().plus(expiration).minus(2, ChronoUnit.MINUTES);
    }
}

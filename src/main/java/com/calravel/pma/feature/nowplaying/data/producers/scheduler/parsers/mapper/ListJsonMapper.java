/*
 * Turns a parsed JSON response into a stream of SongInfo. apply walks the configured root path key
 * by key until it reaches a JSON array. It strips the walked prefix from the metadata map so field
 * paths become relative to each element, then hands each element to SnapshotJsonMapper.
 * parseObjectOrArray produces the input by trying an array first and falling back to an object.
 */
package com.calravel.pma.feature.nowplaying.data.producers.scheduler.parsers.mapper;

import com.annimon.stream.Exceptional;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Function;
import com.annimon.stream.function.ThrowableFunction;
import com.annimon.stream.function.ThrowableSupplier;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.calravel.commons.func.Tuple;
import com.calravel.commons.func.Tuple2;
import com.calravel.pma.feature.nowplaying.data.SongInfo;

import java.util.List;
import java.util.NoSuchElementException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListJsonMapper extends BaseMapper<Object> {
    public ListJsonMapper(MetadataMap metadataMap) {
        super(metadataMap);
    }

    @Override
    public Stream<SongInfo> apply(Object object) throws JSONException {
        final String rootPath = Strings.nullToEmpty(metadataMap.findRootPath());
        final List<String> splittedRootPath = pathSplitter.splitToList(rootPath);
        final Tuple2<JSONArray, String> findResult = findJsonArray(object, splittedRootPath);
        final JSONArray jsonArray = findResult.get1();
        final String wholePathToObject = findResult.get2();

        final int size = jsonArray.length();
        // When the input was already the array, the walked path is empty and the map is used
        // unchanged.
        final MetadataMap metadataMapWithinArray =
                wholePathToObject.isEmpty() ? metadataMap : metadataMap.removeRootPath(wholePathToObject);

        final SnapshotJsonMapper snapshotJsonMapper = new SnapshotJsonMapper(metadataMapWithinArray);
        return Stream.range(0, size)
                .custom(flatMap(jsonArray::getJSONObject))
                .map(snapshotJsonMapper::buildSnapshot);
    }

    // Elements whose mapping throws are skipped instead of failing the whole stream.
    private static <T, R> Function<Stream<T>, Stream<R>> flatMap(ThrowableFunction<T, R, ?> fun) {
        return stream -> stream.flatMap(it -> tryit(() -> fun.apply(it)));
    }

    private static <T> Stream<T> tryit(ThrowableSupplier<T, ?> supplier) {
        // Exceptional captures the throw, and a null result also becomes an empty stream through
        // ofNullable, so each input yields zero or one output.
        return Exceptional.of(supplier::get).map(Stream::ofNullable).getOrElse(Stream::empty);
    }

    /**
     * Stops at the first array even if path segments remain, and returns the array with the
     * dot-joined segments actually used. For example, path data.items.extra over
     * {"data":{"items":[...]}} stops after two steps and returns "data.items". A missing key makes
     * get throw JSONException, and a non-object value on the way fails the cast.
     */
    static Tuple2<JSONArray, String> findJsonArray(Object object, List<String> path) throws JSONException {
        int index = 0;
        int pathSize = path.size();
        Object curObject = object;

        while (!(curObject instanceof JSONArray) && index < pathSize) {
            JSONObject curJObject = (JSONObject) curObject;
            final String key = path.get(index);
            curObject = curJObject.get(key);
            index++;
        }
        // Reached when the path ran out without meeting an array.
        if (!(curObject instanceof JSONArray)) {
            throw new NoSuchElementException("Not found array");
        }

        final String wholePathToObject = Joiner.on(".").join(path.subList(0, index));
        return Tuple.of((JSONArray) curObject, wholePathToObject);
    }

    public static Exceptional<Object> parseObjectOrArray(String response) {
        // If neither parse succeeds, the returned Exceptional carries the failure instead of
        // throwing.
        return Exceptional.<Object>of(() -> new JSONArray(response))
                .recover(throwable -> new JSONObject(response));
    }
}

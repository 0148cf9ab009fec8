/*
 * Loads a station's daily TV schedule, gives each listing one image URL and links listings to the
 * station's on-demand programs. loadScheduleWithImages tries a memory cache keyed by call sign and
 * day, then a cache of raw network loads, then the API. A schedule from either network source is
 * prepared before it is stored in memory. A listing without an image of its own starts a single
 * program match over the whole schedule, and the matched program's logo is used instead.
 * findAssociatedProgram reuses those matches or runs matching on demand; work runs on the io
 * scheduler and results arrive on the Android main thread.
 */
package com.calravel.pma.feature.pbs.tvss

import com.calravel.App
import com.calravel.pma.feature.pbs.tvss.data.net.PbsScheduleApi
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Image
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Listing
import com.calravel.pma.feature.pbs.tvss.data.net.dto.NO_PROGRAM_FOUND
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Schedule
import com.calravel.pma.feature.pbs.tvss.data.net.dto.getImageOrNull
import com.calravel.pma.feature.pbs.tvss.data.net.dto.getProgramFor
import com.calravel.pma.feature.pbs.tvss.data.net.dto.isImageSearched
import com.calravel.pma.feature.pbs.tvss.data.net.dto.setFoundImage
import com.calravel.pma.feature.pbs.tvss.data.net.dto.setFoundProgram
import com.calravel.rbm.data.Program
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import org.joda.time.DateTime

class ScheduleManager(private val key: String, private val api: PbsScheduleApi) {
    /**
     * Prepared schedules by call sign, then by day start; these are what callers receive.
     */
    private val schedules = mutableMapOf<String, MutableMap<DateTime, Schedule>>()
    /**
     * Schedules stored straight after an API load, keyed by call sign and day start.
     */
    private val networkCache = mutableMapOf<Pair<String, DateTime>, Schedule>()
    /**
     * Program lists fetched per station id and reused for later matching.
     */
    private val rbmProgramsMemCache = mutableMapOf<Int, List<Program>>()

    fun loadScheduleWithImages(
        stationId: Int, callSign: String, date: DateTime
    ): Single<Schedule> {
        // Caches key on the day start, so 10:00 and 22:00 on one day hit the same entry; the API
        // still gets the original date.
        val dateTime = date.withTimeAtStartOfDay()
        val memCache = schedulesMemCache(callSign)
        val networkCacheKey = callSign to dateTime

        // A null from the callable completes the Maybe empty, so a miss falls through to the next
        // source in concat.
        val mem = Maybe.fromCallable { memCache[dateTime] }
        val network = Maybe.concat(
            Maybe.fromCallable { networkCache[networkCacheKey] }.map {
                // A network-cache hit is handed to deepCopy, with each image passed through
                // imageCacheMapper, before preparation mutates it.
                it.deepCopy { cachedImage -> imageCacheMapper(cachedImage) }
            },
            api.schedule(key, callSign, date).doOnSuccess(networkDateConsumer(date))
                .doOnSuccess { schedule -> networkCache[networkCacheKey] = schedule }.toMaybe()).firstElement()
            .doOnSuccess { schedule ->
                prepareAndCleanImages(schedule, stationId)
            }.doOnSuccess { schedule ->
                memCache[dateTime] = schedule
            }

        // concat subscribes lazily, so the network path runs only on a memory miss.
        return Maybe.concat(mem, network).firstElement()
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).toSingle()
    }

    fun findAssociatedProgram(
        listing: Listing, stationId: Int, callSign: String
    ): Maybe<Program> =
        Maybe.fromCallable {
            // No match (null) makes the Maybe complete empty.
            getAssociatedProgram(listing, stationId, callSign)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    private fun schedulesMemCache(callSign: String) =
        schedules.getOrPut(callSign) { mutableMapOf() }

    private fun requestRbmPrograms(stationId: Int) =
        rbmProgramsMemCache.getOrPut(stationId) {
            App.getStationsService().getIndividualOnDemandPrograms(stationId, true)
        }

    private fun prepareAndCleanImages(schedule: Schedule, stationId: Int) {
        // programs are associated only once, and only when some listing has no own image
        var associated = false
        schedule.forEachListing { listing ->
            val image = findImage(listing.images) ?: run {
                if (!associated) {
                    // Matching covers every listing at once, so later listings without images
                    // already carry a program or NO_PROGRAM_FOUND.
                    associateWithRbmPrograms(schedule, stationId)
                    associated = true
                }
                // After matching, getProgramFor is non-null; the sentinel's logo is used when
                // nothing matched.
                checkNotNull(listing.getProgramFor()) { "Should be either some Program or NO_PROGRAM" }.programLogo
            }
            listing.setFoundImage(image)
            // Only the chosen URL stays on the listing; the raw image list is dropped.
            listing.images = null
        }
    }

    private fun associateWithRbmPrograms(
        schedule: Schedule, stationId: Int
    ) {
        schedule.forEachListing {
            // Each listing is matched again even if it already has a program; the program list
            // comes from the per-station cache.
            associateProgram(it, requestRbmPrograms(stationId))
        }
    }

    private fun associateProgram(listing: Listing, programs: List<Program>?): Program? {
        val equalsByNolaRoot = { program: Program ->
            program.coveNolaRoot.equals(
                listing.nola_root, true
            )
        }
        val equalsByTitle = { program: Program ->
            program.title.equals(listing.title, true)
        }
        // Despite its name this is a case-sensitive substring test of the listing title within the
        // program title; a null listing title never matches.
        val equalsByTitleJaroWinkler = { program: Program ->
            listing.title?.let { it in program.title.orEmpty() } == true
        }
        val allPrograms by lazy { programs?.asSequence() ?: emptySequence() }
        val nolaPrograms by lazy { allPrograms.filter(equalsByNolaRoot) }
        // Memoized because two searches may walk it, so the filter runs once.
        val nolaShowPrograms by lazy { memoizedSequence(nolaPrograms.filter { it.isShow }) }

        // Order: the only program with the listing's nola_root; a show among those by title
        // ignoring case, then by substring; any of those by title, then substring; last, any
        // program by title. Two programs sharing a root make singleOrNull null, so titles decide.
        // The result, null included, is stored on the listing.
        return (nolaPrograms.singleOrNull() ?: nolaShowPrograms.firstOrNull(equalsByTitle)
        ?: nolaShowPrograms.firstOrNull(equalsByTitleJaroWinkler)
        ?: nolaPrograms.firstOrNull(equalsByTitle) ?: nolaPrograms.firstOrNull(
            equalsByTitleJaroWinkler
        ) ?: allPrograms.firstOrNull(equalsByTitle)).also { program ->
            listing.setFoundProgram(program)
        }
    }

    private fun getAssociatedProgram(listing: Listing, stationId: Int, callSign: String): Program? {
        var programFor = listing.getProgramFor()

        if (programFor == null) {
            // An unmatched listing first triggers matching over every cached schedule of this call
            // sign, then is matched itself in case it is in none of them.
            schedulesMemCache(callSign).asSequence().map { it.value }.forEach { schedule ->
                associateWithRbmPrograms(schedule, stationId)
            }
            programFor = associateProgram(listing, requestRbmPrograms(stationId))
        } else {
            // Identity check against the sentinel: a listing already matched with no program
            // reports null.
            if (programFor === NO_PROGRAM_FOUND) {
                programFor = null
            }
        }

        return programFor
    }

    companion object {
        fun getImage(listing: Listing): String? {
            listing.isImageSearched()
            return listing.getImageOrNull()
        }

        internal fun findImage(images: List<Image>?): String? {
            // Null or empty lists yield no image, which makes prepareAndCleanImages fall back to a
            // program logo.
            if (images.isNullOrEmpty()) {
                return null
            }

            val criteria = listOf(
                ::findImageCriteria1, ::findImageCriteria2, ::findImageCriteria3, ::findImageCriteria4
            )

            // Each criterion scans the whole list before the next, so a later 16:9 mezzanine beats
            // an earlier plain image; within a criterion the first image wins.
            for (criterion in criteria) {
                var res = images.firstOrNull(criterion)
                if (res != null) {
                    return res.image
                }
            }
            return null
        }
    }
}

/** Stores the day on a freshly loaded schedule, which also dates every listing on it. */
private fun networkDateConsumer(date: DateTime) = Consumer<Schedule> { it.setDate(date) }

/**
 * Gives each cached image a new Image object in the copied schedule.
 */
private fun imageCacheMapper(image: Image): Image = image.copy()

/** A sequence that walks [source] once and replays what it got on later walks. */
private fun <T> memoizedSequence(source: Sequence<T>): Sequence<T> {
    val cache by lazy { source.toList() }
    return Sequence { cache.iterator() }
}

/**
 * Both ratio spellings count.
 */
private fun Image.isRatio16x9() = ratio == "16:9" || ratio == "16x9"

/**
 * Case-insensitive substring test; a null type is not mezzanine.
 */
private fun Image.isMezzanine() = type?.contains("mezzanine", true) == true

private fun Image.hasUrl() = !image.isNullOrBlank()

// Image choices, best first: a 16:9 mezzanine, any 16:9, any mezzanine, then any image with a URL.
private fun findImageCriteria1(image: Image) = image.hasUrl() && image.isMezzanine() && image.isRatio16x9()

private fun findImageCriteria2(image: Image) = image.hasUrl() && image.isRatio16x9()

private fun findImageCriteria3(image: Image) = image.hasUrl() && image.isMezzanine()

private fun findImageCriteria4(image: Image) = image.hasUrl()

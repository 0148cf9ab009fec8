/*
 * Builds a Media3 browse tree of root, live stations, on-demand stations, programs and segments as
 * MediaItems, and turns play and search requests into Runnables that start playback. Each media id
 * is a path under a fixed prefix. Live data is read from the station service's station group with
 * a blocking get. On-demand data comes from loadOnDemandOverview through the onDemandData
 * supplier, and the browse, play and search methods all read that OnDemandData. Play methods
 * resolve their targets when called and throw if one is missing; the player itself is only touched
 * when the returned Runnable runs.
 */
package com.calravel.pma.feature.player.service.media3

import android.content.ContentResolver
import android.net.Uri
import android.os.Bundle
import androidx.annotation.DrawableRes
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import com.annimon.stream.ComparatorCompat
import com.annimon.stream.Optional
import com.annimon.stream.Stream
import com.annimon.stream.function.BiFunction
import com.annimon.stream.function.Supplier
import com.google.common.base.Joiner
import com.calravel.App
import com.calravel.R
import com.calravel.commons.extension.android.content.res.Res
import com.calravel.commons.func.Function
import com.calravel.commons.func.Tuple
import com.calravel.commons.func.Tuple2
import com.calravel.commons.func.Tuple3
import com.calravel.commons.lang.LangUtils
import com.calravel.commons.stream.annimon.Suppliers
import com.calravel.pma.StationService
import com.calravel.pma.common.auto.Auto
import com.calravel.pma.feature.main.view.ondemand.ProgramSegmentAdapter
import com.calravel.pma.feature.player.service.common.BrowserUriRequestMapping
import com.calravel.pra.metrics.ConnectedInterface
import com.calravel.pra.metrics.google.OpenOnDemandItemParams
import com.calravel.rbm.api.OnDemandOverview
import com.calravel.rbm.data.Program
import com.calravel.rbm.data.Segment
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.hasStream
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

class PmaBrowserUriRequestHandler(private val stationService: StationService) : BrowserUriRequestMapping<MediaItem> {
	/**
	 * Wrapped in Suppliers.memoize, so the first get runs loadOnDemandOverview on the calling
	 * thread. That thread blocks until every station's overview request has finished.
	 */
	private val onDemandData = Suppliers.memoize { loadOnDemandOverview() }

	override fun empty(): List<MediaItem> {
		return emptyList()
	}

	override fun root(): List<MediaItem> {
		val live = Stream.of(stationService.stationGroup.blockingGet().stations)
			.filter { station: Station -> StationService.Companion.isStationPlayable(station) }
			.toList()
		val onDemandCount = onDemandData!!.get().stations().size
		val liveCount = live.size
		val items = ArrayList<MediaItem>(2)

		// When both kinds of content exist, live stations sit behind one "live" folder next to the
		// on-demand folder. When only live content exists, each playable station is listed
		// straight at the root, so 3 stations give 3 playable root items. With neither, the list
		// is empty.
		if (liveCount > 0 && onDemandCount != 0) {
			items.add(MediaItem.Builder()
				.setMediaId(path("/root/live"))
				.setMediaMetadata(
					MediaMetadata.Builder()
						.setTitle(Res.str(R.string.menu_live_title))
						.setArtworkUri(res2uri(R.drawable.menu_live_icon))
						.setIsBrowsable(true)
						.setIsPlayable(false)
						.build()
				)
				.build())
		} else if (liveCount > 0) {
			for (station in live) {
				items.add(MediaItem.Builder()
					.setMediaId(path("/root/live", station.id))
					.setMediaMetadata(
						MediaMetadata.Builder()
							.setTitle(station.name)
							.setSubtitle(station.tagline)
							.setArtworkUri(res2uri(R.drawable.menu_live_icon))
							.setIsBrowsable(false)
							.setIsPlayable(true)
							.build()
					)
					.build())
			}
		}

		if (onDemandCount > 0) {
			var extras: Bundle? = null
			// With exactly one on-demand station, ondemand() skips the station level and returns
			// its programs directly. This folder then carries the grid hint itself.
			if (onDemandCount == 1) {
				extras = extraStyleBrowsableGrid()
			}

			items.add(MediaItem.Builder()
				.setMediaId(path("/root/ondemand"))
				.setMediaMetadata(
					MediaMetadata.Builder()
						.setTitle(Res.str(R.string.menu_on_demand_title))
						.setArtworkUri(res2uri(R.drawable.menu_on_demand_icon))
						.setIsBrowsable(true)
						.setIsPlayable(false)
						.setExtras(extras)
						.build()
				)
				.build())
		}

		return items
	}

	override fun live(): List<MediaItem> {
		return Stream.of(stationService.stationGroup.blockingGet().stations)
			.filter { station: Station -> station.hasStream() }
			.map { station: Station -> station2playableMediaItem(station) }
			.toList()
	}


	/**
	 * The station is looked up now, so an unknown id throws NoSuchElementException here rather
	 * than inside the Runnable. The Runnable records the selection in the model before starting
	 * live playback.
	 */
	override fun playStation(stationId: Int): Runnable {
		val station = Stream.of(stationService.stationGroup.blockingGet().stations)
			.filter { station: Station -> station.id == stationId }
			.findFirst().orElseThrow()

		return Runnable {
			App.ctx().model().liveSelectedStation = station
			App.ctx().player().playLive(station)
		}
	}

	override fun ondemand(): List<MediaItem> {
		val stations = onDemandData!!.get().stations()
		// Mirrors root(): with one station its program list takes the station's place.
		return when (stations.size) {
			0 -> {
				// no stations with on demand
				emptyList()
			}

			1 -> {
				// only single on demand station with content: show its programs
				val stationId = stations[0].id
				programs(stationId)
			}

			else -> {
				// list stations
				Stream.of(stations)
					.map { station: Station -> browsableItem(station) }
					.toList()
			}
		}
	}

	override fun programs(stationId: Int): List<MediaItem> {
		return Stream.of(onDemandData!!.get().programs(stationId))
			.map { program: Program -> browsableItem(stationId, program) }
			.toList()
	}

	override fun program(stationId: Int, programId: Int): List<MediaItem> {
		return Stream.of(onDemandData!!.get().segments(stationId, programId))
			.map { segment: Segment -> playableItem(stationId, programId, segment) }
			.toList()
	}

	/**
	 * The program, segment and logo are resolved, and metrics are sent, when this method is
	 * called, even if the returned Runnable never runs. An unknown segment id throws.
	 */
	override fun playSegment(stationId: Int, programId: Int, segmentId: Int): Runnable {
		val program = onDemandData!!.get().program(stationId, programId)
		val segment = Stream.of(program.segments)
			.filter { candidate: Segment -> candidate.id == segmentId }
			.findFirst()
			.orElseThrow()

		val programImageUri = getProgramLogo(stationId, programId)
		val programImageUrl = if (programImageUri == null) null else programImageUri.toString()

		sendMetrics(stationId, program, segment)

		return Runnable {
			App.ctx().player().playOnDemandSegment(
				segment,
				program,
				programImageUrl,
				true,
			)
		}
	}

	/**
	 * Matching is tried in order: segments, then programs, then stations. Each later search runs
	 * only if the earlier one found nothing. A query matching a segment's description therefore
	 * wins over a program whose title also matches. If nothing matches, orElseThrow throws.
	 */
	override fun playForSearch(q: String): Runnable {
		return searchForSegment(q!!)
			.map { segmentData: Tuple3<Station, Program, Segment> ->
				playSegment(
					segmentData.get1().id,
					segmentData.get2().id,
					segmentData.get3().id!!
				)
			}
			.or {
				// A program match plays the last entry of that program's segments list.
				searchForProgram(q)
					.map { programData: Tuple2<Station, Program> ->
						playSegment(
							programData.get1().id,
							programData.get2().id,
							programData.get2().segments[programData.get2().segments.size - 1].id!!
						)
					}
			}
			.or {
				// Stations are searched among the on-demand stations, but playStation then looks
				// the id up in the station group.
				searchForStation(q)
					.map { station: Station -> playStation(station.id) }
			}
			.orElseThrow()
	}

	private fun searchForStation(q: String): Optional<Station> {
		return Stream.of(onDemandData!!.get().stations())
			.filter { station: Station -> containsInStation(station, q) }
			.findFirst()
	}

	private fun searchForProgram(q: String): Optional<Tuple2<Station, Program>> {
		return Stream.of(onDemandData!!.get().stations())
			.flatMap { station: Station ->
				Stream.of<Program>(onDemandData.get().programs(station.id))
					.map { program: Program -> Tuple.of(station, program) }
			}
			.filter { tuple: Tuple2<Station, Program> -> containsInProgram(tuple.get2(), q) }
			.findFirst()
	}

	private fun searchForSegment(q: String): Optional<Tuple3<Station, Program, Segment>> {
		return Stream.of(onDemandData!!.get().stations())
			.flatMap { station: Station ->
				Stream.of<Program>(onDemandData.get().programs(station.id))
					.map { program: Program -> Tuple.of(station, program) }
			}
			.flatMap { tuple: Tuple2<Station, Program> ->
				Stream.of<Segment>(onDemandData.get().segments(tuple.get1().id, tuple.get2().id))
					.map { segment: Segment -> Tuple.of(tuple.get1(), tuple.get2(), segment) }
			}
			.filter { tuple: Tuple3<Station, Program, Segment> -> containsInSegment(tuple.get3(), q) }
			.findFirst()
	}

	private fun containsInSegment(segment: Segment, query: String): Boolean {
		return doStringAnalysis(
			query,
			segment,
			Function { segment: Segment -> segment.title },
			Function { segment: Segment -> segment.shortDescription },
			Function { segment: Segment -> segment.segmentDescription })
	}

	private fun containsInStation(station: Station, query: String): Boolean {
		return doStringAnalysis(
			query,
			station,
			Function { station: Station -> station.name })
	}

	private fun containsInProgram(obj: Program, q: String): Boolean {
		return this.doStringAnalysis(q, obj, *arrayOf<Function<Program, String>>(
			Function { obj2:Program -> obj2.title.orEmpty() }
		))
	}

	// true if any normalized picked value contains the normalized query
	private fun <T> doStringAnalysis(
		q: String,
		obj: T,
		vararg pickers: Function<T, String>,
	): Boolean {
		// Each picker's value and the query are both lowercased, and the object matches if any
		// value contains the query. Example: title "Morning Show" and query "SHOW" compare as
		// "morning show" containing "show", so the result is true. An empty query matches
		// anything.
		return getAnalysisDoer(
			normalized(*pickers),
			BiFunction { obj1: String, obj2: String ->
				obj1.contains(obj2)
			},
			Function { stream: Stream<Boolean> ->
				this.hasTrue(
					stream
				)
			}).apply(obj, normalize(q))
	}

	/**
	 * The returned BiFunction maps every projection of obj against secondObject with analysisFun,
	 * then hands the resulting stream to resultProcessor. A new doer is built for each
	 * doStringAnalysis call.
	 */
	private fun <T, S, A, C> getAnalysisDoer(
		projections: Stream<out Function<T, S>>,
		analysisFun: BiFunction<in S, in S, A>,
		resultProcessor: Function<Stream<A>, out C>,
	): BiFunction<T, S, C> {
		return BiFunction { obj: T, secondObject: S ->
			projections
				.map { sFunction: Function<T, S> -> analysisFun.apply(sFunction.apply(obj), secondObject) }
				.custom(resultProcessor)
		}
	}

	/**
	 * Composes normalize after each picker, so a picker's null or mixed-case output reaches the
	 * comparison as a lowercase string.
	 */
	private fun <T> normalized(vararg functions: Function<T, String>): Stream<Function<T, String>> {
		val normalizeFunction = Function<String?, String> { segment: String? ->
			this.normalize(segment)
		}

		return Stream.of(*functions)
			.map<Function<T, String>> { normFun: Function<T, String> ->
				normalizeFunction.compose<T>(
					normFun
				)
			}
	}

	/**
	 * findFirst stops at the first true value, so the remaining pickers are not evaluated.
	 */
	private fun hasTrue(resultStream: Stream<Boolean>): Boolean {
		return resultStream
			.filter { boolValue -> boolValue }
			.findFirst()
			.isPresent()
	}

	/**
	 * Kotlin's lowercase() is locale-independent, and null becomes the empty string.
	 */
	private fun normalize(s: String?): String {
		return (s ?: "").lowercase()
	}

	/**
	 * Stations whose onDemandSource is "None", in any case, are skipped. Each remaining station's
	 * overview is requested on the io scheduler, so the requests run concurrently and arrive in
	 * any order. The order does not matter, because OnDemandData sorts its stations. reduceWith
	 * folds the results into a fresh OnDemandData, and blockingGet rethrows the error if any
	 * request fails.
	 */
	private fun loadOnDemandOverview(): OnDemandData {
		logThread()
		val rbmWebApi = App.ctx().model().rbmWebApi!!
		return Observable
			.fromIterable(stationService.stationGroup.blockingGet().stations)
			.filter { station: Station ->
				!"None".equals(
					station.onDemandSource, ignoreCase = true
				)
			}
			.flatMapSingle { station: Station ->
				rbmWebApi.getOnDemandOverview(station.id)
					.map({ onDemandOverview: OnDemandOverview -> Tuple.of<Station, OnDemandOverview>(station, onDemandOverview) })
					.doOnEvent { _, _ -> logThread() }
					.subscribeOn(Schedulers.io())
			}
			.reduceWith(
				{ OnDemandData() },
				{ data: OnDemandData, tuple: Tuple2<Station, OnDemandOverview> ->
					OnDemandData.add(
						data,
						tuple
					)
				})
			.blockingGet()
	}

	fun logThread() {
	}

	/**
	 * Unlike the per-station items built in root(), these live items carry no artwork.
	 */
	fun station2playableMediaItem(station: Station): MediaItem {
		return MediaItem.Builder()
			.setMediaId(path("/root/live", station.id))
			.setMediaMetadata(
				MediaMetadata.Builder()
					.setTitle(station.name)
					.setSubtitle(station.tagline)
					.setIsBrowsable(false)
					.setIsPlayable(true)
					.build()
			)
			.build()
	}

	/**
	 * A station folder inside on-demand, with id path "/root/ondemand/<stationId>". Its programs
	 * are hinted to show as a grid.
	 */
	fun browsableItem(station: Station): MediaItem {
		val extras = extraStyleBrowsableGrid()
		return MediaItem.Builder()
			.setMediaId(path("/root/ondemand", station.id))
			.setMediaMetadata(
				MediaMetadata.Builder()
					.setTitle(station.name)
					.setSubtitle(station.tagline)
					.setIsBrowsable(true)
					.setIsPlayable(false)
					.setExtras(extras)
					.build()
			)
			.build()
	}

	private fun browsableItem(stationId: Int, program: Program): MediaItem {
		// A null program id throws here.
		val programId = program.id!!
		val programLogo = getProgramLogo(stationId, programId)

		return MediaItem.Builder()
			.setMediaId(path("/root/ondemand", stationId, programId))
			.setMediaMetadata(
				MediaMetadata.Builder()
					.setTitle(program.title)
					.setArtworkUri(programLogo)
					.setIsBrowsable(true)
					.setIsPlayable(false)
					.build()
			)
			.build()
	}

	// first non-empty of the program logo and the station's chromecast logo
	private fun getProgramLogo(stationId: Int, programId: Int): Uri? {
		// The suppliers are evaluated lazily in order, so the station's logo is read only when the
		// program logo is null or empty. If both are empty, the result is null.
		val urlSuppliers = Stream.of<Supplier<String>>(
			Supplier { onDemandData.get().program(stationId, programId).programLogo },
			Supplier { onDemandData.get().station(stationId).logoChromecastUrl },
		)

		return urlSuppliers
			.map { it.get() }
			.filter { value -> LangUtils.isNotEmpty(value) }
			.map { Uri.parse(it) }
			.findFirst()
			.orElse(null)
	}

	private fun playableItem(
		stationId: Int,
		programId: Int,
		segment: Segment
	): MediaItem {
		// Segment ids must be non-null. The resulting id has four levels, e.g.
		// "/root/ondemand/5/12/40".
		return MediaItem.Builder()
			.setMediaId(path("/root/ondemand", stationId, programId, segment.id!!))
			.setMediaMetadata(
				MediaMetadata.Builder()
					.setTitle(segment.title)
					.setSubtitle(subtitle(segment))
					.setIsBrowsable(false)
					.setIsPlayable(true)
					.build()
			)
			.build()
	}

	/**
	 * Asks browsing clients to show browsable children as a grid and playable children as a list.
	 */
	private fun extraStyleBrowsableGrid(): Bundle {
		val extras = Bundle()
		extras.putInt(CONTENT_STYLE_BROWSABLE_HINT, CONTENT_STYLE_GRID_ITEM_HINT_VALUE)
		extras.putInt(CONTENT_STYLE_PLAYABLE_HINT, CONTENT_STYLE_LIST_ITEM_HINT_VALUE)
		return extras
	}

	/**
	 * Builds "mm:ss", then " - " and the formatted air date. For example, 125 seconds gives
	 * "02:05", and 3725 seconds gives "62:05" because minutes are not split into hours. A length
	 * of 0 or less adds no duration part, and with no air date either the result is null.
	 */
	private fun subtitle(segment: Segment): String? {
		val subtitle = StringBuilder(10)
		val duration = LangUtils.intValue(segment.originalLength)
		val minutes = duration / 60
		val seconds = duration % 60
		if (duration > 0) {
			if (minutes == 0) {
				subtitle.append("00")
			} else if (minutes < 10) {
				subtitle.append('0').append(minutes)
			} else {
				subtitle.append(minutes)
			}

			subtitle.append(':')

			if (seconds == 0) {
				subtitle.append("00")
			} else if (seconds < 10) {
				subtitle.append('0').append(seconds)
			} else {
				subtitle.append(seconds)
			}
		}

		val airDate = segment.airDate
		if (airDate != null) {
			if (subtitle.isNotEmpty()) {
				subtitle.append(SEP_MINUS)
			}

			subtitle.append(ProgramSegmentAdapter.DATE_FORMAT.format(airDate))
		}

		return if (subtitle.isEmpty()) null else subtitle.toString()
	}

	/**
	 * Produces an android.resource URI of the form package/type/entry, e.g.
	 * ".../drawable/menu_live_icon", which clients can resolve without a file.
	 */
	private fun res2uri(@DrawableRes resourceId: Int): Uri {
		val resources = Res.get()!!

		return Uri.Builder()
			.scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
			.authority(resources.getResourcePackageName(resourceId))
			.appendPath(resources.getResourceTypeName(resourceId))
			.appendPath(resources.getResourceEntryName(resourceId))
			.build()
	}

	private fun path(vararg path: Any?): String {
		return "pma://media.service/browser" + Joiner.on("/").join(path)
	}

	private fun sendMetrics(
		stationId: Int,
		program: Program,
		segment: Segment
	) {
		val app = App.ctx()!!
		// A null program title is sent as an empty string. The interface is reported as
		// AndroidAuto only when the app is in car UI mode.
		val params = OpenOnDemandItemParams(
			stationId.toString(),
			onDemandData.get().station(stationId).name,
			program.title ?: "",
			segment.title,
			segment.originalLength,
			"audio"
		)
		params.extendSession = 1
		params.overrideConnectedInterface = if (Auto.isCarUiMode(app)) ConnectedInterface.AndroidAuto else ConnectedInterface.Device
		app.metrics().analytics().openOnDemandItem(params)
	}


	/**
	 * Maps each station that has on-demand programs to its overview. It is filled only by add()
	 * during the reduce in loadOnDemandOverview, and read afterwards.
	 */
	class OnDemandData {
		private val data: MutableMap<Station, OnDemandOverview>
		/**
		 * Built through Suppliers.memoize from the map's keys, so it should first be read after
		 * all add() calls have finished.
		 */
		private val stations: Supplier<List<Station>> = Suppliers.memoize<List<Station>> {
			StationService.Companion.sortStationByHierarchy(data.keys)
		}

		init {
			data = HashMap()
		}

		fun add(
			station: Station,
			onDemandOverview: OnDemandOverview
		): OnDemandData {
			// Overviews with no programs are dropped, so such stations never appear in stations().
			if (onDemandOverview!!.programs().isNotEmpty()) {
				data.put(station, onDemandOverview)
			}
			return this
		}

		fun stations(): List<Station> {
			return stations.get()
		}

		/**
		 * Throws NoSuchElementException for a station id that has no entry.
		 */
		fun station(stationId: Int): Station {
			return Stream.of(data.keys)
				.filter { station: Station -> station.id == stationId }
				.findFirst()
				.orElseThrow()
		}

		fun programs(stationId: Int): MutableList<Program> {
			// Sorts by displayOrder descending, then by uppercased title ascending, with a null
			// title counting as "". Example: (3,"b"), (1,"a"), (3,"a") sort to (3,"a"), (3,"b"),
			// (1,"a"). A null displayOrder throws.
			val c =
				ComparatorCompat.comparingInt { program: Program -> program.displayOrder!! }.reversed().thenComparing(Function { program:Program -> program.title?.uppercase().orEmpty() })
			// The list is sorted again on each call, and program, segments and segment all go
			// through this path.
			return Stream.of(data)
				.filter { entry: MutableMap.MutableEntry<Station, OnDemandOverview> ->
					entry.key.id == stationId
				}
				.map<List<Program>> { entry: MutableMap.MutableEntry<Station, OnDemandOverview> -> entry.value.programs() }
				.findFirst()
				.orElseThrow()
				.let { Stream.of(it) }
				.sorted(c)
				.toList()
		}

		fun segments(stationId: Int, programId: Int): List<Segment> {
			return program(stationId, programId).segments
		}

		/**
		 * Throws when the station or the program id is missing.
		 */
		fun program(stationId: Int, programId: Int): Program {
			return Stream.of(programs(stationId))
				.filter { p: Program -> p.id == programId }
				.findFirst()
				.orElseThrow()
		}

		fun segment(stationId: Int, programId: Int, segmentId: Int): Segment {
			return Stream.of(segments(stationId, programId))
				.filter { s: Segment -> s.id == segmentId }
				.findFirst()
				.orElseThrow()
		}

		companion object {
			/**
			 * Adapts add() to the two-argument accumulator that reduceWith expects.
			 */
			fun add(data: OnDemandData, tuple: Tuple2<Station, OnDemandOverview>): OnDemandData {
				return data.add(tuple.get1(), tuple.get2())
			}
		}
	}

	companion object {
		private const val TAG = "BrowserUriRequestHandle"
		private const val SEP_MINUS = " - "
		private const val CONTENT_STYLE_BROWSABLE_HINT =
			"android.media.browse.CONTENT_STYLE_BROWSABLE_HINT"
		@Deprecated("Use {@link MediaConstants#DESCRIPTION_EXTRAS_KEY_CONTENT_STYLE_GROUP_TITLE}.")
		private const val EXTRA_CONTENT_STYLE_GROUP_TITLE_HINT =
			"android.media.browse.CONTENT_STYLE_GROUP_TITLE_HINT"
		private const val CONTENT_STYLE_SUPPORTED = "android.media.browse.CONTENT_STYLE_SUPPORTED"
		private const val CONTENT_STYLE_PLAYABLE_HINT =
			"android.media.browse.CONTENT_STYLE_PLAYABLE_HINT"

		private const val CONTENT_STYLE_LIST_ITEM_HINT_VALUE = 1
		private const val CONTENT_STYLE_GRID_ITEM_HINT_VALUE = 2
	}
}

/*
 * Declares the app's data contract: stations and the selected live station, authorization state
 * for two account systems, segment feeds, underwriting, favorites, migration and an optional
 * Triton object.
 */
package com.calravel.model

import com.calravel.commons.lang.LangUtils
import com.calravel.model.entity.StationGroup
import com.calravel.pma.feature.favorites.entity.FavoriteManger
import com.calravel.pma.feature.main.enitity.SegmentFeed
import com.calravel.pma.feature.registration.entity.RegistrationModel
import com.calravel.pma.feature.triton.entity.Triton
import com.calravel.pra.migration.Migration
import com.calravel.rbm.RbmApi
import com.calravel.rbm.api.RbmWebApi
import com.calravel.rbm.data.Segment
import com.calravel.rbm.data.SegmentShortInfo
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.StationLayout
import com.calravel.rbm.data.Underwriting

interface Model {
    val stationGroup: StationGroup
    val stations: List<Station>
    val primaryStation: Station
        @Throws(LangUtils.ApplicationErrorException::class) get
    var liveSelectedStation: Station?
    val liveSelectedStationIndex: Int

    fun hasAuthenticatedContent(): Boolean

    val registration: RegistrationModel

    val isUserAuthorized: Boolean

    /**
     * Kept for existing callers; new code should use rbmWebApi.
     */
    @Deprecated("use rbmWebApi")
    val rbmApi: RbmApi

    val rbmWebApi: RbmWebApi

    val isRbmUserAuthorized: Boolean

    val childSecurity: ChildSecurity

    /**
     * The result is nullable, so callers must handle a missing station.
     */
    fun getStation(id: Int): Station?
    fun getSegment(info: SegmentShortInfo): Segment

    /**
     * Получение списка шоу и андеррайтинга
     *
     * @param parentStation станция
     * @param stationLayout layout станции
     * @return список шоу с андеррайтингом
     */
    fun loadSegments(parentStation: Station, stationLayout: StationLayout): SegmentFeed

    /**
     * This overload loads a feed from a URL rather than from a station and its layout.
     */
    fun loadSegments(url: String): SegmentFeed
    /**
     * Both the layout argument and the returned underwriting may be null.
     */
    fun getUnderwriting(station: Station, stationLayout: StationLayout?): Underwriting?
    fun getFavoriteManger(station: Station): FavoriteManger

    fun getLiveStationLayouts(station: Station): List<StationLayout>
    fun migration(): Migration.Model
    /**
     * Nullable, so callers must check it before use.
     */
    val triton: Triton?
}

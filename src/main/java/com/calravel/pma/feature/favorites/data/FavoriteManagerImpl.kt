/*
 * Keeps one station's favorites in the shared favorites preferences file, with every key prefixed
 * by the station id. The list is stored as a single JSON array string: each read parses the whole
 * array, and add or remove rewrite it through save. Each write also raises FavoriteManger.hacks so
 * the live tab refreshes later.
 */
package com.calravel.pma.feature.favorites.data

import android.content.Context
import android.content.SharedPreferences
import com.calravel.commons.android.app.Ctx
import com.calravel.pma.feature.favorites.entity.FavoriteItem
import com.calravel.pma.feature.favorites.entity.FavoriteManger
import com.calravel.rbm.data.Program
import org.json.JSONArray
import org.json.JSONObject

/**
 * Favorites of one station, kept in the app's preferences as JSON.
 */
class FavoriteManagerImpl(private val stationId: Int) : FavoriteManger {

    private val prefs: SharedPreferences =
        Ctx.get().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    /**
     * Defaults to true, so a station that was never set shows the row.
     */
    override fun isEnabled(): Boolean = prefs.getBoolean(key(ENABLED), true)

    override fun setEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(key(ENABLED), enabled).apply()
        FavoriteManger.hacks.onFavoritesChanged()
    }

    override var layoutPosition: Int
        get() = prefs.getInt(key(POSITION), 0)
        set(value) {
            prefs.edit().putInt(key(POSITION), value).apply()
            FavoriteManger.hacks.onFavoritesChanged()
        }

    /**
     * Parses on every access and returns items in stored order; with no stored value, the default
     * empty array gives an empty list.
     */
    override val favorites: List<FavoriteItem>
        get() {
            val json = JSONArray(prefs.getString(key(ITEMS), "[]"))
            return (0 until json.length()).map { read(json.getJSONObject(it)) }
        }

    override fun contains(programId: Int): Boolean = favorites.any { it.program.id == programId }

    override fun add(item: FavoriteItem) {
        // Drops any entry with the same program id, then appends, so re-adding moves it to the
        // end: ids [1, 2, 3] plus 2 give [1, 3, 2].
        save(favorites.filter { it.program.id != item.program.id } + item)
    }

    override fun remove(programId: Int) {
        save(favorites.filter { it.program.id != programId })
    }

    private fun save(items: List<FavoriteItem>) {
        val json = JSONArray()
        items.forEach { json.put(write(it)) }
        // apply writes to disk later, but the next favorites read already sees the new string.
        prefs.edit().putString(key(ITEMS), json.toString()).apply()
        FavoriteManger.hacks.onFavoritesChanged()
    }

    /**
     * Station 5 and ITEMS give "5.items".
     */
    private fun key(name: String) = "$stationId.$name"

    private companion object {
        const val PREFERENCES = "favorites"
        const val ENABLED = "enabled"
        const val POSITION = "position"
        const val ITEMS = "items"

        /**
         * In org.json a null value removes the key, so absent fields are stored as missing keys
         * rather than as null.
         */
        fun write(item: FavoriteItem): JSONObject = JSONObject()
            .put("programId", item.program.id)
            .put("title", item.program.title)
            .put("logo", item.program.programLogo)
            .put("showId", item.program.showId)
            .put("groupingStyle", item.program.groupingStyle?.name)
            .put("autoSegue", item.program.isAutoSegue)
            .put("stationId", item.sourceStationId)
            .put("stationName", item.sourceStationName)
            .put("thumbUrl", item.thumbUrl)
            .put("addedAt", item.addedAt)

        fun read(o: JSONObject): FavoriteItem {
            val program = Program(o.getInt("programId")).apply {
                title = o.optString("title").ifEmpty { null }
                programLogo = o.optString("logo").ifEmpty { null }
                showId = o.optString("showId").ifEmpty { null }
                groupingStyle = o.optString("groupingStyle").ifEmpty { null }
                    ?.let { Program.ProgramGroupingStyle.valueOf(it) }
                isAutoSegue = o.optBoolean("autoSegue")
            }
            // A missing stationId or addedAt stays null; empty strings also read back as null, so
            // an empty title comes back as null.
            return FavoriteItem(
                if (o.has("stationId")) o.getInt("stationId") else null,
                o.optString("stationName").ifEmpty { null },
                program,
                o.optString("thumbUrl").ifEmpty { null },
                if (o.has("addedAt")) o.getLong("addedAt") else null,
            )
        }
    }
}

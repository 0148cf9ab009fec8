/*
 * Runs in one of two modes, picked by the list extra that the companion starters set. In list mode
 * the program ListView is hidden and FavoriteSettingFragment for the station fills the content
 * area. Otherwise the station's on-demand programs load off the main thread into a multiple-choice
 * list. Each tap adds or removes that program in the station's FavoriteManger at once, with no
 * save step.
 */
package com.calravel.pma.feature.favorites.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.calravel.App
import com.calravel.R
import com.calravel.pma.feature.favorites.entity.FavoriteItem
import com.calravel.pma.feature.main.interactor.OnDemandFragmentModel
import com.calravel.rbm.data.Program
import com.calravel.rbm.data.Station
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Picks a station's favorite programs from its on-demand programs (checked: a favorite), or, when
 * started with the list, shows the favorites themselves ([FavoriteSettingFragment]).
 */
class FavoriteSelectActivity : AppCompatActivity() {

    private lateinit var station: Station
    /**
     * Kept so onDestroy can dispose the load.
     */
    private var request: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both starters put the station extra; without it this cast throws.
        station = intent.getSerializableExtra(EXTRA_STATION) as Station
        setContentView(R.layout.activity_favorite_select)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (intent.getBooleanExtra(EXTRA_LIST, false)) {
            title = getString(R.string.favorites_holder_title)
            requireViewById<View>(R.id.list).visibility = View.GONE
            // After recreation the fragment manager restores the fragment, so adding it again
            // would stack a second one.
            if (savedInstanceState == null) {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.content, FavoriteSettingFragment.newInstance(station.id))
                    .commit()
            }
        } else {
            title = getString(R.string.favorites_select_title)
            loadPrograms()
        }
    }

    private fun loadPrograms() {
        val progress = requireViewById<ProgressBar>(R.id.progress_bar)
        progress.visibility = View.VISIBLE
        // Loads and sorts on the io scheduler and delivers on the main thread. doFinally hides the
        // spinner after success, error or disposal, and an error is only logged, leaving the list
        // empty.
        request = Single.fromCallable { OnDemandFragmentModel.SortMethod.ALL.apply(OnDemandFragmentModel().loadPrograms(station.id)) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { progress.visibility = View.GONE }
            .subscribe(::showPrograms) { Log.w(TAG, "Programs not loaded", it) }
    }

    private fun showPrograms(programs: List<Program>) {
        val favorites = App.ctx().model().getFavoriteManger(station)
        val list = requireViewById<ListView>(R.id.list)
        list.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, programs.map { it.title.orEmpty() })
        // Initial checks come from the stored favorites; contains parses the whole stored list
        // once per program.
        programs.forEachIndexed { i, program -> list.setItemChecked(i, favorites.contains(program.id)) }
        list.setOnItemClickListener { _, _, position, _ ->
            val program = programs[position]
            // In multiple-choice mode the list toggles the check before calling this listener, so
            // this reads the state after the tap.
            if (list.isItemChecked(position)) {
                // Stamped with the current time and the program logo as thumbnail; add replaces
                // any earlier entry for the program and moves it last.
                favorites.add(FavoriteItem(station.id, station.name, program, program.programLogo, System.currentTimeMillis()))
            } else {
                favorites.remove(program.id)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Disposing stops showPrograms from running after the activity is gone.
        request?.dispose()
        super.onDestroy()
    }

    companion object {
        private const val TAG = "FavoriteSelectActivity"
        private const val EXTRA_STATION = "station"
        private const val EXTRA_LIST = "list"

        /** Opens the picker of the station's programs. */
        @JvmStatic
        fun start(context: Context, station: Station) {
            context.startActivity(Intent(context, FavoriteSelectActivity::class.java).putExtra(EXTRA_STATION, station))
        }

        /** Opens the station's favorites. */
        @JvmStatic
        fun startWithList(context: Context, station: Station) {
            context.startActivity(
                Intent(context, FavoriteSelectActivity::class.java)
                    .putExtra(EXTRA_STATION, station)
                    .putExtra(EXTRA_LIST, true)
            )
        }
    }
}

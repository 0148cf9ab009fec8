/*
 * Shows a pledge menu for the selected station and sends each choice to a donation dialog or a web
 * navigation request. onPledgeClicked gets its choices from getStationItems. That method reads the
 * donationArray resource as rows of code, label and URL, and keeps only the rows the station and
 * device support. onDonationItemPressed then matches the chosen label against the same rows and
 * the popup strings. The file-level stationItems list is shared state: it is cleared at each click
 * and refilled lazily, so the click handler indexes the same list the dialog showed.
 */
package com.calravel.pma.feature.main.view

import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager

import com.calravel.App
import com.calravel.R
import com.calravel.commons.lang.LangUtils
import com.calravel.pma.core.navigation.NavUtils
import com.calravel.pma.core.navigation.NavigationDatasource
import com.calravel.rbm.data.Station
import com.calravel.utils.DialogUtils

/**
 * Rebuilt each time the pledge menu opens, so the item list reflects the station that is
 * selected at that time.
 */
private var stationItems: ArrayList<String>? = null

fun onPledgeClicked(context: Context) {
    val builder = AlertDialog.Builder(context)
    builder.setTitle(R.string.popup_station_title)
    builder.setIcon(R.drawable.ic_pledge)

    stationItems = null
    val choiceItems = getStationItems(context).toTypedArray()
    // Two or more choices show a picker, exactly one choice runs at once with no dialog, and an
    // empty list does nothing.
    if (choiceItems.size > 1) {
        builder.setItems(choiceItems) { _, i ->
            val choiceItem = getStationItems(context)[i]
            onDonationItemPressed(context, choiceItem)
        }
        builder.create().show()
    } else if (choiceItems.isNotEmpty()) {
        onDonationItemPressed(context, getStationItems(context)[0])
    }
}

private fun onDonationItemPressed(context: Context, item: String) {
    // The URL of the last resource row whose label matches item, ignoring case, is kept. It is
    // used only when item matches none of the four popup strings below, and it can stay null.
    var url: String? = null
    val arr = getDonationArray(context)
    arr.forEach {
        if (item.equals(it[1], ignoreCase = true)) {
            url = NavUtils.fixHttpUrl(it[2])?.toString()
        }
    }

    // The donation and phone donation choices open dialogs for the current station, while the
    // member and visit choices take their URLs from the station model rather than from the
    // resource row.
    if (item.equals(context.getString(R.string.popup_donation), ignoreCase = true)) {
        DialogUtils.showDonationDialog(getCurrentStation(context), context)
    } else if (item.equals(context.getString(R.string.popup_donation_phone), ignoreCase = true)) {
        DialogUtils.showDonationPhoneDialog(getCurrentStation(context), context)
    } else if (item.equals(context.getString(R.string.popup_member), ignoreCase = true)) {
        showBrowser(context, getRenewalUrl(context), item)
    } else if (item.equals(context.getString(R.string.popup_visit), ignoreCase = true)) {
        showBrowser(context, getVisitUrl(context), item)
    } else showBrowser(context, url, item)
}

private fun showBrowser(context: Context, url: String?, title: String) {
    val app = context.applicationContext as App
    // This resource flag becomes the reloadable argument of the web navigation request.
    val reloadable = app.resources.getBoolean(R.bool.openPledgeButtonInBrowser)
    val router = app.navigation.router
    val navRequest = NavigationDatasource.createWebNavigation(url, title, reloadable)
    router.navigate(navRequest!!)
}

private fun getRenewalUrl(context: Context): String? {
    val model = (context.applicationContext as App).model()
    return NavUtils.getCurrentOrMainStationProp(model, Station::renewalUrl)
}

private fun getVisitUrl(context: Context): String? {
    val model = (context.applicationContext as App).model()
    return NavUtils.getCurrentOrMainStationProp(model, Station::url)
}

/**
 * The rows keep the resource order. sms_donation needs both an SMS number and SMS text plus
 * telephony, and phone_donation needs a donation phone plus telephony. member_url, visit_url and
 * link are always kept, and rows with any other code are dropped.
 */
private fun getStationItems(context: Context): ArrayList<String> {
    val pm = context.packageManager
    val curStation = getCurrentStation(context)
    if (stationItems == null) {
        stationItems = ArrayList()
        getDonationArray(context).forEach {
            val choiceCode = it[0]
            val choiceItem = it[1]
            val hasTelephony = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
            when {
                // Rows with the sms_donation or phone_donation code need a selected station, since
                // the !! throws when none is selected.
                choiceCode.equals("sms_donation", ignoreCase = true) -> if (LangUtils.isNotEmpty(curStation!!.smsDonationNumber) && LangUtils.isNotEmpty(curStation.smsDonationText) && hasTelephony) {
                    stationItems!!.add(choiceItem)
                }
                choiceCode.equals("phone_donation", ignoreCase = true) -> if (LangUtils.isNotEmpty(curStation!!.donationPhone) && hasTelephony) {
                    stationItems!!.add(choiceItem)
                }
                choiceCode.equals("member_url", ignoreCase = true) -> stationItems!!.add(choiceItem)
                choiceCode.equals("visit_url", ignoreCase = true) -> stationItems!!.add(choiceItem)
                choiceCode.equals("link", ignoreCase = true) -> stationItems!!.add(choiceItem)
            }
        }
    }
    return stationItems!!
}

private fun getCurrentStation(context: Context): Station? {
    return (context.applicationContext as App).model().liveSelectedStation
}

/**
 * Each entry of the typed array is an array-resource ID whose strings form one row. An entry with
 * no ID becomes three empty strings, so callers can still read indices 0 to 2.
 */
private fun getDonationArray(context: Context): Array<Array<String>> {
    val arrayTyped = context.resources.obtainTypedArray(R.array.donationArray)
    val size = arrayTyped.length()
    val array = arrayOfNulls<Array<String>>(size)
    for (i in 0 until size) {
        val id = arrayTyped.getResourceId(i, 0)
        if (id != 0) {
            array[i] = context.resources.getStringArray(id)
        } else {
            //unable to read array, avoiding errors
            array[i] = arrayOf("", "", "")
        }
    }
    // Recycling must follow every read from arrayTyped.
    arrayTyped.recycle()
    // The unchecked cast holds because the loop assigns every slot.
    @Suppress("UNCHECKED_CAST")
    return array as Array<Array<String>>
}

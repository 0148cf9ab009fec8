/*
 * Presents a segment's details with a share action. The segment comes from provided arguments, and
 * its count of share options is computed once at construction. The click handler turns that count
 * into a navigation request. The arguments travel between components as a Parcelable that carries
 * the segment in serialized form.
 */
package com.calravel.pma.feature.main.presenter

import android.os.Parcel
import android.os.Parcelable

import com.calravel.pma.common.arch.presenter.BaseViewModel
import com.calravel.pma.feature.main.interactor.CountSegmentShareMenuOptions
import com.calravel.pma.feature.share.presenter.ShareSegmentNavigationRequest
import com.calravel.rbm.data.Segment

import javax.inject.Inject

internal class SegmentDetailsViewModel @Inject constructor(
    argumentsProvider: ArgumentsProvider<Arguments>,
    countSegmentShareMenuOptions: CountSegmentShareMenuOptions
) : BaseViewModel(), WithProvidedArguments<SegmentDetailsViewModel.Arguments> by argumentsProvider {

    private val segment: Segment = arguments.segment
    /**
     * Counted once, so isShareMenuAvailable and onUserClickShare use the same value for the whole
     * life of the model.
     */
    private val menuOptions: Int = countSegmentShareMenuOptions(segment)

    val isShareMenuAvailable: Boolean = menuOptions > 0

    // region Actions
    fun onUserClickShare() {
        when (isShareMenuAvailable) {
            true -> when (menuOptions) {
                // With exactly one option the request is built with explicit nulls and 0; with two
                // or more, the defaults are used. With zero options the click does nothing.
                1 -> navigate(ShareSegmentNavigationRequest(segment, null, null, 0))
                else -> navigate(ShareSegmentNavigationRequest(segment = segment))
            }
            else -> Unit
        }
    }
    // endregion

    internal data class Arguments(
        val segment: Segment
    ) : Parcelable {
        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The segment is written as a Serializable, and createFromParcel reads it back with a
            // cast, so both sides must keep this single-field order.
            dest.writeSerializable(segment)
        }

        class Creator : Parcelable.Creator<Arguments> {
            override fun createFromParcel(source: Parcel): Arguments {
                return Arguments(source.readSerializable() as Segment)
            }

            override fun newArray(size: Int): Array<Arguments?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Arguments> = Creator()
        }
    }
}

/*
 * Fills a list row for one saved trip. It shows the start time as a date, the distance in km with
 * two decimals and the counted time as HH:MM:SS. A tap opens the trip's log screen.
 */
package com.quaveto.digital.app.adapter.holder

import android.view.View
import android.widget.TextView
import com.quaveto.digital.app.adapter.BaseRecyclerAdapter
import com.quaveto.digital.app.model.TripData
import com.quaveto.digital.app.utils.CommonUtils
import com.quaveto.digital.app.utils.DateUtils
import com.quaveto.digital.app.view.TripLogActivity
import com.quaveto.digital.hudspeedometer.gps.odometer.distancemeter.R
import java.util.Date

/** A saved trip's row: date, distance and duration; a tap opens the trip. */
class TripItemHolder(view: View) : BaseRecyclerAdapter.Holder<TripData>(view) {

    override fun bind(item: TripData) {
        val context = itemView.context
        itemView.findViewById<TextView>(R.id.tv_trip_date).text = DateUtils.getFormatedDate(Date(item.startTime))
        itemView.findViewById<TextView>(R.id.tv_trip_distance).text =
                context.getString(R.string.s_km, CommonUtils.getDecimalString(item.distance))
        // updatedTime holds the unpaused time in ms, so 3723000 shows as 01:02:03.
        itemView.findViewById<TextView>(R.id.tv_trip_duration).text = CommonUtils.getFormatedTimeMHS(item.updatedTime)
        itemView.setOnClickListener { TripLogActivity.start(context, item) }
    }
}

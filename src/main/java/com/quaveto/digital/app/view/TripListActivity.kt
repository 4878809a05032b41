/*
 * Shows the saved trip history. On creation it hides the title bar and list, sets up the list's
 * layout manager, row animation and buttons, and registers a one-shot reveal on the root frame.
 * animateTopBar is reached both when that reveal ends and 100 ms after each resume. It fades,
 * slides and scales the title bar in, and only when that transition ends does it attach the
 * adapter, load the trips stored under "tripList" and choose between the list and the no-trips
 * message. The clear button deletes that stored list after confirmation and empties the adapter.
 */
package com.quaveto.digital.app.view

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatImageButton
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.animation.AnimationUtils

import com.google.android.gms.ads.AdView
import com.quaveto.digital.app.adapter.BaseRecyclerAdapter
import com.quaveto.digital.app.adapter.holder.TripItemHolder
import com.quaveto.digital.app.model.TripData
import com.quaveto.digital.app.utils.AdsUtil
import com.quaveto.digital.app.utils.CustomTransitionListener
import com.quaveto.digital.app.utils.DialogFactory
import com.quaveto.digital.app.utils.TinyDB
import com.quaveto.digital.app.utils.ViewUtils
import com.quaveto.digital.hudspeedometer.gps.odometer.distancemeter.R
import com.transitionseverywhere.Fade
import com.transitionseverywhere.Slide
import com.transitionseverywhere.Transition
import com.transitionseverywhere.TransitionManager
import com.transitionseverywhere.TransitionSet
import com.transitionseverywhere.extra.Scale

class TripListActivity : AppCompatActivity() {

    /**
     * Created in onCreate but attached to the list only at the end of the title bar transition, so
     * the layout animation plays when the rows appear.
     */
    internal var mAdapter: BaseRecyclerAdapter<TripData, TripItemHolder>? = null

    fun animateTopBar() {

        // Hiding both views first gives the transition a gone-to-visible change to animate each
        // time this runs, even if an earlier call already showed them.
        ViewUtils.setVisibility(View.GONE, findViewById(R.id.rl_title_bar), findViewById(R.id.rv_trip_list))
        val set = TransitionSet().addTransition(Fade(Fade.IN)).addTransition(Slide(Gravity.TOP)).addTransition(Scale())
                .addListener(object : CustomTransitionListener() {
                    override fun onTransitionEnd(transition: Transition?) {
                        findViewById<View>(R.id.rv_trip_list).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.rv_trip_list).adapter = mAdapter
                        // Trips come from the same "tripList" key that the clear button removes; a
                        // missing key or an empty list leads to the no-trips branch.
                        val trips = TinyDB.getInstance(applicationContext).getListObject("tripList", TripData::class.java)
                        mAdapter?.setData(trips)

                        if (trips == null || trips.isEmpty()) {
                            findViewById<View>(R.id.rv_trip_list).visibility = View.GONE
                            findViewById<View>(R.id.tvNoTrips).visibility = View.VISIBLE
                        } else {
                            findViewById<View>(R.id.rv_trip_list).visibility = View.VISIBLE
                            findViewById<View>(R.id.tvNoTrips).visibility = View.GONE
                        }


                    }
                })
        // Must come before the visibility change below: the transition records the current state
        // now and animates the difference made after it.
        TransitionManager.beginDelayedTransition(findViewById(R.id.rl_main), set)
        findViewById<View>(R.id.rl_title_bar).visibility = View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_trip_list)

        loadBanner()

        ViewUtils.setVisibility(View.GONE, findViewById(R.id.rl_title_bar), findViewById(R.id.rv_trip_list))
        // The listener removes itself on its first layout, so the reveal runs once per creation
        // and then calls animateTopBar.
        findViewById<View>(R.id.fl_root).addOnLayoutChangeListener(RevealOnLayoutChangeListener(this))
        mAdapter = BaseRecyclerAdapter(R.layout.li_trip, TripItemHolder::class.java)
        val animation = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_from_bottom)
        findViewById<RecyclerView>(R.id.rv_trip_list).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_trip_list).layoutAnimation = animation
        findViewById<AppCompatImageButton>(R.id.ib_home).setOnClickListener { onBackPressed() }
        findViewById<AppCompatImageButton>(R.id.ib_clear).setOnClickListener {
            // The negative button's listener does nothing further, so choosing no deletes nothing.
            DialogFactory.showDialog(this@TripListActivity, "Please Confirm", "Are you sure to want to delete?", "Yes", "no", DialogInterface.OnClickListener { di, i ->
                TinyDB.getInstance(this@TripListActivity).remove("tripList")
                mAdapter?.removeAll()
            }, DialogInterface.OnClickListener { di, i -> })
        }

    }

    private fun loadBanner() {
        val adsUtil = AdsUtil.getInstance(this)
        adsUtil.loadBannerAd(findViewById<AdView>(R.id.adViewBanner), "ad_banner_history_list", object : AdsUtil.AdsCallBack {
            override fun onAdLoaded(who: String?, name: String?) {
            }

            override fun onAdFailedToLoad(name: String?, error: String?) {
            }

        })


    }

    override fun onResume() {
        super.onResume()
        val handler = Handler(Looper.getMainLooper())
        // Posted on the main looper with a 100 ms delay, so the title bar animation starts after
        // onResume returns rather than inside it.
        handler.postDelayed({ animateTopBar() }, 100)

    }

    companion object {

        fun start(context: Context) {
            context.startActivity(Intent(context, TripListActivity::class.java))
        }
    }
}

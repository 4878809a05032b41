/*
 * Screen where the user enters a speed limit, shown in a digital-style font. A text watcher
 * disables the submit button while the field reads exactly "0". The submit handler rejects an
 * empty field with a toast. Otherwise it saves the value as an Int under "speedAlert" in TinyDB,
 * starts MainActivity and finishes itself.
 */
package com.quaveto.digital.app.view

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.widget.Toast
import com.quaveto.digital.app.utils.TinyDB
import com.quaveto.digital.hudspeedometer.gps.odometer.distancemeter.R
import kotlinx.android.synthetic.main.activity_speed_limit.*

class SpeedLimitActivity : AppCompatActivity() {

    // TinyDB key under which the submit handler saves the limit.
    var SPEED_ALERT = "speedAlert"

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, SpeedLimitActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_speed_limit)
        val custom_font = Typeface.createFromAsset(assets, "fonts/digital-7.ttf")
        speed_limit_txt.typeface = custom_font
        speed_limit_txt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Only the exact text "0" is blocked, while "00" or an empty field leave the
                // button enabled, so emptiness is checked at submit instead.
                if (speed_limit_txt.text.toString() == "0") {
                    speed_limit_txt.error = "Invalid Value!!!"
                    submit_btn.isEnabled = false
                } else submit_btn.isEnabled = true

            }
        })
        submit_btn.setOnClickListener {
            var speedLimit = speed_limit_txt.text.toString()
            if (speedLimit == "") {
                Toast.makeText(this, "Please enter speed limit first !", Toast.LENGTH_LONG).show()
            } else {
                // The text is parsed to an Int before saving, so "80" is stored as 80.
                TinyDB.getInstance(this).putInt(SPEED_ALERT, speedLimit.toInt())
                MainActivity.start(this)
                // Finishing after starting MainActivity removes this screen from the back stack,
                // so going back from MainActivity skips it.
                finish()
            }
        }

    }
}

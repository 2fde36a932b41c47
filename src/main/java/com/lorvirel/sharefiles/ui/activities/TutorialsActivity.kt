/*
 * Shows a paged tutorial whose length and buttons depend on the screen that opened it, which is
 * read from the "isFrom" intent extra. onCreate picks the page count and the visible buttons, then
 * hands the source and count to SectionsPagerAdapter, which supplies the pages to the ViewPager.
 * onClick then advances or closes using the same count.
 */
package com.lorvirel.sharefiles.ui.activities

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.lorvirel.sharefiles.R
import com.lorvirel.sharefiles.enginelauncher.AppMapperConstant
import com.lorvirel.sharefiles.ui.adapters.SectionsPagerAdapter

class TutorialsActivity : AppCompatActivity(), View.OnClickListener {
    private var pagerAdapter: SectionsPagerAdapter? = null
    private var viewPager: ViewPager? = null
    var btnFirst: LinearLayout? = null
    var btnNext: LinearLayout? = null
    var btnGotIt: LinearLayout? = null
    private var count = 0
    private var source: String? = null
    private var tutorialTexts: Array<String>? = null
    var isFirstLaunch = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tutorials)
        btnFirst = findViewById(R.id.btn_first)
        btnNext = findViewById(R.id.btn_next)
        btnGotIt = findViewById(R.id.btn_got_it)
        source = intent.getStringExtra("isFrom")
        isFirstLaunch = intent.getBooleanExtra(AppMapperConstant.getInstance().firstLaunchKey, false)
        // A missing extra is treated as "splash", which falls through to the default branch below.
        if (source == null) {
            source = "splash"
        }
        // Transfer and result screens get a single page with only the got-it button.
        if (source == "transfer" || source == "receivedFiles" || source == "global_share" || source == "local_share" || source == "web_share" || source == "local_receive" || source == "global_receive") {
            count = 1
            btnGotIt!!.visibility = View.VISIBLE
        } else if (source == "share" || source == "receive") {
            count = 3
            btnFirst!!.visibility = View.VISIBLE
            btnNext!!.visibility = View.VISIBLE
        } else {
            // Any other source, including "splash", gets one page per entry in the ld_main_text
            // array.
            tutorialTexts = resources.getStringArray(R.array.ld_main_text)
            count = tutorialTexts!!.size
            btnFirst!!.visibility = View.VISIBLE
            btnNext!!.visibility = View.VISIBLE
        }
        // source cannot be null here because it was given a default above.
        pagerAdapter = SectionsPagerAdapter(
            source!!,
            count,
            supportFragmentManager
        )
        viewPager = findViewById(R.id.view_pager)
        viewPager!!.adapter = pagerAdapter
        btnFirst!!.setOnClickListener(this)
        btnNext!!.setOnClickListener(this)
        btnGotIt!!.setOnClickListener(this)
    }

    // Next moves one page on and finishes after the last; the other buttons close the tutorial.
    override fun onClick(view: View) {
        // count - 1 is the last page index. With count 3, Next on page 0 or 1 moves one page on,
        // and on page 2 it finishes.
        if (view.id == R.id.btn_next && viewPager!!.currentItem < count - 1) {
            viewPager!!.currentItem = viewPager!!.currentItem + 1
        } else {
            finish()
        }
    }

}

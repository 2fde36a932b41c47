/*
 * Shows a single-choice list dialog that is built at runtime. show() sets the layout, adds one
 * checkable row per string and pre-checks the row at the given index. When OK is tapped, it passes
 * the last chosen index to the callback. Each show() replaces the dialog and rows held in fields,
 * so an instance tracks only its latest dialog.
 */
package com.lorvirel.sharefiles.customDialogs

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CheckedTextView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lorvirel.sharefiles.R

class CustomDropdownDialog{

    /**
     * This points at the container inside the latest dialog and is looked up again after each new
     * content view.
     */
    var layout_container:LinearLayout ?=null;
    var dialog: Dialog? =null
    /**
     * Cleared and refilled by each show(). Click handlers index it by position, so it matches the
     * rows of the latest show().
     */
    val checkedTextViews:ArrayList<CheckedTextView> = ArrayList()

    interface OnDropdownItemClick{

        fun onItemClick(position: Int)
    }

    @SuppressLint("ResourceType")
    fun show(context: Context, filterArray: Array<String>, element: Int, onDropdownItemClick: OnDropdownItemClick) {
        // The row and OK listeners capture current, so a tap updates the value that OK later
        // reports.
        var current:Int=element

        checkedTextViews.clear()
        dialog = Dialog(context)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.setContentView(R.layout.dialog_select_single_choice)

        layout_container=dialog!!.findViewById(R.id.layout_container)
        val txt_ok=dialog!!.findViewById<TextView>(R.id.txt_ok)

        val count = filterArray.size

        for(position in 0 until  count){
            val checkedTextView = CheckedTextView(context)
            checkedTextView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            checkedTextView.text = filterArray[position]
            checkedTextView.isChecked=false
            // The single-argument setTextAppearance exists only from API 23, so older devices keep
            // the default text size.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                checkedTextView.setTextAppearance(android.R.style.TextAppearance_Large)
            }
            checkedTextView.setTextColor(ContextCompat.getColor(context, R.color.txt_grey_dark))
            checkedTextView.setPadding(
                context.resources.getDimensionPixelSize(R.dimen.margin10dp),
                context.resources.getDimensionPixelSize(R.dimen.margin20dp),
                context.resources.getDimensionPixelSize(R.dimen.margin10dp),
                context.resources.getDimensionPixelSize(R.dimen.margin20dp)
            )
            checkedTextView.setCheckMarkDrawable(R.drawable.checkbox_selector)
            checkedTextView.gravity = Gravity.CENTER_VERTICAL

            if (position==current){
                checkedTextView.isChecked=true
            }

            // Single choice: check the tapped item and uncheck all others
            checkedTextView.setOnClickListener(object : View.OnClickListener{

                override fun onClick(v: View?) {

                    // All rows are added before the dialog shows, so by the time of a tap this
                    // loop reaches every row.
                    for(position1 in 0 until checkedTextViews.size){
                        if(position==position1){
                            checkedTextViews[position1].isChecked = true
                            current=position
                        }else{
                            checkedTextViews[position1].isChecked = false
                        }
                    }
                }
            })

            checkedTextViews.add(checkedTextView)

            layout_container!!.addView(checkedTextView)
        }
        txt_ok.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The dialog is dismissed first and then the index is passed on. Closing the
                // dialog any other way never calls onItemClick.
                dialog!!.dismiss()
                onDropdownItemClick.onItemClick(current)
            }
        })
        dialog!!.show()
    }


}

/*
 * Shows one tutorial page chosen by an index. The factory stores the index in the fragment's
 * arguments. Once the view is inflated, the page loads parallel string and drawable arrays from
 * resources and fills an icon, a small logo and three texts from the same slot of each array. Each
 * array is indexed directly, so the index must be valid for every one of them. The arrays are
 * reloaded each time the view is recreated.
 */
package com.lorvirel.sharefiles.ui.fragments

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.lorvirel.sharefiles.R

class TutorialsFragment : Fragment() {

    private lateinit var mainLayout: FrameLayout
    private lateinit var mainIcon: ImageView
    private lateinit var smallLogo: ImageView
    private lateinit var titleText: TextView
    private lateinit var subTitleText: TextView
    private lateinit var stepsText: TextView
    /**
     * These are parallel arrays: entry n of each belongs to page n, so every array must hold at
     * least position + 1 items.
     */
    private lateinit var mainTexts: Array<String>
    private lateinit var subTexts: Array<String>
    private lateinit var stepTexts: Array<String>
    private lateinit var mainIcons: Array<Drawable?>
    private lateinit var subIcons: Array<Drawable?>
    private lateinit var backgrounds: Array<Drawable?>

    companion object {

        // Storing the position in the arguments lets it survive when the system recreates the
        // fragment from its arguments; for example, getInstance(2) shows slot 2 of every array.
        fun getInstance(position: Int): TutorialsFragment {
            val tutorialsFragment: TutorialsFragment = TutorialsFragment()
            val args = bundleOf("ARG_POSITION" to position)
            tutorialsFragment.arguments = args
            return tutorialsFragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_share_tutorial, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        // requireArguments throws if the fragment was built without arguments; a bundle that lacks
        // the key yields 0, which is the first page.
        val position = requireArguments().getInt("ARG_POSITION")
        // A null slot, one that held no resource, clears the image view instead of failing.
        mainIcon.setImageDrawable(mainIcons[position])
        smallLogo.setImageDrawable(subIcons[position])
        titleText.text = mainTexts[position]
        subTitleText.text = subTexts[position]
        stepsText.text = stepTexts[position]
    }

    private fun loadBackgrounds(): Array<Drawable?> {
        val typedArray = resources.obtainTypedArray(R.array.ld_tutorials_bg)
        val backgrounds = arrayOfNulls<Drawable>(typedArray.length())
        for (i in backgrounds.indices) {
            // getResourceId returns the default 0 when the slot holds no resource reference, so
            // that slot stays null rather than being looked up.
            val resId = typedArray.getResourceId(i, 0)
            // context!! throws if the fragment is detached; these loaders run from onViewCreated,
            // when it is attached.
            if (resId != 0) backgrounds[i] = ContextCompat.getDrawable(context!!, resId)
        }
        // recycle hands the TypedArray back to the system, so it must not be read afterwards,
        // which is why every drawable is resolved first.
        typedArray.recycle()
        return backgrounds
    }

    /**
     * Uses the same resolve-then-recycle pattern as loadBackgrounds, for the large icon of each
     * page.
     */
    private fun loadMainIcons(): Array<Drawable?> {
        val typedArray = resources.obtainTypedArray(R.array.ld_tutorial_main_icons)
        val icons = arrayOfNulls<Drawable>(typedArray.length())
        for (i in icons.indices) {
            val resId = typedArray.getResourceId(i, 0)
            if (resId != 0) icons[i] = ContextCompat.getDrawable(context!!, resId)
        }
        typedArray.recycle()
        return icons
    }

    private fun loadStepTexts(): Array<String> {
        // String arrays need no recycling, unlike the typed arrays above.
        return resources.getStringArray(R.array.ld_main_text_steps)
    }

    private fun loadSubTexts(): Array<String> {
        return resources.getStringArray(R.array.ld_main_subtext)
    }

    private fun loadMainTexts(): Array<String> {
        return resources.getStringArray(R.array.ld_main_text)
    }

    private fun loadSubIcons(): Array<Drawable?> {
        val typedArray = resources.obtainTypedArray(R.array.ld_tutorial_sub_icons)
        val icons = arrayOfNulls<Drawable>(typedArray.length())
        for (i in icons.indices) {
            val resId = typedArray.getResourceId(i, 0)
            if (resId != 0) icons[i] = ContextCompat.getDrawable(context!!, resId)
        }
        typedArray.recycle()
        return icons
    }

    /**
     * Must run before onViewCreated reads any field, since each lateinit field here would
     * otherwise throw UninitializedPropertyAccessException.
     */
    private fun bindViews(view: View) {
        mainLayout = view.findViewById(R.id.main_layout)
        mainIcon = view.findViewById(R.id.img_mainIcon)
        smallLogo = view.findViewById(R.id.img_small_logo)
        titleText = view.findViewById(R.id.txt_title)
        subTitleText = view.findViewById(R.id.txt_sub_title)
        stepsText = view.findViewById(R.id.txt_steps)

        mainTexts = loadMainTexts()
        subTexts = loadSubTexts()
        stepTexts = loadStepTexts()
        mainIcons = loadMainIcons()
        backgrounds = loadBackgrounds()
        subIcons = loadSubIcons()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}

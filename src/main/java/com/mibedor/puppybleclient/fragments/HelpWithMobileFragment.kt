/*
 * Shows the two step images and matching title and subtitle for the code passed in the navigation
 * arguments, then on confirm pops the back stack to one of two destinations and tells MainActivity
 * that help has finished. In onActivityCreated, initData must run before initView, because
 * initView builds the image list from the modelType that initData sets. initData also fills in the
 * first page's texts and switches the status bar to a dark color. After that, the radio group
 * swaps both texts and scrolls whenever the page changes, and a back press does the same as
 * tapping the back button.
 */
package com.mibedor.puppybleclient.fragments

import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.View.SYSTEM_UI_FLAG_VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import lib.adapter.base.holder.BaseViewHolder
import com.mibedor.puppybleclient.AppLog
import com.mibedor.puppybleclient.MainActivity
import com.mibedor.puppybleclient.R
import com.mibedor.puppybleclient.adapter.SelectableListAdapter

class HelpWithMobileFragment : BaseFragment() {

    /**
     * Only initData writes this. It stays 0 when there are no arguments or the type is none of the
     * three codes, and in that case initView builds an empty list.
     */
    var modelType = 0
        private set

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initData()
        initView()
        view!!.findViewById<ImageView>(R.id.help_back).setOnClickListener {
            findNavController().navigateUp()
        }
        view!!.findViewById<TextView>(R.id.help_confirm).setOnClickListener {
            // Without arguments the confirm tap does nothing, so onHelpFinished is not called
            // either.
            arguments?.let {
                val isDesIndex = HelpWithMobileFragmentArgs.fromBundle(it).isDestinIndex
                // popBackStack with inclusive=false removes every screen above the target and
                // leaves the target itself on top, so both help screens are removed in one step.
                if (isDesIndex){
                    findNavController().popBackStack(R.id.nav_index,false)
                } else{
                    findNavController().popBackStack(R.id.nav_control,false)
                }
                (activity as MainActivity).onHelpFinished()
            }
        }
        // Sends a back press through the back button's click listener, so both take the same
        // navigateUp path.
        AppLog.handleBackPress(this) {
            view!!.findViewById<ImageView>(R.id.help_back).performClick()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_helpwithmobile, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun initView() {
        // Each known code gives exactly two images, which matches the two radios and the positions
        // 0 and 1 used below.
        val listData = ArrayList<Int>().apply {
            when (modelType) {
                512 -> {
                    add(R.drawable.help_m1_step1)
                    add(R.drawable.help_m1_step2)
                }
                513 -> {
                    add(R.drawable.help_c1_step1)
                    add(R.drawable.help_c1_step2)
                }
                514 -> {
                    add(R.drawable.help_k1_step1)
                    add(R.drawable.help_m1_step2)
                }
            }
        }
        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(view!!.findViewById<RecyclerView>(R.id.help_recyclerview))
        view!!.findViewById<RecyclerView>(R.id.help_recyclerview).run {
            layoutManager = LinearLayoutManager(this@HelpWithMobileFragment.context, LinearLayoutManager.HORIZONTAL, false)
            adapter = ImageAdapter(R.layout.item_help_select, listData)
        }
        view!!.findViewById<RecyclerView>(R.id.help_recyclerview).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val firstVisibleItemPosition = (view!!.findViewById<RecyclerView>(R.id.help_recyclerview).layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                    // Only positions 0 and 1 are handled, since the list never holds more than two
                    // items.
                    when (firstVisibleItemPosition) {
                        0 -> {
                            view!!.findViewById<RadioButton>(R.id.radio_one).isChecked = true
                        }
                        1 -> {
                            view!!.findViewById<RadioButton>(R.id.radio_two).isChecked = true

                        }
                    }

                }
            }


        })
        view!!.findViewById<RadioGroup>(R.id.help_indictor).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.radio_one -> {
                    // The first page chooses its texts by modelType: 514 uses the k1 strings, 513
                    // uses the c1 strings, and every other value, including 512 and 0, uses the m1
                    // strings.
                    if (modelType == 514) {
                        view!!.findViewById<TextView>(R.id.help_title).text = getString(R.string.help_k1_1_title)
                        view!!.findViewById<TextView>(R.id.help_subtitle).text = getString(R.string.help_k1_1_subtitle)
                    } else if (modelType != 513) {
                        view!!.findViewById<TextView>(R.id.help_title).text = getString(R.string.help_m1_1_title)
                        view!!.findViewById<TextView>(R.id.help_subtitle).text = getString(R.string.help_m1_1_subtitle)
                    } else {
                        view!!.findViewById<TextView>(R.id.help_title).text = getString(R.string.help_c1_1_title)
                        view!!.findViewById<TextView>(R.id.help_subtitle).text = getString(R.string.help_c1_1_subtitle)

                    }
                    view!!.findViewById<RecyclerView>(R.id.help_recyclerview).smoothScrollToPosition(0)
                }
                R.id.radio_two -> {
                    // Every code except 513 gets the m1 second-page texts, with the subtitle
                    // parsed as HTML so any markup in the string is shown styled rather than as
                    // raw text.
                    if (modelType != 513) {
                        view!!.findViewById<TextView>(R.id.help_title).text = getString(R.string.help_m1_2_title)
                        view!!.findViewById<TextView>(R.id.help_subtitle).text = Html.fromHtml(getString(R.string.help_m1_2_subtitle))
                    } else {
                        view!!.findViewById<TextView>(R.id.help_title).text = getString(R.string.help_c1_2_title)
                        // For 513 the whole subtitle is tinted with a single foreground color span
                        // running from 0 to the text's length.
                        view!!.findViewById<TextView>(R.id.help_subtitle).text = SpannableString(getString(R.string.help_c1_2_subtitle)).also {
                            it.setSpan(ForegroundColorSpan(Color.parseColor("#ff31c5a7")), 0, it.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                        }
                    }
                    view!!.findViewById<RecyclerView>(R.id.help_recyclerview).smoothScrollToPosition(1)
                }

            }


        }
    }

    /**
     * Reads the type argument, stores it in modelType and puts the first page's texts in place to
     * match radio_one; an unknown type leaves both the field and the texts unchanged.
     */
    private fun initData() {
        arguments?.let {
            val type = HelpWithMobileFragmentArgs.fromBundle(it).type
            when (type) {
                512 -> {
                    modelType = 512
                    view!!.findViewById<TextView>(R.id.help_title).text = getString(R.string.help_m1_1_title)
                    view!!.findViewById<TextView>(R.id.help_subtitle).text = getString(R.string.help_m1_1_subtitle)
                }
                513 -> {
                    modelType = 513
                    view!!.findViewById<TextView>(R.id.help_title).text = getString(R.string.help_c1_1_title)
                    view!!.findViewById<TextView>(R.id.help_subtitle).text = getString(R.string.help_c1_1_subtitle)

                }
                514 -> {
                    modelType = 514
                    view!!.findViewById<TextView>(R.id.help_title).text = getString(R.string.help_k1_1_title)
                    view!!.findViewById<TextView>(R.id.help_subtitle).text = getString(R.string.help_k1_1_subtitle)

                }
            }
        }
        // SYSTEM_UI_FLAG_VISIBLE is 0, so assigning it clears the light-status-bar flag set by
        // HelpFragment, and the icons turn light on the dark bar.
        activity?.window?.run {
            statusBarColor = Color.parseColor("#ff262136")
            decorView.systemUiVisibility = SYSTEM_UI_FLAG_VISIBLE
        }

    }

    /**
     * Binds each drawable resource id into item_img after the base adapter's own binding, just as
     * the adapter in HelpFragment does.
     */
    class ImageAdapter(layoutId: Int, list: ArrayList<Int>) : SelectableListAdapter<Int>(layoutId, list) {
        override fun bindItem(holder: BaseViewHolder, position: Int, item: Int) {
            super.bindItem(holder, position, item)
            holder.itemView.findViewById<ImageView>(R.id.item_img).setImageResource(item)
        }
    }
    
}

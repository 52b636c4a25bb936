/*
 * Shows three help images in a horizontal carousel that snaps to one page at a time, with a radio
 * group kept in step with the visible page, then sends the chosen page's code to the next help
 * screen. onCreateView inflates the layout, and onActivityCreated then builds the carousel in
 * initView before selectCurrentPage runs, so the radio listener is already attached when a radio
 * gets checked. The scroll and radio listeners drive each other: a settled scroll checks a radio,
 * and a checked radio smooth-scrolls to its page.
 */
package com.mibedor.puppybleclient.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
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
import com.mibedor.puppybleclient.R
import com.mibedor.puppybleclient.adapter.SelectableListAdapter

class HelpFragment : BaseFragment() {

    /**
     * Written only by the confirm click, so it holds the last confirmed code for the life of this
     * instance; while it is still 0, selectCurrentPage matches no case and the carousel stays on
     * its first page.
     */
    var modelType = 0

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        selectCurrentPage()
        AppLog.handleBackPress(this) { findNavController().navigateUp() }

        view!!.findViewById<TextView>(R.id.help_confirm).setOnClickListener {
            // radio_one gives 512 and radio_two gives 513; every other state, including no checked
            // radio, falls through to 514.
            modelType = if (view!!.findViewById<RadioButton>(R.id.radio_one).isChecked) 512
            else if (view!!.findViewById<RadioButton>(R.id.radio_two).isChecked) 513 else 514
            // Forwards isDestinIndex from this fragment's own arguments unchanged; arguments!!
            // throws if the fragment was opened without arguments.
            findNavController().navigate(HelpFragmentDirections.actionHelpToHelpWithMobile(modelType,HelpFragmentArgs.fromBundle(arguments!!).isDestinIndex))

        }
        view!!.findViewById<ImageView>(R.id.help_close).setOnClickListener {
            findNavController().navigateUp()
        }

        // Sets a white status bar with the light-status-bar flag so the status icons are drawn
        // dark and stay visible on white.
        activity?.window?.run {
            statusBarColor = Color.WHITE
            decorView.systemUiVisibility = SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_help, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The list order fixes the positions 0, 1 and 2 that both listeners below map to radio_one,
     * radio_two and radio_three.
     */
    private fun initView() {
        val listData = ArrayList<Int>().apply {
            add(R.drawable.help_m1)
            add(R.drawable.help_c1)
            add(R.drawable.help_k1)
        }
        // With PagerSnapHelper attached, a fling always comes to rest on one whole image, so the
        // first visible item when scrolling stops is the page being shown.
        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(view!!.findViewById<RecyclerView>(R.id.help_recyclerview))
        view!!.findViewById<RecyclerView>(R.id.help_recyclerview).run {
            layoutManager = LinearLayoutManager(this@HelpFragment.context, LinearLayoutManager.HORIZONTAL, false)
            adapter = ImageAdapter(R.layout.item_help_select, listData)
        }
        view!!.findViewById<RecyclerView>(R.id.help_recyclerview).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Acts only once scrolling has fully stopped. Checking a radio here fires the
                // group listener, which smooth-scrolls to the position already on screen.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val firstVisibleItemPosition = (view!!.findViewById<RecyclerView>(R.id.help_recyclerview).layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                    // findFirstVisibleItemPosition returns NO_POSITION (-1) when nothing is laid
                    // out, and that value matches no branch.
                    when (firstVisibleItemPosition) {
                        0 -> {
                            view!!.findViewById<RadioButton>(R.id.radio_one).isChecked = true

                        }
                        1 -> {
                            view!!.findViewById<RadioButton>(R.id.radio_two).isChecked = true
                        }
                        2 -> {
                            view!!.findViewById<RadioButton>(R.id.radio_three).isChecked = true
                        }
                    }

                }
            }


        })
        view!!.findViewById<RadioGroup>(R.id.help_indictor).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.radio_one -> {
                    view!!.findViewById<RecyclerView>(R.id.help_recyclerview).smoothScrollToPosition(0)
                }
                R.id.radio_two -> {
                    view!!.findViewById<RecyclerView>(R.id.help_recyclerview).smoothScrollToPosition(1)
                }
                R.id.radio_three -> {
                    view!!.findViewById<RecyclerView>(R.id.help_recyclerview).smoothScrollToPosition(2)
                }
            }


        }
    }

    /**
     * Each item is a drawable resource id; bindItem runs the base selection binding first and then
     * shows the image.
     */
    class ImageAdapter(layoutId: Int, list: ArrayList<Int>) : SelectableListAdapter<Int>(layoutId, list) {
        override fun bindItem(holder: BaseViewHolder, position: Int, item: Int) {
            super.bindItem(holder, position, item)
            holder.itemView.findViewById<ImageView>(R.id.item_img).setImageResource(item)
        }
    }

    /**
     * Sets the radio first, and its listener starts a smooth scroll; scrollToPosition then jumps
     * straight to the same page. For example, 513 checks radio_two and shows position 1.
     */
    private fun selectCurrentPage() {
        when (modelType) {
            512 -> {
                view!!.findViewById<RadioButton>(R.id.radio_one).isChecked = true
                view!!.findViewById<RecyclerView>(R.id.help_recyclerview).scrollToPosition(0)
            }
            513 -> {
                view!!.findViewById<RadioButton>(R.id.radio_two).isChecked = true
                view!!.findViewById<RecyclerView>(R.id.help_recyclerview).scrollToPosition(1)
            }
            514 -> {
                view!!.findViewById<RadioButton>(R.id.radio_three).isChecked = true
                view!!.findViewById<RecyclerView>(R.id.help_recyclerview).scrollToPosition(2)
            }

        }
    }

}

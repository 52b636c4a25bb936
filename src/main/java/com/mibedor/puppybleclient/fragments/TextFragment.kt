/*
 * Displays a plain-text asset in one TextView, choosing the file from the fragment's navigation
 * argument once the view has been inflated.
 */
package com.mibedor.puppybleclient.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.mibedor.puppybleclient.R

/**
 * 用户协议 / 隐私政策全文（assets 里的 <name>.txt）
 */
class TextFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_text, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val name = TextFragmentArgs.fromBundle(requireArguments()).name
        // Reads all of name.txt on the main thread; use closes the stream, and a missing asset
        // throws an IOException.
        view.findViewById<TextView>(R.id.text).text =
            requireContext().assets.open("$name.txt").bufferedReader().use { it.readText() }
    }
}

/*
 * A help screen that inflates the control help layout, writes a fixed version string into its
 * version label and closes by navigating up.
 */
package com.mibedor.puppybleclient.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import com.mibedor.puppybleclient.R
import com.mibedor.puppybleclient.ViewIds

class ControlHelpFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_control_help, container, false)
    }

    /**
     * Views are looked up here, after onCreateView has returned the inflated layout, so
     * requireView() does not throw.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<TextView>(ViewIds.version).text = "1.3.0.S"

        requireView().findViewById<ImageButton>(ViewIds.close).setOnClickListener {
            // Pops back to whichever destination opened this help screen.
            findNavController().navigateUp()
        }
    }
}

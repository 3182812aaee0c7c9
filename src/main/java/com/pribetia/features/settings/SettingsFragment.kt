/*
 * Shows the settings screen as a vertical list. onCreateView inflates the layout, builds the
 * option titles from string resources and attaches a SettingsAdapter with a header title. The
 * order of the options matters, because the adapter picks each row's action from its position.
 */
package com.pribetia.features.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pribetia.R

class SettingsFragment : Fragment() {

    companion object {
        /**
         * The class's canonical name, asserted non-null with !!.
         */
        val TAG: String = SettingsFragment::class.java.canonicalName!!
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(R.layout.fragment_settings, container, false)
        // Rate comes first and About second, so they land at adapter positions 1 and 2, which the
        // option rows map to the rate and about actions.
        val options = mutableListOf(
            getString(R.string.settings_rate_this_app),
            getString(R.string.pt_header_about),
        )

        view.findViewById<RecyclerView>(R.id.rvFragmentSettings)
            .apply {
                layoutManager = LinearLayoutManager(this@SettingsFragment.context)
                adapter = SettingsAdapter(options, getString(R.string.pt_header_configuracoes))
            }
        return view
    }
}

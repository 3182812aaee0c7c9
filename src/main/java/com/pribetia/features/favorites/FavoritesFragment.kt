/*
 * Inflates the favorites layout, gives its RecyclerView a LinearLayoutManager, and returns the
 * inflated view to the fragment host.
 */
package com.pribetia.features.favorites

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pribetia.R

class FavoritesFragment : Fragment() {

    companion object {
        val TAG: String = FavoritesFragment::class.java.canonicalName!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_favorites, container, false)

        view.findViewById<RecyclerView>(R.id.rvFragmentFavorite).apply {
            // The qualified this@FavoritesFragment is needed because inside apply a bare context
            // would resolve to the RecyclerView's own context.
            layoutManager = LinearLayoutManager(this@FavoritesFragment.context)

        }

        return view
    }
}

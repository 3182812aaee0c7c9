// Kotlin's Android Extensions plugin is withdrawn: these are the views of fragment_search that
// SearchFragment reads through its synthetic import.
package kotlinx.android.synthetic.main.fragment_search.view

import android.view.View
import android.widget.SearchView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pribetia.R

val View.searchViewContainer: SearchView get() = findViewById(R.id.searchViewContainer)
val View.rvFeedSearch: RecyclerView get() = findViewById(R.id.rvFeedSearch)
val View.includeLayoutSearchError: View get() = findViewById(R.id.includeLayoutSearchError)
val View.tvSearchNotFound: TextView get() = findViewById(R.id.tvSearchNotFound)

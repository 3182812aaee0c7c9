/*
 * Feeds a RecyclerView a settings list made of one header row at position 0, followed by one row
 * per option string. getItemViewType picks the header or option type from the position,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder binds either the header
 * text or the option at position minus one. Option rows act on card taps by adapter position:
 * position 1 opens a market details URI for this app's package and position 2 opens AboutActivity.
 * So the order of the options list decides which action each title triggers.
 */
package com.pribetia.features.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.pribetia.R

class SettingsAdapter(
    private val optionsList: List<String>,
    private val header: String,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_ITEM = 1
    }

    /**
     * Only TYPE_HEADER gets the header layout; every other view type becomes an option row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            TYPE_HEADER -> HeaderItemViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.header_viewholder,
                    parent,
                    false
                )
            )
            else -> OptionItemViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.menu_item_viewholder,
                    parent,
                    false
                )
            )
        }

    // One extra row for the header at position 0
    override fun getItemCount(): Int = optionsList.size + 1

    /**
     * Shifts by one to skip the header, so position 1 reads optionsList[0]; it is only reached for
     * option rows, never for position 0.
     */
    private fun getItem(position: Int): String = optionsList[position - 1]

    override fun getItemViewType(position: Int): Int {
        return if (isPositionHeader(position)) TYPE_HEADER
        else TYPE_ITEM
    }

    /**
     * Dispatches on the holder's class rather than on the view type; the two match because
     * onCreateViewHolder builds the holder from the view type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HeaderItemViewHolder -> holder.bindViews(header)
            is OptionItemViewHolder -> holder.bindViews(getItem(position), position)
        }
    }

    private fun isPositionHeader(position: Int) = position == 0

    class HeaderItemViewHolder constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val headerTitle: TextView = itemView.findViewById(R.id.tvHeaderTitle)

        fun bindViews(title: String) {
            headerTitle.text = title
        }
    }

    class OptionItemViewHolder constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val title: TextView = itemView.findViewById(R.id.tvSettingsTitleViewHolder)
        private val card: CardView = itemView.findViewById(R.id.cvSettingsItemViewHolder)
        /**
         * The item view's context is kept so the click handlers can start activities from it.
         */
        private val context: Context = itemView.context

        /**
         * The position passed here is captured in the click listener, and each rebind replaces
         * that listener, so a recycled card reacts to its current position.
         */
        fun bindViews(optionTitle: String, position: Int) {
            title.text = optionTitle
            card.setOnClickListener { handleOptions(position) }
        }

        /**
         * Taps on positions other than 1 and 2 do nothing, so options beyond the second have no
         * action.
         */
        private fun handleOptions(position: Int) {
            when (position) {
                1 -> intentRateApp()
                2 -> intentAbout()
            }
        }

        private fun intentRateApp() {
            // The URI combines the market details scheme with this app's own package name, taken
            // from the context.
            val uri = Uri.parse("market://details?id=" + context.packageName)

            ContextCompat.startActivity(
                context,
                Intent(Intent.ACTION_VIEW, uri),
                null
            )
        }

        private fun intentAbout() {
            ContextCompat.startActivity(context, Intent(context, AboutActivity::class.java), null)
        }
    }
}

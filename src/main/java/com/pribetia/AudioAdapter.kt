/*
 * Displays a list of sound entries, section headers and banner ads in a RecyclerView, and plays or
 * shares each sound through a shared global media player. The adapter reads from either the sound
 * list or the favorites list, picked by its type string, and maps each entry to one of three row
 * kinds. Sound rows fetch URLs from the injected caching proxy and keep play state in the
 * adapter's lastPlayedAudioViewHolder, so that starting a new sound can reset the previous row's
 * controls. Favorite changes go through the view model and are also applied to the adapter's
 * favorites list.
 */
package com.pribetia

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import com.danikula.videocache.HttpProxyCacheServer
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.pribetia.core.GlobalMediaPlayer
import com.pribetia.data.domain.AdMobDomain
import com.pribetia.data.domain.HeaderDomain
import com.pribetia.data.domain.SoundDomain
import com.pribetia.data.entity.favorites.FavoritesDB
import com.pribetia.features.home.presentation.viewmodel.FeedViewModel

import org.koin.core.KoinComponent
import org.koin.core.get

import timber.log.Timber

class AudioAdapter(
    private val soundList: MutableList<Any>,
    private val favoriteList: MutableList<Any>,
    private val type: String
) : RecyclerView.Adapter<ViewHolder>(), KoinComponent {

    /**
     * Sound rows reach this proxy and the view model through their audioAdapter reference instead
     * of injecting their own.
     */
    private val proxy: HttpProxyCacheServer = get()
    private val feedViewModel: FeedViewModel = get()
    /**
     * Row whose sound was last started, or null. stop() resets its controls, and handlePlayer
     * compares against it to decide whether to start playback again.
     */
    var lastPlayedAudioViewHolder: AudioItemViewHolder? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        when (viewType) {
            TYPE_HEADER -> HeaderItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.header_viewholder, parent, false))
            TYPE_ITEM -> AudioItemViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.audio_item_viewholder, parent, false),
                this
            )
            else -> AdmobItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.admob_item_viewholder, parent, false))
        }

    /**
     * Only soundList is emptied, so in "favorite" mode the item count stays the same.
     */
    fun clearList() {
        soundList.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int =
        if(type == "favorite") favoriteList.size else soundList.size

    /**
     * In "favorite" mode a FavoritesDB entry is unwrapped to its soundDomain, and any other entry
     * is returned unchanged.
     */
    private fun getItem(position: Int): Any? =
        if(type == "favorite") {
            val item = favoriteList[position]
            if(item is FavoritesDB)
                item.soundDomain
            else
                item
        } else {
            soundList[position]
        }


    /**
     * For example, a FavoritesDB wrapping a SoundDomain maps to TYPE_ITEM (1), and a HeaderDomain
     * at position 0 maps to TYPE_HEADER (0).
     */
    override fun getItemViewType(position: Int): Int =
        when(getItem(position)) {
            is HeaderDomain -> TYPE_HEADER
            is AdMobDomain -> TYPE_ADMOB
            else -> TYPE_ITEM
        }


    /**
     * Ad rows need no binding here because their ad is requested once, when the holder is created.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when(holder) {
            is HeaderItemViewHolder -> holder.bindViews(getItem(position) as HeaderDomain)
            is AudioItemViewHolder -> holder.bindViews(getItem(position) as SoundDomain)
            is AdmobItemViewHolder -> {}
        }
    }

    override fun getItemId(position: Int): Long = position.toLong()


    class AudioItemViewHolder(itemView: View, private val audioAdapter: AudioAdapter) :
        ViewHolder(itemView), KoinComponent {
        private val title = itemView.findViewById<TextView>(R.id.tvAudioTitle)
        private val btnPlayer = itemView.findViewById<ImageButton>(R.id.btnAudioPlay)
        private val btnShare = itemView.findViewById<ImageButton>(R.id.btnAudioShare)
        private val btnFavorite = itemView.findViewById<ImageButton>(R.id.btnSoundFavorite)
        private val progressBar = itemView.findViewById<ProgressBar>(R.id.pbSoundLoading)

        // These three lateinit fields are first set in bindViews. Until then they hold nothing, so
        // reading them throws.
        private lateinit var media: String
        private lateinit var proxyUrl: String
        private lateinit var item: SoundDomain

        init {
            this.btnPlayer.setOnClickListener {
                this.handlePlayer()
            }
            this.btnFavorite.setOnClickListener {
                this.handleFavorite()
            }
            this.btnShare.setOnClickListener {
                this.handleShared()
            }
        }

        // Applies to both fresh and recycled holders. The play button always starts out not
        // activated, and its selected state shows whether the proxy has the sound cached.
        fun bindViews(item: SoundDomain) {
            this.item = item
            this.title.text = item.title
            // Rebound to another sound, this holder no longer stands for the one playing.
            if (this.audioAdapter.lastPlayedAudioViewHolder == this && this.media != item.link)
                this.audioAdapter.lastPlayedAudioViewHolder = null
            this.media = item.link
            this.btnFavorite.isActivated = isFavorite()
            this.btnPlayer.isSelected = isCached()
            this.btnPlayer.isActivated = false
            this.title.setTextColor(ContextCompat.getColor(this.itemView.context, R.color.colorGrey))
        }

        private fun isCached(): Boolean = this.audioAdapter.proxy.isCached(this.media)

        // A sound counts as a favorite when any FavoritesDB entry has the same title. As a side
        // effect, this also stores the proxy URL for the current media.
        private fun isFavorite(): Boolean {
            val favoriteList = audioAdapter.favoriteList.filter {
                if(it is FavoritesDB) it.soundDomain.title == this.item.title else false
            }
            this.proxyUrl = this.audioAdapter.proxy.getProxyUrl(this.media)
            return favoriteList.isNotEmpty()
        }


        // Tapping the playing row stops it. Tapping another row stops the current sound and starts
        // this one, for example A playing, tap B: A is reset and B plays.
        private fun handlePlayer() {
            if (GlobalMediaPlayer.mediaPlayer.isPlaying) {
                this.stop()
                if (this.audioAdapter.lastPlayedAudioViewHolder != this)
                    this.play()
            } else {
                this.play()
            }
        }

        // The proxy URL is passed to GlobalMediaPlayer.saveCache before the share menu is shown.
        // The listener returns true for every menu click.
        private fun handleShared() {
            this.setCache()
            val popupMenu = PopupMenu(this.itemView.context, this.btnShare)
            popupMenu.inflate(R.menu.share_menu)
            popupMenu.setOnMenuItemClickListener {
                when (it?.itemId) {
                    R.id.shareMenuItemShareOnWhatsapp -> this.shareOnWhatsapp()
                    R.id.shareMenuItemShareOnOthersApps -> this.shareOnOtherApps()
                }
                true
            }
            popupMenu.show()
        }

        private fun shareOnOtherApps() {
            val share = Intent(Intent.ACTION_SEND)
            share.type = "audio/mp3"
            share.putExtra(Intent.EXTRA_STREAM, Uri.parse(this.audioAdapter.proxy.getProxyUrl(this.media)))
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

            // Failures to start the chooser are logged and otherwise ignored.
            try {
                this.itemView.context.startActivity(Intent.createChooser(share, "Share Sound File"))
            } catch (e: Exception) {
                Timber.e(e)
            }
        }

        private fun shareOnWhatsapp() {
            val share = Intent(Intent.ACTION_SEND)
            share.type = "audio/mp3"
            // Restricting the package limits the chooser to that app, and if it cannot be launched
            // the error is logged below.
            share.setPackage("com.whatsapp")
            share.putExtra(Intent.EXTRA_STREAM, Uri.parse(this.audioAdapter.proxy.getProxyUrl(this.media)))
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

            try {
                this.itemView.context.startActivity(Intent.createChooser(share, "Share Sound File"))
            } catch (e: Exception) {
                Timber.e(e)
            }

        }

        private fun setCache() {
            this.proxyUrl = this.audioAdapter.proxy.getProxyUrl(this.media)
            GlobalMediaPlayer.saveCache(this.proxyUrl)
        }

        private fun handleFavorite() {
            if(this.btnFavorite.isActivated) {
                this.removeFromFavorites()
            } else {
                this.insertIntoFavorites()
            }
        }

        // The button and list are updated right after the view model call, without waiting for a
        // result. notifyDataSetChanged rebinds every row, so each row's favorite state is
        // recomputed.
        private fun insertIntoFavorites() {
            this.audioAdapter.feedViewModel.insertSoundIntoFavorites(this.item)
            this.btnFavorite.isActivated = true
            this.audioAdapter.favoriteList.add(FavoritesDB(this.item))
            this.audioAdapter.notifyDataSetChanged()
        }

        // The UI and list change only inside the first callback given to removeSoundFromFavorites,
        // and the second callback does nothing.
        private fun removeFromFavorites() {
            this.audioAdapter.feedViewModel.removeSoundFromFavorites(this.item, {
                this.btnFavorite.isActivated = false
                this.audioAdapter.favoriteList.remove(FavoritesDB(this.item))
                this.audioAdapter.notifyDataSetChanged()
            }) {

            }
        }

        // The spinner replaces the play button until the shared player reports it is prepared.
        // Both listeners are set on the global player, so each call replaces the listeners set by
        // whichever row played before.
        private fun play() {
            this.progressBar.visibility = View.VISIBLE
            this.btnPlayer.visibility = View.GONE
            this.proxyUrl = this.audioAdapter.proxy.getProxyUrl(this.media)
            GlobalMediaPlayer.playTrackByLink(this.proxyUrl)
            GlobalMediaPlayer.mediaPlayer.setOnPreparedListener {
                it.start()
                this.progressBar.visibility = View.GONE
                this.btnPlayer.visibility = View.VISIBLE
                this.btnPlayer.isSelected = true
            }
            this.btnPlayer.isActivated = true
            this.title.setTextColor(ContextCompat.getColor(this.itemView.context, R.color.colorPrimary))
            // Marked before preparation finishes, so a tap during loading already counts this row
            // as the one playing.
            this.audioAdapter.lastPlayedAudioViewHolder = this
            GlobalMediaPlayer.mediaPlayer.setOnCompletionListener {
                this.btnPlayer.isEnabled = true
                this.btnPlayer.isActivated = false
                this.title.setTextColor(ContextCompat.getColor(this.itemView.context, R.color.colorGrey))
            }
        }

        // The controls reset here belong to lastPlayedAudioViewHolder, which may be a different
        // row than the one that was tapped. Inside apply, the color's context is taken from the
        // tapped row.
        private fun stop() {
            GlobalMediaPlayer.mediaPlayer.stop()
            this.audioAdapter.lastPlayedAudioViewHolder?.apply {
                this.btnPlayer.isActivated = false
                this.title.setTextColor(ContextCompat.getColor(this@AudioItemViewHolder.itemView.context, R.color.colorGrey))
            }
        }
    }


    class HeaderItemViewHolder(itemView: View): ViewHolder(itemView) {
        private val headerTitle = itemView.findViewById<TextView>(R.id.tvHeaderTitle)
        fun bindViews(headerDomain: HeaderDomain) {
            this.headerTitle.text = headerDomain.title
        }
    }


    /**
     * The ad is requested in init, so each ad holder loads once when created, not each time it is
     * rebound.
     */
    class AdmobItemViewHolder(itemView: View): ViewHolder(itemView) {
        init {
            itemView.findViewById<AdView>(R.id.adView).loadAd(AdRequest.Builder().build())
        }
    }

    /**
     * onCreateViewHolder maps any value other than TYPE_HEADER or TYPE_ITEM to the ad layout.
     */
    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_ITEM = 1
        private const val TYPE_ADMOB = 2
    }
}

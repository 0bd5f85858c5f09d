/*
 * Shows a vertical list of gallery images with ads mixed in, and lets the user open one image or
 * share the gallery. Images come either from a stored Gallery found in Realm by key, or from image
 * URLs matched one by one to stored Image records. In both cases they are copied out of Realm
 * before it closes. The image list becomes a ListFeed, and GalleryAdFeedTransformer inserts DFPAd
 * items into it. A multi-feed adapter then sends images to GalleryRecyclerViewFeedViewAdapter and
 * ads to DFPAdViewAdapter, inside one RecyclerViewController section. Tapping an image adds a
 * GalleryImageDetailFragment on the back stack, and the toolbar share button asks for storage
 * permission before sharing.
 */
package com.galmetor.sportsdaytalk.fragments

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galmetor.sportsdaytalk.R
import com.galmetor.sportsdaytalk.activity.MainActivity
import com.galmetor.sportsdaytalk.ads.DFPAd
import com.galmetor.sportsdaytalk.ads.DFPAdServer
import com.galmetor.sportsdaytalk.analytics.AnalyticsEvent
import com.galmetor.sportsdaytalk.feeds.ListFeed
import com.galmetor.sportsdaytalk.feeds.adapters.DFPAdViewAdapter
import com.galmetor.sportsdaytalk.models.Gallery
import com.galmetor.sportsdaytalk.models.Image
import com.galmetor.sportsdaytalk.sharing.TicketMediaSharer
import com.welvotec.library.feeds.FeedTransformer
import com.welvotec.library.feeds.RecyclerViewFeedViewAdapter
import com.welvotec.library.feeds.RecyclerViewMultiFeedViewAdapter
import com.welvotec.library.feeds.TransformedFeed
import com.welvotec.library.logging.Log
import com.welvotec.library.recyclerfeedbridge.addSectionWithFeed
import com.welvotec.library.recyclerviewcontroller.RecyclerViewController
import com.squareup.picasso.Picasso

import io.realm.Realm

class GalleryFragment : GalvestonFragment() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var recyclerViewController: RecyclerViewController
    /**
     * Detached copy of the stored gallery; stays null on the URL-list path or when the key matches
     * nothing.
     */
    private var gallery: Gallery? = null
    /**
     * Set in onViewCreated; while it is null the share button does nothing.
     */
    private var shareURL: String? = null
    /**
     * Set only by a found gallery or a HEADLINE_KEY argument, and must be set before an image tap
     * or a share reads it.
     */
    private lateinit var headline: String

    /**
     * A photo detail popped from over this gallery leaves its own listener on the toolbar's share
     * button, so the gallery's share is set again once the gallery is back on top.
     */
    private val shareBackStackListener = FragmentManager.OnBackStackChangedListener {
        val shareButton = activity?.findViewById<View>(R.id.galveston_toolbar_share_button)
        // Rebinds only when this fragment is again the top fragment in the container, so a detail
        // fragment above it keeps its own listener.
        if (parentFragmentManager.findFragmentById(R.id.fragment_container) == this@GalleryFragment && shareButton is ImageButton) {
            shareButton.setOnClickListener { findAndShareGalleryImage(shareButton) }
        }
    }

    /**
     * Argument keys for the Bundle that opens this fragment; Gallery.GALLERY_KEY_NAME is read as
     * well.
     */
    companion object {
        @JvmStatic
        val HEADLINE_KEY = "headline_key"
        @JvmStatic
        val IMAGE_URL_LIST_KEY = "image_url_list_key"
        @JvmStatic
        val SHARE_URL_KEY = "share_url_key"
        @JvmStatic
        val SECTION_SLUG_KEY = "section_slug_key"
    }

    /**
     * Inflates the gallery cell with the parent for layout params but without attaching it,
     * leaving attachment to the RecyclerView.
     */
    class GalleryItemViewHolder(viewGroup: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(viewGroup.context).inflate(R.layout.cell_gallery_scrolling_item, viewGroup, false)) {

        private val imageView: ImageView = itemView.findViewById(R.id.gallery_image_view)
        private val captionTextView: TextView = itemView.findViewById(R.id.caption_text_view)
        private val creditTextView: TextView  = itemView.findViewById(R.id.credit_text_view)

        /**
         * Picasso shows the placeholder until the image loads, then fits and center-crops it to
         * the view.
         */
        fun configureWithGalleryImage(imageObj: Image) {
            Picasso.get().load(imageObj.imageUrl)
                .placeholder(R.drawable.img_gallery_placeholder)
                .fit()
                .centerCrop()
                .into(imageView)
            captionTextView.text = imageObj.caption
            creditTextView.text = imageObj.credit
        }
    }


    /**
     * Handles only Image content and uses the cell layout id as its view type; ads are left to the
     * other adapter in the multi-feed adapter.
     */
    class GalleryRecyclerViewFeedViewAdapter : RecyclerViewFeedViewAdapter<Any>() {

        /**
         * Throws for anything but Image, matching what acceptsContent reports.
         */
        override fun getItemViewType(content: Any): Int {
            return when (content) {
                is Image -> {
                    R.layout.cell_gallery_scrolling_item
                }
                else -> {
                    throw IllegalArgumentException("This adapter doesn't know how to handle this content: $content")
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                R.layout.cell_gallery_scrolling_item -> {
                    GalleryItemViewHolder(parent)
                }
                else -> {
                    throw IllegalArgumentException("This adapter doesn't know how to create a view holder for viewType: $viewType")
                }
            }
        }

        override fun acceptsContent(content: Any?) : Boolean {
            return (content is Image)
        }

        /**
         * A holder or content of another type binds nothing; a tap passes the Image to listeners
         * added with addListener.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, content: Any?) {
            when (holder) {
                is GalleryItemViewHolder -> {
                    when(content) {
                        is Image -> {
                            holder.configureWithGalleryImage(content)
                            holder.itemView.setOnClickListener {
                                notifyListenersViewWasTappedForContent(content)
                            }
                        }
                    }
                }
            }
        }

        override fun canBindViewType(viewType: Int): Boolean {
            return when(viewType) {
                R.layout.cell_gallery_scrolling_item -> {
                    true
                }
                else -> {
                    false
                }
            }
        }

    }

    /**
     * Assigned in onViewCreated before its tap listener is added.
     */
    private lateinit var galleryRecyclerViewFeedViewAdapter: GalleryRecyclerViewFeedViewAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_gallery_scrolling, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val images = mutableListOf<Image>()

        // With a key the URL-list fallback below never runs; a key that matches no stored gallery
        // leaves the gallery empty.
        arguments?.getString(Gallery.GALLERY_KEY_NAME)?.also {
            // Realm is closed on both branches: here when no gallery matches, below after copying.
            val realm = Realm.getDefaultInstance()
            val gallery = realm.where(Gallery::class.java).equalTo("key", it).findFirst()
            if (gallery == null) {
                realm.close()
            }
            // copyFromRealm detaches the gallery, so its images stay readable after the realm is
            // closed.
            gallery?.let { _gallery ->
                this@GalleryFragment.gallery = realm.copyFromRealm(_gallery)
                realm.close()

                /* Start detailed view logging code */
                this@GalleryFragment.gallery?.let { _gallery ->
                    this@GalleryFragment.headline = _gallery.headline

                    for (image in _gallery.images) {
                        images.add(image)
                    }
                    AnalyticsEvent.GalleryView().openPhotoGallery(_gallery.key, _gallery.headline).log()
                }
                /* End detailed view logging code */
            }
        } ?: run {

            // With no gallery key the URL list is required; missing both throws and the fragment
            // fails to open.
            val stringArray = arguments?.getStringArray(IMAGE_URL_LIST_KEY) ?: run {
                Log.e("No images for gallery activity.")
                throw RuntimeException("GalleryActivity requires either a Gallery or a list of Images.")
            }

            val realm = Realm.getDefaultInstance()

            for (imageURL in stringArray) {
                // A URL with no stored Image is skipped silently, so 3 URLs with one unknown give
                // 2 images.
                val image = realm.where(Image::class.java).equalTo("imageUrl", imageURL).findFirst()
                if (image != null) {
                    images.add(realm.copyFromRealm(image))
                }
            }

            realm.close()

            /* Start detailed view logging code */
            arguments?.apply {
                // Without HEADLINE_KEY the headline stays unset and no open event is logged.
                getString(HEADLINE_KEY)?.let {
                    headline = it
                    AnalyticsEvent.GalleryView().openInlineGallery(headline).log()
                }
            }
            /* End detailed view logging code */
        }

        // The gallery's shortUrl takes precedence over the SHARE_URL_KEY argument.
        shareURL = gallery?.shortUrl ?: arguments?.getString(SHARE_URL_KEY)

        // Taps open a detail only when this context is a MainActivity; any other host ignores
        // them.
        val galvestonActivity = context
        recyclerView = view.findViewById(R.id.gallery_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(view.context)

        galleryRecyclerViewFeedViewAdapter = GalleryRecyclerViewFeedViewAdapter()
        galleryRecyclerViewFeedViewAdapter.addListener { content ->
            val image = content as Image
            when (galvestonActivity) {
                is MainActivity -> {
                    val fragment = GalleryImageDetailFragment()
                    val arguments = Bundle()
                    arguments.putString(GalleryImageDetailFragment.imageURLKey, image.imageUrl)
                    arguments.putString(GalleryImageDetailFragment.headlineKey, headline)
                    arguments.putString(GalleryImageDetailFragment.shareURLKey, shareURL)
                    arguments.putString(GalleryImageDetailFragment.galleryKey, gallery?.key)
                    fragment.arguments = arguments
                    galvestonActivity.addFadeEnterExitTransitions(fragment)
                    // Adding rather than replacing keeps the gallery underneath, and the back
                    // stack entry lets back return to it, which fires shareBackStackListener.
                    galvestonActivity.supportFragmentManager
                        .beginTransaction()
                        .add(R.id.fragment_container, fragment)
                        .addToBackStack(null)
                        .commit()
                }
            }
        }

        val imageFeed = ListFeed<Image>(images)

        // requireArguments and !! make SECTION_SLUG_KEY mandatory; opening without it throws.
        val adFeedTransformer = GalleryAdFeedTransformer(requireArguments().getString(SECTION_SLUG_KEY)!!)
        // The transformer runs over the image list and yields images with ads inserted, which is
        // what the section displays.
        val transformedImageFeed = TransformedFeed(imageFeed, adFeedTransformer)

        // Unchecked cast lets both adapters sit in one list typed for Any content.
        val feedViewAdapter = RecyclerViewMultiFeedViewAdapter<Any>(
                listOf( galleryRecyclerViewFeedViewAdapter, DFPAdViewAdapter(null) )
                        as List<RecyclerViewFeedViewAdapter<in Any>>)

        recyclerViewController = RecyclerViewController(view.context)
        recyclerViewController.inTransaction {
            // Item keys are the image URL for images and the ad unit id for ads; any non-Image
            // item is cast to DFPAd.
            addSectionWithFeed(transformedImageFeed, feedViewAdapter) { item ->
                when (item) {
                    is Image -> item.imageUrl
                    else -> (item as DFPAd).adUnitId
                }
            }
        }

        recyclerView.adapter = recyclerViewController.adapter


        // Binds the share button for the first showing; shareBackStackListener rebinds it after a
        // detail fragment is popped.
        activity?.apply {
            val view = this.findViewById<View>(R.id.galveston_toolbar_share_button)
            if (view != null && view is ImageButton) {
                view.setOnClickListener {
                    findAndShareGalleryImage(view)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Registered only between onStart and onStop, so a stopped gallery does not rebind the
        // share button.
        parentFragmentManager.addOnBackStackChangedListener(shareBackStackListener)
    }

    override fun onStop() {
        super.onStop()
        parentFragmentManager.removeOnBackStackChangedListener(shareBackStackListener)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Request code 1 matches the request made in attemptSharePhoto; a grant retries the share,
        // and a denial does nothing.
        if (requestCode == 1 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            activity?.apply {
                val view = this.findViewById<View>(R.id.galveston_toolbar_share_button)
                if (view != null && view is ImageButton) {
                    findAndShareGalleryImage(view)
                }
            }
        }
    }

    /**
     * Shares with no bitmap; returns at once when no share URL was found.
     */
    private fun findAndShareGalleryImage(shareButton: ImageButton) {
        if (shareURL == null) return

        shareURL?.also {
            attemptSharePhoto(shareButton, headline, it, null)
        }
    }

    /**
     * Without storage permission it only requests it and returns; the share then resumes through
     * onRequestPermissionsResult.
     */
    private fun attemptSharePhoto(button: ImageButton, headline: String, shareURL: String, bitmap: BitmapDrawable?) {

        if (ContextCompat.checkSelfPermission(this.requireView().context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Casts the view's context to Activity to request permission with code 1.
            ActivityCompat.requestPermissions(this.requireView().context as Activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
        } else {
            TicketMediaSharer.getInstance().shareGalleryPhoto(headline, shareURL, bitmap?.bitmap, button.context)

            /* Start tracking code */
            arguments?.getString(Gallery.GALLERY_KEY_NAME)?.let {
                AnalyticsEvent.GalleryView().sharePhotoFromPhotoGallery(it, headline).log()
            } ?: run {
                AnalyticsEvent.GalleryView().sharePhotoFromInlineGallery(headline).log()
            }
            /* End tracking code */
        }

    }

    /**
     * Places a DFPAd before every fifth image, starting before index 1.
     */
    class GalleryAdFeedTransformer(val sectionSlug: String) : FeedTransformer<Image, Any>() {
        /**
         * An ad goes before each index where (index + 4) % 5 is 0, that is 1, 6, 11 and so on. For
         * 7 images the result is img0, ad, img1 to img5, ad, img6. Empty or null input gives an
         * empty list.
         */
        override fun transformedContentForOriginalContent(originalContent: List<Image>?): List<Any> {
            if(originalContent.isNullOrEmpty()) {
                return ArrayList()
            }

            val transformedContent = mutableListOf<Any>()

            // Numbers only the ads fetched during this call, starting at 1; reused cached ads do
            // not advance it.
            var advertIndex = 1
            originalContent?.withIndex()?.forEach { (index, story) ->
                if(0 == ((index + 4) % 5)) {
                    // Ads are cached by image index, so a repeated transform returns the same
                    // DFPAd for the same position instead of fetching a new one.
                    val ad = cachedAds[index] ?: run {
                        val ad = DFPAdServer.getAdForGallery(advertIndex, sectionSlug)
                        cachedAds[index] = ad
                        advertIndex ++
                        ad
                    }
                    transformedContent.add(ad)
                }
                transformedContent.add(story)
            }

            return transformedContent
        }

        /**
         * Owns every ad fetched by this transformer until cleanUp releases them.
         */
        private val cachedAds = HashMap<Int, DFPAd>()

        /**
         * Calls cleanup on each cached ad, then empties the cache, so a later transform fetches
         * new ads.
         */
        override fun cleanUp() {
            Log.d("Cleaning up gallery ads")
            cachedAds.forEach {
                it.value.cleanup()
            }
            cachedAds.clear()
        }

    }

    override fun getToolbarTitle(context: Context?): String? {
        return "Gallery"
    }

    override fun getToolbarImage(context: Context?): Drawable? {
        return null
    }

    override fun actionButtonId(): Int {
        // Shows the share button unless an IMAGE_URL_LIST_KEY array was passed.
        return if (arguments?.getStringArray(IMAGE_URL_LIST_KEY) == null) R.id.galveston_toolbar_share_button else NO_ACTIVITY_BUTTON_ID
    }

    override fun shouldShowBackButton(): Boolean {
        return true
    }

    override fun shouldShowBottomBar(): Boolean {
        return false
    }

}

/*
 * Shows one gallery image in a zoomable view and makes the host activity's toolbar share button
 * share it. The image URL, share URL, headline and an optional gallery URL come from the arguments
 * under the companion keys. A tap runs attemptSharePhoto, which either requests storage-write
 * permission with request code 1 or calls sharePhoto. sharePhoto passes the current bitmap to
 * TicketMediaSharer and logs an analytics event. A granted permission result attaches the tap
 * listener again.
 */
package com.galmetor.sportsdaytalk.fragments

import android.Manifest
import android.annotation.SuppressLint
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
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.galmetor.sportsdaytalk.R
import com.galmetor.sportsdaytalk.analytics.AnalyticsEvent
import com.galmetor.sportsdaytalk.sharing.TicketMediaSharer
import com.welvotec.library.logging.Log
import com.otaliastudios.zoom.ZoomImageView
import com.squareup.picasso.Picasso

/**
 * The toolbar overrides ask for a back button, no bottom bar and the share button as the action
 * button, and return null for the title and image.
 */
class GalleryImageDetailFragment : GalvestonFragment() {

    private lateinit var zoomImageView: ZoomImageView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gallery_image_detail, container, false)
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        zoomImageView = view.findViewById(R.id.zoom_image_view)

        // The with receiver is the nullable image URL, and the elvis return exits onViewCreated,
        // so without that argument neither the share listener nor the image load is set up.
        with(arguments?.getString(imageURLKey)) {
            val imageURLString = this ?: return

            val shareURL = arguments?.getString(shareURLKey)
            val headline = arguments?.getString(headlineKey)

            // The image is loaded even when the share details are missing
            if (shareURL != null && headline != null) {
                // The button is looked up in the activity's layout, not this fragment's view; if
                // it is missing or is not an ImageButton, no listener is attached.
                activity?.findViewById<View>(R.id.galveston_toolbar_share_button)?.apply {
                    when (this) {
                        is ImageButton -> setOnClickListener {
                            // The drawable is read when the button is tapped, so the share uses
                            // whatever image Picasso has set by then; with none it shares the text.
                            attemptSharePhoto(this, headline, shareURL, this@GalleryImageDetailFragment.zoomImageView.drawable as BitmapDrawable?)
                        }
                    }
                }
            }

            // Picasso loads asynchronously, so a tap before the load finishes reads a null
            // drawable and passes a null bitmap.
            Picasso.get().load(imageURLString).into(zoomImageView)
        }
    }

    override fun actionButtonId(): Int = R.id.galveston_toolbar_share_button

    override fun shouldShowBackButton(): Boolean = true

    override fun getToolbarTitle(context: Context?): String? = null

    override fun getToolbarImage(context: Context?): Drawable? = null

    override fun shouldShowBottomBar(): Boolean = false

    //region Share Photo

    private fun attemptSharePhoto(button: ImageButton, headline: String, shareURL: String, bitmap: BitmapDrawable?) {
        // if we don't have permission to write to external storage, get permission
        if (ContextCompat.checkSelfPermission(button.context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 is what onRequestPermissionsResult checks before attaching the
            // listener again; this tap itself shares nothing.
            ActivityCompat.requestPermissions(button.context as Activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
        } else {
            sharePhoto(button, headline, shareURL, bitmap)
        }
    }

    private fun sharePhoto(button: ImageButton, headline: String, shareURL: String, bitmap: BitmapDrawable?) {
        // permission to write to external storage should already have been granted here
        if (ContextCompat.checkSelfPermission(button.context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Log.e("We still don't have permission to write to external storage. This method should not have been called.")
            return
        }

        // bitmap?.bitmap passes a null Bitmap when the view had no drawable at tap time.
        TicketMediaSharer.getInstance().shareGalleryPhoto(headline, shareURL, bitmap?.bitmap, button.context)

        // Log share analytics.
        val galleryURLString = arguments?.getString(galleryKey)

        // The gallery URL argument is optional: when present, the share is logged as coming from a
        // photo gallery with that URL, otherwise as coming from an inline gallery with only the
        // headline.
        if (galleryURLString != null) {
            AnalyticsEvent.GalleryView().sharePhotoFromPhotoGallery(galleryURLString, headline).log()
        }
        else {
            AnalyticsEvent.GalleryView().sharePhotoFromInlineGallery(headline).log()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // grantResults[0] belongs to the single permission requested; an empty array or a denial
        // leaves the earlier listener as it was. A grant does not share by itself, so the user has
        // to tap again.
        if (requestCode == 1 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Re-register the share listener now that permission has been granted.
            val shareURL = arguments?.getString(shareURLKey) ?: return
            val headline = arguments?.getString(headlineKey) ?: return

            activity?.findViewById<View>(R.id.galveston_toolbar_share_button)?.apply {
                when (this) {
                    is ImageButton -> setOnClickListener {
                        attemptSharePhoto(this, headline, shareURL, this@GalleryImageDetailFragment.zoomImageView.drawable as BitmapDrawable?)
                    }
                }
            }
        }
    }

    //endregion

    companion object {
        /**
         * Callers must store the argument values under these exact strings; only galleryKey can be
         * left out without losing the image or sharing.
         */
        const val headlineKey = "GALLERY_HEADLINE_KEY"
        const val shareURLKey = "GALLERY_SHARE_URL"
        const val galleryKey = "GALLERY_KEY"
        const val imageURLKey = "IMAGE_URL_KEY"
    }
}

package com.galmetor.sportsdaytalk.sharing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.analytics.AnalyticsEvent;
import com.galmetor.sportsdaytalk.models.Article;
import com.galmetor.sportsdaytalk.models.radio.Clip;
import com.galmetor.sportsdaytalk.models.radio.Drop;
import com.galmetor.sportsdaytalk.models.radio.TicketSegment;
import com.galmetor.sportsdaytalk.player.PlayerManager;
import com.galmetor.sportsdaytalk.player.ScheduleHelper;
import com.welvotec.library.logging.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * An isolated class that handles the sharing of ticket data.
 */
public class TicketMediaSharer {


    private static final String SDT_PHOTOS_FILE_NAME = "sdt_photo";
    private static final String SDT_PHOTOS_STORAGE_DIR = "SportsDayTalk_photos";
    private static final String SDT_PHOTOS_FILE_EXTENSION = ".jpg";

    /**
     * One lazily created instance; it keeps no per-share state.
     */
    private static TicketMediaSharer instance;

    public static TicketMediaSharer getInstance() {
        if (instance == null) {
            instance = new TicketMediaSharer();
        }

        return instance;
    }

    /**
     * Share whatever media is currently in the player.
     * @param context the context to display the share intent dialog, this will need to be an activity.
     */
    public void shareCurrentMedia(Activity context) {
        // A current clip takes priority over the live segment. With neither, the share text is
        // empty.
        String bodyText = "";
        Clip currentClip = PlayerManager.getInstance().getCurrentClip();
        if (currentClip != null) {
            bodyText = String.format(context.getString(R.string.galveston_share_media_body), currentClip.getTitle());

            AnalyticsEvent.FullscreenPlayer().share(AnalyticsEvent.PlayerType.File, currentClip.getTitle()).log();

        } else {
            TicketSegment currentSegment = ScheduleHelper.getCurrentSegment();
            if (currentSegment != null) {
                bodyText = String.format(context.getString(R.string.galveston_share_media_body), currentSegment.getSegmentName());

                AnalyticsEvent.FullscreenPlayer().share(AnalyticsEvent.PlayerType.Stream, currentSegment.getSegmentName()).log();
            }
        }

        doShare(bodyText, context);
    }

    /**
     * Start a share intent for a drop.
     * @param drop The drop to share.
     * @param context A context.
     */
    public void shareDrop(Drop drop, Context context) {
        String bodyText = String.format(context.getString(R.string.galveston_share_drop_body), drop.getTitle(), drop.getUrl());

        AnalyticsEvent.FullscreenPlayer().share(AnalyticsEvent.PlayerType.File, drop.getTitle()).log();

        doShare(bodyText, context);
        AnalyticsEvent.TicketTab().shareDrop(drop.getTitle()).log();
    }

    /**
     * Method that fires an intent to share an article.
     *
     * @param article The article to share.
     * @param context A context.
     */
    public void shareArticle(Article article, Context context) {
        String bodyText = String.format(context.getString(R.string.galveston_share_article_body), article.getHeadline(), article.getShareUrl());

        doShare(bodyText, context);
    }

    /**
     * Method that either fires a share intent with text only, or text and an image.
     *
     * @param caption The caption for the image to pass along. (Optional)
     * @param credit The credit to pass along. (Optional)
     * @param image The image or null if not included.
     * @param context A context.
     */
    public void shareGalleryPhoto(String caption, String credit, Bitmap image, Context context) {
        if (image == null) {
            String bodyText = String.format(context.getString(R.string.galveston_share_gallery_photo_body), caption, credit);
            doShare(bodyText, context);
        } else {
            Uri shareUri;
            File photoFileDestination = new File(context.getExternalCacheDir(), SDT_PHOTOS_STORAGE_DIR);
            // mkdirs returns false when the directory already exists. Only a directory that still
            // does not exist aborts the share.
            if (!photoFileDestination.mkdirs()) {
                if (!photoFileDestination.exists()) {
                    Log.e("Couldn't make directory in external cache for SDT photos.");
                    return;
                }
            }

            // The millisecond timestamp gives each shared photo its own file, so an earlier share
            // is not overwritten.
            String fileName = SDT_PHOTOS_FILE_NAME + System.currentTimeMillis() + SDT_PHOTOS_FILE_EXTENSION;
            File photo = new File(photoFileDestination, fileName);
            FileOutputStream photoStream;
            try {
                photoStream = new FileOutputStream(photo);
                // Quality 100 is the highest JPEG quality. The stream is flushed and closed before
                // the URI is handed out, so the receiving app reads a complete file.
                image.compress(Bitmap.CompressFormat.JPEG, 100, photoStream);
                photoStream.flush();
                photoStream.close();
            } catch (IOException e) {
                Log.e("Exception creating file for photo sharing: " + e.getMessage());
                return;
            }

            // A content URI from the app's FileProvider, as Android 7.0 and newer refuse a file URI
            // handed to another app.
            shareUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", photo);
            String bodyText = String.format(context.getString(R.string.galveston_share_gallery_photo_body), caption, credit);
            doShare(bodyText, shareUri, context);
        }
    }

    // A method to handle the bulk of the share logic.
    private void doShare(String text, Context context) {
        doShare(text, null, context);
    }

    // A method to handle the bulk of the share logic.
    private void doShare(String text, Uri imageUri, Context context) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.galveston_share_subject));

        // The MIME type decides which apps the chooser offers. An image share still carries the
        // caption text.
        if (imageUri != null) {
            shareIntent.setType("image/jpeg");
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            shareIntent.setType("text/plain");
        }

        // The chooser is shown on every share, even when one app is set as the default for this
        // type.
        context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.galveston_share_title)));
    }

}

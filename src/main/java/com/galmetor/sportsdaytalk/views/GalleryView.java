/*
 * Renders a gallery header: headline, author, relative date, category tag, an optional team logo,
 * and either one large image or a grid of five thumbnails with a "+N" count badge. onFinishInflate
 * looks up the child views and builds one Picasso Target per image slot. It pairs the five grid
 * targets with the five grid views by list index and works out the main image size from the screen
 * width. configureWithGalleryIfNeeded picks the layout from the image count and starts loads into
 * those targets. The targets' callbacks route every result through the shared onBitmapLoaded,
 * onBitmapFailed and onPrepareLoad helpers, which also drive the blurred backdrop shown in
 * blurClipView or its solid fallback.
 */
package com.galmetor.sportsdaytalk.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentFrameLayout;
import androidx.percentlayout.widget.PercentLayoutHelper;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.galmetor.sportsdaytalk.GalvestonApplication;
import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.api.ImageHelper;
import com.galmetor.sportsdaytalk.config.Fonts;
import com.galmetor.sportsdaytalk.fragments.player.VibrantBlurEffect;
import com.galmetor.sportsdaytalk.models.ArticleCategory;
import com.galmetor.sportsdaytalk.models.Gallery;
import com.galmetor.sportsdaytalk.models.Image;
import com.welvotec.library.logging.Log;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GalleryView extends LinearLayout {

    private TextView headlineTextView;
    private TextView dateTextView;
    private TextView authorTextView;
    private TextView tagTextView;
    private TextView imageCountTextView;
    private ImageView singleImageView;
    private ImageView multiImageView1;
    private ImageView multiImageView2;
    private ImageView multiImageView3;
    private ImageView multiImageView4;
    private ImageView multiImageView5;
    private ImageView logoImageView;
    private ImageView logoBackgroundImageView;
    private FrameLayout image5Cover;
    /**
     * Index i of this list and of multiImageTargets refer to the same grid slot, so target i
     * always loads into view i.
     */
    private List<ImageView> multiImageViews;
    /**
     * The gallery last shown, used by needsConfigure to skip rebinding when the same unchanged
     * gallery is passed again.
     */
    private Gallery configuredGallery;
    private List<Target> multiImageTargets;
    /**
     * Targets are kept in fields because Picasso holds targets by weak reference, so an anonymous
     * target with no other reference could be collected before its callback runs.
     */
    private Target mainImageLoadingTarget;
    private Target multiImage1LoadingTarget;
    private Target multiImage2LoadingTarget;
    private Target multiImage3LoadingTarget;
    private Target multiImage4LoadingTarget;
    private Target multiImage5LoadingTarget;

    /**
     * Exactly one of these two clip views is visible at a time: the blur view once a blurring slot
     * has loaded, the solid view while it loads or after it fails.
     */
    public ArticleHeaderBlurClipView blurClipView;
    public ArticleHeaderSolidClipView solidClipView;

    public GalleryView(Context context) {
        super(context);
    }

    public GalleryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GalleryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.authorTextView = findViewById(R.id.gallery_header_author_text_view);
        this.headlineTextView = findViewById(R.id.gallery_header_headline_text_view);
        this.tagTextView = findViewById(R.id.gallery_header_tag_text_view);
        this.dateTextView = findViewById(R.id.gallery_header_date_text_view);

        // Fonts is not touched in the layout editor preview, so the preview keeps the default
        // typefaces.
        if (!isInEditMode()) {
            this.headlineTextView.setTypeface(Fonts.INSTANCE.getTungstenSemiBold());
            this.tagTextView.setTypeface(Fonts.INSTANCE.getVitesseBook());
        }

        this.imageCountTextView = findViewById(R.id.gallery_header_image_count_text_view);
        this.image5Cover = findViewById(R.id.gallery_header_image_view_5_cover);
        this.singleImageView = findViewById(R.id.gallery_header_single_image_view);
        this.multiImageView1 = findViewById(R.id.gallery_header_image_view_1);
        this.multiImageView2 = findViewById(R.id.gallery_header_image_view_2);
        this.multiImageView3 = findViewById(R.id.gallery_header_image_view_3);
        this.multiImageView4 = findViewById(R.id.gallery_header_image_view_4);
        this.multiImageView5 = findViewById(R.id.gallery_header_image_view_5);

        this.logoImageView = findViewById(R.id.gallery_view_team_logo_image_view);
        this.logoBackgroundImageView = findViewById(R.id.gallery_view_team_logo_background_image_view);

        // Must run before the list below is built, because the list copies the current field
        // values and would otherwise hold five nulls.
        setupTargets();

        multiImageTargets = new ArrayList<>();
        multiImageTargets.add(multiImage1LoadingTarget);
        multiImageTargets.add(multiImage2LoadingTarget);
        multiImageTargets.add(multiImage3LoadingTarget);
        multiImageTargets.add(multiImage4LoadingTarget);
        multiImageTargets.add(multiImage5LoadingTarget);

        multiImageViews = new ArrayList<>();
        multiImageViews.add(multiImageView1);
        multiImageViews.add(multiImageView2);
        multiImageViews.add(multiImageView3);
        multiImageViews.add(multiImageView4);
        multiImageViews.add(multiImageView5);

        blurClipView = findViewById(R.id.gallery_header_blur_clip_view);
        solidClipView = findViewById(R.id.gallery_header_solid_clip_view);

        // Requires the single image view to sit in a PercentRelativeLayout whose percent info has
        // an aspect ratio; the cast fails otherwise.
        PercentRelativeLayout.LayoutParams lp = (PercentRelativeLayout.LayoutParams) singleImageView.getLayoutParams();
        mainImageWidth = isInEditMode() ? 1080 : GalvestonApplication.getInstance().getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        // For example, a 1080 px wide screen and an aspect ratio of 1.5 give a main image height
        // of 720 px.
        mainImageHeight = (int)(mainImageWidth/ lp.getPercentLayoutInfo().aspectRatio);
    }

    /**
     * Bitmaps from Picasso's memory cache are set directly, and those from other sources go
     * through FadeInDrawable.setBitmap. When shouldBlurImage is set, a blurred copy of the same
     * bitmap becomes the backdrop and the solid clip view is hidden.
     */
    private void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom, ImageView imageView, boolean shouldBlurImage){
        if(loadedFrom == Picasso.LoadedFrom.MEMORY){
            imageView.setImageDrawable(new BitmapDrawable(GalvestonApplication.getInstance().getResources(), bitmap));
        }else{
            FadeInDrawable.setBitmap(imageView, imageView.getContext(), bitmap, true);
        }

        if(shouldBlurImage){
            blurClipView.setImageDrawable(VibrantBlurEffect.doBlur(bitmap));
            blurClipView.setVisibility(VISIBLE);
            solidClipView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Only the image and the blurred backdrop are cleared; clip view visibility is left as it was.
     */
    private void onBitmapFailed(ImageView imageView, boolean shouldBlurImage){
        imageView.setImageDrawable(null);

        if(shouldBlurImage){
            blurClipView.setImageDrawable(null);
        }
    }

    /**
     * For a blurring slot, the solid clip view stands in until the new bitmap arrives, so the
     * previous blur is never shown behind a new image.
     */
    private void onPrepareLoad(ImageView imageView, boolean shouldBlurImage){
        imageView.setImageDrawable(null);

        if(shouldBlurImage){
            blurClipView.setVisibility(INVISIBLE);
            solidClipView.setVisibility(VISIBLE);
            blurClipView.setImageDrawable(null);
        }
    }

    /**
     * Returns true when nothing is bound yet, when the key differs, or when the update time
     * differs, so an edited gallery with the same key is redrawn.
     */
    public boolean needsConfigure(Gallery gallery){
        if(configuredGallery == null){
            return true;
        }

        if(!configuredGallery.getKey().equals(gallery.getKey())){
            return true;
        }

        if (configuredGallery.getUpdateTime() != gallery.getUpdateTime()){
            return true;
        }

        return false;
    }

    /**
     * Chooses one of three layouts. Five or more images use the grid: the first five load into the
     * grid slots and the badge shows the rest, so 8 images give "+3". One to four images show only
     * the first image at the full main size; 3 images give "+2". No images leave an empty single
     * view with no badge.
     */
    public void configureWithGalleryIfNeeded(Gallery gallery){
        if(!needsConfigure(gallery)){
            return;
        }

        configuredGallery = gallery;

        authorTextView.setText(gallery.getAuthor());
        headlineTextView.setText(gallery.getHeadline());
        // The tag is cleared first and set again below only when the primary category has a name.
        tagTextView.setText(null);
        dateTextView.setText(DateUtils.getRelativeTimeSpanString(gallery.getPublishTime()));

        ArticleCategory primaryCategory = gallery.getPrimaryCategory();


        if (primaryCategory == null || primaryCategory.getName() == null){
            tagTextView.setText(null);
        }else{
            tagTextView.setText(primaryCategory.getName());
        }

        if(gallery.getImages().size() >= 5){
            setSingleImageViewVisibility(INVISIBLE);
            setMultiImageViewVisibility(VISIBLE);

            // Each image is requested at the pixel size of its own slot, so the grid views get
            // smaller images than the single view.
            for(int i = 0; i < 5; i++){
                Target target = multiImageTargets.get(i);
                Image image = gallery.getImages().get(i);
                Point imageSize = imageSizeForImageAtIndex(i);
                Uri imageUri = ImageHelper.imageUriForImageUrl(image.getImageUrl(), imageSize.x, imageSize.y);
                Picasso.get().load(imageUri).into(target);
            }

            // The second argument is the number of images on screen, and the badge counts only
            // those beyond it.
            setImageCountLabel(gallery.getImages().size(), 5);
        }else if(gallery.getImages().size() > 0){
            setMultiImageViewVisibility(INVISIBLE);
            setSingleImageViewVisibility(VISIBLE);

            Uri imageUri = ImageHelper.imageUriForImageUrl(gallery.getImages().get(0).getImageUrl(), mainImageWidth, mainImageHeight);
            Picasso.get().load(imageUri).into(mainImageLoadingTarget);

            setImageCountLabel(gallery.getImages().size(), 1);
        } else {
            setMultiImageViewVisibility(INVISIBLE);
            setSingleImageViewVisibility(VISIBLE);
            // A recycled cell drops the previous gallery's pending loads, image and blur.
            Picasso.get().cancelRequest(mainImageLoadingTarget);
            Picasso.get().cancelRequest(multiImage1LoadingTarget);
            singleImageView.setImageDrawable(null);
            onPrepareLoad(singleImageView, true);
            setImageCountLabel(0, 1);
        }

        if(configuredGallery.getLogoUrl() != null){
            logoImageView.setVisibility(VISIBLE);
            logoBackgroundImageView.setVisibility(VISIBLE);
            // fit() defers the request until the logo view has been measured, and centerCrop fills
            // its bounds.
            Picasso.get().load(configuredGallery.getLogoUrl()).fit().centerCrop().into(logoImageView);
        }else {
            logoImageView.setVisibility(INVISIBLE);
            logoBackgroundImageView.setVisibility(INVISIBLE);
        }
    }

    /**
     * The cover and the count are shown together or hidden together. With 8 images and 5 showing
     * the text is "+3". Locale.US keeps the digits ASCII whatever the device locale.
     */
    private void setImageCountLabel(int numImages, int numImagesShowing) {
        if (numImages <= numImagesShowing) {
            image5Cover.setVisibility(INVISIBLE);
            imageCountTextView.setVisibility(INVISIBLE);
        } else {
            image5Cover.setVisibility(VISIBLE);
            imageCountTextView.setVisibility(VISIBLE);
            imageCountTextView.setText(String.format(Locale.US, "+%d", numImages - numImagesShowing));
        }
    }

    /**
     * Set once in onFinishInflate from the display width and the single image view's aspect ratio,
     * and used as the base size for every image request.
     */
    private int mainImageWidth;
    private int mainImageHeight;

    /**
     * Scales the main image size by the slot's width and height percents, rounding up. For
     * example, 0.5 by 0.333 on 1080 by 720 gives 540 by 240. An index past the grid, or a slot
     * with no percent info, falls back to the full main size.
     */
    private Point imageSizeForImageAtIndex(int index){
        if(index < multiImageViews.size()){
            // Requires each grid view to be a child of a PercentFrameLayout; any other parent
            // makes this cast fail.
            PercentFrameLayout.LayoutParams lp = (PercentFrameLayout.LayoutParams) multiImageViews.get(index).getLayoutParams();
            PercentLayoutHelper.PercentLayoutInfo pli = lp.getPercentLayoutInfo();
            if(pli != null) {
                float height = pli.heightPercent;
                float width = pli.widthPercent;

                return new Point((int)Math.ceil(mainImageWidth * width), (int)Math.ceil(mainImageHeight * height));
            }
        }

        return new Point(mainImageWidth, mainImageHeight);
    }

    private void setMultiImageViewVisibility(int visibility){
        for(ImageView iv : multiImageViews){
            iv.setVisibility(visibility);
        }
    }

    private void setSingleImageViewVisibility(int visibility)
    {
        singleImageView.setVisibility(visibility);
    }

    private void setupTargets(){
        // The single view and grid slot 1 pass true for blurring, so either can supply the
        // backdrop; slots 2 to 5 pass false.
        mainImageLoadingTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                GalleryView.this.onBitmapLoaded(bitmap, loadedFrom, singleImageView, true);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                Log.e(e.getMessage());
                GalleryView.this.onBitmapFailed(singleImageView, true);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                GalleryView.this.onPrepareLoad(singleImageView, true);
            }
        };

        multiImage1LoadingTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                GalleryView.this.onBitmapLoaded(bitmap, loadedFrom, multiImageView1, true);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                Log.e(e.getMessage());
                GalleryView.this.onBitmapFailed(multiImageView1, true);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                GalleryView.this.onPrepareLoad(multiImageView1, true);
            }
        };

        multiImage2LoadingTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                GalleryView.this.onBitmapLoaded(bitmap, loadedFrom, multiImageView2, false);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                Log.e(e.getMessage());
                GalleryView.this.onBitmapFailed(multiImageView2, false);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                GalleryView.this.onPrepareLoad(multiImageView2, false);
            }
        };

        multiImage3LoadingTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                GalleryView.this.onBitmapLoaded(bitmap, loadedFrom, multiImageView3, false);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                Log.e(e.getMessage());
                GalleryView.this.onBitmapFailed(multiImageView3, false);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                GalleryView.this.onPrepareLoad(multiImageView3, false);
            }
        };

        multiImage4LoadingTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                GalleryView.this.onBitmapLoaded(bitmap, loadedFrom, multiImageView4, false);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                Log.e(e.getMessage());
                GalleryView.this.onBitmapFailed(multiImageView4, false);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                GalleryView.this.onPrepareLoad(multiImageView4, false);
            }
        };

        multiImage5LoadingTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                GalleryView.this.onBitmapLoaded(bitmap, loadedFrom, multiImageView5, false);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                Log.e(e.getMessage());
                GalleryView.this.onBitmapFailed(multiImageView5, false);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                GalleryView.this.onPrepareLoad(multiImageView5, false);
            }
        };
    }
}

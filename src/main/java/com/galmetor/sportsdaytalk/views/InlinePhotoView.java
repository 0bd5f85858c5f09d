/*
 * Shows one photo from an article's image list inline, with its credit and caption and a "+N more"
 * badge, and opens a GalleryFragment with every image URL when the photo is tapped.
 * onFinishInflate finds the child views, sets up the tap detector and works out the target image
 * width from the screen width minus the side margins. configureWithImages must run after
 * inflation. It stores the images and article that the tap handler reads later and starts the
 * image load. When the bitmap arrives, the load target sizes the image view so the bitmap keeps
 * its aspect ratio at that width.
 */
package com.galmetor.sportsdaytalk.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmetor.sportsdaytalk.GalvestonApplication;
import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.activity.MainActivity;
import com.galmetor.sportsdaytalk.api.ImageHelper;
import com.galmetor.sportsdaytalk.fragments.GalleryFragment;
import com.galmetor.sportsdaytalk.models.Article;
import com.galmetor.sportsdaytalk.models.Image;
import com.welvotec.library.logging.Log;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InlinePhotoView extends LinearLayout {
    private TextView morePhotosTextView;
    private FrameLayout morePhotosContainerView;
    private LinearLayout creditAndCaptionContainer;
    private TextView creditTextView;
    private TextView captionTextView;
    private ImageView imageView;
    private List<Image> images;
    private Target imageLoadingTarget;
    private Article article;

    /**
     * Stays -1 when the layout has no image view, in which case no image is ever requested.
     */
    private int imageWidth = -1;

    public InlinePhotoView(Context context) {
        super(context);
    }

    public InlinePhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InlinePhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        imageView = findViewById(R.id.article_inline_photo_image_view);
        // Clicking on an inline article photo takes the user to the gallery view
        setOnTouchListener(new OnTouchListener() {
            // Time in milliseconds and movement in pixels on each axis within which a touch still
            // counts as a click.
            private static final int MAX_TOUCH_DURATION = 200;
            private static final int MAX_SWIPE_DELTA = 10;
            private int downX;
            private int downY;
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Short, non-moving touches are treated as clicks
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = (int) motionEvent.getX();
                    downY = (int) motionEvent.getY();
                    // Consuming ACTION_DOWN is what makes the listener receive the matching
                    // ACTION_UP.
                    return true;
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    long timeSinceDown = motionEvent.getEventTime() - motionEvent.getDownTime();
                    // For example, a touch down at (100, 50) and up at (105, 48) after 150 ms
                    // opens the gallery, while a 12 px drag or a 250 ms hold does not.
                    if (timeSinceDown < MAX_TOUCH_DURATION &&
                            Math.abs(downX - motionEvent.getX()) <= MAX_SWIPE_DELTA &&
                            Math.abs(downY - motionEvent.getY()) <= MAX_SWIPE_DELTA){
                        Context context = getContext();
                        Bundle bundle = new Bundle();
                        List<String> uriList = new ArrayList<>();
                        for (Image image : images) {
                            uriList.add(image.getImageUrl());
                        }
                        GalleryFragment galleryFragment = new GalleryFragment();

                        bundle.putStringArray(GalleryFragment.getIMAGE_URL_LIST_KEY(), uriList.toArray(new String[uriList.size()]));
                        bundle.putString(GalleryFragment.getSHARE_URL_KEY(), article.getShareUrl());
                        bundle.putString(GalleryFragment.getHEADLINE_KEY(), article.getHeadline());
                        bundle.putString(GalleryFragment.getSECTION_SLUG_KEY(), article.getSectionSlug());
                        galleryFragment.setArguments(bundle);

                        // The gallery is only added when the view's context is MainActivity, where
                        // it goes on the back stack so Back returns to the article.
                        if (context instanceof MainActivity) {
                            MainActivity hostActivity = (MainActivity)context;
                            hostActivity.getSupportFragmentManager()
                                    .beginTransaction()
                                    .add(R.id.fragment_container, galleryFragment)
                                    .addToBackStack(null)
                                    .commit();
                        }
                        return false;
                    }
                }
                return true;
            }
        });
        morePhotosTextView = findViewById(R.id.article_inline_photo_more_photos_text_view);
        morePhotosContainerView = findViewById(R.id.article_inline_photo_more_photos_text_view_container);
        creditAndCaptionContainer = findViewById(R.id.article_inline_photo_credit_and_caption_container);
        creditTextView = findViewById(R.id.article_inline_photo_credit_text_view);
        captionTextView = findViewById(R.id.article_inline_photo_caption_text_view);

        if (imageView != null) {
            if (isInEditMode()) {
                imageWidth = 1080;
            } else {
                int screenWidth = GalvestonApplication.getInstance().getApplicationContext().getResources().getDisplayMetrics().widthPixels;
                int paddingPixels = (int)GalvestonApplication.getInstance().getResources().getDimension(R.dimen.galveston_article_view_webview_side_margin);
                // For example, a 1080 px screen with 24 px side margins gives a 1032 px image
                // width.
                imageWidth = screenWidth - 2 * paddingPixels;
            }
        }

        imageLoadingTarget = new Target(){
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                imageView.setImageDrawable(new BitmapDrawable(GalvestonApplication.getInstance().getResources(), bitmap));
                // The height keeps the bitmap's aspect ratio at the fixed width. An 800 by 600
                // bitmap at a width of 1000 gives 750, using integer division.
                int height = (imageWidth * bitmap.getHeight()) / bitmap.getWidth();
                LayoutParams layoutParams = new LayoutParams(imageWidth, height);
                imageView.setLayoutParams(layoutParams);
                imageView.invalidate();
                imageView.requestLayout();
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                Log.e(e.getMessage());
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing 0 is the same as an UNSPECIFIED measure spec with size 0, so children take the
        // height they ask for.
        super.onMeasure(widthMeasureSpec, 0); // Ignore height measurement spec
        // as our height is determined by the container's width, and we want to determine it
        // before the image itself is loaded. Therefore, pass in 0 (image height is explicitly set
        // in imageLoadingTarget).
    }

    /**
     * Picks the image to show, requests it, then sets the badge and the credit and caption rows
     * from that same image. This method only ever sets views to GONE and never back to VISIBLE, so
     * the layout's own visibility is the starting state.
     */
    public void configureWithImages(List<Image> images, Article article) {
        this.images = images;
        this.article = article;
        Image image = getImageToShow(images);

        if (image != null) {
            requestImageIfAppropriate();
        }

        if(images.size() <= 1){
            morePhotosContainerView.setVisibility(View.GONE);
        } else {
            // For example, 4 images give "+3 more": one is shown and the rest are counted.
            String morePhotosString = String.format(Locale.US, "+%d more", images.size() - 1);
            morePhotosTextView.setText(morePhotosString);
        }

        boolean hasCaption = image != null && image.getCaption() != null && image.getCaption().length() > 0;
        boolean hasCredit = image != null && image.getCredit() != null && image.getCredit().length() > 0;

        if (hasCaption && hasCredit) {
            captionTextView.setText(image.getCaption());
            creditTextView.setText(image.getCredit());
        } else if (hasCaption) {
            creditTextView.setVisibility(View.GONE);
            captionTextView.setText(image.getCaption());
        } else if (hasCredit) {
            captionTextView.setVisibility(View.GONE);
            creditTextView.setText(image.getCredit());

            // The credit needs to be the last text view in the linear layout, and since the caption is empty,
            // there's some excessive padding at the bottom that needs to be removed
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) captionTextView.getLayoutParams();
            params.bottomMargin = 0;
            creditTextView.setLayoutParams(params);
        } else {
            creditAndCaptionContainer.setVisibility(GONE);
        }
    }

    /**
     * With two or more images this returns the second one (index 1), with one image it returns the
     * first, and with an empty list it returns null. For example, 3 images show index 1.
     */
    private Image getImageToShow(List<Image> images) {
        if (images.size() > 1) {
            return images.get(1);
        } else if (images.size() > 0) {
            return images.get(0);
        } else {
            return null;
        }
    }

    private void requestImageIfAppropriate() {
        if (imageView == null) return;

        Image imageToShow = getImageToShow(images);
        if (imageToShow != null) {
            // The URL is sized only by width, matching the width the target later lays out at.
            Uri uri = ImageHelper.imageUriForImageUrl(imageToShow.getImageUrl(), imageWidth);
            Picasso.get()
                    .load(uri)
                    .into(imageLoadingTarget);
        }
    }
}

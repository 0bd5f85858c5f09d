/*
 * Binds an article to a header view: author, headline, category tag, relative publish date, a
 * primary image with a blurred overlay, and an optional team logo. onFinishInflate looks up the
 * child views and builds a single Picasso Target, held in a field, that every image load reuses.
 * configureIfNeeded does nothing unless the article's key or update time differs from the last one
 * bound, so recycled cells rebind cheaply. While an image loads the solid overlay shows, and once
 * the image arrives the blur overlay replaces it when blurring is enabled.
 */
package com.galmetor.sportsdaytalk.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmetor.sportsdaytalk.GalvestonApplication;
import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.api.ImageHelper;
import com.galmetor.sportsdaytalk.config.Fonts;
import com.galmetor.sportsdaytalk.fragments.player.VibrantBlurEffect;
import com.galmetor.sportsdaytalk.models.Article;
import com.galmetor.sportsdaytalk.models.ArticleCategory;
import com.galmetor.sportsdaytalk.models.Image;
import com.welvotec.library.logging.Log;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class ArticleHeaderView extends LinearLayout {

    private TextView authorTextView;
    private TextView headlineTextView;
    private TextView tagTextView;
    private TextView dateTextView;

    /**
     * The article bound last. It stays null until the first configureIfNeeded, which makes that
     * first call always bind.
     */
    private Article configuredArticle;

    private ImageView imageView;
    public ArticleHeaderSolidClipView solidClipView;
    public ArticleHeaderBlurClipView blurClipView;
    private ImageView logoImageView;
    private ImageView logoBackgroundImageView;
    private Target imageLoadingTarget;

    /**
     * Screen width in pixels (1080 in the layout editor), passed with imageHeight to ImageHelper
     * when the image URI is built.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * When false, a loaded image leaves the solid overlay showing and the blur view untouched.
     */
    private boolean shouldUseBlurView = true;

    public ArticleHeaderView(Context context) {
        super(context);
    }

    public ArticleHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public ArticleHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setShouldUseBlurView(boolean shouldUseBlurView) {
        this.shouldUseBlurView = shouldUseBlurView;
    }

    /**
     * For the article page: sets the date label's bottom margin from a dimension and hides the
     * cell separator. The cast assumes the date label's parent is a FrameLayout. Each step is
     * skipped when its view or layout params are missing.
     */
    public void adjustLayoutForArticleView() {
        if (dateTextView != null) {
            FrameLayout.LayoutParams dateLayoutParams = (FrameLayout.LayoutParams) dateTextView.getLayoutParams();
            if (dateLayoutParams != null) {
                Resources resources = GalvestonApplication.getInstance().getResources();
                int dateBottomMargin = (int) (resources.getDimension(R.dimen.galveston_article_view_article_header_bottom_margin));
                dateLayoutParams.setMargins(0, 0, 0, dateBottomMargin);
                dateTextView.setLayoutParams(dateLayoutParams);
            }
        }

        View articleHeaderViewCellSeparator = findViewById(R.id.article_header_view_cell_separator);
        if (articleHeaderViewCellSeparator != null) {
          articleHeaderViewCellSeparator.setVisibility(GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        authorTextView = findViewById(R.id.article_header_author_text_view);
        headlineTextView = findViewById(R.id.article_header_headline_text_view);
        tagTextView = findViewById(R.id.article_header_tag_text_view);
        dateTextView = findViewById(R.id.article_header_date_text_view);

        // Typefaces are applied only outside the layout editor.
        if (!isInEditMode()) {
            headlineTextView.setTypeface(Fonts.INSTANCE.getTungstenSemiBold());
            tagTextView.setTypeface(Fonts.INSTANCE.getVitesseBook());
        }

        imageView = findViewById(R.id.article_header_image_view);
        logoImageView = findViewById(R.id.article_view_team_logo_image_view);
        logoBackgroundImageView = findViewById(R.id.article_view_team_logo_background_image_view);
        blurClipView = findViewById(R.id.article_header_blur_clip_view);
        solidClipView = findViewById(R.id.article_header_solid_clip_view);

        imageWidth = isInEditMode() ?
                1080 : GalvestonApplication.getInstance().getApplicationContext().getResources().getDisplayMetrics().widthPixels;

        // Each load's callbacks run through this one target. Before a load starts it clears the
        // image and reverts to the solid overlay, and when the load fails it clears both images.
        imageLoadingTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                // Images from the memory cache are shown at once; images from any other source
                // fade in through FadeInDrawable.
                if (loadedFrom == Picasso.LoadedFrom.MEMORY) {
                    imageView.setImageDrawable(new BitmapDrawable(GalvestonApplication.getInstance().getResources(), bitmap));
                } else {
                    FadeInDrawable.setBitmap(imageView, imageView.getContext(), bitmap, true);
                }
                if (shouldUseBlurView) {
                    // The blur is made from the same loaded bitmap, and then the blur overlay
                    // replaces the solid one.
                    blurClipView.setImageDrawable(VibrantBlurEffect.doBlur(bitmap));
                    blurClipView.setVisibility(VISIBLE);
                    solidClipView.setVisibility(INVISIBLE);
                }
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable drawable) {
                Log.e(e.getMessage());
                imageView.setImageDrawable(null);
                blurClipView.setImageDrawable(null);
            }

            @Override
            public void onPrepareLoad(Drawable drawable) {
                // Clearing here stops a recycled header from showing the previous article's
                // picture while the new one loads.
                imageView.setImageDrawable(null);
                blurClipView.setVisibility(INVISIBLE);
                solidClipView.setVisibility(VISIBLE);
                blurClipView.setImageDrawable(null);
            }
        };
    }

    /**
     * Keys are compared with equals and update times with !=. Example: the same key with update
     * times 100 and 120 returns true, so the header rebinds.
     */
    public boolean needsConfigure(Article article) {
        if (configuredArticle == null) {
            return true;
        }

        if (!configuredArticle.getKey().equals(article.getKey())) {
            return true;
        }
        if (configuredArticle.getUpdateTime() != article.getUpdateTime()) {
            return true;
        }
        return false;
    }

    public void configureIfNeeded(final Article article) {
        if (!needsConfigure(article)) {
            return;
        }

        // Stored before binding, so a repeat call with an unchanged article returns at once.
        configuredArticle = article;

        authorTextView.setText(article.getAuthor());
        headlineTextView.setText(article.getHeadline());
        tagTextView.setText(null);

        // Relative to the time of binding, for example "5 minutes ago". Nothing here refreshes it
        // until the article changes.
        dateTextView.setText(DateUtils.getRelativeTimeSpanString(article.getPublishTime()));
        ArticleCategory primaryCategory = article.getPrimaryCategory();
        if (primaryCategory != null && primaryCategory.getName() != null) {
            tagTextView.setText(primaryCategory.getName());
        } else {
            tagTextView.setText(null);
        }

        Image image = article.getPrimaryImage();
        if (image != null) {
            // The URI is sized from imageWidth and imageHeight, and the result arrives in
            // imageLoadingTarget.
            Uri uri = ImageHelper.imageUriForImageUrl(image.getImageUrl(), imageWidth, imageHeight);
            Picasso.get().load(uri).into(imageLoadingTarget);
        } else {
            // A recycled header drops the previous article's pending load, image and blur.
            Picasso.get().cancelRequest(imageLoadingTarget);
            imageView.setImageDrawable(null);
            blurClipView.setVisibility(INVISIBLE);
            solidClipView.setVisibility(VISIBLE);
            blurClipView.setImageDrawable(null);
        }

        // Display team logo, if there is one
        if (configuredArticle.getLogoUrl() != null) {
            logoImageView.setVisibility(View.VISIBLE);
            logoBackgroundImageView.setVisibility(View.VISIBLE);
            Picasso.get().load(configuredArticle.getLogoUrl()).fit().centerCrop().into(logoImageView);
        } else {
            logoImageView.setVisibility(View.INVISIBLE);
            logoBackgroundImageView.setVisibility(View.INVISIBLE);
        }
    }
}

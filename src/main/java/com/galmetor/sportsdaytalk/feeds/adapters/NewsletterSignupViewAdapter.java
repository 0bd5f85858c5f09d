/*
 * Binds NewsletterModel feed items to NewsletterSignupView cells inflated from cell_newsletter.
 * The model supplies four values (background image resource, logo resource, newsletter type and
 * button color), which are copied onto the view each time it is bound. This adapter adds no click
 * handling of its own. The cell_newsletter layout id is the only view type returned and accepted.
 */
package com.galmetor.sportsdaytalk.feeds.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.models.newsletter.NewsletterModel;
import com.galmetor.sportsdaytalk.views.NewsletterSignupView;
import com.welvotec.library.feeds.RecyclerViewFeedViewAdapter;

public class NewsletterSignupViewAdapter extends RecyclerViewFeedViewAdapter {

    public static class NewsletterSignupViewHolder extends RecyclerView.ViewHolder {

        public NewsletterSignupView newsletterSignupView;

        public NewsletterSignupViewHolder(NewsletterSignupView newsletterSignupView) {
            super(newsletterSignupView);
            this.newsletterSignupView = newsletterSignupView;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast requires cell_newsletter's root to be a NewsletterSignupView; passing false
        // leaves attaching the view to the RecyclerView.
        NewsletterSignupView newsletterSignupView = (NewsletterSignupView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_newsletter, parent, false);
        return new NewsletterSignupViewHolder(newsletterSignupView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Object content) {
        // All four properties are set on every bind, so a recycled view never keeps values from an
        // earlier model. Content of any other type is skipped.
        if (content instanceof NewsletterModel && viewHolder instanceof NewsletterSignupViewHolder) {
            NewsletterModel newsletterModel = (NewsletterModel)content;
            NewsletterSignupView newsletterSignupView = ((NewsletterSignupViewHolder) viewHolder).newsletterSignupView;

            newsletterSignupView.setBackgroundImageResource(newsletterModel.getBackgroundImageResource());
            newsletterSignupView.setLogoImageResource(newsletterModel.getLogoImageResource());
            newsletterSignupView.setNewsletterType(newsletterModel.getNewsletterType());
            newsletterSignupView.setButtonColor(newsletterModel.getButtonColor());
        }
    }

    @Override
    public boolean acceptsContent(Object content) {
        return content instanceof NewsletterModel;
    }

    @Override
    public boolean canBindViewType(int viewType) {
        return viewType == R.layout.cell_newsletter;
    }

    @Override
    public int getItemViewType(Object content) {
        return R.layout.cell_newsletter;
    }

}

/*
 * Renders Article items of a feed as article header cells. acceptsContent claims articles and
 * getItemViewType tags them with the cell_article_header layout id, which is also the only id
 * canBindViewType accepts. onCreateViewHolder inflates that layout as an ArticleHeaderView.
 * onBindViewHolder configures the view from the article and routes taps to the base class's
 * notifyListenersViewWasTappedForContent.
 */
package com.galmetor.sportsdaytalk.feeds.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.models.Article;
import com.galmetor.sportsdaytalk.views.ArticleHeaderView;
import com.welvotec.library.feeds.RecyclerViewFeedViewAdapter;

public class ArticleViewAdapter extends RecyclerViewFeedViewAdapter {

    public static class ArticleViewHolder extends RecyclerView.ViewHolder {

        public ArticleHeaderView articleHeaderView;

        public ArticleViewHolder(ArticleHeaderView articleHeaderView) {
            super(articleHeaderView);
            this.articleHeaderView = articleHeaderView;
        }
    }

    @Override
    public boolean acceptsContent(Object content) {
        return content instanceof Article;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast requires the root of cell_article_header to be an ArticleHeaderView; passing
        // false leaves attaching the view to the RecyclerView.
        ArticleHeaderView articleHeaderView = (ArticleHeaderView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_article_header, parent, false);
        return new ArticleViewHolder(articleHeaderView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final Object content) {
        // If either the content or the holder has the wrong type, the bind does nothing, and the
        // view keeps whatever it last showed.
        if (content instanceof Article && viewHolder instanceof ArticleViewHolder) {
            final Article article = (Article) content;
            ArticleViewHolder articleViewHolder = (ArticleViewHolder) viewHolder;
            articleViewHolder.articleHeaderView.configureIfNeeded(article);
            // The listener is replaced on every bind, so a recycled cell reports the article it
            // now shows rather than the one it was first bound to.
            articleViewHolder.articleHeaderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyListenersViewWasTappedForContent(article);
                }
            });
        }
    }

    @Override
    public boolean canBindViewType(int viewType) {
        return viewType == R.layout.cell_article_header;
    }

    @Override
    public int getItemViewType(Object content) {
        return R.layout.cell_article_header;
    }

}

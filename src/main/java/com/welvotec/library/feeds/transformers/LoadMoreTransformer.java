package com.welvotec.library.feeds.transformers;

import com.welvotec.library.feeds.FeedTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Appends one LoadMoreModel to non-empty content. The same model is used for every transform, so
 * a state change shows at the next bind.
 */
public class LoadMoreTransformer extends FeedTransformer<Object, Object> {

    public enum LoadMoreState {
        Idle, Loading, Failed
    }

    public static class LoadMoreModel {
        public LoadMoreState currentState = LoadMoreState.Idle;
    }

    private LoadMoreModel loadMoreModel = new LoadMoreModel();

    public void setCurrentState(LoadMoreState currentState) {
        loadMoreModel.currentState = currentState;
    }

    @Override
    public List<Object> transformedContentForOriginalContent(List<Object> originalContent) {
        // An empty feed gets no load-more cell.
        if (originalContent.isEmpty()) {
            return originalContent;
        }

        List<Object> transformedContent = new ArrayList<>(originalContent);
        transformedContent.add(loadMoreModel);
        return transformedContent;
    }
}

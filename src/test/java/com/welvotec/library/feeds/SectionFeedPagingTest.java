package com.welvotec.library.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.fragments.ArticleViewFragment;
import com.galmetor.sportsdaytalk.testing.AppRunner;
import com.galmetor.sportsdaytalk.testing.FeedScreens;
import com.galmetor.sportsdaytalk.views.ArticleHeaderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * The home feed as SectionFeedFragment shows it: ArticleFeed inside TransformedFeeds and a
 * LoadMoreTransformedFeed, through RecyclerViewFeedAdapter and the multi view adapter, paged from
 * the stand-in server (30 home items, pages of 10; the page after the last is empty, a failure).
 */
@RunWith(RobolectricTestRunner.class)
public class SectionFeedPagingTest {
    private RecyclerView list;

    @Test
    public void scrollingPagesToTheEndAndPullingReloadsTheFirstPage() throws Exception {
        Activity main = FeedScreens.startHome();
        list = main.findViewById(R.id.story_feed_recycler_view);
        int firstPage = list.getAdapter().getItemCount();

        // Each scroll to the end loads one more page, after it the load-more cell again.
        int count = firstPage;
        for (int page = 2; page <= 3; page++) {
            int before = count;
            scrollToEnd();
            assertTrue(AppRunner.runUntil(() -> list.getAdapter().getItemCount() > before, 30000));
            count = list.getAdapter().getItemCount();
        }
        assertEquals(View.VISIBLE, spinnerOfLastCell());

        // The empty fourth page fails: the cell hides its spinner. Scrolling to the end again
        // loads more again: the spinner shows while loading and hides when it fails again.
        scrollToEnd();
        assertTrue(AppRunner.runUntil(() -> spinnerOfLastCell() == View.INVISIBLE, 30000));
        assertEquals(count, list.getAdapter().getItemCount());
        scrollToEnd();
        assertEquals(View.VISIBLE, spinnerOfLastCell());
        assertTrue(AppRunner.runUntil(() -> spinnerOfLastCell() == View.INVISIBLE, 30000));

        // Pull to refresh: the feed is back to its first page, the load-more cell idle.
        SwipeRefreshLayout swipe = main.findViewById(R.id.story_feed_swipe_refresh_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertTrue(AppRunner.runUntil(() -> list.getAdapter().getItemCount() == firstPage && !swipe.isRefreshing(), 30000));
        assertEquals(View.VISIBLE, spinnerOfLastCell());

        // A tap on a story cell reaches the fragment, which opens the story.
        list.scrollToPosition(0);
        AppRunner.runUntil(() -> true, 100);
        cellOf(ArticleHeaderView.class).performClick();
        AppRunner.runUntil(() -> true, 500);
        assertEquals(ArticleViewFragment.class, ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass());
    }

    private void scrollToEnd() throws InterruptedException {
        // SectionFeedFragment loads more at most once every two clock seconds.
        Thread.sleep(2100);
        list.scrollBy(0, -1000);
        list.scrollBy(0, 1000000);
    }

    /** The visibility of the last cell's spinner, once the list shows that cell. */
    private int spinnerOfLastCell() {
        int last = list.getAdapter().getItemCount() - 1;
        list.scrollToPosition(last);
        // Laid out at once, before the main looper delivers the end of a load.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        View cell = list.getLayoutManager().findViewByPosition(last);
        return cell == null ? -1 : cell.findViewById(R.id.cell_load_more_progress_bar).getVisibility();
    }

    private View cellOf(Class<? extends View> type) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (type.isInstance(list.getChildAt(i))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }
}

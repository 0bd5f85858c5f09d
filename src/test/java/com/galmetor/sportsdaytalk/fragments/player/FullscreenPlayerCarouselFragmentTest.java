package com.galmetor.sportsdaytalk.fragments.player;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.testing.AppRunner;
import com.galmetor.sportsdaytalk.testing.Radio;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FullscreenPlayerCarouselFragmentTest {
    @Rule
    public final Radio.Reset reset = new Radio.Reset();

    @Test
    public void theCarouselShowsTheSegmentArtBetweenAdPagesAndPagesByItsDotsAndItsTimer() throws Exception {
        Activity player = Radio.listenLive(Radio.openTicketTab());
        ViewPager pager = player.findViewById(R.id.carousel_pager);
        Fragment[] pages = new Fragment[3];
        for (int i = 0; i < 3; i++) {
            pages[i] = (Fragment) pager.getAdapter().instantiateItem(pager, i);
        }
        assertEquals(CarouselAdImageFragment.class, pages[0].getClass());
        assertEquals(CarouselSegmentImageFragment.class, pages[1].getClass());
        assertEquals(CarouselAdImageFragment.class, pages[2].getClass());
        assertEquals(0, pager.getCurrentItem());
        // The ad gets no fill, so its page shows the placeholder.
        assertTrue(AppRunner.runUntil(() -> placeholderShown(pages[0]), 5000));
        assertNotNull(((ImageView) pages[1].getView().findViewById(R.id.carousel_segment_image_view)).getDrawable());
        // The schedule fetched on opening blurs the segment art into the background.
        assertTrue(AppRunner.runUntil(() -> ((ImageView) player.findViewById(R.id.background_image_view)).getDrawable() != null, 5000));

        player.findViewById(R.id.second_page_button).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(((RadioButton) player.findViewById(R.id.second_page_button)).isChecked());
        player.findViewById(R.id.third_page_button).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(AppRunner.runUntil(() -> placeholderShown(pages[2]), 5000));

        // 30 s after the last change the timer moves on, from the last page back to the first.
        assertTrue(AppRunner.runUntil(() -> pager.getCurrentItem() == 0, 35000));
        assertTrue(((RadioButton) player.findViewById(R.id.first_page_button)).isChecked());

        // An ad page whose view is made anew loads a new ad, and shows the placeholder again.
        pages[0].getParentFragmentManager().beginTransaction().detach(pages[0]).commitNow();
        pages[0].getParentFragmentManager().beginTransaction().attach(pages[0]).commitNow();
        assertTrue(AppRunner.runUntil(() -> placeholderShown(pages[0]), 5000));
    }

    private static boolean placeholderShown(Fragment adPage) {
        return adPage.getView().findViewById(R.id.carousel_no_ad_image_view).getVisibility() == View.VISIBLE;
    }
}

/*
 * Runs the fullscreen player's three-page carousel and its blurred background. onActivityCreated
 * finds the pager, the three indicator radio buttons and the background view in the activity, sets
 * an adapter with ad pages at 0 and 2 and segment artwork at 1, and starts a 30-second
 * auto-advance timer. Every page selection, whether from the timer, a button tap or a swipe,
 * records the index, restarts the timer and updates the indicators, so the pager moves on 30
 * seconds after the last change. Schedule completion statuses received between onStart and onStop
 * reload the background through a Picasso Target that blurs the bitmap.
 */
package com.galmetor.sportsdaytalk.fragments.player;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.api.APIManager;
import com.galmetor.sportsdaytalk.api.APIUpdateStatusReceiver;
import com.galmetor.sportsdaytalk.models.radio.TicketSegment;
import com.galmetor.sportsdaytalk.player.ScheduleHelper;
import com.galmetor.sportsdaytalk.services.ScheduleUpdateService;
import com.welvotec.library.logging.Log;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/*
    Carousel used to display horizontally scrolling pages in the fullscreen player:
    an ad, the current segment artwork, and another ad.  The carousel advances to the
    next page without user interaction after a delay, wrapping back to the first page.

    When the schedule updates, the background shows a blurred version of the current
    segment's artwork, or of a placeholder image if the segment has no imageURLString.
 */

public class FullscreenPlayerCarouselFragment extends Fragment implements APIUpdateStatusReceiver.APIUpdateHandler {
    /**
     * Selected page, 0 to NUM_PAGES - 1. It is written in onPageSelected and read by togglePage,
     * checkToTogglePage and updatePageIndicator.
     */
    private int currentPageIndex;
    private final long AUTO_SCROLL_TIME_MILLI_SECONDS = TimeUnit.SECONDS.toMillis(30);
    private ImageView backgroundImageView;
    /**
     * Replaced each time animateImageScrolling runs, and cancelled in onDestroy.
     */
    private Timer imageAnimationTimer;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private RadioButton firstPageButton;
    private RadioButton secondPageButton;
    private RadioButton thirdPageButton;
    /**
     * Kept in a field so one Target instance is reused for every background load and stays
     * referenced while Picasso loads into it.
     */
    private Target imageLoadingTarget;
    private final int NUM_PAGES = 3;
    /**
     * With a limit of 2, all three pages stay created, because every page is at most two positions
     * from the current one.
     */
    private final int OFF_SCREEN_PAGE_CACHE = 2;

    public FullscreenPlayerCarouselFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_fullscreen_player_carousel, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();

        // These views are looked up in the activity rather than in this fragment's view, so they
        // must exist in the activity layout by this point.
        backgroundImageView = activity.findViewById(R.id.background_image_view);
        firstPageButton = activity.findViewById(R.id.first_page_button);
        secondPageButton = activity.findViewById(R.id.second_page_button);
        thirdPageButton = activity.findViewById(R.id.third_page_button);

        // A tap on the current page's button does nothing, and a tap on any other button moves
        // forward one page through togglePage. For example, on page 0 a tap on the third button
        // selects page 1.
        firstPageButton.setOnClickListener(view -> checkToTogglePage(0));
        secondPageButton.setOnClickListener(view -> checkToTogglePage(1));
        thirdPageButton.setOnClickListener(view -> checkToTogglePage(2));

        viewPager = activity.findViewById(R.id.carousel_pager);
        viewPager.setOffscreenPageLimit(OFF_SCREEN_PAGE_CACHE);

        ImageSlidePagerAdapter pagerAdapter = new ImageSlidePagerAdapter(getActivity().getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {}
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageSelected(int position) {
                // The index is set before the timer restarts, so the next automatic togglePage
                // starts from the new page.
                currentPageIndex = position;
                animateImageScrolling();
                updatePageIndicator();
            }
        };

        imageLoadingTarget = new Target() {
            @Override
            public void onBitmapLoaded (Bitmap bitmap, Picasso.LoadedFrom from) {
                // A bitmap can arrive after the fragment has detached, and in that case it is
                // dropped.
                if (getActivity() != null) {
                    backgroundImageView.setImageDrawable(VibrantBlurEffect.doBlur(bitmap));
                }
            }

            @Override
            public void onBitmapFailed (Exception e, Drawable errorDrawable) {
                Log.e(e.getMessage());
            }

            @Override
            public void onPrepareLoad (Drawable placeHolderDrawable) {
                if (getActivity() != null && placeHolderDrawable != null) {
                    //blur the placeholder initially, then once the real image loads blur again.
                    backgroundImageView.setImageDrawable(placeHolderDrawable);
                    // The placeholder is set on the view first because this overload of doBlur
                    // reads from the view, and onBitmapLoaded later replaces it with the blurred
                    // real image.
                    backgroundImageView.setImageDrawable(VibrantBlurEffect.doBlur(backgroundImageView));
                }
            }
        };

        viewPager.addOnPageChangeListener(pageChangeListener);

        // The listener only fires on later changes, so the first page's countdown is started here
        // directly.
        currentPageIndex = 0;
        animateImageScrolling();
    }

    private void checkToTogglePage(int pageIndex) {
        if (currentPageIndex != pageIndex) {
            togglePage();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        APIUpdateStatusReceiver.getInstance().addHandler(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        APIUpdateStatusReceiver.getInstance().removeHandler(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling the timer here stops a pending advance from running after the fragment is
        // gone.
        imageAnimationTimer.cancel();
        viewPager.removeOnPageChangeListener(pageChangeListener);
    }

    @Override
    public Class[] getAssociatedServices() {
        return new Class[]{ScheduleUpdateService.class};
    }

    @Override
    public void handleStatus(String status, String info, Bundle bundle) {
        if (status.equalsIgnoreCase(APIManager.Completed)) {
            updateBlurredBackgroundImage();
        }
    }

    private void updateBlurredBackgroundImage() {
        TicketSegment ticketSegment = ScheduleHelper.getCurrentSegment();

        if (ticketSegment != null) {
            // Both null and the literal string "null" in any case count as no image, and the
            // placeholder resource is then decoded and blurred right away instead of being loaded
            // by Picasso.
            if (ticketSegment.getImageURLString() != null &&
                    !ticketSegment.getImageURLString().equalsIgnoreCase("null")) {
                Picasso.get().load(ticketSegment.getImageURLString())
                        .into(imageLoadingTarget);
            } else {
                Bitmap placeholderBitmap =
                        BitmapFactory.decodeResource(getResources(), R.drawable.show_artwork_placeholder);
                backgroundImageView.setImageDrawable(VibrantBlurEffect.doBlur(placeholderBitmap));
            }
        }
    }

    private void togglePage() {
        // Wraps around: 0 goes to 1, 1 goes to 2, and 2 (NUM_PAGES - 1) goes back to 0.
        if (currentPageIndex == NUM_PAGES - 1) {
            // move to index 0
            viewPager.setCurrentItem(0);
        } else {
            viewPager.setCurrentItem(currentPageIndex + 1);
        }
    }

    private void updatePageIndicator() {
        firstPageButton.setChecked(currentPageIndex == 0);
        secondPageButton.setChecked(currentPageIndex == 1);
        thirdPageButton.setChecked(currentPageIndex == 2);
    }

    private void animateImageScrolling() {
        // The Timer runs on its own thread, so this main-looper handler brings togglePage back to
        // the main thread where the ViewPager can be changed.
        final Handler handler = new Handler(Looper.getMainLooper());

        // Cancelling the previous timer leaves at most one pending advance, so each page change
        // restarts the full 30 seconds.
        if (imageAnimationTimer != null) {
            imageAnimationTimer.cancel();
        }

        imageAnimationTimer = new Timer();

        // Runs once; the page change it causes calls onPageSelected, which schedules the next
        // advance.
        imageAnimationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(() -> togglePage()); //schedule on main thread.
            }
        }, AUTO_SCROLL_TIME_MILLI_SECONDS);
    }

    private class ImageSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ImageSlidePagerAdapter(FragmentManager fm) {
            // Only the shown page's fragment is resumed, so each ad page's one-time load in
            // onResume runs when that page first comes into view.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment carouselItem;

            // Page 1 is the segment artwork and pages 0 and 2 are ads, and each call returns a new
            // instance.
            if (position == 1) {
                carouselItem = new CarouselSegmentImageFragment();
            }  else {
                carouselItem = new CarouselAdImageFragment();
            }

            return carouselItem;
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }
}

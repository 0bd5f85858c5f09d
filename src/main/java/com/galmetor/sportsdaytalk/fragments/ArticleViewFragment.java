/*
 * Shows one news story inside a hybrid web view that mixes HTML with native views, loading the
 * story from the local database by key or requesting it by URL and waiting for the update
 * broadcast. Once a story is available, loadArticle builds a single HTML page from the head CSS,
 * optional top, mid and bottom ads, the header and each body chunk. It then hands that page and
 * the matching native views to the web view. A cover with a progress bar hides the page until the
 * DOM finishes loading. The toolbar share button, the deepest scroll percentage (logged on stop)
 * and link taps are handled here as well.
 */
package com.galmetor.sportsdaytalk.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.galmetor.sportsdaytalk.GalvestonApplication;
import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.Util;
import com.galmetor.sportsdaytalk.activity.MainActivity;
import com.galmetor.sportsdaytalk.ads.DFPAd;
import com.galmetor.sportsdaytalk.ads.DFPAdServer;
import com.galmetor.sportsdaytalk.analytics.AnalyticsEvent;
import com.galmetor.sportsdaytalk.api.APIManager;
import com.galmetor.sportsdaytalk.api.APIUpdateStatusReceiver;
import com.galmetor.sportsdaytalk.config.AppConfig;
import com.galmetor.sportsdaytalk.config.ArticleViewWebChromeClient;
import com.galmetor.sportsdaytalk.config.ArticleViewWebClient;
import com.galmetor.sportsdaytalk.config.ThemeHelper;
import com.galmetor.sportsdaytalk.database.DatabaseHelper;
import com.galmetor.sportsdaytalk.models.Article;
import com.galmetor.sportsdaytalk.models.ArticleBodyChunk;
import com.galmetor.sportsdaytalk.services.ArticleUpdateService;
import com.galmetor.sportsdaytalk.services.StoryViewCssService;
import com.galmetor.sportsdaytalk.sharing.TicketMediaSharer;
import com.galmetor.sportsdaytalk.views.NativeViewHelper;
import com.google.android.material.snackbar.Snackbar;
import com.welvotec.library.hybridwebview.HybridWebView;
import com.welvotec.library.hybridwebview.NativeView;
import com.welvotec.library.hybridwebview.NativeViewOrHtml;
import com.welvotec.library.logging.Log;
import com.welvotec.library.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ArticleViewFragment extends GalvestonFragment implements ArticleViewWebClient.UrlTapListener, APIUpdateStatusReceiver.APIUpdateHandler, HybridWebView.DomDidLoadListener {

  /**
   * Returned by getAssociatedServices; holds only the service that fetches stories by URL.
   */
  private Class[] associatedServices = new Class[] {
      ArticleUpdateService.class
  };

  /**
   * Prefixed with the class name so these argument keys cannot collide with keys from other
   * classes.
   */
  private static final String BUNDLE_ARTICLE_ID_KEY = ArticleViewFragment.class.getName() + ".BUNDLE_ARTICLE_ID_KEY";
  private static final String BUNDLE_ARTICLE_URL_KEY = ArticleViewFragment.class.getName() + ".BUNDLE_ARTICLE_URL_KEY";

  private HybridWebView hybridWebView;
  private Article article;
  private FrameLayout coverView;
  private ProgressBar coverViewProgressBar;
  private ImageButton shareButton;
  private View.OnClickListener shareButtonListener;
  private Snackbar noArticleSnackbar;
  /**
   * Set only when the fragment was opened by URL; it is used both to match update broadcasts and
   * to retry the request.
   */
  private String articleUrl;
  /**
   * Every ad created by the latest page build; onDestroyView cleans each of them up.
   */
  private List<DFPAd> cachedAds;
  private DFPAd.DFPAdDebugListener dfpAdDebugListener;
  private ArticleViewWebClient webClient;

  /**
   * Only ever grows while the view scrolls, so onStop logs the furthest point reached rather than
   * the current position.
   */
  private int maxScrollPercentage = 0;

  /**
   * A screen added over this one leaves its own listener on the toolbar's share button when it is
   * popped, so the story's listener is set again once the story is back on top.
   */
  private final FragmentManager.OnBackStackChangedListener shareBackStackListener = new FragmentManager.OnBackStackChangedListener() {
    @Override public void onBackStackChanged() {
      // The listener is restored only when this fragment is the one currently in
      // fragment_container, so a covering screen keeps its own share action.
      if (shareButton != null && getParentFragmentManager().findFragmentById(R.id.fragment_container) == ArticleViewFragment.this) {
        shareButton.setOnClickListener(shareButtonListener);
      }
    }
  };

  /**
   * Only the key is stored, and onCreate reads the article back from the database, so the Article
   * object itself is never put in the bundle.
   */
  public static final ArticleViewFragment newInstance(Article article) {
    ArticleViewFragment fragment = new ArticleViewFragment();
    Bundle args = new Bundle();
    args.putString(BUNDLE_ARTICLE_ID_KEY, article.getKey());
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * The URL is stored instead of a key, and onCreate starts the network request for it.
   */
  public static final ArticleViewFragment newInstance(String url) {
    ArticleViewFragment fragment = new ArticleViewFragment();
    Bundle args = new Bundle();
    args.putString(BUNDLE_ARTICLE_URL_KEY, url);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * The snackbar belongs to the destroyed view and is dismissed with it.
   */
  @Override public void onDestroyView() {
    super.onDestroyView();
    if (noArticleSnackbar != null) {
      noArticleSnackbar.dismiss();
    }

    Log.d("Cleaning up article ads");
    if (cachedAds != null) {
      for (DFPAd ad : cachedAds) {
        ad.cleanup();
      }
      // Emptying the list keeps a later onDestroyView from cleaning up the same ads twice.
      cachedAds.clear();
    }
  }

  public void onStart() {
    super.onStart();
    // Broadcasts that arrive while the fragment is stopped are missed, because the handler exists
    // only between onStart and onStop.
    APIUpdateStatusReceiver.getInstance().addHandler(this);
    getParentFragmentManager().addOnBackStackChangedListener(shareBackStackListener);
  }

  public void onStop() {
    super.onStop();
    APIUpdateStatusReceiver.getInstance().removeHandler(this);
    getParentFragmentManager().removeOnBackStackChangedListener(shareBackStackListener);

    // This runs on every stop, so sending the app to the background also logs the scroll depth.
    AnalyticsEvent.ArticleView()
                  .scrollTo(maxScrollPercentage)
                  .log();
  }

  @Override public Class[] getAssociatedServices() {
    return associatedServices;
  }

  /**
   * Only broadcasts whose bundle URL equals articleUrl are acted on, so a fragment opened by key
   * (null articleUrl) ignores them all. Completed re-reads the story from the database, and any
   * other status shows the error snackbar.
   */
  @Override public void handleStatus(String status, String bundleKey, Bundle bundle) {
    if (bundle != null && bundle.getString(ArticleUpdateService.ArticleUrlBundleKey) != null && TextUtils.equals(bundle.getString(ArticleUpdateService.ArticleUrlBundleKey), articleUrl)) {
      if (status.equals(APIManager.Completed)) {
        article = DatabaseHelper.getArticleForUrl(articleUrl);
        if (article == null) {
          showError();
          return;
        }
        loadArticle(article);
      } else {
        showError();
      }
    }
  }

  @Override public int actionButtonId() {
    return R.id.galveston_toolbar_share_button;
  }

  @Override public String getToolbarTitle(Context context) {
    return context.getString(R.string.galveston_article_view_header_title);
  }

  @Override public Drawable getToolbarImage(Context context) {
    return null;
  }

  @Override public boolean shouldShowBackButton() {
    return true;
  }

  @Override public boolean shouldShowBottomBar() {
    return true;
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_article_view, container, false);
  }

  /**
   * A key wins over a URL if both are present. The URL request starts here, before the view
   * exists, and its result arrives later through handleStatus.
   */
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle args = getArguments();
    if (args != null) {
      String articleId = args.getString(BUNDLE_ARTICLE_ID_KEY);
      String url = args.getString(BUNDLE_ARTICLE_URL_KEY);
      if (articleId != null) {
        article = DatabaseHelper.getArticleForKey(articleId);
      } else if (url != null) {
        articleUrl = url;
        APIManager.loadArticleFromUrl(url);
      }
    }
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // The views can be looked up only from this point on, because onCreateView has already
    // inflated the layout.
    hybridWebView = getView().findViewById(R.id.fragment_article_view_hybrid_webview);
    coverView = getView().findViewById(R.id.fragment_article_view_cover_view);
    coverViewProgressBar = getView().findViewById(R.id.fragment_article_view_progress_bar);

    // The share button lives in the activity's toolbar, not in this fragment's layout, and may be
    // absent.
    shareButton = getActivity().findViewById(R.id.galveston_toolbar_share_button);
    if (shareButton != null) {
      shareButton.setBackgroundResource(R.drawable.ripple_effect);
      // The listener is kept in a field so shareBackStackListener can put it back later.
      shareButton.setOnClickListener(shareButtonListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
          // Taps do nothing until a story with a share URL is loaded.
          if (getContext() != null && article != null && article.getShareUrl() != null) {
            AnalyticsEvent.ArticleView().share(article.getKey(), article.getHeadline()).log();
            TicketMediaSharer.getInstance().shareArticle(article, getContext());
          }
        }
      });
    }

    hybridWebView.setScrollingListener(new HybridWebView.ScrollingListener() {
      @Override public void hybridWebViewDidScroll(HybridWebView view, int x, int y) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
          // The content height is converted from dp to pixels before the visible height is
          // subtracted, and the integer division truncates. For example, 2000 px of content in an
          // 800 px view scrolled to y=600 gives 600*100/1200 = 50.
          int percentage = (y*100) / (Utils.pixelsFromDp(hybridWebView.getContentHeight(), activity) - hybridWebView.getMeasuredHeight());
          if (percentage > maxScrollPercentage) {
            maxScrollPercentage = percentage;
          }
        }
      }
    });

    // The listener is set before any page loads so that the cover fade is triggered on the first
    // load.
    hybridWebView.setDomDidLoadListener(this);

    // A story opened by URL is still null here; it gets loaded from handleStatus once the request
    // completes.
    if (article == null) {
      return;
    }

    loadArticle(article);
  }

  /**
   * Reached from onActivityCreated or handleStatus. It clears any error snackbar, logs the open,
   * builds the page and installs a fresh web client on each call.
   */
  private void loadArticle(Article article) {
    // Dismiss the snackbar if it is showing
    if (noArticleSnackbar != null) {
      noArticleSnackbar.dismiss();
      noArticleSnackbar = null;
    }

    AnalyticsEvent.ArticleView().open(article.getKey(), article.getHeadline()).log();

    initializeHybridWebView(article);

    webClient = new ArticleViewWebClient();
    webClient.setTapListener(this);
    hybridWebView.setWebViewClient(webClient);

    FragmentActivity activity = getActivity();
    // A chrome client with the activity's fullscreen container is set only inside MainActivity,
    // and only when that container exists.
    if (activity != null && activity instanceof MainActivity) {
      FrameLayout fullscreenVideoView = ((MainActivity)activity).getFullscreenVideoView();
      if (fullscreenVideoView != null) {
        hybridWebView.setWebChromeClient(new ArticleViewWebChromeClient(activity, fullscreenVideoView));
      }
    }
  }

  /**
   * Waits one second, then fades the cover out over MainActivity's transition duration. The
   * progress bar hides when the fade starts, and the cover becomes GONE at the end so it stops
   * taking touches.
   */
  private void fadeOutCoverView() {
    if (coverView != null) {
      Animation coverViewFadeOutAnimation = new AlphaAnimation(1, 0);
      coverViewFadeOutAnimation.setDuration(MainActivity.FADE_TRANSITION_DURATION);
      coverViewFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
        @Override public void onAnimationStart(Animation animation) {
          coverViewProgressBar.setVisibility(View.INVISIBLE);
        }

        @Override public void onAnimationEnd(Animation animation) {
          coverView.setVisibility(View.GONE);
        }

        @Override public void onAnimationRepeat(Animation animation) {

        }
      });

      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
        @Override public void run() {
          coverView.startAnimation(coverViewFadeOutAnimation);
        }
      }, 1000);
    }
  }

  /**
   * Each piece's HTML is appended to the body while its NativeView goes into nativeViews, so
   * addNativeViews can attach the native content to the page. Order: top ad, header, body chunks
   * with at most one mid ad, bottom ad.
   */
  private void initializeHybridWebView(Article article) {
    String mainCss = StoryViewCssService.getMainCss(getContext());
    String fontCSS = Utils.loadStringFromRawId(R.raw.article_fonts, GalvestonApplication.getInstance().getApplicationContext()) + "\n" + mainCss;
    String head = "<head> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1\"> <style>" + fontCSS + "</style></head>";

    List<NativeView> nativeViews = new ArrayList<NativeView>();
    StringBuilder body = new StringBuilder();

    // Built once and reused on later page builds.
    if (AppConfig.INSTANCE.showDebugAdInfo() && dfpAdDebugListener == null) {
      dfpAdDebugListener = buildAdDebugListener();
    }

    boolean showTopAd = AppConfig.INSTANCE.shouldShowTopAdInArticleView() && AppConfig.INSTANCE.shouldShowTopAdInArticleViewDebug();
    boolean showMidAd = AppConfig.INSTANCE.shouldShowTopAdInArticleViewDebug();
    boolean showBottomAd = AppConfig.INSTANCE.shouldShowTopAdInArticleViewDebug();
    // A fresh list on each build replaces the previous one.
    cachedAds = new ArrayList<DFPAd>();

    if (showTopAd) {
      DFPAd ad = DFPAdServer.getAdForArticleView(this.article, DFPAdServer.ArticleViewAdPosition.Top);
      if (ad != null) {
        cachedAds.add(ad);
        ad.setDfpAdDebugListener(dfpAdDebugListener);
        ad.loadAd(article.getShortUrl());
        NativeView adView = NativeViewHelper.adView(ad, DFPAdServer.ArticleViewAdPosition.Top);
        nativeViews.add(adView);
        body.append(adView.getHtml());
      }
    }

    NativeView articleHeaderView = NativeViewHelper.articleHeaderNativeView(this.article, hybridWebView);
    nativeViews.add(articleHeaderView);
    body.append(articleHeaderView.getHtml());

    int numberOfParagraphsIntroducedSoFar = 0;
    final int desiredParagraphNumber;
    int numberOfParagraphs = this.article.getParagraphCount();
    // A story of one or two paragraphs gets the mid ad after paragraph 1, and one of three or more
    // gets it after paragraph 3. With no paragraphs the mid ad is turned off.
    if (numberOfParagraphs < 3 && numberOfParagraphs > 0) {
      desiredParagraphNumber = 1;
    } else if (numberOfParagraphs < 1) {
      desiredParagraphNumber = 3;
      showMidAd = false;
    } else {
      desiredParagraphNumber = 3;
    }
    for (ArticleBodyChunk chunk : article.getBodyChunks()) {
      NativeViewOrHtml chunkHtml = chunk.getHTMLForArticle(this.article, hybridWebView);
      int numberOfParagraphsInChunk = chunk.getParagraphCount();

      // Add the mid ad view
      if (showMidAd && chunk.getType() == ArticleBodyChunk.Type.text &&
          (numberOfParagraphsInChunk + numberOfParagraphsIntroducedSoFar) >= desiredParagraphNumber) {
        DFPAd midAd = DFPAdServer.getAdForArticleView(this.article, DFPAdServer.ArticleViewAdPosition.Mid);
        cachedAds.add(midAd);
        midAd.loadAd(article.getShortUrl());
        NativeView adView = NativeViewHelper.adView(midAd, DFPAdServer.ArticleViewAdPosition.Mid);
        // The ad is placed only when the chunk is HTML, yet showMidAd is cleared either way, so
        // only one mid ad is ever attempted.
        if (chunkHtml.getHtmlString() != null) {
          nativeViews.add(adView);
          chunkHtml = insertMidAdAfterParagraph(chunkHtml.getHtmlString(), adView.getHtml(), desiredParagraphNumber - numberOfParagraphsIntroducedSoFar);
        }
        showMidAd = false;
      }
      // The running count is updated after the check, so the check sees only the paragraphs before
      // this chunk.
      numberOfParagraphsIntroducedSoFar += numberOfParagraphsInChunk;

      // Add the chunk
      if (chunkHtml != null) {
        // An HTML string takes priority over a native view; a chunk with neither adds nothing.
        if (chunkHtml.getHtmlString() != null) {
          body.append(chunkHtml.getHtmlString());
        } else if (chunkHtml.getNativeView() != null && chunkHtml.getNativeView().getHtml() != null){
          body.append(chunkHtml.getNativeView().getHtml());
          nativeViews.add(chunkHtml.getNativeView());
        }
      }

    }

    if (showBottomAd) {
      DFPAd ad = DFPAdServer.getAdForArticleView(this.article, DFPAdServer.ArticleViewAdPosition.Bottom);
      if (ad != null) {
        cachedAds.add(ad);
        ad.setDfpAdDebugListener(dfpAdDebugListener);
        ad.loadAd(article.getShortUrl());
        NativeView adView = NativeViewHelper.adView(ad, DFPAdServer.ArticleViewAdPosition.Bottom);
        nativeViews.add(adView);
        body.append(adView.getHtml());
      }
    }

    // The head is joined directly to the body fragments without any html or body wrapper.
    String htmlString = head + body.toString();
    // Relative links in the story resolve against this base URL; the native views are attached
    // after the load call.
    hybridWebView.loadDataWithBaseURL("http://api.newsapp.example/v1/", htmlString, "text/html", null, null);
    hybridWebView.addNativeViews(nativeViews);
  }

  /**
   * Inserts adHtml after the 1-based paragraphNumber-th p element in document order, including
   * nested ones. For example, paragraphNumber 1 uses index 0. With too few paragraphs, the
   * original HTML is returned and the ad is left out.
   */
  private NativeViewOrHtml insertMidAdAfterParagraph(String htmlString, String adHtml, int paragraphNumber) {
    Document doc = Jsoup.parseBodyFragment(htmlString);
    // Pretty printing is turned off so the re-serialized HTML keeps the chunk's own whitespace
    // instead of reformatting it.
    doc.outputSettings().prettyPrint(false);

    Element body = doc.body();
    if (body != null) {
      Elements paragraphs = body.select("p");
      if (paragraphs != null && paragraphs.size() >= paragraphNumber) {
        Element targetParagraph = paragraphs.get(paragraphNumber - 1);
        targetParagraph.after(adHtml);
        // Only the body's inner HTML is returned, without the body tag the parser added around the
        // fragment.
        String htmlWithAd = body.html();

        Log.d("HTML: " + htmlWithAd);
        return new NativeViewOrHtml(htmlWithAd);
      }
    }
    // in case something goes wrong, return the original html
    return new NativeViewOrHtml(htmlString);
  }

  @Override public void urlWasTapped(String url) {
    // Links the API can turn into a story request open in-app as a new story screen, and only when
    // hosted by MainActivity; other links go to an outside app.
    if (APIManager.canConvertUrlToApiRequest(url) && getActivity() instanceof MainActivity) {
      ((MainActivity)getActivity()).showArticleViewForArticleUrl(url);
    } else {
      Context context = getActivity();
      Uri webpage = Uri.parse(url);
      if (context != null && webpage != null) {
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        // Checking for a handling activity first avoids the exception startActivity throws when
        // none exists.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
          context.startActivity(intent);
        } else {
          Log.e("No activity found! Feature disabled.");
        }
      }
    }
  }

  private DFPAd.DFPAdDebugListener buildAdDebugListener() {
    return new DFPAd.DFPAdDebugListener() {
      @Override public void showAdDebugInfo(DFPAd dfpAd) {
        Util.showAdDebugMessageAlert(getActivity(), dfpAd);
      }
    };
  }

  /**
   * The message depends on network availability. A retry action is offered only when opened by
   * URL, since a key-based story has nothing to refetch. Retry shows the progress bar and
   * re-requests, with the result coming back through handleStatus. The indefinite snackbar stays
   * until loadArticle or onDestroyView dismisses it.
   */
  private void showError() {
    if (coverViewProgressBar != null) {
      coverViewProgressBar.setVisibility(View.INVISIBLE);
    }

    String retryText = getActivity().getString(R.string.galveston_api_error_action);
    String errorText = getActivity().getString(R.string.galveston_api_error_no_connection);
    if (APIManager.isNetworkAvailable()) {
      errorText = getActivity().getString(R.string.galveston_api_error_unknown_error);
    }

    // Any earlier snackbar is dismissed so only one error shows at a time.
    if (noArticleSnackbar != null) {
      noArticleSnackbar.dismiss();
      noArticleSnackbar = null;
    }

    noArticleSnackbar = Snackbar.make(getView(), errorText, Snackbar.LENGTH_INDEFINITE);
    if (articleUrl != null) {
      noArticleSnackbar.setAction(retryText, new View.OnClickListener() {
        @Override public void onClick(View v) {
          if (coverViewProgressBar != null) {
            coverViewProgressBar.setVisibility(View.VISIBLE);
          }
          APIManager.loadArticleFromUrl(articleUrl);
        }
      });
    }
    ThemeHelper.themeSnackbar(getActivity(), noArticleSnackbar);
    noArticleSnackbar.show();
  }

  @Override public void onPause() {
    super.onPause();
    // Forwards the lifecycle so the web view pauses its work while the fragment is not resumed.
    hybridWebView.onPause();
  }

  @Override public void onResume() {
    super.onResume();
    hybridWebView.onResume();
  }

  /**
   * HybridWebView.DomDidLoadListener
   * Called when the HybridWebView's DOM finishes loading
   */
  @Override public void domDidLoadForHybridWebView(HybridWebView webView) {
    // A ready DOM means the page can be shown, so the cover begins its delayed fade.
    fadeOutCoverView();
  }

}

// Stand-in for com.roughike:bottom-bar (not served here): only what the app uses, not the real library.
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A bottom bar of tabs built from the XML that {@code app:bb_tabXmlResource} names:
 * {@code <tabs><tab id="@+id/..." icon="@drawable/..." title="..."/></tabs>}. The tab that
 * {@code app:bb_defaultTab} names (else the first) is selected when the bar is set up. A shadow
 * view ({@code R.id.bb_bottom_bar_shadow}) sits above the tabs, which share the rest of the height.
 */
public class BottomBar extends LinearLayout {

    private final List<BottomBarTab> tabs = new ArrayList<>();
    private int currentTabPosition;
    private OnTabSelectListener onTabSelectListener;
    private OnTabReselectListener onTabReselectListener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BottomBar);
        int tabXmlResource = ta.getResourceId(R.styleable.BottomBar_bb_tabXmlResource, 0);
        int defaultTabId = ta.getResourceId(R.styleable.BottomBar_bb_defaultTab, 0);
        // Only the tab XML and the default tab are read from the layout; the real library's other
        // bar attributes, such as tab colours, alphas and scroll behaviour, have no effect in this
        // stub.
        ta.recycle();

        float density = getResources().getDisplayMetrics().density;
        View shadow = new View(context);
        shadow.setId(R.id.bb_bottom_bar_shadow);
        shadow.setBackground(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{0x33000000, 0x00000000}));
        addView(shadow, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (4 * density)));

        LinearLayout tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(HORIZONTAL);
        addView(tabContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        if (tabXmlResource != 0) {
            parseTabs(context, tabXmlResource);
        }
        for (final BottomBarTab tab : tabs) {
            tab.setOnClickListener(v -> handleClick(tab));
            tabContainer.addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }

        int defaultPosition = 0;
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).getId() == defaultTabId) {
                defaultPosition = i;
            }
        }
        selectTabAtPosition(defaultPosition);
    }

    private void parseTabs(Context context, int tabXmlResource) {
        XmlResourceParser parser = context.getResources().getXml(tabXmlResource);
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "tab".equals(parser.getName())) {
                    // Only each tab's id, icon and title are read here; the real library's per-tab
                    // attributes, such as active and inactive colours and the bar colour when
                    // selected, are ignored in this stub.
                    int id = parser.getAttributeResourceValue(null, "id", View.NO_ID);
                    int icon = parser.getAttributeResourceValue(null, "icon", 0);
                    int titleRes = parser.getAttributeResourceValue(null, "title", 0);
                    String title = titleRes != 0 ? context.getString(titleRes)
                            : parser.getAttributeValue(null, "title");

                    BottomBarTab tab = new BottomBarTab(context, icon, title);
                    tab.setId(id);
                    tabs.add(tab);
                }
                event = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            throw new RuntimeException("Cannot read the bottom bar tabs", e);
        } finally {
            parser.close();
        }
    }

    private void selectTabAtPosition(int position) {
        if (position >= tabs.size()) {
            return;
        }
        tabs.get(currentTabPosition).setSelected(false);
        currentTabPosition = position;
        tabs.get(position).setSelected(true);
    }

    private void handleClick(BottomBarTab tab) {
        int position = tabs.indexOf(tab);
        if (position == currentTabPosition) {
            if (onTabReselectListener != null) {
                onTabReselectListener.onTabReSelected(tab.getId());
            }
            return;
        }
        selectTabAtPosition(position);
        if (onTabSelectListener != null) {
            onTabSelectListener.onTabSelected(tab.getId());
        }
    }

    /**
     * Sets the listener and calls it at once with the currently selected tab.
     */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        onTabSelectListener = listener;
        if (listener != null && !tabs.isEmpty()) {
            listener.onTabSelected(tabs.get(currentTabPosition).getId());
        }
    }

    public void setOnTabReselectListener(OnTabReselectListener listener) {
        onTabReselectListener = listener;
    }

    public BottomBarTab getTabAtPosition(int position) {
        return tabs.get(position);
    }
}

/*
 * Finds its two buttons after inflation and offers one setter per button for its click listener.
 * The setters use the fields assigned in onFinishInflate, so they work only after the layout has
 * inflated.
 */
package com.galmetor.sportsdaytalk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galmetor.sportsdaytalk.R;

/**
 * The team feed's Schedule and Standings buttons, side by side. What a tap opens is up to the
 * listeners set from outside.
 */
public class TeamScheduleStandingsButtonsView extends LinearLayout {

    private Button scheduleButton;
    private Button standingsButton;

    public TeamScheduleStandingsButtonsView(Context context) {
        super(context);
    }

    public TeamScheduleStandingsButtonsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TeamScheduleStandingsButtonsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Looked up here because the child buttons exist only once inflation is done.
        scheduleButton = findViewById(R.id.team_schedule_button);
        standingsButton = findViewById(R.id.team_standings_button);
    }

    /**
     * Replaces any listener set earlier; each button keeps at most one.
     */
    public void setScheduleButtonOnClickListener(View.OnClickListener listener) {
        scheduleButton.setOnClickListener(listener);
    }

    public void setStandingsButtonOnClickListener(View.OnClickListener listener) {
        standingsButton.setOnClickListener(listener);
    }
}

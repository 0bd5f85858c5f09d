/*
 * Shows the full-screen player, which slides in over a held previous screen and slides out when it
 * is closed by back, by the back button or by finish. Creating it asks APIManager to reload the
 * radio schedule. shareButtonPressed passes this activity to TicketMediaSharer to share the
 * current media.
 */
package com.galmetor.sportsdaytalk.player;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.activity.GalvestonActivity;
import com.galmetor.sportsdaytalk.api.APIManager;
import com.galmetor.sportsdaytalk.sharing.TicketMediaSharer;
import com.welvotec.library.logging.Log;

public class FullscreenPlayerActivity extends GalvestonActivity {

    private ImageButton backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fullscreen_player);

        overridePendingTransition(R.anim.animation_fullscreen_player_slide_in, R.anim.animation_stay);

        backButton = findViewById(R.id.fullscreen_player_back_button);

        backButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        finish();

                    }
                });

        APIManager.loadRadioScheduleNow();

        Log.d("Fullscreen player activity created.");

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // onBackPressed and finish both set the same exit animation, so every closing path slides
        // out. overridePendingTransition takes effect only when called right after finish.
        overridePendingTransition(R.anim.animation_stay, R.anim.animation_fullscreen_player_slide_out);

    }

    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(R.anim.animation_stay, R.anim.animation_fullscreen_player_slide_out);

    }

    /**
     * Public with a single View parameter, which is the form an android:onClick layout attribute
     * needs.
     */
    public void shareButtonPressed(View view) {

        TicketMediaSharer.getInstance().shareCurrentMedia(this);

    }

}

package com.galmetor.sportsdaytalk;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.galmetor.sportsdaytalk.config.Fonts;

/**
 * The custom toolbar used throughout the application.
 */
public class GalvestonToolbar extends Toolbar {
	/**
	 * The action buttons toggled by hideAllActivityButtonsExcept. An id missing from the inflated
	 * layout is skipped.
	 */
	private static final int[] AllActionButtonIds = new int[]{
			R.id.galveston_toolbar_favorite_button,
			R.id.galveston_toolbar_share_button
	};

	private TextView textTitleView;
	private ImageView imageTitleView;

	private ImageButton backButton;
	private ButtonTapListener backButtonListener;

	private ImageButton settingsButton;
	private ButtonTapListener settingsButtonListener;

	private ImageButton debugButton;
	private ButtonTapListener debugButtonListener;

	private View bottomSeparatorView;

	public GalvestonToolbar(Context context) {
		super(context);
	}

	public GalvestonToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GalvestonToolbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Children can only be found after inflation finishes. Every view except the title text may be
	 * absent from a layout, hence the null checks below.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		this.textTitleView = findViewById(R.id.toolbar_titleView);
		this.imageTitleView = findViewById(R.id.toolbar_imageView);

		this.settingsButton = findViewById(R.id.toolbar_settings_button);
		this.backButton = findViewById(R.id.toolbar_back_button);

		this.bottomSeparatorView = findViewById(R.id.toolbar_bottom_separator);

		this.debugButton = findViewById(R.id.galveston_toolbar_debug_button);

		// Skipped in the layout editor preview, where the application font setup does not run. The
		// title view must exist, as it is not null-checked here.
		if (!isInEditMode()) {
			textTitleView.setTypeface(Fonts.INSTANCE.getTungstenSemiBold());
		}

		if (this.backButton != null) {
			// Sets the ripple effect of the button
			backButton.setBackgroundResource(R.drawable.ripple_effect);

			// button's behavior
			this.backButton.setOnClickListener(new View.OnClickListener() {
				// The listener is read at tap time, so it can be set before or after inflation.
				// While it is null, taps are ignored.
				@Override public void onClick(View v) {
					if (GalvestonToolbar.this.backButtonListener != null) {
						GalvestonToolbar.this.backButtonListener.buttonWasTapped();
					}
				}
			});
		}

		if (this.debugButton != null) {
			this.debugButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (GalvestonToolbar.this.debugButtonListener != null) {
						GalvestonToolbar.this.debugButtonListener.buttonWasTapped();
					}
				}
			});
		}

		if (this.settingsButton != null) {
			settingsButton.setBackgroundResource(R.drawable.ripple_effect);
			this.settingsButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					if (GalvestonToolbar.this.settingsButtonListener != null) {
						GalvestonToolbar.this.settingsButtonListener.buttonWasTapped();
					}
				}
			});
		}

		//Show or hide the debug button in the toolbar
		showDebugButton(BuildConfig.isDevelopment);
	}

	/**
	 * Used to set the main title and main image in the toolbar.
	 *
	 * @param title The title to use in the toolbar.
	 * @param drawable The image to use in the toolbar.
	 */
	public void updateToolbar(String title, Drawable drawable) {
		if (this.textTitleView != null) {
			this.textTitleView.setText(title);
		}

		if (this.imageTitleView != null) {
			this.imageTitleView.setImageDrawable(drawable);
		}
	}

	/**
	 * Used to show the "Back" button in the toolbar or the "Settings" button in the toolbar.
	 *
	 * @param show
	 *            should show the back button when true.  When false the settings button will be shown.
	 */
	public void showBackButton(boolean show) {
		// Assumes both buttons exist in the layout. INVISIBLE rather than GONE keeps each button's
		// space, so the title does not shift when toggling.
		this.backButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		this.settingsButton.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * Used to set a listener for when the back button in the toolbar is tapped.
	 *
	 * @param buttonListener
	 *            the listener to notify
	 */
	public void setBackButtonListener(ButtonTapListener buttonListener) {
		this.backButtonListener = buttonListener;
	}

	/**
	 * Used to set a listener for when the settings button in the toolbar is tapped.
	 *
	 * @param buttonListener
	 */
	public void setSettingsButtonListener(ButtonTapListener buttonListener) {
		this.settingsButtonListener = buttonListener;
	}

	/**
	 * Used to set a listener for when the debug button in the toolbar is tapped.
	 *
	 * @param buttonListener
	 */
	public void setDebugButtonListener(ButtonTapListener buttonListener) {
		this.debugButtonListener = buttonListener;
	}

	/**
	 * Example: passing the share id shows share and hides favorite. Passing an id not in the list
	 * hides both.
	 */
	public void hideAllActivityButtonsExcept(int idToShow) {
		for (int eachId : AllActionButtonIds) {
			int visibility = (eachId == idToShow ? View.VISIBLE : View.INVISIBLE);

			View actionButton = findViewById(eachId);
			if (actionButton != null) {
				actionButton.setVisibility(visibility);
			}
		}
	}

	/**
	 * Shows or hides the debug button in the toolbar.
	 *
	 * @param show Whether the button should be show or not.
	 */
	public void showDebugButton(boolean show) {
		// Visible only when both isDevelopment and show are true, so release builds always keep it
		// invisible.
		ImageButton debugButton = findViewById(R.id.galveston_toolbar_debug_button);

		if (debugButton != null) {
			if(BuildConfig.isDevelopment && show) {
				debugButton.setVisibility(View.VISIBLE);
			} else {
				debugButton.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * A listener used to notify listeners when a button in the toolbar is tapped.
	 */
	public interface ButtonTapListener {
		public void buttonWasTapped();
	}
}

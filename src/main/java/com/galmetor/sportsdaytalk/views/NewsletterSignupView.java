/*
 * Child views are looked up once the layout has inflated and kept in fields. The setters and the
 * tap handler all work through those fields, so none of them may run before onFinishInflate. The
 * newsletter type is held apart from the views and read only when the button is tapped.
 */
package com.galmetor.sportsdaytalk.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.analytics.AnalyticsEvent;
import com.galmetor.sportsdaytalk.services.NewsletterSignupService;

/**
 * Newsletter signup cell: a background image, the newsletter's logo, an email field and a signup
 * button. The button hands the email and the newsletter type to NewsletterSignupService, whose
 * result comes back as an API broadcast.
 */
public class NewsletterSignupView extends FrameLayout {

    private ImageView backgroundImageView;
    private ImageView logoImageView;
    private EditText emailEditText;
    private Button signupButton;
    /**
     * Stays null until setNewsletterType runs. The click handler reads it at tap time, not when
     * the listener is attached, so the type may be set at any point before the first tap.
     */
    private NewsletterSignupService.NewsletterType newsletterType;

    public NewsletterSignupView(Context context) {
        super(context);
    }

    public NewsletterSignupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewsletterSignupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These lookups need the inflated children, which is why they happen here and not in the
        // constructors.
        backgroundImageView = findViewById(R.id.newsletter_background_image_view);
        logoImageView = findViewById(R.id.newsletter_logo_image_view);
        emailEditText = findViewById(R.id.newsletter_email_edit_text);
        signupButton = findViewById(R.id.newsletter_signup_button);

        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailEditText.getText().toString().trim();
                Intent intent = new Intent();
                intent.putExtra(NewsletterSignupService.EMAIL_EXTRA_PARAM, email);
                intent.putExtra(NewsletterSignupService.NEWSLETTER_TYPE_EXTRA_PARAM, newsletterType);
                // The request is queued, so the handler returns without waiting for the signup to
                // finish.
                NewsletterSignupService.enqueueWork(getContext(), intent);

                // Logged on every tap, before the service has answered, so it counts attempts and
                // not completed signups.
                AnalyticsEvent.NewsletterSignup().signUp().log();
            }
        });
    }

    /**
     * Like the other setters, this works only after inflation, since until then the field is still
     * null.
     */
    public void setBackgroundImageResource(int resId) {
        backgroundImageView.setImageResource(resId);
    }

    public void setLogoImageResource(int resId) {
        logoImageView.setImageResource(resId);
    }

    public void setNewsletterType(NewsletterSignupService.NewsletterType newsletterType) {
        this.newsletterType = newsletterType;
    }

    /**
     * color is a packed ARGB value, not a resource id.
     */
    public void setButtonColor(int color) {
        signupButton.setBackgroundColor(color);
    }
}

/*
 * Constant styling for one newsletter signup: its type, a parsed button color, and logo and
 * background drawables.
 */
package com.galmetor.sportsdaytalk.models.newsletter

import android.graphics.Color
import com.galmetor.sportsdaytalk.R
import com.galmetor.sportsdaytalk.services.NewsletterSignupService

class RangersNewsletterModel : NewsletterModel {
    override val newsletterType: NewsletterSignupService.NewsletterType
        get() = NewsletterSignupService.NewsletterType.RANGERS

    override val buttonColor: Int
        get() = Color.parseColor("#BC032B")

    override val logoImageResource: Int
        get() = R.drawable.newsletter_logo_rangers

    /**
     * Shares this background drawable with another model, so editing that resource changes both.
     */
    override val backgroundImageResource: Int
        get() = R.drawable.newsletter_background_blue
}

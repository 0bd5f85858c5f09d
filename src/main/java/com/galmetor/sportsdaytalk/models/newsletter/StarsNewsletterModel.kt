/*
 * Returns this newsletter's signup type with its button color and drawable ids, all fixed values.
 */
package com.galmetor.sportsdaytalk.models.newsletter

import android.graphics.Color
import com.galmetor.sportsdaytalk.R
import com.galmetor.sportsdaytalk.services.NewsletterSignupService

class StarsNewsletterModel : NewsletterModel {
    override val newsletterType: NewsletterSignupService.NewsletterType
        get() = NewsletterSignupService.NewsletterType.STARS

    /**
     * A hex string without alpha digits parses to a fully opaque color.
     */
    override val buttonColor: Int
        get() = Color.parseColor("#126746")

    override val logoImageResource: Int
        get() = R.drawable.newsletter_logo_stars

    override val backgroundImageResource: Int
        get() = R.drawable.newsletter_background_green
}

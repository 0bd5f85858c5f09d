/*
 * Returns fixed newsletter styling: its signup type, button color, logo and background drawables.
 */
package com.galmetor.sportsdaytalk.models.newsletter

import android.graphics.Color
import com.galmetor.sportsdaytalk.R
import com.galmetor.sportsdaytalk.services.NewsletterSignupService

class CowboysNewsletterModel : NewsletterModel {
    override val newsletterType: NewsletterSignupService.NewsletterType
        get() = NewsletterSignupService.NewsletterType.COWBOYS

    /**
     * Color.parseColor turns the six-digit hex string into an opaque ARGB int, parsing it again on
     * every read.
     */
    override val buttonColor: Int
        get() = Color.parseColor("#002C73")

    override val logoImageResource: Int
        get() = R.drawable.newsletter_logo_cowboys

    override val backgroundImageResource: Int
        get() = R.drawable.newsletter_background_blue
}

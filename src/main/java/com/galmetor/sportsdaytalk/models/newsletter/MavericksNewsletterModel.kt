/*
 * Fixed styling for one newsletter signup, returning a freshly parsed color int and constant
 * resource ids on each read.
 */
package com.galmetor.sportsdaytalk.models.newsletter

import android.graphics.Color
import com.galmetor.sportsdaytalk.R
import com.galmetor.sportsdaytalk.services.NewsletterSignupService

class MavericksNewsletterModel : NewsletterModel {
    override val newsletterType: NewsletterSignupService.NewsletterType
        get() = NewsletterSignupService.NewsletterType.MAVERICKS

    override val buttonColor: Int
        get() = Color.parseColor("#00599B")

    override val logoImageResource: Int
        get() = R.drawable.newsletter_logo_mavericks

    override val backgroundImageResource: Int
        get() = R.drawable.newsletter_background_lightblue
}

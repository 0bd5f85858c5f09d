/*
 * Supplies constant signup styling for the high school newsletter type: button color, logo and
 * background drawables.
 */
package com.galmetor.sportsdaytalk.models.newsletter

import android.graphics.Color
import com.galmetor.sportsdaytalk.R
import com.galmetor.sportsdaytalk.services.NewsletterSignupService

class HighSchoolNewsletterModel : NewsletterModel {
    override val newsletterType: NewsletterSignupService.NewsletterType
        get() = NewsletterSignupService.NewsletterType.HIGH_SCHOOL

    override val buttonColor: Int
        get() = Color.parseColor("#002C73")

    override val logoImageResource: Int
        get() = R.drawable.newsletter_logo_highschool

    /**
     * Another model returns this same background drawable, so changing the resource changes both.
     */
    override val backgroundImageResource: Int
        get() = R.drawable.newsletter_background_green
}

/*
 * Describes the look of one newsletter signup: the NewsletterSignupService type it stands for, a
 * color int and drawable ids, which lint checks through the getter annotations.
 */
package com.galmetor.sportsdaytalk.models.newsletter

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.galmetor.sportsdaytalk.services.NewsletterSignupService

interface NewsletterModel {
    val newsletterType: NewsletterSignupService.NewsletterType

    @get:ColorInt
    val buttonColor: Int

    @get:DrawableRes
    val logoImageResource: Int

    @get:DrawableRes
    val backgroundImageResource: Int
}

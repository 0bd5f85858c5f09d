/*
 * Styles a snackbar with white action text and a background color from the
 * galvestonSnackBarBackgroundColor resource, resolved against the given context.
 */
package com.galmetor.sportsdaytalk.config;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.galmetor.sportsdaytalk.R;
import com.google.android.material.snackbar.Snackbar;

public class ThemeHelper {

    public static void themeSnackbar(final Context context, final Snackbar snackbar) {
        snackbar.setActionTextColor(Color.WHITE);
        final int backgroundColor = ContextCompat.getColor(context, R.color.galvestonSnackBarBackgroundColor);
        View snackView = snackbar.getView();
        snackView.setBackgroundColor(backgroundColor);
    }
}

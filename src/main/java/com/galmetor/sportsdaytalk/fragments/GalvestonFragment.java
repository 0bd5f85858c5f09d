package com.galmetor.sportsdaytalk.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;

import javax.annotation.Nullable;

/**
 * Base for screens that tell the hosting activity how to set up its toolbar, back button, bottom
 * bar and action button.
 */
public abstract class GalvestonFragment extends Fragment {
   /**
    * Sentinel returned by actionButtonId() when the screen has no action button.
    */
   public static final int NO_ACTIVITY_BUTTON_ID = -1;

   /**
    * Fragments must return the current resources string for the label of the Toolbar
    */
   @Nullable
   public abstract String getToolbarTitle(Context context);

   /**
    * Fragments must return the current resources Drawable for the image in the Toolbar
    */
   @Nullable
   public abstract Drawable getToolbarImage(Context context);

   /**
    * Fragments must return either true or false based on whether the Toolbar back button should be displayed
    */
   public abstract boolean shouldShowBackButton();

   /**
    * Fragments must return either true or false based on whether the bottom bar of the Activity should be displayed
    */
   public abstract boolean shouldShowBottomBar();

   /**
    * Fragments return the id of their action button, or NO_ACTIVITY_BUTTON_ID if they have none
    */
   public abstract int actionButtonId();
}

/*
 * Chooses which newsletter signup promotion to show, rotating through the ones the user has not
 * subscribed to and the app config enables. The list of available models is rebuilt from shared
 * preferences on every call, so a new subscription removes its model right away. The rotation
 * counter is reduced modulo the current list size wherever it is used, which keeps it valid when
 * the list shrinks. refresh posts a local broadcast on the main looper.
 */
package com.galmetor.sportsdaytalk.feeds;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galmetor.sportsdaytalk.GalvestonApplication;
import com.galmetor.sportsdaytalk.activity.GalvestonActivity;
import com.galmetor.sportsdaytalk.config.AppConfig;
import com.galmetor.sportsdaytalk.models.newsletter.CowboysNewsletterModel;
import com.galmetor.sportsdaytalk.models.newsletter.HighSchoolNewsletterModel;
import com.galmetor.sportsdaytalk.models.newsletter.MavericksNewsletterModel;
import com.galmetor.sportsdaytalk.models.newsletter.NewsletterModel;
import com.galmetor.sportsdaytalk.models.newsletter.RangersNewsletterModel;
import com.galmetor.sportsdaytalk.models.newsletter.StarsNewsletterModel;
import com.galmetor.sportsdaytalk.services.NewsletterSignupService;
import com.welvotec.library.logging.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class NewsletterModelProvider {

    private static NewsletterModelProvider instance;

    /**
     * Creates the single instance on the first call and reuses it afterwards.
     */
    public static NewsletterModelProvider getInstance(){
        if(instance == null){
            instance = new NewsletterModelProvider();
        }

        return(instance);
    }

    /**
     * Action of the local broadcast sent by refresh.
     */
    public static String NEWSLETTER_PROVIDER_BROADCAST = "NEWSLETTER_PROVIDER_BROADCAST";

    private Context context;

    private NewsletterModelProvider(){

        List<NewsletterModel> availableNewsletterModels = this.getAvailableNewsletterModels();
        if(!availableNewsletterModels.isEmpty()) {
            // A random start makes each new instance begin on a possibly different newsletter;
            // with three available, the start is 0, 1 or 2.
            int randomStartIndex = new Random().nextInt(availableNewsletterModels.size());
            this.currentNewsletterRotation = randomStartIndex;
            
        } else {
            this.currentNewsletterRotation = 0;
        }
    }

    /**
     * Position in the rotation; it can exceed the list size after a subscription shrinks the list,
     * so reads reduce it modulo the size.
     */
    private int currentNewsletterRotation;

    /**
     * Models are added in a fixed order (Cowboys, Rangers, HighSchool, Mavericks, Stars); each one
     * is included only when its subscribed flag is false and the config enables it.
     */
    private List<NewsletterModel> getAvailableNewsletterModels(){
        List<NewsletterModel> models = new ArrayList<>();

        Context applicationContext = GalvestonApplication.getInstance().getApplicationContext();
        SharedPreferences sharedPreferences = applicationContext.getSharedPreferences(NewsletterSignupService.NEWSLETTER_PREFS_NAME, Context.MODE_PRIVATE);
        boolean subscribedToCowboysNewsletter = sharedPreferences.getBoolean(NewsletterSignupService.NEWSLETTER_SUBSCRIBED_PREFS_VALUE_COWBOYS_KEY, false);
        // The Cowboys promotion is also hidden when the older general newsletter flag is set.
        boolean subscribedToGeneralNewsletter = sharedPreferences.getBoolean(NewsletterSignupService.NEWSLETTER_SUBSCRIBED_OLD_PREFS_VALUE_NEWSLETTER, false);

        if((!subscribedToCowboysNewsletter && !subscribedToGeneralNewsletter)
                && AppConfig.INSTANCE.newsletterSignupShouldBeDisplayedCowboys()){
            models.add(new CowboysNewsletterModel());
        }
        if(!sharedPreferences.getBoolean(NewsletterSignupService.NEWSLETTER_SUBSCRIBED_PREFS_VALUE_RANGERS_KEY, false)
                && AppConfig.INSTANCE.newsletterSignupShouldBeDisplayedRangers()){
            models.add(new RangersNewsletterModel());
        }
        if(!sharedPreferences.getBoolean(NewsletterSignupService.NEWSLETTER_SUBSCRIBED_PREFS_VALUE_HIGHSCHOOL_KEY, false)
                && AppConfig.INSTANCE.newsletterSignupShouldBeDisplayedHighSchool()){
            models.add(new HighSchoolNewsletterModel());
        }
        if(!sharedPreferences.getBoolean(NewsletterSignupService.NEWSLETTER_SUBSCRIBED_PREFS_VALUE_MAVERICKS_KEY, false)
                && AppConfig.INSTANCE.newsletterSignupShouldBeDisplayedMavericks()) {
            models.add(new MavericksNewsletterModel());
        }
        if(!sharedPreferences.getBoolean(NewsletterSignupService.NEWSLETTER_SUBSCRIBED_PREFS_VALUE_STARS_KEY, false)
                && AppConfig.INSTANCE.newsletterSignupShouldBeDisplayedStars()){
            models.add(new StarsNewsletterModel());
        }
        return(models);
    }

    public NewsletterModel getCurrentNewsletterModel(){

        List<NewsletterModel> availableNewsletterModels = this.getAvailableNewsletterModels();

        if(availableNewsletterModels.isEmpty()){
            // Null means no promotion is available to show.
            return(null);
        }


        // Example: rotation 4 with three models left gives index 1.
        int index = this.currentNewsletterRotation % availableNewsletterModels.size();
        Log.d("current newsletter index is: " + index);
        return(availableNewsletterModels.get(index));
    }

    public void rotateNewsletterModel(){

        List<NewsletterModel> models = this.getAvailableNewsletterModels();

        if(models.isEmpty()){
            return;
        }

        // Example: rotation 2 with three models wraps to 0. An empty list leaves the counter
        // unchanged.
        this.currentNewsletterRotation = (this.currentNewsletterRotation + 1) % models.size();

    }

    public void refresh(final GalvestonActivity finalContext) {
        // Posting to the main looper sends the broadcast on the main thread whichever thread calls
        // refresh.
        Handler handler = new Handler(finalContext.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d("sending broadcast");
                // The intent carries no extras.
                Intent newsletterBroadcastIntent = new Intent(NEWSLETTER_PROVIDER_BROADCAST);
                LocalBroadcastManager.getInstance(finalContext.getApplicationContext()).sendBroadcast(newsletterBroadcastIntent);
            }
        });
    }
}

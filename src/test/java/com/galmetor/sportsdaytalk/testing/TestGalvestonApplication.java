package com.galmetor.sportsdaytalk.testing;

import com.galmetor.sportsdaytalk.GalvestonApplication;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

/**
 * The app under test (robolectric.properties): Robolectric starts a new application for each test
 * in one JVM, while Picasso keeps its singleton, which the app may set only once; it is cleared
 * before the app sets it again.
 */
public class TestGalvestonApplication extends GalvestonApplication {
    @Override
    public void onCreate() {
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}

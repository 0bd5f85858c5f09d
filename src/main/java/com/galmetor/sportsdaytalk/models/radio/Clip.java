/*
 * Holds one stored audio clip keyed by its URL, with title, description, a raw publication date
 * string and a duration kept in whole seconds. Callers set the duration from colon-separated text
 * through setDurationString and read it back as minutes. The date string is parsed again on each
 * read, into display text or a Date, using the same US-locale pattern.
 */
package com.galmetor.sportsdaytalk.models.radio;

import com.welvotec.library.logging.Log;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Represents a single audio 'clip'
 */
public class Clip extends RealmObject {
    /**
     * The URL is the primary key, so two stored clips cannot share one URL.
     */
    @PrimaryKey
    private String urlString;
    private String publicationDateString;
    private String description;
    private String title;
    private Integer durationInSeconds;

    public Clip() {
        // Starting at zero lets getDurationInMinutes work before any duration has been set.
        this.durationInSeconds = 0;
    }

    public void setDurationString(String durationString) {
        // Resetting first makes a second call replace the earlier duration rather than add to it.
        this.durationInSeconds = 0;
        String[] components = durationString.split(":");
        if (components.length > 0) {
            // seconds first, then minutes, then hours
            Collections.reverse(Arrays.asList(components));

            // Component i counts 60^i seconds: "1:02:03" reverses to 03, 02, 1 and sums 3 + 2×60 +
            // 1×3600 = 3723.
            for (int i = 0; i < components.length;  i++) {
                Integer raw;
                try {
                    raw = Integer.parseInt(components[i]);
                } catch (Exception e) {
                    // A non-numeric component ends parsing here and keeps only the seconds summed
                    // from the components before it.
                    return;
                }

                durationInSeconds += raw * (int) Math.pow(60, i);
            }
        }
    }

    public String getUrlString() {
        return urlString;
    }

    public void setUrlString(String urlString) {
        this.urlString = urlString;
    }

    public String getPublicationDateString() {
        return publicationDateString;
    }

    public void setPublicationDateString(String publicationDateString) {
        this.publicationDateString = publicationDateString;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDurationInMinutes() {
        if (durationInSeconds == 0) {
            return 0;
        }
        // Integer division drops leftover seconds, so 3723 seconds gives 62.
        return Integer.valueOf(durationInSeconds) / 60;
    }

    public String getPublicationDateFormatted() {
        String formattedDateString = "";
        // A literal "null" string is treated like a missing value, and both give an empty result.
        if ((publicationDateString != null) && !publicationDateString.equalsIgnoreCase("null")) {

            // Parsing with Locale.US lets English day and month abbreviations match on any device
            // language, while the output formatter uses the default locale and time zone.
            String incomingFormat = "EEE, d MMM yyyy HH:mm:ss Z";
            SimpleDateFormat incomingFormatter = new SimpleDateFormat(incomingFormat, Locale.US);
            SimpleDateFormat outputFormatter = new SimpleDateFormat("MMM d, hh:mm a");
            Date date;
            try {
                date = incomingFormatter.parse(publicationDateString);
                formattedDateString = outputFormatter.format(date);
            } catch (ParseException pe) {
                // On a parse failure the error is logged and the empty string is returned.
                Log.e("Invalid date format for clip: " + publicationDateString);
            }

        }

        return formattedDateString;
    }

    public Date getPublicationDate() {
        Date date = null;
        if ((publicationDateString != null) && !publicationDateString.equalsIgnoreCase("null")) {
            String incomingFormat = "EEE, d MMM yyyy HH:mm:ss Z";
            SimpleDateFormat incomingFormatter = new SimpleDateFormat(incomingFormat, Locale.US);
            try {
                date = incomingFormatter.parse(publicationDateString);
            } catch (ParseException pe) {
                Log.e("Invalid date format for clip: " + publicationDateString);
            }
        }

        // Null when the string is absent, is the text "null", or does not match the pattern.
        return date;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}

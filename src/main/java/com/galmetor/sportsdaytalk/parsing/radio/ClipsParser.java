/*
 * Reads an RSS string with a pull parser and returns one Clip per item element, taking the title,
 * pubDate, itunes:duration and description text and the url attribute of enclosure. The loop keeps
 * two pieces of state: the clip being filled, which exists only between an item's start and end
 * tags, and the text of the most recent text event, which is copied into the clip when the
 * matching end tag arrives. Malformed XML or a read error returns null instead of a list.
 */
package com.galmetor.sportsdaytalk.parsing.radio;

import android.os.Build;
import android.text.Html;

import com.galmetor.sportsdaytalk.models.radio.Clip;
import com.welvotec.library.logging.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Utility class that handles parsing of radio clips
 */
public class ClipsParser {

    /**
     * Tag names are compared ignoring case; the factory is not set namespace-aware, so prefixed
     * names such as itunes:duration are matched as written.
     */
    private static final String CLIPS_ROOT_ID = "item";
    private static final String CLIPS_TITLE_ID = "title";
    private static final String CLIPS_PUB_DATE_ID = "pubDate";
    private static final String CLIPS_LENGTH_ID = "itunes:duration";
    private static final String CLIPS_DESCRIPTION_ID = "description";
    private static final String CLIPS_ENCLOSURE_KEY = "enclosure";
    private static final String CLIPS_MEDIA_CONTENT_ID = "media:content";
    private static final String CLIPS_MEDIA_CONTENT_TYPE_KEY = "type";
    private static final String CLIPS_MEDIA_CONTENT_TYPE_SUPPORTED_VALUE = "audio/mpeg";
    private static final String CLIPS_MEDIA_CONTENT_URL_KEY = "url";

    public static ArrayList<Clip> clipsFromXml(String xml) {

        try {
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserFactory.newPullParser();

            parser.setInput(new StringReader(xml));

            ArrayList<Clip> clips = new ArrayList<>();

            // Null outside an item, so channel-level title or description tags before the first
            // item are not stored on any clip.
            Clip clip = null;
            String text = "";

            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                String name = parser.getName();
                switch (event) {
                    case XmlPullParser.START_TAG:
                        // A new item start tag replaces any clip that has not yet been closed.
                        if (name.equalsIgnoreCase(CLIPS_ROOT_ID)) {
                            clip = new Clip();
                        } else if (clip != null && name.equalsIgnoreCase(CLIPS_ENCLOSURE_KEY)) {
                            // Attributes can only be read at the start tag.
                            clip.setUrlString(parser.getAttributeValue(null, CLIPS_MEDIA_CONTENT_URL_KEY));
                        }
                        break;
                    case XmlPullParser.TEXT:
                        // Only the last text event is kept, so an element's value is the text that
                        // came just before its end tag; for <title>Game recap</title>, text holds
                        // Game recap when the title end tag stores it.
                        text = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if (clip != null) {
                            // Adding on the item end tag keeps clips in document order, and
                            // clearing the reference stops later tags from changing a clip already
                            // in the list.
                            if (name.equalsIgnoreCase(CLIPS_ROOT_ID)) {
                                clips.add(clip);
                                clip = null;
                            } else if (name.equalsIgnoreCase(CLIPS_TITLE_ID)) {
                                clip.setTitle(text);
                            } else if (name.equalsIgnoreCase(CLIPS_PUB_DATE_ID)) {
                                clip.setPublicationDateString(text);
                            } else if (name.equalsIgnoreCase(CLIPS_LENGTH_ID)) {
                                clip.setDurationString(text);
                            } else if (name.equalsIgnoreCase(CLIPS_DESCRIPTION_ID)) {
                                // Descriptions are turned from HTML into plain text before they
                                // are stored.
                                clip.setDescription(stripHtml(text));
                            }
                        }
                        break;
                }

                event = parser.next();
            }

            return clips;
        } catch (XmlPullParserException e) {
            Log.e("Error parsing clips: " + e.getMessage());
            return null;
        } catch (IOException e) {
            Log.e("Error parsing clips: " +e.getMessage());
            return null;
        }
    }

    /**
     * Renders HTML to text with Android's Html class, using the overload that takes a mode on API
     * 24 and above and the older one below it, then deletes every newline. Paragraph breaks
     * therefore run the text together: two paragraphs A and B become AB.
     */
    public static String stripHtml(final String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().replace("\n", "");
        } else {
            //noinspection deprecation
            return Html.fromHtml(html).toString().replace("\n", "");
        }
    }
}

/*
 * Feeds ScheduleParser, DropsParser and ClipsParser small documents and checks what each keeps and
 * what it rejects. The schedules are keyed by today's weekday or date, so getShowForToday finds
 * them whenever the test runs. Drops arrive as JSON and clips as RSS XML with an iTunes namespace.
 */
package com.galmetor.sportsdaytalk.parsing.radio;

import static org.junit.Assert.*;

import com.galmetor.sportsdaytalk.models.radio.Clip;
import com.galmetor.sportsdaytalk.models.radio.Drop;
import com.galmetor.sportsdaytalk.models.radio.Schedule;
import com.galmetor.sportsdaytalk.models.radio.Show;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The JSON here is single-quoted, which org.json reads as well. */
@RunWith(RobolectricTestRunner.class)
public class RadioParsersTest {
    /**
     * Today's weekday in US English, such as "Monday", which is how the daily map is keyed; it is
     * computed once, when the class loads.
     */
    private static final String TODAY = new SimpleDateFormat("EEEE", Locale.US).format(new Date());

    /**
     * Only wraps the text in a JSONObject before passing it to the parser.
     */
    private static Schedule schedule(String json) throws Exception {
        return ScheduleParser.scheduleFromJson(new JSONObject(json));
    }

    @Test
    public void theScheduleParserReadsDailiesAndExceptionsAndDropsWhatIsMalformed() throws Exception {
        // Two segments for today; the second has a null image_url.
        Show today = schedule("{'daily':{'" + TODAY + "':[{'name':'Morning','image_url':'http://localhost:8080/img/a.png','time':'6:00'},"
                + "{'name':'Night','image_url':null,'time':'19:30'}]},'exceptions':{}}").getShowForToday();
        assertEquals(2, today.getNumberOfSegments());
        assertEquals("Morning", today.getTicketSegmentAtIndex(0).getSegmentName());
        assertEquals("http://localhost:8080/img/a.png", today.getTicketSegmentAtIndex(0).getImageURLString());
        // The time string is kept exactly as written.
        assertEquals("19:30", today.getTicketSegmentAtIndex(1).timeString);
        assertFalse(today.getTicketSegmentAtIndex(1).hasImageURL());
        // Exceptions are keyed by the date as a four-digit year, month and day joined by hyphens,
        // and today's exception is used even though the daily map is empty.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals("Special", schedule("{'daily':{},'exceptions':{'" + date + "':[{'name':'Special','image_url':null,'time':'0:00'}]}}")
                .getShowForToday().getTicketSegmentAtIndex(0).getSegmentName());

        // A segment without a time empties its day, a day that is no list empties all, and without exceptions there is no schedule.
        assertEquals(0, schedule("{'daily':{'" + TODAY + "':[{'name':'Morning','image_url':null}]},'exceptions':{}}")
                .getShowForToday().getNumberOfSegments());
        // Today's empty list is valid, but the 'Monday' entry is an object, not a list, so there
        // is no show for today at all.
        assertNull(schedule("{'daily':{'" + TODAY + "':[],'Monday':{}},'exceptions':{}}").getShowForToday());
        assertNull(schedule("{'daily':{}}"));
    }

    @Test
    public void theDropsParserReadsEveryFieldAndRejectsAListWithAnIncompleteDrop() throws Exception {
        // length is given as the string '3' and read back as the int 3.
        List<Drop> drops = DropsParser.dropsFromJson(new JSONObject(
                "{'files':[{'url':'http://localhost:8080/radio/drops/boom.mp3','author':'Host','length':'3','title':'Boom','filename':'boom.mp3'}]}"));
        assertEquals(1, drops.size());
        Drop drop = drops.get(0);
        assertEquals(List.of("http://localhost:8080/radio/drops/boom.mp3", "Host", 3, "Boom", "boom.mp3"),
                List.of(drop.getUrl(), drop.getAuthor(), drop.getLength(), drop.getTitle(), drop.getFilename()));
        // An empty files array gives an empty list, not null.
        assertTrue(DropsParser.dropsFromJson(new JSONObject("{'files':[]}")).isEmpty());
        // The second drop lacks length, so the whole result is null instead of a list holding only
        // the first drop.
        assertNull(DropsParser.dropsFromJson(new JSONObject("{'files':[{'url':'u','author':'a','length':1,'title':'t','filename':'f'},"
                + "{'url':'u2','author':'a','title':'t2','filename':'f'}]}")));
    }

    @Test
    public void theClipsParserReadsEachItemAndRejectsMalformedXml() {
        // The first item has every field; the second and third have only a title and an enclosure,
        // one self-closing and one with an end tag.
        List<Clip> clips = ClipsParser.clipsFromXml("<?xml version='1.0' encoding='UTF-8'?>\n"
                + "<rss version='2.0' xmlns:itunes='http://www.itunes.com/dtds/podcast-1.0.dtd'><channel><title>Clips</title>\n"
                + "<item><title>Clip One</title><pubDate>Mon, 6 Jan 2025 10:00:00 -0600</pubDate><itunes:duration>2:05</itunes:duration>"
                + "<description>&lt;p&gt;A &lt;b&gt;short&lt;/b&gt; clip&lt;/p&gt;</description>"
                + "<enclosure url='http://localhost:8080/radio/clips/one.mp3' type='audio/mpeg' length='1'/></item>\n"
                + "<item><title>Clip Two</title><enclosure url='http://localhost:8080/radio/clips/two.mp3'/></item>\n"
                + "<item><title>Clip Three</title><enclosure url='http://localhost:8080/radio/clips/three.mp3'></enclosure></item></channel></rss>");
        assertEquals(3, clips.size());
        Clip one = clips.get(0);
        // The description's escaped HTML is decoded and its tags are stripped, giving "A short
        // clip".
        assertEquals(List.of("Clip One", "Mon, 6 Jan 2025 10:00:00 -0600", "A short clip", "http://localhost:8080/radio/clips/one.mp3"),
                List.of(one.getTitle(), one.getPublicationDateString(), one.getDescription(), one.getUrlString()));
        // The duration "2:05" is minutes and seconds; the seconds are dropped, leaving 2.
        assertEquals(2, one.getDurationInMinutes());
        assertEquals("http://localhost:8080/radio/clips/two.mp3", clips.get(1).getUrlString());
        // An enclosure with its own end tag gives its URL too.
        assertEquals("http://localhost:8080/radio/clips/three.mp3", clips.get(2).getUrlString());

        // An empty channel gives an empty list, while an unclosed title makes the XML malformed
        // and the result null.
        assertTrue(ClipsParser.clipsFromXml("<rss><channel></channel></rss>").isEmpty());
        assertNull(ClipsParser.clipsFromXml("<rss><channel><item><title>Clip</item></channel></rss>"));
    }
}

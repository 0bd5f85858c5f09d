/*
 * Checks how ArticleUpdateService turns a story URL into API query parameters, and that
 * APIManager's convertibility check agrees for each URL, both accepted and rejected.
 */
package com.galmetor.sportsdaytalk.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galmetor.sportsdaytalk.api.APIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ArticleUpdateServiceTest {
    /**
     * The six path segments in order: section, tag, year, month, day and story slug.
     */
    private static final Map<String, String> STORY = Map.of("content-section", "sports", "content-tag", "cowboys",
            "content-year", "2025", "content-month", "03", "content-day", "14", "content", "big-win");

    @Test
    public void aStoryUrlOfAValidHostWithSixPathSegmentsBecomesTheApiParameters() {
        // Accepted forms: a port, https with no port, a trailing slash with query and fragment,
        // and empty segments from doubled slashes, all of which give the same map.
        for (String url : List.of("http://localhost:8080/sports/cowboys/2025/03/14/big-win",
                "https://localhost/sports/cowboys/2025/03/14/big-win/?utm=feed#top",
                "http://localhost:8080//sports/cowboys//2025/03/14/big-win")) {
            assertEquals(url, STORY, ArticleUpdateService.apiQueryParametersForArticleUrl(url));
            assertTrue(url, APIManager.canConvertUrlToApiRequest(url));
        }
        // Rejected forms: a different host, five segments and seven segments.
        for (String url : List.of("http://www.example.com/sports/cowboys/2025/03/14/big-win",
                "http://localhost:8080/sports/cowboys/2025/03/14",
                "http://localhost:8080/sports/cowboys/2025/03/14/big-win/photos")) {
            assertNull(url, ArticleUpdateService.apiQueryParametersForArticleUrl(url));
            assertFalse(url, APIManager.canConvertUrlToApiRequest(url));
        }
    }
}

/*
 * Checks that a TransformedDynamicContent recomputes from its ListDynamicContent on each change
 * and, once released, keeps its last result and removes its listener.
 */
package com.welvotec.library.recyclerviewcontroller.dynamiccontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class TransformedDynamicContentTest {

    @Test
    public void followsTheUnderlyingContentUntilReleased() {
        ListDynamicContent<String> headlines = new ListDynamicContent<>();
        // Maps any list to a one-element list of its size, so two headlines give [2].
        TransformedDynamicContent<String, Integer> lengths = new TransformedDynamicContent<>(headlines,
                content -> Collections.singletonList(content.size()));
        headlines.setContent(Arrays.asList("Cowboys", "Stars"));
        assertEquals(Collections.singletonList(2), lengths.getContent());

        lengths.release();
        headlines.setContent(Arrays.asList("Cowboys", "Stars", "Rangers"));
        // After release, the three-headline update still leaves [2].
        assertEquals(Collections.singletonList(2), lengths.getContent());
        assertTrue(headlines.getListenerStore().getListeners().isEmpty());
    }
}

/*
 * Checks the Res phrase builder: named keys filled in any order, value spans kept at their place,
 * unknown and missing keys refused, optional keys skipped, and plural forms chosen by quantity.
 */
package com.renvifen.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.text.Spanned;
import android.text.style.StyleSpan;

import com.renvifen.core.Res;
import com.renvifen.yahtzee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResPhraseTest {

    @Before
    public void setUp() throws Exception {
        // The app's own Application class is not created under this config, so its static
        // applicationContext is set to the Robolectric application by reflection before each test.
        Field context = com.renvifen.core.Application.class.getDeclaredField("applicationContext");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
    }

    @Test
    public void namedKeysAreFilledAndValueSpansKept() {
        // x_to_x is "{first} to {second}"
        CharSequence text = Res.phrase(R.string.x_to_x)
                .put("second", Res.spanString("9", new StyleSpan(1)))
                .put("first", 12)
                .format();

        // Keys are put in the opposite order to the text, which shows they are matched by name.
        // The int 12 is written as its digits.
        assertEquals("12 to 9", text.toString());
        StyleSpan[] spans = ((Spanned) text).getSpans(0, text.length(), StyleSpan.class);
        assertEquals(1, spans.length);
        // The span stays on the value: in "12 to 9" the 9 sits at index 6, after "12 to " (six
        // characters).
        assertEquals(6, ((Spanned) text).getSpanStart(spans[0]));
    }

    @Test
    public void unknownOrMissingKeysAreRefusedAndOptionalOnesSkipped() {
        Res.Phrase phrase = Res.phrase(R.string.x_to_x).put("first", "a").putOptional("third", "c");
        try {
            // put refuses a key the text lacks with IllegalArgumentException, while putOptional
            // above accepted the same key.
            phrase.put("third", "c");
            fail("a key the text lacks");
        } catch (IllegalArgumentException expected) {
        }
        try {
            phrase.format();
            fail("{second} has no value");
        } catch (IllegalArgumentException expected) {
            // The format error names the unfilled key, so the message must contain "second".
            assertTrue(expected.getMessage(), expected.getMessage().contains("second"));
        }
    }

    @Test
    public void pluralPhrasePicksTheFormAndFillsTheQuantity() {
        assertEquals("1 hour", Res.pluralPhrase(R.plurals.x_hour, 1).format().toString());
        assertEquals("3 hours", Res.pluralPhrase(R.plurals.x_hour, 3).format().toString());
    }
}

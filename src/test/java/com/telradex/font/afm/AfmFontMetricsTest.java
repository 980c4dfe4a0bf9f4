/*
 * Loads Helvetica metrics by font name and checks character widths, in AFM units of a thousandth
 * of the font size, for the regular and bold faces.
 */
package com.telradex.font.afm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AfmFontMetricsTest {

	@Test
	public void helveticaMetricsGiveTheWidthsOfItsCharacters() throws Exception {
		AfmFontMetrics regular = new AfmFontMetrics("Helvetica", null);
		// charWidths starts at character code 32, so space sits at index 0.
		assertEquals(278f, regular.charWidths[' ' - 32], 0f);
		assertEquals(667f, regular.charWidths['A' - 32], 0f);
		assertEquals(722f, new AfmFontMetrics("Helvetica-Bold", null).charWidths['A' - 32], 0f);
	}
}

/*
 * Round-trips text through encodeCustom, String.format and decodeCustom, checking that literal
 * percent signs and non-ASCII text end as standard URL encoding.
 */
package com.solrovia.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilsTest {

	@Test
	public void encodedTextSurvivesFormatThenDecodesToUrlEncoding() {
		String template = "http://h/search?d=" + Utils.encodeCustom("Pixel 9% Pro") + "&query=%s&p=%d";
		String url = Utils.decodeCustom(String.format(template, Utils.encodeCustom("café & 100%"), 2));
		assertEquals("http://h/search?d=Pixel+9%25+Pro&query=caf%C3%A9+%26+100%25&p=2", url);
	}
}

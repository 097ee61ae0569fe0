/*
 * Puts only a style attribute on a span, runs LylStyle.change and reads the colour it settles on.
 * Both three- and six-digit hex become opaque ARGB values. A background-color on its own leaves
 * the default, 0xFF555555.
 */
package com.midatec.app.tool.web;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.helpers.AttributesImpl;

/** The text colour an article's style attribute gives. */
@RunWith(RobolectricTestRunner.class)
public class LylStyleTest {
    private static int color(String style) {
        AttributesImpl attributes = new AttributesImpl();
        // This is a SAX attribute with an empty namespace, "style" as both local and qualified
        // name, and type CDATA.
        attributes.addAttribute("", "style", "style", "CDATA", style);
        LylStyle lylStyle = new LylStyle();
        lylStyle.change("span", attributes);
        return lylStyle.color;
    }

    @Test
    public void aTextColorIsReadInEitherHexFormAndABackgroundColorIsNone() {
        assertEquals(0xFF112233, color("color: #112233"));
        // #f00 doubles each digit to ff0000, then gets full alpha, giving 0xFFFF0000.
        assertEquals(0xFFFF0000, color("color: #f00"));
        assertEquals(0xFF555555, color("background-color: #ffffff"));
        // The color inside "background-color" is not taken as the text colour. The separate color:
        // #0000ff after it is, giving 0xFF0000FF.
        assertEquals(0xFF0000FF, color("background-color: #ffffff; color: #0000ff"));
    }
}

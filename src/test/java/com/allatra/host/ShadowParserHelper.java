package com.allatra.host;

import com.larvalabs.svgandroid.ParserHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * The SVG loader's path parser reads a String's characters from the char array that Android's String
 * keeps; the JVM's String keeps bytes, so the host hands the parser the characters itself.
 */
@Implements(value = ParserHelper.class, isInAndroidSdk = false)
public class ShadowParserHelper {
    @RealObject
    ParserHelper parser;

    @Implementation
    protected void __constructor__(String text, int pos) {
        char[] chars = text.toCharArray();
        ReflectionHelpers.setField(parser, "s", chars);
        ReflectionHelpers.setField(parser, "n", chars.length);
        ReflectionHelpers.setField(parser, "pos", pos);
        ReflectionHelpers.setField(parser, "current", chars[pos]);
    }
}

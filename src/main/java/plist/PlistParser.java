/*
 * Walks the XML with a pull parser, recursing once per nested element, and returns the top-level
 * value as a map. parse moves the parser onto the first element below plist, and readValue then
 * consumes one whole element, children included.
 */
package plist;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads an XML property list. Dictionaries become maps that keep the keys in file order, arrays
 * become ArrayLists, strings stay strings, integers become Longs, reals Doubles, true/false
 * Booleans.
 */
public final class PlistParser {

    public static Map<String, Object> parse(String text) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(text));
        // Skip to the top-level element inside <plist>.
        while (parser.next() != XmlPullParser.START_TAG || parser.getName().equals("plist")) {
            // A document with no element besides plist yields null.
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                return null;
            }
        }
        return (Map<String, Object>) readValue(parser);
    }

    /**
     * Expects the parser on a value's START_TAG and leaves it on the matching END_TAG, which the
     * dict and array loops rely on before calling nextTag again.
     */
    private static Object readValue(XmlPullParser parser) throws Exception {
        String tag = parser.getName();
        if (tag.equals("dict")) {
            Map<String, Object> dict = new LinkedHashMap<String, Object>();
            String key = null;
            // A key stays set until the next key element, so each value is stored under the latest
            // key seen.
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                if (parser.getName().equals("key")) {
                    key = parser.nextText();
                } else {
                    dict.put(key, readValue(parser));
                }
            }
            return dict;
        }
        if (tag.equals("array")) {
            ArrayList<Object> array = new ArrayList<Object>();
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                array.add(readValue(parser));
            }
            return array;
        }
        if (tag.equals("true") || tag.equals("false")) {
            // Moves past the end tag of the empty true or false element.
            parser.nextTag();
            return Boolean.valueOf(tag.equals("true"));
        }
        String value = parser.nextText();
        if (tag.equals("integer")) {
            return Long.valueOf(value.trim());
        }
        if (tag.equals("real")) {
            return Double.valueOf(value.trim());
        }
        // Any other tag, such as string, returns its text untrimmed.
        return value;
    }
}

/*
 * Moves player settings between MvApplication and an XML file whose root element holds one child
 * per setting: the child's tag name picks the setter and its text is the value. readXMLConfig
 * walks the file with a pull parser and passes each child to apply, which parses the text and
 * calls the matching setter. saveConfigSetting writes the same names from the getters, plus one
 * breakPoint element per resume point with its key in a name attribute, so a saved file reads back
 * into the same settings. Both methods log failures instead of throwing.
 */
package info.ralletec.inmusic.subtitle;

import android.util.Log;
import android.util.Xml;

import info.ralletec.inmusic.MvApplication;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Map;

/**
 * Reads and writes the player settings kept in MvApplication, resume points included, as one XML
 * file. A missing or empty file leaves the settings as they are.
 */
public class SettingPEPlay {
    private static final String TAG = "SettingPEPlay";
    private static final String ROOT = "setConfig";
    private static final String BREAK_POINT = "breakPoint";

    public void readXMLConfig(File file, MvApplication app) {
        // A null, missing or zero-length file returns before any parsing, so every setting keeps
        // its current value.
        if (file == null || !file.exists() || file.length() == 0) {
            return;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                // The loop visits every parser event up to the end of the document. nextText below
                // moves the parser to the matching end tag, so the next call of next() continues
                // after it.
                for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                    // End tags, text and the root element itself are skipped, so only the child
                    // elements reach apply.
                    if (type != XmlPullParser.START_TAG || ROOT.equals(parser.getName())) {
                        continue;
                    }
                    String name = parser.getName();
                    // Only breakPoint elements carry a name attribute. For other tags this is
                    // null, and apply does not use it.
                    String mmsName = parser.getAttributeValue(null, "name");
                    // Surrounding whitespace is trimmed, so indented text parses. A number that
                    // does not parse throws out to the outer catch: settings read before the bad
                    // tag stay applied and the rest of the file is not read.
                    apply(app, name, mmsName, parser.nextText().trim());
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "readXMLConfig", e);
        }
    }

    private void apply(MvApplication app, String name, String mmsName, String value) {
        if ("outlogPath".equals(name)) {
            app.setOutlogPath(value);
        } else if ("localCachePath".equals(name)) {
            app.setLocalCachePath(value);
        } else if ("playSpeed".equals(name)) {
            // playSpeed is the only value parsed as a float. The path values are taken as text,
            // and every other value as an int.
            app.setPlaySpeed(Float.parseFloat(value));
        } else if (BREAK_POINT.equals(name)) {
            // Each breakPoint element sets one resume time, keyed by its name attribute, so a file
            // with several of them restores several points.
            app.setBreakPointTime(mmsName, Integer.parseInt(value));
        } else {
            // Every other tag name is parsed as an int before its name is checked. An unknown tag
            // with non-numeric text therefore ends the read like a bad value, while an unknown tag
            // with numeric text is ignored.
            int v = Integer.parseInt(value);
            if ("videoDecoderType".equals(name)) app.setVideoDecoderType(v);
            else if ("audioDecoderType".equals(name)) app.setAudioDecoderType(v);
            else if ("videoRenderID".equals(name)) app.setVideoRenderID(v);
            else if ("audioRenderID".equals(name)) app.setAudioRenderID(v);
            else if ("outlogType".equals(name)) app.setOutlogType(v);
            else if ("cpuMonitor".equals(name)) app.setCpuMonitor(v);
            else if ("curFPS".equals(name)) app.setCurFPS(v);
            else if ("ccFlg".equals(name)) app.setCCFlg(v);
            else if ("localCache".equals(name)) app.setLocalCacheFlg(v);
            else if ("localCacheTimeLength".equals(name)) app.setLocalCacheTimeLength(v);
            else if ("maxBitrate".equals(name)) app.setMaximumBitrate(v);
            else if ("subtlDisplayMode".equals(name)) app.setSubtlDisplayMode(v);
            else if ("logLevel".equals(name)) app.setLogLevel(v);
            else if ("trackBufferTime".equals(name)) app.setTrackBufferTime(v);
            else if ("logcatFlag".equals(name)) app.setLogcatFlag(v);
            else if ("breakPointFlag".equals(name)) app.setBreakPointFlg(v);
        }
    }

    /**
     * Writes the whole setting set from MvApplication's getters, using the tag names apply
     * understands, so a later readXMLConfig on this file restores them.
     */
    public void saveConfigSetting(File file, MvApplication app) {
        try {
            // FileOutputStream creates or truncates the file. If the directory is missing or
            // cannot be written, the exception is logged and nothing is saved.
            FileOutputStream out = new FileOutputStream(file);
            try {
                XmlSerializer xml = Xml.newSerializer();
                xml.setOutput(out, "UTF-8");
                // The declaration states UTF-8 and standalone, matching the encoding readXMLConfig
                // passes to its parser.
                xml.startDocument("UTF-8", true);
                xml.startTag(null, ROOT);
                tag(xml, "videoDecoderType", app.getVideoDecoderType());
                tag(xml, "audioDecoderType", app.getAudioDecoderType());
                tag(xml, "videoRenderID", app.getVideoRenderID());
                tag(xml, "audioRenderID", app.getAudioRenderID());
                tag(xml, "outlogType", app.getOutlogType());
                tag(xml, "outlogPath", app.getOutlogPath());
                tag(xml, "cpuMonitor", app.getCpuMonitor());
                tag(xml, "curFPS", app.getCurFPS());
                tag(xml, "ccFlg", app.getCCFlg());
                tag(xml, "localCache", app.getLocalCacheFlg());
                tag(xml, "localCacheTimeLength", app.getLocalCacheTimeLength());
                tag(xml, "localCachePath", app.getLocalCachePath());
                tag(xml, "maxBitrate", app.getMaximumBitrate());
                tag(xml, "subtlDisplayMode", app.getSubtlDisplayMode());
                tag(xml, "logLevel", app.getLogLevel());
                tag(xml, "trackBufferTime", app.getTrackBufferTime());
                tag(xml, "logcatFlag", app.getLogcatFlag());
                tag(xml, "playSpeed", app.getPlaySpeed());
                tag(xml, "breakPointFlag", app.getBreakPointFlg());
                // The resume points are kept as a list of maps, and each map entry becomes its own
                // breakPoint element. Two maps holding the same key write two elements, and on
                // reading the later one is applied last.
                for (int i = 0; i < app.getBreakPointListSize(); i++) {
                    for (Map.Entry<String, Integer> point : app.getBreakPointListItem(i).entrySet()) {
                        xml.startTag(null, BREAK_POINT);
                        xml.attribute(null, "name", point.getKey());
                        xml.text(String.valueOf(point.getValue()));
                        xml.endTag(null, BREAK_POINT);
                    }
                }
                xml.endTag(null, ROOT);
                xml.endDocument();
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "saveConfigSetting", e);
        }
    }

    private static void tag(XmlSerializer xml, String name, Object value) throws Exception {
        xml.startTag(null, name);
        // String.valueOf turns every value into text, so a null path is written as the text null
        // and reads back as that string.
        xml.text(String.valueOf(value));
        xml.endTag(null, name);
    }
}

/*
 * Feeds XML into FontResourceParser.parseFontFamily and checks which family type comes back. A
 * provider family yields a FontRequest plus fetch settings, and a file family yields a fonts
 * array. A document with no start tag must throw. The first two tests read compiled XML resources
 * through Robolectric's application Resources.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.util.Xml;

import com.tw.renlano.R;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@RunWith(RobolectricTestRunner.class)
public class FontResourceParserTest {
    /**
     * These are the Robolectric application's resources, so getXml returns parsers over the app's
     * compiled R.xml files.
     */
    private final Resources resources = RuntimeEnvironment.getApplication().getResources();

    @Test
    public void providerFamilyBecomesFontRequestWithDefaults() throws Exception {
        // The cast itself is part of the check: if this resource yielded another family type, the
        // test would fail with ClassCastException.
        FontResourceParser.ProviderFamily family = (FontResourceParser.ProviderFamily)
                FontResourceParser.parseFontFamily(resources.getXml(R.xml.font_family_provider), resources);

        assertEquals("com.example.fonts", family.provider.getProviderAuthority());
        assertEquals("Example Sans", family.provider.getQuery());
        // Certificates must come back as an empty list, not null, since isEmpty is called on them
        // directly.
        assertTrue(family.provider.getCertificates().isEmpty());
        assertEquals("sans-serif", family.systemFontFamilyName);
        assertEquals(1, family.fetchStrategy);
        assertEquals(500, family.fetchTimeout);
    }

    @Test
    public void fontFileFamilyReadsAppAndAndroidAttributes() throws Exception {
        FontResourceParser.FontFileFamily family = (FontResourceParser.FontFileFamily)
                FontResourceParser.parseFontFamily(resources.getXml(R.xml.font_family_files), resources);

        // Exactly one font entry is expected, and its weight of 700 and italic flag must both be
        // read from the XML.
        assertEquals(1, family.fonts.length);
        assertEquals(700, family.fonts[0].weight);
        assertTrue(family.fonts[0].italic);
    }

    @Test(expected = XmlPullParserException.class)
    public void documentWithoutStartTagIsRejected() throws Exception {
        // A raw parser over a string is used here because the input is only a comment and needs no
        // resource file.
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<!-- empty -->"));
        // The parser reaches end of document without any START_TAG, and the call must throw
        // XmlPullParserException rather than return a result.
        FontResourceParser.parseFontFamily(parser, resources);
    }
}

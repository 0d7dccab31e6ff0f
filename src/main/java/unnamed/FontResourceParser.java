/*
 * Reads Android font-family XML resources into one of two results: a provider-backed family that
 * describes a downloadable font request, or a family of local font files. parseFontFamily advances
 * to the first start tag and hands off to readFontFamily, which checks the tag and calls
 * readFamilyBody. readFamilyBody reads attributes to choose the kind, then either skips all
 * children or collects each font element through readFontFile. skipElement consumes nested content
 * so that every reader returns positioned on its own end tag. loadCertificates and
 * decodeCertificates turn certificate string-array resources into decoded byte arrays for the
 * provider request.
 */
package unnamed;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.Base64;
import android.util.TypedValue;
import android.util.Xml;

import androidx.core.R;
import androidx.core.provider.FontRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FontResourceParser {
    /**
     * Returns the TypedValue type constant of one entry; before Lollipop it resolves the value
     * into a TypedValue to read its type, because TypedArray.getType needs API 21.
     */
    public static int getValueType(TypedArray arr, int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return arr.getType(index);
        }
        TypedValue typedValue = new TypedValue();
        arr.getValue(index, typedValue);
        return typedValue.type;
    }

    /**
     * Throws if the document ends before any start tag appears.
     */
    public static FontFamilyEntry parseFontFamily(XmlPullParser xmlPullParser, Resources resources) throws XmlPullParserException, IOException {
        int next;
        do {
            next = xmlPullParser.next();
            if (next == XmlPullParser.START_TAG) {
                break;
            }
        } while (next != XmlPullParser.END_DOCUMENT);
        if (next == XmlPullParser.START_TAG) {
            return readFontFamily(xmlPullParser, resources);
        }
        throw new XmlPullParserException("No start tag found");
    }

    /**
     * Returns a list of certificate sets, each holding Base64-decoded certificates; a zero id or
     * an empty array yields an immutable empty list.
     */
    public static List<List<byte[]>> loadCertificates(Resources resources, int certsId) {
        if (certsId == 0) {
            return Collections.emptyList();
        }
        TypedArray typedArray = resources.obtainTypedArray(certsId);
        try {
            if (typedArray.length() == 0) {
                return Collections.emptyList();
            }
            List<List<byte[]>> certs = new ArrayList<>();
            int index = 0;
            // The first entry decides the layout: if it is a reference, certsId is an array of
            // string-array ids, and each nonzero id becomes one inner list, so two references give
            // two sets; otherwise certsId is itself a single string array, giving one set.
            if (FontResourceParser.getValueType(typedArray, 0) == TypedValue.TYPE_REFERENCE) {
                while (index < typedArray.length()) {
                    int resourceId = typedArray.getResourceId(index, 0);
                    if (resourceId != 0) {
                        certs.add(FontResourceParser.decodeCertificates(resources.getStringArray(resourceId)));
                    }
                    ++index;
                }
            } else {
                certs.add(FontResourceParser.decodeCertificates(resources.getStringArray(certsId)));
            }
            return certs;
        } finally {
            // Recycled on every path, including early returns and exceptions from decoding.
            typedArray.recycle();
        }
    }

    public static FontFamilyEntry readFontFamily(XmlPullParser xmlPullParser, Resources resources) throws XmlPullParserException, IOException {
        // Throws unless the parser sits on a start tag named font-family.
        xmlPullParser.require(XmlPullParser.START_TAG, null, "font-family");
        if (xmlPullParser.getName().equals("font-family")) {
            return FontResourceParser.readFamilyBody(xmlPullParser, resources);
        }
        FontResourceParser.skipElement(xmlPullParser);
        return null;
    }

    /**
     * Precondition: the parser is on the font-family start tag; on return it has consumed the
     * matching end tag.
     */
    public static FontFamilyEntry readFamilyBody(XmlPullParser parser,
            Resources resources) throws XmlPullParserException, IOException  {
        TypedArray array = resources.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.FontFamily);
        String authority = array.getString(R.styleable.FontFamily_fontProviderAuthority);
        String providerPackage = array.getString(R.styleable.FontFamily_fontProviderPackage);
        String query = array.getString(R.styleable.FontFamily_fontProviderQuery);
        int certsId = array.getResourceId(R.styleable.FontFamily_fontProviderCerts, 0);
        // Without the attributes, fetch strategy defaults to 1 and fetch timeout to 500.
        int strategy = array.getInteger(R.styleable.FontFamily_fontProviderFetchStrategy, 1);
        int timeout = array.getInteger(R.styleable.FontFamily_fontProviderFetchTimeout, 500);
        String systemFontFamilyName = array.getString(R.styleable.FontFamily_fontProviderSystemFontFamily);
        // Attributes must be read before the parser advances, since the attribute set is a view of
        // the current tag.
        array.recycle();


        // A provider family needs all three of authority, package and query; if any one is missing
        // the element is read as a list of local fonts instead.
        if (authority != null && providerPackage != null && query != null) {
            // Child elements are ignored for provider families; the loop ends on the family's own
            // end tag.
            while (parser.next() != XmlPullParser.END_TAG) {
                FontResourceParser.skipElement(parser);
            }
            List<List<byte[]>> fetchedCertList = FontResourceParser.loadCertificates(resources, certsId);
            return new ProviderFamily(new FontRequest(authority, providerPackage, query, fetchedCertList), strategy, timeout, systemFontFamilyName);
        }
        ArrayList<FontFile> fontFamilyList = new ArrayList<>();
        // readFontFile and skipElement each consume through their element's end tag, so the first
        // END_TAG seen here closes the family.
        while (parser.next() != XmlPullParser.END_TAG) {
            // Non-tag events such as text between elements are passed over.
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            if (parser.getName().equals("font")) {
                fontFamilyList.add(FontResourceParser.readFontFile(parser, resources));
                continue;
            }
            FontResourceParser.skipElement(parser);
        }
        // A family with no font children yields null rather than an empty family.
        if (fontFamilyList.isEmpty()) {
            return null;
        }

        return new FontFileFamily(fontFamilyList.toArray(new FontFile[fontFamilyList.size()]));
    }

    /**
     * Precondition: the parser is on a font start tag; the result carries the attributes, and the
     * element's children are skipped.
     */
    public static FontFile readFontFile(XmlPullParser parser, Resources resources) throws XmlPullParserException, IOException {
        TypedArray array = resources.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.FontFamilyFont);

        // Each attribute prefers the app-namespace value and falls back to the android: one when
        // the former is absent.
        int weightAttr = array.hasValue(R.styleable.FontFamilyFont_fontWeight) ? R.styleable.FontFamilyFont_fontWeight:
                R.styleable.FontFamilyFont_android_fontWeight;
        // A missing weight defaults to 400.
        int weight = array.getInt(weightAttr, 400);

        int styleAttr = array.hasValue(R.styleable.FontFamilyFont_fontStyle) ? R.styleable.FontFamilyFont_fontStyle:
                R.styleable.FontFamilyFont_android_fontStyle;
        // Only a style value of exactly 1 marks the font italic; a missing value gives 0, which is
        // upright.
        boolean italic = 1 == array.getInt(styleAttr, 0);

        int ttcIndexAttr = array.hasValue(R.styleable.FontFamilyFont_ttcIndex) ? R.styleable.FontFamilyFont_ttcIndex:
                R.styleable.FontFamilyFont_android_ttcIndex;
        int variationSettingsAttr = array.hasValue(R.styleable.FontFamilyFont_fontVariationSettings) ? R.styleable.FontFamilyFont_fontVariationSettings:
                R.styleable.FontFamilyFont_android_fontVariationSettings;

        String variationSettings = array.getString(variationSettingsAttr);
        int ttcIndex = array.getInt(ttcIndexAttr, 0);

        int resourceAttr = array.hasValue(R.styleable.FontFamilyFont_font) ? R.styleable.FontFamilyFont_font:
                R.styleable.FontFamilyFont_android_font;
        // The same attribute supplies both the resource id and its string form; the id is 0 when
        // it is not a reference.
        int resourceId = array.getResourceId(resourceAttr, 0);
        String filename = array.getString(resourceAttr);

        // Recycled before the parser moves past this tag.
        array.recycle();

        while (parser.next() != XmlPullParser.END_TAG) {
            skipElement(parser);
        }

        return new FontFile(filename, weight, italic, variationSettings, ttcIndex, resourceId);
    }

    /**
     * Precondition: the parser is on a start tag; it returns after that element's matching end
     * tag. For a/b/b/a, depth goes 1, then 2 at b's start, 1 at b's end, and 0 at a's end.
     */
    public static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        int tagStack = 1;
        while (tagStack > 0) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG: {
                    ++tagStack;
                    break;
                }
                case XmlPullParser.END_TAG: {
                    --tagStack;
                    break;
                }
            }
        }
    }

    /**
     * Decodes each string with Base64.DEFAULT in array order; an empty array gives an empty list,
     * and malformed Base64 throws IllegalArgumentException.
     */
    public static List<byte[]> decodeCertificates(String[] certStrings) {
        ArrayList<byte[]> binaryCerts = new ArrayList<byte[]>();
        for (String strCert : certStrings) {
            byte[] decodedCert = Base64.decode(strCert, Base64.DEFAULT);
            binaryCerts.add(decodedCert);
        }
        return binaryCerts;
    }


    /**
     * Marker type for the two parse results, ProviderFamily and FontFileFamily.
     */
    public static interface FontFamilyEntry {
    }

    /**
     * Family served by a font provider: the request with its certificates, plus the fetch
     * strategy, timeout and optional system family name read from XML.
     */
    public static final class ProviderFamily implements FontFamilyEntry {
        public final FontRequest provider;
        public final int fetchStrategy;
        public final int fetchTimeout;
        public final String systemFontFamilyName;

        public ProviderFamily(FontRequest provider, int fetchStrategy, int timeout,
                              String systemFontFamilyName) {
            this.provider = provider;
            this.fetchStrategy = fetchStrategy;
            this.fetchTimeout = timeout;
            this.systemFontFamilyName = systemFontFamilyName;
        }

        public FontRequest getProvider() {
            return this.provider;
        }

        public int getFetchStrategy() {
            return this.fetchStrategy;
        }

        public int getFetchTimeout() {
            return this.fetchTimeout;
        }

        public String getSystemFontFamilyName() {
            return this.systemFontFamilyName;
        }
    }

    /**
     * Family backed by local font files, holding at least one entry when built by readFamilyBody.
     */
    public static final class FontFileFamily implements FontFamilyEntry {
        public final FontFile[] fonts;

        public FontFileFamily(FontFile[] fonts) {
            this.fonts = fonts;
        }

        public FontFile[] getFonts() {
            return this.fonts;
        }
    }

    /**
     * One font element's attributes. Only fileName is final; the other fields are public and can
     * be changed after construction.
     */
    public static final class FontFile {
        public final String fileName;
        public int weight;
        public boolean italic;
        public String variationSettings;
        public int ttcIndex;
        public int resourceId;

        public FontFile(String fileName, int weight, boolean italic,
                        String variationSettings, int ttcIndex, int resourceId) {
            this.fileName = fileName;
            this.weight = weight;
            this.italic = italic;
            this.variationSettings = variationSettings;
            this.ttcIndex = ttcIndex;
            this.resourceId = resourceId;
        }

        public String getFileName() {
            return this.fileName;
        }

        public int getWeight() {
            return this.weight;
        }

        public boolean isItalic() {
            return this.italic;
        }

        public String getVariationSettings() {
            return this.variationSettings;
        }

        public int getTtcIndex() {
            return this.ttcIndex;
        }

        public int getResourceId() {
            return this.resourceId;
        }
    }
}

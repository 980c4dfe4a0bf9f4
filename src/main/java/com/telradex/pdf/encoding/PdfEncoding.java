/*
 * Describes a font's character encoding as a PDF dictionary that holds a base encoding name and a
 * Differences array. A static table, filled once when the class loads, lists 230 glyph names with
 * their codes in four built-in encodings; a negative code means that encoding has no slot for the
 * glyph. When difference mode is on, toString picks the table column that matches the base
 * encoding, falling back to MacRomanEncoding. It builds a code-to-name map from that column and
 * compares it with the per-code names in charNames, then stores the runs of mismatching codes as
 * the Differences entry before rendering the dictionary. write sends that rendered text to the
 * writer, so each write recomputes the differences.
 */
package com.telradex.pdf.encoding;

import com.telradex.util.io.ByteOutputWriter;
import com.telradex.pdf.PdfArray;
import com.telradex.pdf.PdfDictObject;
import com.telradex.pdf.PdfInteger;
import com.telradex.pdf.PdfName;

import java.util.Hashtable;

/**
 * Stores its entries in the inherited dict map: the setters put BaseEncoding and Differences
 * there, and the superclass toString renders whatever the map holds. The two boolean flags and
 * charNames belong to each instance, while the glyph tables are static and shared by every
 * instance in the JVM.
 */
public class PdfEncoding extends PdfDictObject {

    //standard encodings in PDF.
    public static final PdfName MAC_ROMAN_ENCODING = new PdfName("MacRomanEncoding");
    /**
     * No table column exists for this encoding, so a base of MacExpertEncoding leaves the lookup
     * in toString empty. Every code whose charNames entry is not .notdef is then written as a
     * difference.
     */
    public static final PdfName MAC_EXPERT_ENCODING = new PdfName("MacExpertEncoding");
    /**
     * As a base encoding this selects the winAnsiCodes column in toString; the match is by the
     * name's text, trimmed, not by object identity.
     */
    public static final PdfName WIN_ANSI_ENCODING = new PdfName("WinAnsiEncoding");
    /**
     * Dictionary key rather than an encoding name: setBaseEncoding stores the chosen encoding
     * under it and getBaseEncoding reads it back.
     */
    public static final PdfName BASE_ENCODING = new PdfName("BaseEncoding");

    //tags
    public static final PdfName DIFFERENCES = new PdfName("Differences");
    public static final PdfName ENCODING = new PdfName("Encoding");

    //tables or arrays
    public static String[] glyphNames = new String[230];
    /**
     * Parallel to glyphNames: standardCodes[i] is the StandardEncoding code of glyph
     * glyphNames[i], or -1 when that encoding has no slot for it. All five arrays are public,
     * static and non-final, so any caller that writes into them changes the lookup for every
     * instance.
     */
    public static int[] standardCodes = new int[230];
    /**
     * MacRomanEncoding column; toString uses it when the base name is MacRomanEncoding, and also
     * when no base was set, because it fills in that name.
     */
    public static int[] macRomanCodes = new int[230];
    /**
     * WinAnsiEncoding column, read by toString only when the base name trims to WinAnsiEncoding.
     */
    public static int[] winAnsiCodes = new int[230];
    /**
     * Column for the base name PdfDocEncoding; no PdfName constant exists for that name, so
     * callers must build the name themselves to select it.
     */
    public static int[] pdfDocCodes = new int[230];

    static {
        // Row cursor shared by all five arrays; each row writes the same index in every array and
        // then increments it. After the last row it equals 230, the arrays' length, so one extra
        // row would throw ArrayIndexOutOfBoundsException during class initialisation.
        int el = 0;
        //order: glyphName, standardEnc, macRomanEnc, winAnsiEnc, pdfDocEnc.
        glyphNames[el]   = "A";               standardCodes[el] = 0101;             macRomanCodes[el] = 0101;             winAnsiCodes[el] = 0101;             pdfDocCodes[el] = 0101; el++;
        // Same glyph, different codes: 0341 is 225 in StandardEncoding, 0256 is 174 in MacRoman,
        // and 0306 is 198 in both WinAnsi and PdfDoc.
        glyphNames[el]   = "AE";              standardCodes[el] = 0341;             macRomanCodes[el] = 0256;             winAnsiCodes[el] = 0306;             pdfDocCodes[el] = 0306; el++;
        // The -1 in the standard column means this glyph is skipped by the >= 0 filter when
        // StandardEncoding is the base. Its MacRoman code 0347 is 231 and its WinAnsi code 0301 is
        // 193.
        glyphNames[el]   = "Aacute";          standardCodes[el] = -1;               macRomanCodes[el] = 0347;             winAnsiCodes[el] = 0301;             pdfDocCodes[el] = 0301; el++;
        glyphNames[el]   = "Acircumflex";     standardCodes[el] = -1;               macRomanCodes[el] = 0345;             winAnsiCodes[el] = 0302;             pdfDocCodes[el] = 0302; el++;
        glyphNames[el]   = "Adieresis";       standardCodes[el] = -1;               macRomanCodes[el] = 0200;             winAnsiCodes[el] = 0304;             pdfDocCodes[el] = 0304; el++;
        glyphNames[el]   = "Agrave";          standardCodes[el] = -1;               macRomanCodes[el] = 0313;             winAnsiCodes[el] = 0300;             pdfDocCodes[el] = 0300; el++;
        glyphNames[el]   = "Aring";           standardCodes[el] = -1;               macRomanCodes[el] = 0201;             winAnsiCodes[el] = 0305;             pdfDocCodes[el] = 0305; el++;
        glyphNames[el]   = "Atilde";          standardCodes[el] = -1;               macRomanCodes[el] = 0314;             winAnsiCodes[el] = 0303;             pdfDocCodes[el] = 0303; el++;
        glyphNames[el]   = "B";               standardCodes[el] = 0102;             macRomanCodes[el] = 0102;             winAnsiCodes[el] = 0102;             pdfDocCodes[el] = 0102; el++;
        glyphNames[el]   = "C";               standardCodes[el] = 0103;             macRomanCodes[el] = 0103;             winAnsiCodes[el] = 0103;             pdfDocCodes[el] = 0103; el++;
        glyphNames[el]   = "Ccedilla";        standardCodes[el] = -1;               macRomanCodes[el] = 0202;             winAnsiCodes[el] = 0307;             pdfDocCodes[el] = 0307; el++;
        glyphNames[el]   = "D";               standardCodes[el] = 0104;             macRomanCodes[el] = 0104;             winAnsiCodes[el] = 0104;             pdfDocCodes[el] = 0104; el++;
        glyphNames[el]   = "E";               standardCodes[el] = 0105;             macRomanCodes[el] = 0105;             winAnsiCodes[el] = 0105;             pdfDocCodes[el] = 0105; el++;
        glyphNames[el]   = "Eacute";          standardCodes[el] = -1;               macRomanCodes[el] = 0203;             winAnsiCodes[el] = 0311;             pdfDocCodes[el] = 0311; el++;
        glyphNames[el]   = "Ecircumflex";     standardCodes[el] = -1;               macRomanCodes[el] = 0346;             winAnsiCodes[el] = 0312;             pdfDocCodes[el] = 0312; el++;
        glyphNames[el]   = "Edieresis";       standardCodes[el] = -1;               macRomanCodes[el] = 0350;             winAnsiCodes[el] = 0313;             pdfDocCodes[el] = 0313; el++;
        glyphNames[el]   = "Egrave";          standardCodes[el] = -1;               macRomanCodes[el] = 0351;             winAnsiCodes[el] = 0310;             pdfDocCodes[el] = 0310; el++;
        glyphNames[el]   = "Eth";             standardCodes[el] = -1;               macRomanCodes[el] = -1;               winAnsiCodes[el] = 0320;             pdfDocCodes[el] = 0320; el++;
        // Present in only two columns: WinAnsi 0200 is 128 and PdfDoc 0240 is 160. Under a
        // MacRoman or Standard base this glyph never enters the lookup map.
        glyphNames[el]   = "Euro";            standardCodes[el] = -1;               macRomanCodes[el] = -1;               winAnsiCodes[el] = 0200;             pdfDocCodes[el] = 0240; el++;
        glyphNames[el]   = "F";               standardCodes[el] = 0106;             macRomanCodes[el] = 0106;             winAnsiCodes[el] = 0106;             pdfDocCodes[el] = 0106; el++;
        glyphNames[el]   = "G";               standardCodes[el] = 0107;             macRomanCodes[el] = 0107;             winAnsiCodes[el] = 0107;             pdfDocCodes[el] = 0107; el++;
        glyphNames[el]   = "H";               standardCodes[el] = 0110;             macRomanCodes[el] = 0110;             winAnsiCodes[el] = 0110;             pdfDocCodes[el] = 0110; el++;
        glyphNames[el]   = "I";               standardCodes[el] = 0111;             macRomanCodes[el] = 0111;             winAnsiCodes[el] = 0111;             pdfDocCodes[el] = 0111; el++;
        glyphNames[el]   = "Iacute";          standardCodes[el] = -1;               macRomanCodes[el] = 0352;             winAnsiCodes[el] = 0315;             pdfDocCodes[el] = 0315; el++;
        glyphNames[el]   = "Icircumflex";     standardCodes[el] = -1;               macRomanCodes[el] = 0353;             winAnsiCodes[el] = 0316;             pdfDocCodes[el] = 0316; el++;
        glyphNames[el]   = "Idieresis";       standardCodes[el] = -1;               macRomanCodes[el] = 0354;             winAnsiCodes[el] = 0317;             pdfDocCodes[el] = 0317; el++;
        glyphNames[el]   = "Igrave";          standardCodes[el] = -1;               macRomanCodes[el] = 0355;             winAnsiCodes[el] = 0314;             pdfDocCodes[el] = 0314; el++;
        glyphNames[el]   = "J";               standardCodes[el] = 0112;             macRomanCodes[el] = 0112;             winAnsiCodes[el] = 0112;             pdfDocCodes[el] = 0112; el++;
        glyphNames[el]   = "K";               standardCodes[el] = 0113;             macRomanCodes[el] = 0113;             winAnsiCodes[el] = 0113;             pdfDocCodes[el] = 0113; el++;
        glyphNames[el]   = "L";               standardCodes[el] = 0114;             macRomanCodes[el] = 0114;             winAnsiCodes[el] = 0114;             pdfDocCodes[el] = 0114; el++;
        // No MacRoman or WinAnsi slot; standard 0350 is 232 and PdfDoc 0225 is 149.
        glyphNames[el]   = "Lslash";          standardCodes[el] = 0350;             macRomanCodes[el] = -1;               winAnsiCodes[el] = -1;               pdfDocCodes[el] = 0225; el++;
        glyphNames[el]   = "M";               standardCodes[el] = 0115;             macRomanCodes[el] = 0115;             winAnsiCodes[el] = 0115;             pdfDocCodes[el] = 0115; el++;
        glyphNames[el]   = "N";               standardCodes[el] = 0116;             macRomanCodes[el] = 0116;             winAnsiCodes[el] = 0116;             pdfDocCodes[el] = 0116; el++;
        glyphNames[el]   = "Ntilde";          standardCodes[el] = -1;               macRomanCodes[el] = 0204;             winAnsiCodes[el] = 0321;             pdfDocCodes[el] = 0321; el++;
        glyphNames[el]   = "O";               standardCodes[el] = 0117;             macRomanCodes[el] = 0117;             winAnsiCodes[el] = 0117;             pdfDocCodes[el] = 0117; el++;
        // Four different codes: 0352 is 234, 0316 is 206, 0214 is 140 and 0226 is 150, from the
        // standard column to the PdfDoc column.
        glyphNames[el]   = "OE";              standardCodes[el] = 0352;             macRomanCodes[el] = 0316;             winAnsiCodes[el] = 0214;             pdfDocCodes[el] = 0226; el++;
        glyphNames[el]   = "Oacute";          standardCodes[el] = -1;               macRomanCodes[el] = 0356;             winAnsiCodes[el] = 0323;             pdfDocCodes[el] = 0323; el++;
        glyphNames[el]   = "Ocircumflex";     standardCodes[el] = -1;               macRomanCodes[el] = 0357;             winAnsiCodes[el] = 0324;             pdfDocCodes[el] = 0324; el++;
        glyphNames[el]   = "Odieresis";       standardCodes[el] = -1;               macRomanCodes[el] = 0205;             winAnsiCodes[el] = 0326;             pdfDocCodes[el] = 0326; el++;
        glyphNames[el]   = "Ograve";          standardCodes[el] = -1;               macRomanCodes[el] = 0361;             winAnsiCodes[el] = 0322;             pdfDocCodes[el] = 0322; el++;
        glyphNames[el]   = "Oslash";          standardCodes[el] = 0351;             macRomanCodes[el] = 0257;             winAnsiCodes[el] = 0330;             pdfDocCodes[el] = 0330; el++;
        glyphNames[el]   = "Otilde";          standardCodes[el] = -1;               macRomanCodes[el] = 0315;             winAnsiCodes[el] = 0325;             pdfDocCodes[el] = 0325; el++;
        glyphNames[el]   = "P";               standardCodes[el] = 0120;             macRomanCodes[el] = 0120;             winAnsiCodes[el] = 0120;             pdfDocCodes[el] = 0120; el++;
        glyphNames[el]   = "Q";               standardCodes[el] = 0121;             macRomanCodes[el] = 0121;             winAnsiCodes[el] = 0121;             pdfDocCodes[el] = 0121; el++;
        glyphNames[el]   = "R";               standardCodes[el] = 0122;             macRomanCodes[el] = 0122;             winAnsiCodes[el] = 0122;             pdfDocCodes[el] = 0122; el++;
        glyphNames[el]   = "S";               standardCodes[el] = 0123;             macRomanCodes[el] = 0123;             winAnsiCodes[el] = 0123;             pdfDocCodes[el] = 0123; el++;
        glyphNames[el]   = "Scaron";          standardCodes[el] = -1;               macRomanCodes[el] = -1;               winAnsiCodes[el] = 0212;             pdfDocCodes[el] = 0227; el++;
        glyphNames[el]   = "T";               standardCodes[el] = 0124;             macRomanCodes[el] = 0124;             winAnsiCodes[el] = 0124;             pdfDocCodes[el] = 0124; el++;
        glyphNames[el]   = "Thorn";           standardCodes[el] = -1;               macRomanCodes[el] = -1;               winAnsiCodes[el] = 0336;             pdfDocCodes[el] = 0336; el++;
        glyphNames[el]   = "U";               standardCodes[el] = 0125;             macRomanCodes[el] = 0125;             winAnsiCodes[el] = 0125;             pdfDocCodes[el] = 0125; el++;
        glyphNames[el]   = "Uacute";          standardCodes[el] = -1;               macRomanCodes[el] = 0362;             winAnsiCodes[el] = 0332;             pdfDocCodes[el] = 0332; el++;
        glyphNames[el]   = "Ucircumflex";     standardCodes[el] = -1;               macRomanCodes[el] = 0363;             winAnsiCodes[el] = 0333;             pdfDocCodes[el] = 0333; el++;
        glyphNames[el]   = "Udieresis";       standardCodes[el] = -1;               macRomanCodes[el] = 0206;             winAnsiCodes[el] = 0334;             pdfDocCodes[el] = 0334; el++;
        glyphNames[el]   = "Ugrave";          standardCodes[el] = -1;               macRomanCodes[el] = 0364;             winAnsiCodes[el] = 0331;             pdfDocCodes[el] = 0331; el++;
        glyphNames[el]   = "V";               standardCodes[el] = 0126;             macRomanCodes[el] = 0126;             winAnsiCodes[el] = 0126;             pdfDocCodes[el] = 0126; el++;
        glyphNames[el]   = "W";               standardCodes[el] = 0127;             macRomanCodes[el] = 0127;             winAnsiCodes[el] = 0127;             pdfDocCodes[el] = 0127; el++;
        glyphNames[el]   = "X";               standardCodes[el] = 0130;             macRomanCodes[el] = 0130;             winAnsiCodes[el] = 0130;             pdfDocCodes[el] = 0130; el++;
        glyphNames[el]   = "Y";               standardCodes[el] = 0131;             macRomanCodes[el] = 0131;             winAnsiCodes[el] = 0131;             pdfDocCodes[el] = 0131; el++;
        glyphNames[el]   = "Yacute";          standardCodes[el] = -1;               macRomanCodes[el] = -1;               winAnsiCodes[el] = 0335;             pdfDocCodes[el] = 0335; el++;
        // MacRoman 0331 is 217, WinAnsi 0237 is 159 and PdfDoc 0230 is 152; the glyph has no
        // StandardEncoding slot.
        glyphNames[el]   = "Ydieresis";       standardCodes[el] = -1;               macRomanCodes[el] = 0331;             winAnsiCodes[el] = 0237;             pdfDocCodes[el] = 0230; el++;
        glyphNames[el]   = "Z";               standardCodes[el] = 0132;             macRomanCodes[el] = 0132;             winAnsiCodes[el] = 0132;             pdfDocCodes[el] = 0132; el++;
        glyphNames[el]   = "Zcaron";          standardCodes[el] = -1;               macRomanCodes[el] = -1;               winAnsiCodes[el] = 0216;             pdfDocCodes[el] = 0231; el++;
        glyphNames[el]   = "a";               standardCodes[el] = 0141;             macRomanCodes[el] = 0141;             winAnsiCodes[el] = 0141;             pdfDocCodes[el] = 0141; el++;
        glyphNames[el]   = "aacute";          standardCodes[el] = -1;               macRomanCodes[el] = 0207;             winAnsiCodes[el] = 0341;             pdfDocCodes[el] = 0341; el++;
        glyphNames[el]   = "acircumflex";     standardCodes[el] = -1;               macRomanCodes[el] = 0211;             winAnsiCodes[el] = 0342;             pdfDocCodes[el] = 0342; el++;
        // Standard 0302 is 194, MacRoman 0253 is 171, and WinAnsi and PdfDoc share 0264, which is
        // 180.
        glyphNames[el]   = "acute";           standardCodes[el] = 0302;             macRomanCodes[el] = 0253;             winAnsiCodes[el] = 0264;             pdfDocCodes[el] = 0264; el++;
        glyphNames[el]   = "adieresis";       standardCodes[el] = -1;               macRomanCodes[el] = 0212;             winAnsiCodes[el] = 0344;             pdfDocCodes[el] = 0344; el++;
        glyphNames[el]   = "ae";              standardCodes[el] = 0361;             macRomanCodes[el] = 0276;             winAnsiCodes[el] = 0346;             pdfDocCodes[el] = 0346; el++;
        glyphNames[el]   = "agrave";          standardCodes[el] = -1;               macRomanCodes[el] = 0210;             winAnsiCodes[el] = 0340;             pdfDocCodes[el] = 0340; el++;
        glyphNames[el]   = "ampersand";       standardCodes[el] = 0046;             macRomanCodes[el] = 0046;             winAnsiCodes[el] = 0046;             pdfDocCodes[el] = 0046; el++;
        glyphNames[el]   = "aring";           standardCodes[el] = -1;               macRomanCodes[el] = 0214;             winAnsiCodes[el] = 0345;             pdfDocCodes[el] = 0345; el++;
        glyphNames[el]   = "asciicircum";     standardCodes[el] = 0136;             macRomanCodes[el] = 0136;             winAnsiCodes[el] = 0136;             pdfDocCodes[el] = 0136; el++;
        glyphNames[el]   = "asciitilde";      standardCodes[el] = 0176;             macRomanCodes[el] = 0176;             winAnsiCodes[el] = 0176;             pdfDocCodes[el] = 0176; el++;
        glyphNames[el]   = "asterisk";        standardCodes[el] = 0052;             macRomanCodes[el] = 0052;             winAnsiCodes[el] = 0052;             pdfDocCodes[el] = 0052; el++;
        glyphNames[el]   = "at";              standardCodes[el] = 0100;             macRomanCodes[el] = 0100;             winAnsiCodes[el] = 0100;             pdfDocCodes[el] = 0100; el++;
        glyphNames[el]   = "atilde";          standardCodes[el] = -1;               macRomanCodes[el] = 0213;             winAnsiCodes[el] = 0343;             pdfDocCodes[el] = 0343; el++;
        glyphNames[el]   = "b";               standardCodes[el] = 0142;             macRomanCodes[el] = 0142;             winAnsiCodes[el] = 0142;             pdfDocCodes[el] = 0142; el++;
        glyphNames[el]   = "backslash";       standardCodes[el] = 0134;             macRomanCodes[el] = 0134;             winAnsiCodes[el] = 0134;             pdfDocCodes[el] = 0134; el++;
        glyphNames[el]   = "bar";             standardCodes[el] = 0174;             macRomanCodes[el] = 0174;             winAnsiCodes[el] = 0174;             pdfDocCodes[el] = 0174; el++;
        glyphNames[el]   = "braceleft";       standardCodes[el] = 0173;             macRomanCodes[el] = 0173;             winAnsiCodes[el] = 0173;             pdfDocCodes[el] = 0173; el++;
        glyphNames[el]   = "braceright";      standardCodes[el] = 0175;             macRomanCodes[el] = 0175;             winAnsiCodes[el] = 0175;             pdfDocCodes[el] = 0175; el++;
        glyphNames[el]   = "bracketleft";     standardCodes[el] = 0133;             macRomanCodes[el] = 0133;             winAnsiCodes[el] = 0133;             pdfDocCodes[el] = 0133; el++;
        glyphNames[el]   = "bracketright";    standardCodes[el] = 0135;             macRomanCodes[el] = 0135;             winAnsiCodes[el] = 0135;             pdfDocCodes[el] = 0135; el++;
        // PdfDoc code 0036 is 30; the later ring row uses the same code, so in a PdfDocEncoding
        // lookup that ring entry replaces this breve entry for code 30.
        glyphNames[el]   = "breve";           standardCodes[el] = 0306;             macRomanCodes[el] = 0371;             winAnsiCodes[el] = -1;               pdfDocCodes[el] = 0036; el++;
        glyphNames[el]   = "brokenbar";       standardCodes[el] = -1;               macRomanCodes[el] = -1;               winAnsiCodes[el] = 0246;             pdfDocCodes[el] = 0246; el++;
        // Standard 0267 is 183, MacRoman 0245 is 165, WinAnsi 0225 is 149 and PdfDoc 0200 is 128.
        glyphNames[el]   = "bullet";          standardCodes[el] = 0267;             macRomanCodes[el] = 0245;             winAnsiCodes[el] = 0225;             pdfDocCodes[el] = 0200; el++;
        glyphNames[el]   = "c";               standardCodes[el] = 0143;             macRomanCodes[el] = 0143;             winAnsiCodes[el] = 0143;             pdfDocCodes[el] = 0143; el++;
        glyphNames[el]   = "caron";           standardCodes[el] = 0317;             macRomanCodes[el] = 0377;             winAnsiCodes[el] = -1;               pdfDocCodes[el] = 0031; el++;
        glyphNames[el]   = "ccedilla";        standardCodes[el] = -1;               macRomanCodes[el] = 0215;             winAnsiCodes[el] = 0347;             pdfDocCodes[el] = 0347; el++;
        glyphNames[el]   = "cedilla";         standardCodes[el] = 0313;             macRomanCodes[el] = 0374;             winAnsiCodes[el] = 0270;             pdfDocCodes[el] = 0270; el++;
        glyphNames[el]   = "cent";            standardCodes[el] = 0242;             macRomanCodes[el] = 0242;             winAnsiCodes[el] = 0242;             pdfDocCodes[el] = 0242; el++;
        glyphNames[el]   = "circumflex";      standardCodes[el] = 0303;             macRomanCodes[el] = 0366;             winAnsiCodes[el] = 0210;             pdfDocCodes[el] = 0032; el++;
        glyphNames[el]   = "colon";           standardCodes[el] = 0072;             macRomanCodes[el] = 0072;             winAnsiCodes[el] = 0072;             pdfDocCodes[el] = 0072; el++;
        glyphNames[el]   = "comma";           standardCodes[el] = 0054;             macRomanCodes[el] = 0054;             winAnsiCodes[el] = 0054;             pdfDocCodes[el] = 0054; el++;
        glyphNames[el]   = "copyright";       standardCodes[el] = -1;               macRomanCodes[el] = 0251;             winAnsiCodes[el] = 0251;             pdfDocCodes[el] = 0251; el++;
        glyphNames[el]   = "currency";        standardCodes[el] = 0250;             macRomanCodes[el] = 0333;             winAnsiCodes[el] = 0244;             pdfDocCodes[el] = 0244; el++;
        glyphNames[el]   = "d";               standardCodes[el] = 0144;             macRomanCodes[el] = 0144;             winAnsiCodes[el] = 0144;             pdfDocCodes[el] = 0144; el++;
        glyphNames[el]   = "dagger";          standardCodes[el] = 0262;             macRomanCodes[el] = 0240;             winAnsiCodes[el] = 0206;             pdfDocCodes[el] = 0201; el++;
        glyphNames[el]   = "daggerdbl";       standardCodes[el] = 0263;             macRomanCodes[el] = 0340;             winAnsiCodes[el] = 0207;             pdfDocCodes[el] = 0202; el++;
        // WinAnsi 0260 is 176, the same code the later ring row gives, so a WinAnsi lookup maps
        // 176 to ring rather than to this glyph.
        glyphNames[el]   = "degree";          standardCodes[el] = -1;               macRomanCodes[el] = 0241;             winAnsiCodes[el] = 0260;             pdfDocCodes[el] = 0260; el++;
        glyphNames[el]   = "dieresis";        standardCodes[el] = 0310;             macRomanCodes[el] = 0254;             winAnsiCodes[el] = 0250;             pdfDocCodes[el] = 0250; el++;
        glyphNames[el]   = "divide";          standardCodes[el] = -1;               macRomanCodes[el] = 0326;             winAnsiCodes[el] = 0367;             pdfDocCodes[el] = 0367; el++;
        glyphNames[el]   = "dollar";          standardCodes[el] = 0044;             macRomanCodes[el] = 0044;             winAnsiCodes[el] = 0044;             pdfDocCodes[el] = 0044; el++;
        glyphNames[el]   = "dotaccent";       standardCodes[el] = 0307;             macRomanCodes[el] = 0372;             winAnsiCodes[el] = -1;               pdfDocCodes[el] = 0033; el++;
        // PdfDoc 0350 is 232, shared with the egrave row further down, which overwrites it in a
        // PdfDocEncoding lookup.
        glyphNames[el]   = "dotlessi";        standardCodes[el] = 0365;             macRomanCodes[el] = 0365;             winAnsiCodes[el] = -1;               pdfDocCodes[el] = 0350; el++;
        glyphNames[el]   = "e";               standardCodes[el] = 0145;             macRomanCodes[el] = 0145;             winAnsiCodes[el] = 0145;             pdfDocCodes[el] = 0145; el++;
        glyphNames[el]   = "eacute";          standardCodes[el] = -1;               macRomanCodes[el] = 0216;             winAnsiCodes[el] = 0351;             pdfDocCodes[el] = 0351; el++;
        glyphNames[el]   = "ecircumflex";     standardCodes[el] = -1;               macRomanCodes[el] = 0220;             winAnsiCodes[el] = 0352;             pdfDocCodes[el] = 0352; el++;
        glyphNames[el]   = "edieresis";       standardCodes[el] = -1;               macRomanCodes[el] = 0221;             winAnsiCodes[el] = 0353;             pdfDocCodes[el] = 0353; el++;
        // Loaded after dotlessi, so in a PdfDocEncoding lookup code 0350 (232) ends up mapped to
        // egrave.
        glyphNames[el]   = "egrave";          standardCodes[el] = -1;               macRomanCodes[el] = 0217;             winAnsiCodes[el] = 0350;             pdfDocCodes[el] = 0350; el++;
        glyphNames[el]   = "eight";           standardCodes[el] = 0070;             macRomanCodes[el] = 0070;             winAnsiCodes[el] = 0070;             pdfDocCodes[el] = 0070; el++;
        glyphNames[el]   = "ellipsis";        standardCodes[el] = 0274;             macRomanCodes[el] = 0311;             winAnsiCodes[el] = 0205;             pdfDocCodes[el] = 0203; el++;
        glyphNames[el]   = "emdash";          standardCodes[el] = 0320;             macRomanCodes[el] = 0321;             winAnsiCodes[el] = 0227;             pdfDocCodes[el] = 0204; el++;
        glyphNames[el]   = "endash";          standardCodes[el] = 0261;             macRomanCodes[el] = 0320;             winAnsiCodes[el] = 0226;             pdfDocCodes[el] = 0205; el++;
        glyphNames[el]   = "equal";           standardCodes[el] = 0075;             macRomanCodes[el] = 0075;             winAnsiCodes[el] = 0075;             pdfDocCodes[el] = 0075; el++;
        glyphNames[el]   = "eth";             standardCodes[el] = -1;               macRomanCodes[el] = -1;               winAnsiCodes[el] = 0360;             pdfDocCodes[el] = 0360; el++;
        glyphNames[el]   = "exclam";          standardCodes[el] = 0041;             macRomanCodes[el] = 0041;             winAnsiCodes[el] = 0041;             pdfDocCodes[el] = 0041; el++;
        glyphNames[el]   = "exclamdown";      standardCodes[el] = 0241;             macRomanCodes[el] = 0301;             winAnsiCodes[el] = 0241;             pdfDocCodes[el] = 0241; el++;
        glyphNames[el]   = "f";               standardCodes[el] = 0146;             macRomanCodes[el] = 0146;             winAnsiCodes[el] = 0146;             pdfDocCodes[el] = 0146; el++;
        // The -1 in the WinAnsi column keeps this ligature out of a WinAnsi lookup. A charNames
        // entry of fi at any code then counts as a difference under that base.
        glyphNames[el]   = "fi";              standardCodes[el] = 0256;             macRomanCodes[el] = 0336;             winAnsiCodes[el] = -1;               pdfDocCodes[el] = 0223; el++;
        glyphNames[el]   = "five";            standardCodes[el] = 0065;             macRomanCodes[el] = 0065;             winAnsiCodes[el] = 0065;             pdfDocCodes[el] = 0065; el++;
        glyphNames[el]   = "fl";              standardCodes[el] = 0257;             macRomanCodes[el] = 0337;             winAnsiCodes[el] = -1;               pdfDocCodes[el] = 0224; el++;
        glyphNames[el]   = "florin";          standardCodes[el] = 0246;             macRomanCodes[el] = 0304;             winAnsiCodes[el] = 0203;             pdfDocCodes[el] = 0206; el++;
        glyphNames[el]   = "four";            standardCodes[el] = 0064;             macRomanCodes[el] = 0064;             winAnsiCodes[el] = 0064;             pdfDocCodes[el] = 0064; el++;
        // Standard 0244 is 164, MacRoman 0332 is 218 and PdfDoc 0207 is 135; WinAnsi has no slot.
        glyphNames[el]   = "fraction";        standardCodes[el] = 0244;             macRomanCodes[el] = 0332;             winAnsiCodes[el] = -1;               pdfDocCodes[el] = 0207; el++;
        glyphNames[el]   = "g";               standardCodes[el] = 0147;             macRomanCodes[el] = 0147;             winAnsiCodes[el] = 0147;             pdfDocCodes[el] = 0147; el++;
        glyphNames[el]   = "germandbls";      standardCodes[el] = 0373;             macRomanCodes[el] = 0247;             winAnsiCodes[el] = 0337;             pdfDocCodes[el] = 0337; el++;
        glyphNames[el]   = "grave";           standardCodes[el] = 0301;             macRomanCodes[el] = 0140;             winAnsiCodes[el] = 0140;             pdfDocCodes[el] = 0140; el++;
        glyphNames[el]   = "greater";         standardCodes[el] = 0076;             macRomanCodes[el] = 0076;             winAnsiCodes[el] = 0076;             pdfDocCodes[el] = 0076; el++;
        glyphNames[el]   = "guillemotleft";   standardCodes[el] = 0253;             macRomanCodes[el] = 0307;             winAnsiCodes[el] = 0253;             pdfDocCodes[el] = 0253; el++;
        glyphNames[el]   = "guillemotright";  standardCodes[el] = 0273;             macRomanCodes[el] = 0310;             winAnsiCodes[el] = 0273;             pdfDocCodes[el] = 0273; el++;
        glyphNames[el]   = "guilsinglleft";   standardCodes[el] = 0254;             macRomanCodes[el] = 0334;             winAnsiCodes[el] = 0213;             pdfDocCodes[el] = 0210; el++;
        glyphNames[el]   = "guilsinglright";  standardCodes[el] = 0255;             macRomanCodes[el] = 0335;             winAnsiCodes[el] = 0233;             pdfDocCodes[el] = 0211; el++;
        glyphNames[el]   = "h";               standardCodes[el] = 0150;             macRomanCodes[el] = 0150;             winAnsiCodes[el] = 0150;             pdfDocCodes[el] = 0150; el++;
        glyphNames[el]   = "hungarumlaut";    standardCodes[el] = 0315;             macRomanCodes[el] = 0375;             winAnsiCodes[el] = -1;               pdfDocCodes[el] = 0034; el++;
        glyphNames[el]   = "hyphen";          standardCodes[el] = 0055;             macRomanCodes[el] = 0055;             winAnsiCodes[el] = 0055;             pdfDocCodes[el] = 0055; el++;
        glyphNames[el]   = "i";               standardCodes[el] = 0151;             macRomanCodes[el] = 0151;             winAnsiCodes[el] = 0151;             pdfDocCodes[el] = 0151; el++;
        glyphNames[el]   = "iacute";          standardCodes[el] = -1;               macRomanCodes[el] = 0222;             winAnsiCodes[el] = 0355;             pdfDocCodes[el] = 0355; el++;
        glyphNames[el]   = "icircumflex";     standardCodes[el] = -1;               macRomanCodes[el] = 0224;             winAnsiCodes[el] = 0356;             pdfDocCodes[el] = 0356; el++;
        glyphNames[el]   = "idieresis";       standardCodes[el] = -1;               macRomanCodes[el] = 0225;             winAnsiCodes[el] = 0357;             pdfDocCodes[el] = 0357; el++;
        glyphNames[el]   = "igrave";          standardCodes[el] = -1;               macRomanCodes[el] = 0223;             winAnsiCodes[el] = 0354;             pdfDocCodes[el] = 0354; el++;
        glyphNames[el]   = "j";               standardCodes[el] = 0152;             macRomanCodes[el] = 0152;             winAnsiCodes[el] = 0152;             pdfDocCodes[el] = 0152; el++;
        glyphNames[el]   = "k";               standardCodes[el] = 0153;             macRomanCodes[el] = 0153;             winAnsiCodes[el] = 0153;             pdfDocCodes[el] = 0153; el++;
        glyphNames[el]   = "l";               standardCodes[el] = 0154;             macRomanCodes[el] = 0154;             winAnsiCodes[el] = 0154;             pdfDocCodes[el] = 0154; el++;
        glyphNames[el]   = "less";            standardCodes[el] = 0074;             macRomanCodes[el] = 0074;             winAnsiCodes[el] = 0074;             pdfDocCodes[el] = 0074; el++;
        glyphNames[el]   = "logicalnot";      standardCodes[el] = -1;               macRomanCodes[el] = 0302;             winAnsiCodes[el] = 0254;             pdfDocCodes[el] = 0254; el++;
        glyphNames[el]   = "lslash";          standardCodes[el] = 0370;             macRomanCodes[el] = -1;               winAnsiCodes[el] = -1;               pdfDocCodes[el] = 0233; el++;
        glyphNames[el]   = "m";               standardCodes[el] = 0155;             macRomanCodes[el] = 0155;             winAnsiCodes[el] = 0155;             pdfDocCodes[el] = 0155; el++;
        glyphNames[el]   = "macron";          standardCodes[el] = 0305;             macRomanCodes[el] = 0370;             winAnsiCodes[el] = 0257;             pdfDocCodes[el] = 0257; el++;
        // Appears in only one column: PdfDoc 0212 is 138. Every other base lacks this name, so it
        // becomes a difference wherever charNames uses it.
        glyphNames[el]   = "minus";           standardCodes[el] = -1;               macRomanCodes[el] = -1;               winAnsiCodes[el] = -1;               pdfDocCodes[el] = 0212; el++;
        glyphNames[el]   = "mu";              standardCodes[el] = -1;               macRomanCodes[el] = 0265;             winAnsiCodes[el] = 0265;             pdfDocCodes[el] = 0265; el++;
        glyphNames[el]   = "multiply";        standardCodes[el] = -1;               macRomanCodes[el] = -1;               winAnsiCodes[el] = 0327;             pdfDocCodes[el] = 0327; el++;
        glyphNames[el]   = "n";               standardCodes[el] = 0156;             macRomanCodes[el] = 0156;             winAnsiCodes[el] = 0156;             pdfDocCodes[el] = 0156; el++;
        glyphNames[el]   = "nine";            standardCodes[el] = 0071;             macRomanCodes[el] = 0071;             winAnsiCodes[el] = 0071;             pdfDocCodes[el] = 0071; el++;
        glyphNames[el]   = "ntilde";          standardCodes[el] = -1;               macRomanCodes[el] = 0226;             winAnsiCodes[el] = 0361;             pdfDocCodes[el] = 0361; el++;
        glyphNames[el]   = "numbersign";      standardCodes[el] = 0043;             macRomanCodes[el] = 0043;             winAnsiCodes[el] = 0043;             pdfDocCodes[el] = 0043; el++;
        glyphNames[el]   = "o";               standardCodes[el] = 0157;             macRomanCodes[el] = 0157;             winAnsiCodes[el] = 0157;             pdfDocCodes[el] = 0157; el++;
        glyphNames[el]   = "oacute";          standardCodes[el] = -1;               macRomanCodes[el] = 0227;             winAnsiCodes[el] = 0363;             pdfDocCodes[el] = 0363; el++;
        glyphNames[el]   = "ocircumflex";     standardCodes[el] = -1;               macRomanCodes[el] = 0231;             winAnsiCodes[el] = 0364;             pdfDocCodes[el] = 0364; el++;
        glyphNames[el]   = "odieresis";       standardCodes[el] = -1;               macRomanCodes[el] = 0232;             winAnsiCodes[el] = 0366;             pdfDocCodes[el] = 0366; el++;
        glyphNames[el]   = "oe";              standardCodes[el] = 0372;             macRomanCodes[el] = 0317;             winAnsiCodes[el] = 0234;             pdfDocCodes[el] = 0234; el++;
        glyphNames[el]   = "ogonek";          standardCodes[el] = 0316;             macRomanCodes[el] = 0376;             winAnsiCodes[el] = -1;               pdfDocCodes[el] = 0035; el++;
        glyphNames[el]   = "ograve";          standardCodes[el] = -1;               macRomanCodes[el] = 0230;             winAnsiCodes[el] = 0362;             pdfDocCodes[el] = 0362; el++;
        glyphNames[el]   = "one";             standardCodes[el] = 0061;             macRomanCodes[el] = 0061;             winAnsiCodes[el] = 0061;             pdfDocCodes[el] = 0061; el++;
        glyphNames[el]   = "onehalf";         standardCodes[el] = -1;               macRomanCodes[el] = -1;               winAnsiCodes[el] = 0275;             pdfDocCodes[el] = 0275; el++;
        glyphNames[el]   = "onequarter";      standardCodes[el] = -1;               macRomanCodes[el] = -1;               winAnsiCodes[el] = 0274;             pdfDocCodes[el] = 0274; el++;
        glyphNames[el]   = "onesuperior";     standardCodes[el] = -1;               macRomanCodes[el] = -1;               winAnsiCodes[el] = 0271;             pdfDocCodes[el] = 0271; el++;
        glyphNames[el]   = "ordfeminine";     standardCodes[el] = 0343;             macRomanCodes[el] = 0273;             winAnsiCodes[el] = 0252;             pdfDocCodes[el] = 0252; el++;
        glyphNames[el]   = "ordmasculine";    standardCodes[el] = 0353;             macRomanCodes[el] = 0274;             winAnsiCodes[el] = 0272;             pdfDocCodes[el] = 0272; el++;
        glyphNames[el]   = "oslash";          standardCodes[el] = 0371;             macRomanCodes[el] = 0277;             winAnsiCodes[el] = 0370;             pdfDocCodes[el] = 0370; el++;
        glyphNames[el]   = "otilde";          standardCodes[el] = -1;               macRomanCodes[el] = 0233;             winAnsiCodes[el] = 0365;             pdfDocCodes[el] = 0365; el++;
        glyphNames[el]   = "p";               standardCodes[el] = 0160;             macRomanCodes[el] = 0160;             winAnsiCodes[el] = 0160;             pdfDocCodes[el] = 0160; el++;
        glyphNames[el]   = "paragraph";       standardCodes[el] = 0266;             macRomanCodes[el] = 0246;             winAnsiCodes[el] = 0266;             pdfDocCodes[el] = 0266; el++;
        glyphNames[el]   = "parenleft";       standardCodes[el] = 0050;             macRomanCodes[el] = 0050;             winAnsiCodes[el] = 0050;             pdfDocCodes[el] = 0050; el++;
        glyphNames[el]   = "parenright";      standardCodes[el] = 0051;             macRomanCodes[el] = 0051;             winAnsiCodes[el] = 0051;             pdfDocCodes[el] = 0051; el++;
        glyphNames[el]   = "percent";         standardCodes[el] = 0045;             macRomanCodes[el] = 0045;             winAnsiCodes[el] = 0045;             pdfDocCodes[el] = 0045; el++;
        glyphNames[el]   = "period";          standardCodes[el] = 0056;             macRomanCodes[el] = 0056;             winAnsiCodes[el] = 0056;             pdfDocCodes[el] = 0056; el++;
        glyphNames[el]   = "periodcentered";  standardCodes[el] = 0264;             macRomanCodes[el] = 0341;             winAnsiCodes[el] = 0267;             pdfDocCodes[el] = 0267; el++;
        glyphNames[el]   = "perthousand";     standardCodes[el] = 0275;             macRomanCodes[el] = 0344;             winAnsiCodes[el] = 0211;             pdfDocCodes[el] = 0213; el++;
        glyphNames[el]   = "plus";            standardCodes[el] = 0053;             macRomanCodes[el] = 0053;             winAnsiCodes[el] = 0053;             pdfDocCodes[el] = 0053; el++;
        glyphNames[el]   = "plusminus";       standardCodes[el] = -1;               macRomanCodes[el] = 0261;             winAnsiCodes[el] = 0261;             pdfDocCodes[el] = 0261; el++;
        glyphNames[el]   = "q";               standardCodes[el] = 0161;             macRomanCodes[el] = 0161;             winAnsiCodes[el] = 0161;             pdfDocCodes[el] = 0161; el++;
        glyphNames[el]   = "question";        standardCodes[el] = 0077;             macRomanCodes[el] = 0077;             winAnsiCodes[el] = 0077;             pdfDocCodes[el] = 0077; el++;
        glyphNames[el]   = "questiondown";    standardCodes[el] = 0277;             macRomanCodes[el] = 0300;             winAnsiCodes[el] = 0277;             pdfDocCodes[el] = 0277; el++;
        glyphNames[el]   = "quotedbl";        standardCodes[el] = 0042;             macRomanCodes[el] = 0042;             winAnsiCodes[el] = 0042;             pdfDocCodes[el] = 0042; el++;
        glyphNames[el]   = "quotedblbase";    standardCodes[el] = 0271;             macRomanCodes[el] = 0343;             winAnsiCodes[el] = 0204;             pdfDocCodes[el] = 0214; el++;
        glyphNames[el]   = "quotedblleft";    standardCodes[el] = 0252;             macRomanCodes[el] = 0322;             winAnsiCodes[el] = 0223;             pdfDocCodes[el] = 0215; el++;
        glyphNames[el]   = "quotedblright";   standardCodes[el] = 0272;             macRomanCodes[el] = 0323;             winAnsiCodes[el] = 0224;             pdfDocCodes[el] = 0216; el++;
        // Standard 0140 is 96, which the grave row leaves free because grave's own standard code
        // is 0301 (193). WinAnsi 0221 is 145.
        glyphNames[el]   = "quoteleft";       standardCodes[el] = 0140;             macRomanCodes[el] = 0324;             winAnsiCodes[el] = 0221;             pdfDocCodes[el] = 0217; el++;
        // Standard 0047 is 39, while in the other three columns 39 belongs to quotesingle.
        glyphNames[el]   = "quoteright";      standardCodes[el] = 0047;             macRomanCodes[el] = 0325;             winAnsiCodes[el] = 0222;             pdfDocCodes[el] = 0220; el++;
        glyphNames[el]   = "quotesinglbase";  standardCodes[el] = 0270;             macRomanCodes[el] = 0342;             winAnsiCodes[el] = 0202;             pdfDocCodes[el] = 0221; el++;
        // Standard 0251 is 169; the other three columns give 0047 (39). Each column therefore maps
        // 39 to exactly one glyph.
        glyphNames[el]   = "quotesingle";     standardCodes[el] = 0251;             macRomanCodes[el] = 0047;             winAnsiCodes[el] = 0047;             pdfDocCodes[el] = 0047; el++;
        glyphNames[el]   = "r";               standardCodes[el] = 0162;             macRomanCodes[el] = 0162;             winAnsiCodes[el] = 0162;             pdfDocCodes[el] = 0162; el++;
        glyphNames[el]   = "registered";      standardCodes[el] = -1;               macRomanCodes[el] = 0250;             winAnsiCodes[el] = 0256;             pdfDocCodes[el] = 0256; el++;
        // Loaded after breve and degree, so it replaces them in the lookup map: PdfDoc code 0036
        // (30) and WinAnsi code 0260 (176) both end up naming ring.
        glyphNames[el]   = "ring";            standardCodes[el] = 0312;             macRomanCodes[el] = 0373;             winAnsiCodes[el] = 0260;             pdfDocCodes[el] = 0036; el++;
        glyphNames[el]   = "s";               standardCodes[el] = 0163;             macRomanCodes[el] = 0163;             winAnsiCodes[el] = 0163;             pdfDocCodes[el] = 0163; el++;
        glyphNames[el]   = "scaron";          standardCodes[el] = -1;               macRomanCodes[el] = -1;               winAnsiCodes[el] = 0232;             pdfDocCodes[el] = 0235; el++;
        glyphNames[el]   = "section";         standardCodes[el] = 0247;             macRomanCodes[el] = 0244;             winAnsiCodes[el] = 0247;             pdfDocCodes[el] = 0247; el++;
        glyphNames[el]   = "semicolon";       standardCodes[el] = 0073;             macRomanCodes[el] = 0073;             winAnsiCodes[el] = 0073;             pdfDocCodes[el] = 0073; el++;
        glyphNames[el]   = "seven";           standardCodes[el] = 0067;             macRomanCodes[el] = 0067;             winAnsiCodes[el] = 0067;             pdfDocCodes[el] = 0067; el++;
        glyphNames[el]   = "six";             standardCodes[el] = 0066;             macRomanCodes[el] = 0066;             winAnsiCodes[el] = 0066;             pdfDocCodes[el] = 0066; el++;
        glyphNames[el]   = "slash";           standardCodes[el] = 0057;             macRomanCodes[el] = 0057;             winAnsiCodes[el] = 0057;             pdfDocCodes[el] = 0057; el++;
        // 0040 is 32 in every column.
        glyphNames[el]   = "space";           standardCodes[el] = 0040;             macRomanCodes[el] = 0040;             winAnsiCodes[el] = 0040;             pdfDocCodes[el] = 0040; el++;
        // A second row for the same glyph name: -0002 is the octal literal for -2, so this row is
        // skipped in three columns. It adds only MacRoman code 0312 (202), so a MacRoman lookup
        // maps both 32 and 202 to space.
        glyphNames[el]   = "space";           standardCodes[el] = -0002;            macRomanCodes[el] = 0312;             winAnsiCodes[el] = -0002;            pdfDocCodes[el] = -0002; el++;
        glyphNames[el]   = "sterling";        standardCodes[el] = 0243;             macRomanCodes[el] = 0243;             winAnsiCodes[el] = 0243;             pdfDocCodes[el] = 0243; el++;
        glyphNames[el]   = "t";               standardCodes[el] = 0164;             macRomanCodes[el] = 0164;             winAnsiCodes[el] = 0164;             pdfDocCodes[el] = 0164; el++;
        glyphNames[el]   = "thorn";           standardCodes[el] = -1;               macRomanCodes[el] = -1;               winAnsiCodes[el] = 0376;             pdfDocCodes[el] = 0376; el++;
        glyphNames[el]   = "three";           standardCodes[el] = 0063;             macRomanCodes[el] = 0063;             winAnsiCodes[el] = 0063;             pdfDocCodes[el] = 0063; el++;
        glyphNames[el]   = "threequarters";   standardCodes[el] = -1;               macRomanCodes[el] = -1;               winAnsiCodes[el] = 0276;             pdfDocCodes[el] = 0276; el++;
        glyphNames[el]   = "threesuperior";   standardCodes[el] = -1;               macRomanCodes[el] = -1;               winAnsiCodes[el] = 0263;             pdfDocCodes[el] = 0263; el++;
        // WinAnsi 0230 is 152 and PdfDoc 0037 is 31; the low PdfDoc code sits in the same range as
        // breve, caron and ogonek.
        glyphNames[el]   = "tilde";           standardCodes[el] = 0304;             macRomanCodes[el] = 0367;             winAnsiCodes[el] = 0230;             pdfDocCodes[el] = 0037; el++;
        glyphNames[el]   = "trademark";       standardCodes[el] = -1;               macRomanCodes[el] = 0252;             winAnsiCodes[el] = 0231;             pdfDocCodes[el] = 0222; el++;
        glyphNames[el]   = "two";             standardCodes[el] = 0062;             macRomanCodes[el] = 0062;             winAnsiCodes[el] = 0062;             pdfDocCodes[el] = 0062; el++;
        glyphNames[el]   = "twosuperior";     standardCodes[el] = -1;               macRomanCodes[el] = -1;               winAnsiCodes[el] = 0262;             pdfDocCodes[el] = 0262; el++;
        glyphNames[el]   = "u";               standardCodes[el] = 0165;             macRomanCodes[el] = 0165;             winAnsiCodes[el] = 0165;             pdfDocCodes[el] = 0165; el++;
        glyphNames[el]   = "uacute";          standardCodes[el] = -1;               macRomanCodes[el] = 0234;             winAnsiCodes[el] = 0372;             pdfDocCodes[el] = 0372; el++;
        glyphNames[el]   = "ucircumflex";     standardCodes[el] = -1;               macRomanCodes[el] = 0236;             winAnsiCodes[el] = 0373;             pdfDocCodes[el] = 0373; el++;
        glyphNames[el]   = "udieresis";       standardCodes[el] = -1;               macRomanCodes[el] = 0237;             winAnsiCodes[el] = 0374;             pdfDocCodes[el] = 0374; el++;
        glyphNames[el]   = "ugrave";          standardCodes[el] = -1;               macRomanCodes[el] = 0235;             winAnsiCodes[el] = 0371;             pdfDocCodes[el] = 0371; el++;
        glyphNames[el]   = "underscore";      standardCodes[el] = 0137;             macRomanCodes[el] = 0137;             winAnsiCodes[el] = 0137;             pdfDocCodes[el] = 0137; el++;
        glyphNames[el]   = "v";               standardCodes[el] = 0166;             macRomanCodes[el] = 0166;             winAnsiCodes[el] = 0166;             pdfDocCodes[el] = 0166; el++;
        glyphNames[el]   = "w";               standardCodes[el] = 0167;             macRomanCodes[el] = 0167;             winAnsiCodes[el] = 0167;             pdfDocCodes[el] = 0167; el++;
        glyphNames[el]   = "x";               standardCodes[el] = 0170;             macRomanCodes[el] = 0170;             winAnsiCodes[el] = 0170;             pdfDocCodes[el] = 0170; el++;
        glyphNames[el]   = "y";               standardCodes[el] = 0171;             macRomanCodes[el] = 0171;             winAnsiCodes[el] = 0171;             pdfDocCodes[el] = 0171; el++;
        glyphNames[el]   = "yacute";          standardCodes[el] = -1;               macRomanCodes[el] = -1;               winAnsiCodes[el] = 0375;             pdfDocCodes[el] = 0375; el++;
        // MacRoman 0330 is 216, and WinAnsi and PdfDoc share 0377 (255), the highest code any
        // column uses. Lookup keys therefore stay within 0 to 255, matching the 256-slot diff
        // array.
        glyphNames[el]   = "ydieresis";       standardCodes[el] = -1;               macRomanCodes[el] = 0330;             winAnsiCodes[el] = 0377;             pdfDocCodes[el] = 0377; el++;
        glyphNames[el]   = "yen";             standardCodes[el] = 0245;             macRomanCodes[el] = 0264;             winAnsiCodes[el] = 0245;             pdfDocCodes[el] = 0245; el++;
        glyphNames[el]   = "z";               standardCodes[el] = 0172;             macRomanCodes[el] = 0172;             winAnsiCodes[el] = 0172;             pdfDocCodes[el] = 0172; el++;
        glyphNames[el]   = "zcaron";          standardCodes[el] = -1;               macRomanCodes[el] = -1;               winAnsiCodes[el] = 0236;             pdfDocCodes[el] = 0236; el++;
        // Last of the 230 rows; afterwards el is 230, which the loops in toString rely on by
        // iterating j from 0 to 229.
        glyphNames[el]   = "zero";            standardCodes[el] = 0060;             macRomanCodes[el] = 0060;             winAnsiCodes[el] = 0060;             pdfDocCodes[el] = 0060; el++;

    }

    ////////////////////////////////////////////////////////////////////////////
    ////////////////////// PRIVATE FIELDS //////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////

    private boolean hasExplicitEncoding = false;
    /**
     * When true, toString rebuilds the Differences array from charNames before rendering. When
     * false, toString renders the dictionary as it stands.
     */
    private boolean differencesEnabled = false;
    /**
     * Glyph name for each code of this encoding, indexed by code. In difference mode toString
     * reads indices 0 to 255 and trims each entry, so it needs at least 256 non-null names; an
     * entry of .notdef never produces a difference.
     */
    private String[] charNames;

    ////////////////////////////////////////////////////////////////////////////
    ////////////////////// CONSTRUCTOR /////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////

    protected PdfEncoding() {
        // Protected, so instances come from subclasses or from code in this package. Both flags
        // start false and charNames starts null, so charNames must be filled before difference
        // mode renders.
        super(null);
    }

    /**
     * Sets the base encoding, for example one of the following
     * values</br>- PdfEncoding.MAC_ROMAN_ENCODING</br>
     * - PdfEncoding.WIN_ANSI_ENCODING</br>-
     * PdfEncoding.MAC_EXPERT_ENCODING</br>
     *
     * @param encoding
     * the PdfName that represents the encoding
     */
    public void setBaseEncoding(PdfName encoding) {
        // Marks that the dictionary now carries an encoding entry; toString checks this flag
        // together with differencesEnabled.
        hasExplicitEncoding = true;
        // Replaces any earlier base encoding. toString calls this itself when no usable base is
        // present, so rendering can add a BaseEncoding entry.
        dict.put(BASE_ENCODING, encoding);
    }

    /**
     * Returns the encoding value which may be of the following
     * type</br>- PdfEncoding.MAC_ROMAN_ENCODING</br>
     * - PdfEncoding.WIN_ANSI_ENCODING</br>-
     * PdfEncoding.MAC_EXPERT_ENCODING</br> If no entry was
     * found,it returns null
     *
     * @return the PdfName that indicates the encoding value for
     * the dictionary or null if no entry was found
     */
    public PdfName getBaseEncoding() {
        // Casts whatever the dictionary holds under BaseEncoding, so an entry of another type
        // stored there through the dict would fail here with ClassCastException.
        return (PdfName) dict.get(BASE_ENCODING);
    }

    /**
     * Sets an array representing the encoding differences.
     *
     * @param pdfArray
     * the PdfArray representing the encoding differences
     */
    public void setDifferences(PdfArray pdfArray) {
        // Also sets the flag, so a caller-supplied array and the one toString computes both mark
        // the encoding as explicit.
        hasExplicitEncoding = true;
        // Replaces any earlier Differences entry; in difference mode toString overwrites it on
        // every call, so an array set here only survives while differencesEnabled is false.
        dict.put(DIFFERENCES, pdfArray);
    }

    /**
     * Returns the encoding representation for the object in the
     * form of a String. It either returns an unmodified string
     * containing the superclasses toString() implementation or
     * a modified representation of the Encoding that contains
     * the differences between the base encoding and the
     * encoding that should be represented.
     *
     * @return String representation of the encoding as defined
     * in the PDF spec.
     */
    @Override
    public String toString() {

        // Whether the previous code, j - 1, was a difference; the run-building loop uses it to
        // decide when a new run starts and needs its first code written.
        boolean found = false;
        if (!hasExplicitEncoding && !differencesEnabled) {
            super.toString();
        }
        // Difference mode recomputes the whole Differences array on each call, so repeated calls
        // give the same result for the same charNames and base.
        if(differencesEnabled)
        {
            // Reads the stored base; a missing entry falls back to MacRomanEncoding below, which
            // is also stored in the dictionary as a side effect.
            PdfName basePdfEnc = getBaseEncoding();
            String baseEnc = null;
            if (basePdfEnc == null) {
                // Stores the fallback and reads it back, so basePdfEnc is non-null before getText
                // is called.
                setBaseEncoding(new PdfName("MacRomanEncoding"));
                basePdfEnc = getBaseEncoding();
            }
            baseEnc = basePdfEnc.getText();
            // Second fallback for a name object whose text is null: the dictionary gets
            // MacRomanEncoding and the local string is set to match, so the column choice below
            // agrees with what is rendered.
            if (baseEnc == null) {
                setBaseEncoding(new PdfName("MacRomanEncoding"));
                baseEnc = new String("MacRomanEncoding");
            }
            // One flag per possible single-byte code, 0 to 255; Java initialises all of them to
            // false.
            boolean diff[] = new boolean[256];
            int j = 0;
            // Raw Hashtable from Integer code to glyph name for the chosen base column. Each put
            // replaces an earlier value for the same code, so a later table row wins when two rows
            // share a code.
            Hashtable thisTable = new Hashtable();
            // The four name checks are mutually exclusive, so at most one column is loaded. A base
            // name outside these four, such as MacExpertEncoding, leaves the map empty.
            if (baseEnc.trim().equals("StandardEncoding")) {
                // Walks all 230 rows and skips negative codes, which mark glyphs absent from
                // StandardEncoding. For example, row A puts 65 to A, while the Aacute row is
                // skipped.
                for (j = 0; j < 230; j++)
                    if (PdfEncoding.standardCodes[j] >= 0) thisTable.put(new Integer(PdfEncoding.standardCodes[j]), new String(PdfEncoding.glyphNames[j]));
            }
            // MacRoman column; this also runs for the fallback base. Example: the AE row puts 174
            // to AE and the second space row puts 202 to space.
            if (baseEnc.trim().equals("MacRomanEncoding")) {
                for (j = 0; j < 230; j++)
                    if (PdfEncoding.macRomanCodes[j] >= 0) thisTable.put(new Integer(PdfEncoding.macRomanCodes[j]), new String(PdfEncoding.glyphNames[j]));
            }
            // WinAnsi column; example: the Euro row puts 128 to Euro, and code 176 ends up as ring
            // because that row comes after degree.
            if (baseEnc.trim().equals("WinAnsiEncoding")) {
                for (j = 0; j < 230; j++)
                    if (PdfEncoding.winAnsiCodes[j] >= 0) thisTable.put(new Integer(PdfEncoding.winAnsiCodes[j]), new String(PdfEncoding.glyphNames[j]));
            }
            // PdfDoc column; example: code 30 ends up as ring and code 232 as egrave, because
            // those rows are loaded after breve and dotlessi.
            if (baseEnc.trim().equals("PdfDocEncoding")) {
                for (j = 0; j < 230; j++)
                    if (PdfEncoding.pdfDocCodes[j] >= 0) thisTable.put(new Integer(PdfEncoding.pdfDocCodes[j]), new String(PdfEncoding.glyphNames[j]));
            }
            // Compares every code 0 to 255 of the base encoding with this encoding's name for the
            // same code and records a mismatch in diff.
            for (j = 0; j < 256; j++) {
                // Null when the base column has no glyph at code j; for instance, with a MacRoman
                // base, code 128 is absent because no row gives MacRoman 0200 to anything but
                // Adieresis, so 128 maps to Adieresis.
                String gName = (String) thisTable.get(new Integer(j));
                // Must be non-null, since trim is called on it next; a null entry would throw
                // NullPointerException.
                String cwName = charNames[j];
                // Rules in order: a .notdef name is never a difference; a name where the base has
                // none is a difference; otherwise names are compared after trimming. Example with
                // MacRoman: charNames[65] A matches, while charNames[65] B differs.
                if (cwName.trim().equals(".notdef")) diff[j] = false;
                else if (gName == null) diff[j] = true;
                else if (gName.trim().equals(cwName.trim())) diff[j] = false;
                else diff[j] = true;
            }
            // each run of differing codes starts with its first code, followed by the glyph names
            PdfArray diffArray = new PdfArray();
            // Writes each run of consecutive differing codes as its starting code followed by one
            // name per code. Example: differences at 65, 66 and 70 give the array 65 /name65
            // /name66 70 /name70.
            for (j = 0; j < 256; j++) {
                // A run starts when this code differs and the previous one did not; at j = 0 found
                // is false, so a difference there also writes 0 first.
                if (diff[j] && !found) {
                    diffArray.add(new PdfInteger(j));
                }
                // The name comes from charNames untrimmed, while the comparison above used trimmed
                // strings.
                if (diff[j]) {
                    diffArray.add(new PdfName(charNames[j]));
                }
                // Carries this code's result into the next iteration, so a non-differing code ends
                // the current run and the next difference writes its code again.
                found = diff[j];
            }
            // Stores the fresh array through setDifferences, which also sets hasExplicitEncoding.
            // If nothing differs, the stored array is empty rather than absent.
            setDifferences(diffArray);
            // Renders the dictionary after BaseEncoding and Differences are both in place, so the
            // output reflects this call's computation.
            return super.toString();
        }
        // Outside difference mode, the result is the superclass rendering of whatever entries the
        // setters stored.
        return super.toString();
    }

    @Override
    public void write(ByteOutputWriter writer) {
        // Uses toString as the serialised form, so writing in difference mode first rebuilds the
        // Differences entry and may add a fallback BaseEncoding.
        writer.writeText(toString());
        // Flushes after every write, so the text is pushed out as soon as this object is written.
        writer.flush();
    }

}

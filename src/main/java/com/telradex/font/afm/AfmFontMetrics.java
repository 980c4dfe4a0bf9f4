/*
 * Reads font metrics text in the AFM key-per-line format into fields and hash tables, and can
 * write the parsed data back out in the same format. The public constructor opens a stream, either
 * through a ResourceLocator or from the class path under fonts/, and hands it to parseLines. That
 * method is a line-driven state machine: the current mode decides which keys are recognised on
 * each line. A ParseState holds the reader, the line counter, the descendent nesting depth and the
 * range and count of character codes, and the main font and every descendent parsed from the same
 * stream share it. Each StartDescendent block is parsed recursively into its own AfmFontMetrics.
 * Character metrics are stored under a code, CID or name key while a Vector records their arrival
 * order, which appendTo replays.
 */
package com.telradex.font.afm;

import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class AfmFontMetrics {
    
    /**
     * Shared by all instances and used only for debug messages about where a font is loaded from.
     */
    private static FxLog log = LogFactory.getLogger( AfmFontMetrics.class);
    
    // parser modes
    private static final int UNKNOWN              = 0;
    /**
     * Parser modes that parseLines switches on; the values are only compared as switch labels, and
     * nothing here masks or combines them.
     */
    private static final int INCHARMETRICS        = 1;
    /**
     * Entered by StartDirection 0; lines up to EndDirection fill the fields ending in 0.
     */
    private static final int INHORIZONTAL         = 4;
    /**
     * Shared skip mode for kern data, axis, master and composite sections: the lines inside are
     * ignored until one of the matching End lines.
     */
    private static final int INKERNDATA           = 16;
    /**
     * Starting mode of a descendent font, parsed while state.depth is above zero; it recognises
     * the same header keys as INPUSROOT but not the end markers that copy the code range.
     */
    private static final int DISENFRANCHISED      = 32;
    /**
     * Mode of the main font after its first line; only here are the End...FontMetrics markers able
     * to copy the code range out of ParseState.
     */
    private static final int INPUSROOT            = 64;
    /**
     * Entered by StartDirection 1; lines up to EndDirection fill the fields ending in 1.
     */
    private static final int INVERTICALNOTALLWAYS = 0x10000004;
    /**
     * Entered by StartDirection 2; lines up to EndDirection fill the fields ending in 2.
     */
    private static final int INVERTICALALLWAYS    = 0x20000004;
    
    /**
     * Parse cursor shared by reference between the main font and every descendent it creates.
     * Because of this, line numbers keep counting across StartDescendent blocks, and the code
     * range covers the characters of all nesting levels. The class is non-static, so it can only
     * be created from an AfmFontMetrics instance.
     */
    private class ParseState {
        /**
         * parseLines reads lines from this field, not from its own reader parameter, which it only
         * forwards to descendent constructors.
         */
        BufferedReader reader;
        /**
         * lineNumber counts every line read, blank ones included; depth is the current
         * StartDescendent nesting; minCode stays -1 until the first non-negative code arrives;
         * count is how many non-negative codes were recorded.
         */
        int   lineNumber,
                depth,
                minCode,
                maxCode,
                count;
        public ParseState( BufferedReader reader) {
            this.reader     = reader;
            this.lineNumber = 0;
            this.depth      = 0;
            // -1 marks that no code has been seen yet, so the first recorded code becomes the
            // minimum even when it is large.
            this.minCode    = -1;
            this.maxCode    = 0;
            this.count      = 0;
        }
        /**
         * Widens the observed range and counts the code; negative codes are ignored entirely,
         * neither widening the range nor counting. Example: codes 65, -1 and 32 give minCode 32,
         * maxCode 65 and count 2.
         */
        public void recordCode( int code) {
            if( code >= 0) {
                if( code > maxCode) {
                    maxCode = code;
                }
                // A separate test is needed because minCode starts at -1, which no valid code
                // could ever be smaller than.
                if( minCode < 0) {
                    minCode = code;
                }
                if( code < minCode) {
                    minCode = code;
                }
                count ++;
            }
        }
    }
    
    //parsing variables
    int sectionDepth;
    /**
     * For the main font these become the lowest and highest recorded codes at the end marker; for
     * a descendent they keep the range given on its StartDescendent line.
     */
    int firstChar,
            lastChar,
            metricsSets;
    /**
     * Header text values; every one except fullName keeps the whole rest of the line after the
     * key.
     */
    String fontName,
            fullName,
            familyName,
            weight;
    //FontBBox
    float bboxLlx,
            bboxLly,
            bboxUrx,
            bboxUry;
    /**
     * Also rest-of-line values; encodingScheme is written back only when isBaseFont is false.
     */
    String version,
            notice,
            encodingScheme;
    /**
     * mappingScheme is written back only for non-base fonts, and escChar only when mappingScheme
     * is 3.
     */
    int mappingScheme,
            escChar;
    String characterSet;
    /**
     * The count stated on the file's Characters line; when it is not positive, appendTo writes
     * charCount instead.
     */
    int characters;
    /**
     * Defaults to true; appendTo hides EncodingScheme and MappingScheme unless an IsBaseFont line
     * sets this to false.
     */
    boolean isBaseFont;
    //VVector
    float vVectorX,
            vVectorY;
    /**
     * Set true by a VVector line; a later IsFixedV line can override it.
     */
    boolean isFixedV;
    /**
     * NaN means the key was absent; appendTo omits any of these that are still NaN.
     */
    float capHeight,
            xHeight,
            ascender,
            descender;
    boolean isCIDFont;
    float stdHW,
            stdVW;
    /**
     * descendents is -1 until a Descendents line gives a value; charCount is filled from
     * ParseState.count at the main font's end marker and stays 0 for descendents, which never
     * reach that marker.
     */
    int descendents,
            charCount;
    //Horizontal fields
    boolean hasDirection0;
    /**
     * Metrics for writing direction 0, read between StartDirection 0 and EndDirection;
     * hasDirection0 decides whether appendTo emits this block at all.
     */
    float underlinePosition0,
            underlineThickness0,
            italicAngle0,
            charWidthX0,
            charWidthY0;
    boolean isFixedPitch0;
    //Vertical but not allways implemented stuff
    boolean hasDirection1;
    /**
     * The same five metrics for direction 1, emitted only when hasDirection1 is set.
     */
    float underlinePosition1,
            underlineThickness1,
            italicAngle1,
            charWidthX1,
            charWidthY1;
    boolean isFixedPitch1;
    //Vertical and always implemented stuff
    boolean hasDirection2;
    /**
     * The same five metrics for direction 2, emitted only when hasDirection2 is set.
     */
    float underlinePosition2,
            underlineThickness2,
            italicAngle2,
            charWidthX2,
            charWidthY2;
    boolean isFixedPitch2;
    
    /**
     * <p>
     * The <code>CharMetric</code>s keyed by charCode+" chr",
     * CID+" cid" or charName+" nam"
     */
    Hashtable charMetrics,
    
    /**
     * <p>
     * The hashtable to access a <code>CharMetric</code> by its name
     */
    charMetricsByName;
    
    boolean inCode;
    int codeLevel; 
    
    /**
     * The order of the encoding is allways the order of the
     * arriving of the <code>CharMetric</code>s held in here for
     * we use a Hashtable to store the set we use this Vector to
     * track the arrival order of the <code>CharMetrics</code>
     */
    Vector charOrder,
    
    /**
     * The <code>AfmFontMetrics</code> this has the
     * disenfranchised fontsets.
     */
    descendentFonts;
    
    /**
     * Set if it's a real font File<br>
     * NOT when it's a child (Descendent).
     */
    boolean isMainFont;
    
    /**
     * Is a internal Variable for remembering the name of the Font
     * the user wants to have.
     */
    String requestedName;
    
    /**
     * The cache for the charWidth<br> has 256 positions
     */
    public float[] charWidths;
    
    /** Loads the metrics of the named font from <code>pkg</code>,
     *  or from the system resource fonts/name.afm if <code>pkg</code> is null. */
    public AfmFontMetrics( String name, ResourceLocator pkg) throws AfmFormatException, IOException {
        // Runs the no-argument constructor first, so both hash tables exist before parsing begins.
        this();
        requestedName = name;
        log.debug( "font "+name+" @package:"+pkg);
        
        // The reader is opened here and closed by parseStream once the main font and all its
        // descendents have been read from it.
        BufferedReader reader = openReader( name, pkg);
        
        parseStream( name, reader);
    }
    
    /**
     * Sets up what every instance needs before parseLines runs. charMetricsByName is created only
     * here, so unlike charMetrics it is not replaced when parseLines starts.
     */
    protected AfmFontMetrics() {
        charMetrics = new Hashtable();
        charMetricsByName = new Hashtable();
        inCode = false;
        codeLevel = 0;
        // Defaults to a main font; the descendent constructor clears this after calling this
        // constructor.
        isMainFont  = true;
    }
    
    /**
     * With a ResourceLocator the name is passed to it unchanged. Without one the name becomes the
     * class path resource fonts/<name>.afm, so the name X reads fonts/X.afm. Both paths decode
     * with the platform default charset and use an 8192-character buffer.
     */
    protected BufferedReader openReader( String name, ResourceLocator pkg) {
        BufferedReader reader;
        if ( pkg != null) {
            log.debug( "load resource "+name+" @pkg:"+pkg);
            reader = new BufferedReader(
                    new InputStreamReader( pkg.openStream( name)),8192);
        } else {
            String resname = "fonts/"+name+".afm";
            log.debug( "load system resource "+name+" @pkg:"+resname);
            reader = new BufferedReader(
                    new InputStreamReader( ClassLoader.getSystemResourceAsStream( resname)),8192
            );
        }
        return reader;
    }
    
    /**
     * Starts the parse with a fresh ParseState at depth 0 and a placeholder range of 0 to 0xFFFF,
     * which the end marker later replaces with the range gathered in the state.
     */
    private void parseStream( String fname, BufferedReader reader) throws AfmFormatException, IOException {
        
        // parse the main afm file
        parseLines( reader, new ParseState( reader), 0, 0xFFFF);
        // Closing happens only after parseLines returns, that is, after every nested descendent
        // has consumed its part of the same reader.
        reader.close();
    }
    
    // the constructor for disenfranchised fonts
    private AfmFontMetrics( BufferedReader reader, ParseState pstate, int fstChar, int lstChar) throws AfmFormatException, IOException {
        
            // Shares the parent's reader and ParseState. The parent has already raised state.depth
            // by the time this runs, so parseLines starts in DISENFRANCHISED mode.
            this();
            isMainFont  = false;  // disenfranchised
            // Returns after this descendent's EndDescendent line, leaving the reader on the
            // following line for the parent to continue from.
            parseLines( reader, pstate, fstChar, lstChar);
    }
    
    /**
     * Parses lines until an end marker, the end of the stream or, for a descendent, its
     * EndDescendent line. Every field is reset first. Then each non-blank line is split into
     * tokens and handled according to the current mode. Keys are matched with startsWith, so a key
     * must begin in the first column, and within one mode a single line is tested against every
     * key, not just the first match.
     */
    private void parseLines(
            BufferedReader reader,
            ParseState state,
            int fstChar, // first char we'll use
            int lstChar  // last char
    ) throws AfmFormatException, IOException {
        int              mode;
        String           line = null;
        StringTokenizer  stk;
        // Ends the loop. Because readLine is evaluated before this flag is tested, one more line
        // is consumed and dropped after the end marker.
        boolean          isFinished = false;
        // vector of disenfranchised fonts
        Vector           subfonts   = null;
        
        // parsefields
        //General
        sectionDepth		= 0;
        // Everything parsed is reset, so each instance starts from defaults: text values null,
        // counts 0, and optional measures NaN so that appendTo can skip them.
        metricsSets		= 0;
        fontName 	= null;
        fullName		= null;
        familyName		= null;
        weight		= null;
        //FontBBox
        bboxLlx		= 0;
        bboxLly		= 0;
        bboxUrx		= 0;
        bboxUry		= 0;
        version		= null;
        notice		= null;
        encodingScheme		= null;
        mappingScheme		= 0;
        escChar		= 0;
        characterSet 		= null;
        characters	 	= 0;
        // The font counts as a base font unless an IsBaseFont line says otherwise.
        isBaseFont		= true;
        //VVector
        vVectorX		= 0;
        vVectorY		= 0;
        isFixedV		= false;
        capHeight		= Float.NaN;
        xHeight		= Float.NaN;
        ascender		= Float.NaN;
        descender		= Float.NaN;
        isCIDFont 		= false;
        stdHW		= Float.NaN;
        stdVW		= Float.NaN;
        // -1 means no Descendents line was seen.
        descendents 		= -1;
        charCount 		= 0;
        //Horizontal
        hasDirection0   	= false;
        underlinePosition0		= Float.NaN;
        underlineThickness0		= Float.NaN;
        italicAngle0		= Float.NaN;
        charWidthX0		= Float.NaN;
        charWidthY0		= Float.NaN;
        isFixedPitch0		= false;
        //Vertical but not allways implemented stuff
        hasDirection1   	= false;
        underlinePosition1		= Float.NaN;
        underlineThickness1		= Float.NaN;
        italicAngle1		= Float.NaN;
        charWidthX1		= Float.NaN;
        charWidthY1		= Float.NaN;
        isFixedPitch1		= false;
        //Vertical and always implemented stuff
        hasDirection2   	= false;
        underlinePosition2		= Float.NaN;
        underlineThickness2		= Float.NaN;
        italicAngle2		= Float.NaN;
        charWidthX2		= Float.NaN;
        charWidthY2		= Float.NaN;
        isFixedPitch2		= false;
        // store CharMetrics here
        charMetrics = new Hashtable();
        // charOrder is rebuilt together with charMetrics; the two must stay in step because
        // appendTo looks up each ordered key in charMetrics.
        charOrder = new Vector();
        // For a descendent these come from its StartDescendent line and are kept to the end.
        firstChar  = fstChar;
        // For the main font this is a placeholder only; the end marker replaces it with state.maxCode.
        lastChar = lstChar; // initialize for max
        
        // A descendent is constructed after depth has been raised, so it skips the header check
        // and reads header keys at once; the main font first waits for a header line.
        mode = (state.depth > 0) ? DISENFRANCHISED: UNKNOWN;
        
        while (((line = state.reader.readLine()) != null) && !isFinished ) {
            // Counted before the blank check, so blank lines still advance the number used in
            // error messages and in the first-line rule.
            state.lineNumber++;
            // Blank and whitespace-only lines are skipped in every mode.
            if (!line.trim().equals("")) {
                stk = new StringTokenizer(line);
                switch (mode) {
                    case UNKNOWN:       
                        if (line.startsWith("StartFontMetrics") ) {
                            if (state.lineNumber > 1) {
                                throw new AfmFormatException("In line " + Integer.toString(state.lineNumber) + ". Reason: File must start with \"StartFontMetrics\"");
                            } else {
                                mode = INPUSROOT;
                            }
                        }
                        if (line.startsWith("StartCompFontMetrics") ) {
                            if (state.lineNumber > 1) {
                                throw new AfmFormatException("In line " + Integer.toString(state.lineNumber) + ". Reason: File must start with \"StartCompFontMetrics\"");
                            } else {
                                mode = INPUSROOT;
                            }
                        }
                        if (line.startsWith("StartMasterFontMetrics") ) {
                            if (state.lineNumber > 1) {
                                throw new AfmFormatException("In line " + Integer.toString(state.lineNumber) + ". Reason: File must start with \"StartMasterFontMetrics\"");
                            } else {
                                mode = INPUSROOT;
                            }
                        }
                        break;
                    case INPUSROOT:
                        // The main font's end markers copy the code range and count gathered in
                        // ParseState, which also include descendent codes, and then stop the loop.
                        // Example: codes 32 to 126 in the main block and 0x3000 in a descendent
                        // give firstChar 32 and lastChar 12288.
                        if( line.startsWith("EndCompFontMetrics") || line.startsWith("EndFontMetrics") || line.startsWith("EndMasterFontMetrics")){
                            // If no non-negative code was recorded, minCode is still -1, and so is
                            // firstChar.
                            firstChar = state.minCode;
                            lastChar = state.maxCode;
                            charCount = state.count;
                            isFinished = true;
                        }
                        // falls through to the keys shared with descendent fonts
                    case DISENFRANCHISED:
                        // Text keys take everything after the key token, trimmed: the value of
                        // 'Weight  Bold ' is the length of 'Weight' onward, that is '  Bold ',
                        // trimmed to 'Bold'.
                        if (line.startsWith("FontName") ) {
                            String value = line.substring(stk.nextToken().length(),line.length()).trim();
                            fontName = new String(value);
                        }
                        // Unlike the other text keys, only the first word after FullName is kept,
                        // so 'FullName Sample Sans Bold' stores 'Sample'.
                        if (line.startsWith("FullName") ) {
                            stk.nextToken();
                            fullName = new String(stk.nextToken());
                        }
                        if (line.startsWith("FamilyName") ) {
                            String value = line.substring(stk.nextToken().length(),line.length()).trim();
                            familyName = new String(value);
                        }
                        if (line.startsWith("Weight") ) {
                            String value = line.substring(stk.nextToken().length(),line.length()).trim();
                            weight = new String(value);
                        }
                        // Four numbers, in the order lower-left x, lower-left y, upper-right x,
                        // upper-right y. A non-numeric value becomes AfmFormatException with the
                        // line number, while a missing token surfaces from StringTokenizer as
                        // NoSuchElementException.
                        if (line.startsWith("FontBBox") ) {
                            // FontBBox
                            try {
                                stk.nextToken();
                                bboxLlx  = Float.parseFloat(stk.nextToken());
                                bboxLly = Float.parseFloat(stk.nextToken());
                                bboxUrx = Float.parseFloat(stk.nextToken());
                                bboxUry = Float.parseFloat(stk.nextToken());
                            } catch (NumberFormatException e) {
                                throw new AfmFormatException("In line " + Integer.toString(state.lineNumber) + ". Reason: " + e.toString() + "- In: FontBBox");
                            }
                        }
                        // Single-number keys skip the key token and parse the next one; the same
                        // error wrapping applies to each of them.
                        if (line.startsWith("CapHeight") ) {
                            // CapHeight
                            try {
                                stk.nextToken();
                                capHeight = Float.parseFloat(stk.nextToken());
                            } catch (NumberFormatException e) {
                                throw new AfmFormatException("In line " + Integer.toString(state.lineNumber) + ". Reason: " + e.toString() + "- In: CapHeight");
                            }
                        }
                        if (line.startsWith("XHeight") ) {
                            // XHeight
                            try {
                                stk.nextToken();
                                xHeight = Float.parseFloat(stk.nextToken());
                            } catch (NumberFormatException e) {
                                throw new AfmFormatException("In line " + Integer.toString(state.lineNumber) + ". Reason: " + e.toString() + "- In: XHeight");
                            }
                        }
                        if (line.startsWith("Ascender") ) {
                            // Ascender
                            try {
                                stk.nextToken();
                                ascender = Float.parseFloat(stk.nextToken());
                            } catch (NumberFormatException e) {
                                throw new AfmFormatException("In line " + Integer.toString(state.lineNumber) + ". Reason: " + e.toString() + "- In: Ascender");
                            }
                        }
                        // StdHW and StdVW are stored, and appendTo writes them only when they are
                        // not NaN.
                        if (line.startsWith("StdHW") ) {
                            // StdHW
                            try {
                                stk.nextToken();
                                stdHW = Float.parseFloat(stk.nextToken());
                            } catch (NumberFormatException e) {
                                throw new AfmFormatException("In line " + Integer.toString(state.lineNumber) + ". Reason: " + e.toString() + "- In: StdHW");
                            }
                        }
                        if (line.startsWith("StdVW") ) {
                            // StdVW
                            try {
                                stk.nextToken();
                                stdVW = Float.parseFloat(stk.nextToken());
                            } catch (NumberFormatException e) {
                                throw new AfmFormatException("In line " + Integer.toString(state.lineNumber) + ". Reason: " + e.toString() + "- In: StdVW");
                            }
                        }
                        // 'Descender' is not a prefix of 'Descendents', since the two differ at
                        // the ninth letter, so the two keys do not collide.
                        if (line.startsWith("Descender") ) {
                            // Descender
                            try {
                                stk.nextToken();
                                descender = Float.parseFloat(stk.nextToken());
                            } catch (NumberFormatException e) {
                                throw new AfmFormatException("In line " + Integer.toString(state.lineNumber) + ". Reason: " + e.toString() + "- In: Descender");
                            }
                        }
                        // A VVector line also marks the font as fixed-vertical; an IsFixedV line
                        // later in the file overrides that.
                        if (line.startsWith("VVector") ) {
                            // VVector
                            try {
                                stk.nextToken();
                                vVectorX = Float.parseFloat(stk.nextToken());
                                vVectorY = Float.parseFloat(stk.nextToken());
                                isFixedV = true;
                            } catch (NumberFormatException e) {
                                throw new AfmFormatException("In line " + Integer.toString(state.lineNumber) + ". Reason: " + e.toString() + "- In: VVector");
                            }
                        }
                        if (line.startsWith("Version") ) {
                            String value = line.substring(stk.nextToken().length(),line.length()).trim();
                            version = new String(value);
                        }
                        if (line.startsWith("Notice") ) {
                            String value = line.substring(stk.nextToken().length(),line.length()).trim();
                            notice = new String(value);
                        }
                      	if (line.startsWith("EncodingScheme") ) {
                            String value = line.substring(stk.nextToken().length(),line.length()).trim();
                            encodingScheme = new String(value);
                      	}
                      	if (line.startsWith("CharacterSet") ) {
                            String value = line.substring(stk.nextToken().length(),line.length()).trim();
                            characterSet = new String(value);
                      	}
                        // Also checked here so that EndFontMetrics stops a descendent's loop; for
                        // the main font, the INPUSROOT branch has already set the range on the
                        // same line.
                        if (line.startsWith("EndFontMetrics") ) {
                            isFinished = true;
                        }
                        if (line.startsWith("MappingScheme") ) {
                            // MappingScheme
                            try {
                                stk.nextToken();
                                mappingScheme = Integer.parseInt(stk.nextToken());
                            } catch (NumberFormatException e) {
                                throw new AfmFormatException("In line " + Integer.toString(state.lineNumber) + ". Reason: " + e.toString() + "- In: MappingScheme");
                            }
                        }
                        // 'Characters' does not match 'CharacterSet' lines, because case differs
                        // at the tenth letter.
                        if (line.startsWith("Characters") ) {
                            // Characters
                            try {
                                stk.nextToken();
                                characters = Integer.parseInt(stk.nextToken());
                            } catch (NumberFormatException e) {
                                throw new AfmFormatException("In line " + Integer.toString(state.lineNumber) + ". Reason: " + e.toString() + "- In: Characters");
                            }
                        }
                        if (line.startsWith("EscChar") ) {
                            // EscapeCharacter
                            try {
                                stk.nextToken();
                                escChar = Integer.parseInt(stk.nextToken());
                            } catch (NumberFormatException e) {
                                throw new AfmFormatException("In line " + Integer.toString(state.lineNumber) + ". Reason: " + e.toString() + "- In: EscChar");
                            }
                        }
                        // Both spellings, MetricsSets here and MetricSets below, fill metricsSets;
                        // whichever is read last wins.
                        if (line.startsWith("MetricsSets") ) {
                            // MetricsSets
                            try {
                                stk.nextToken();
                                metricsSets = Integer.parseInt(stk.nextToken());
                            } catch (NumberFormatException e) {
                                throw new AfmFormatException("In line " + Integer.toString(state.lineNumber) + ". Reason: " + e.toString() + "- In: EscChar");
                            }
                        }
                        if (line.startsWith("Descendents") ) {
                            try {
                                stk.nextToken();
                                descendents = Integer.parseInt(stk.nextToken());
                            } catch (NumberFormatException e) {
                                throw new AfmFormatException("In line " + Integer.toString(state.lineNumber) + ". Reason: " + e.toString() + "- In: Descendents");
                            }
                        }
                        // Boolean keys compare the value with 'true' ignoring case; any other word
                        // sets false, and a missing value throws NoSuchElementException.
                        if (line.startsWith("IsBaseFont") ) {
                            stk.nextToken();
                            String temp = stk.nextToken();
                            isBaseFont = false;
                            if (temp.toLowerCase().trim().equals("true")) { isBaseFont = true; }
                        }
                        if (line.startsWith("IsCIDFont") ) {
                            stk.nextToken();
                            // CIDFont
                            String temp = stk.nextToken();
                            isCIDFont = false;
                            if (temp.toLowerCase().trim().equals("true")) { isCIDFont = true; }
                        }
                        if (line.startsWith("IsFixedV") ) {
                            stk.nextToken();
                            //Vertical
                            String temp = stk.nextToken();
                            isFixedV = false;
                            if (temp.toLowerCase().trim().equals("true")) { isFixedV = true; }
                        }
                        if (line.startsWith("MetricSets") ) {
                            // MetricsSets
                            try {
                                stk.nextToken();
                                metricsSets = Integer.parseInt(stk.nextToken());
                            } catch (NumberFormatException e) {
                                throw new AfmFormatException("In line " + Integer.toString(state.lineNumber) + ". Reason: " + e.toString() + "- In: MetricSets");
                            }
                        }
                        // Chooses which of the three direction field sets the following lines
                        // fill. The number is parsed without a catch, so a non-numeric value
                        // escapes as NumberFormatException, and a number other than 0, 1 or 2
                        // leaves the mode unchanged.
                        if (line.startsWith("StartDirection") ) {
                            stk.nextToken();
                            switch (Integer.parseInt(stk.nextToken()) ) {
                                case 0:
                                    hasDirection0 = true; 
                                    mode = INHORIZONTAL;
                                    break;
                                case 1:
                                    hasDirection1 = true;
                                    mode = INVERTICALNOTALLWAYS;
                                    break;
                                case 2:
                                    hasDirection2 = true;
                                    mode = INVERTICALALLWAYS;
                                    break;
                                }
                            }
                        // Ends a descendent: depth goes back down, and parseLines returns straight
                        // to the parent's StartDescendent call, skipping the remaining tests for
                        // this line. Seen in the main font at depth 0, it is a format error.
                        if (line.startsWith("EndDescendent") ) {
                            if( state.depth == 0) {
                                throw new AfmFormatException("In line " + Integer.toString(state.lineNumber) + ". Reason: EndDescendent discovered in Main Afm-File enviroment.");            
                            }
                            // a disenfranchised font reached it's end
                            state.depth--;
                            return;
                        }
                        // Raises depth before the child is built, so the child starts in
                        // DISENFRANCHISED mode and reads the following lines from the shared
                        // reader up to its EndDescendent; the parent then resumes on the next
                        // line. The two hex tokens give the child's range, so '<0020> <007E>'
                        // yields 32 and 126.
                        if (line.startsWith("StartDescendent") ) {
                            stk.nextToken();
                            state.depth ++;
                            if( subfonts == null) {
                                subfonts = new Vector();
                                descendentFonts = subfonts;
                            }
                            AfmFontMetrics dfm = new AfmFontMetrics(
                                reader, state, parseHex( stk.nextToken()), parseHex( stk.nextToken())
                            );
                            // Descendents are kept in the order they appear, which is also the
                            // order in which appendTo writes them.
                            subfonts.add( dfm);
                        }
                        // The declared count is parsed only to reject a non-numeric value and is
                        // not kept; the count that appendTo writes comes from charMetrics.
                        if (line.startsWith("StartCharMetrics") ) {
                            // MetricsChar
                            try {
                                stk.nextToken();
                                Integer.parseInt(stk.nextToken());
                                mode = INCHARMETRICS;
                            } catch (NumberFormatException e) {
                                throw new AfmFormatException("In line " + Integer.toString(state.lineNumber) + ". Reason: " + e.toString() + "- In: MetricSets");
                            }
                        }
                        // Kern data, axis, master and composite sections are not stored: entering
                        // any of them switches to the skip mode, and sectionDepth records that a
                        // section is open.
                        if (line.startsWith("StartKernData")) {
                        	sectionDepth++;
                        	mode = INKERNDATA;
                        }
                        if (line.startsWith("StartAxis")) {
                        	sectionDepth++;
                        	mode = INKERNDATA;  // same mode ;-))
                        }
                        if (line.startsWith("StartMaster")) {
                        	sectionDepth++;
                        	mode = INKERNDATA; // same mode ;-))
                        }
                        if (line.startsWith("StartComposites")) {
                        	sectionDepth++;
                        	mode = INKERNDATA; // same mode ;-))
                        }
                    	break;
                    case INCHARMETRICS:
                        // EndCharMetrics returns to the header mode for the current nesting:
                        // DISENFRANCHISED for a descendent, INPUSROOT for the main font.
                        if( line.startsWith("EndCharMetrics")) {
                            if( state.depth > 0) {
                                mode = DISENFRANCHISED;
                            }
                            if( state.depth == 0) {
                                mode = INPUSROOT;
                            }
                        } else {
                            // Every other line in the block is one character metric; CharMetric
                            // parses the line itself, and its code and name are read back below.
                            CharMetric charMetric = new CharMetric( line);
                            // The key must be non-null, because it passes through new String and
                            // into a Hashtable, neither of which accepts null; each line therefore
                            // needs a C code of zero or more, or an N value.
                            String ckey = new String( charKey( line));
                            // Only the main font fills the width cache; descendents still record
                            // their codes in the shared state.
                            if( isMainFont) { // top level font
                                readCharWidth( line, state); 
                            }
                            // Recorded for main and descendent fonts alike, which is why the main
                            // font's final range spans all nesting levels. When two lines give the
                            // same key, the later metric replaces the earlier one in charMetrics,
                            // while charOrder lists the key twice; a repeated name likewise
                            // replaces the earlier entry in charMetricsByName.
                            state.recordCode( charMetric.getCode());
                            // put code in store
                            charMetrics.put( ckey, charMetric);
                            //put code in ordertracker
                            charOrder.add( ckey);
                            //and finally key under name too
                            if( charMetric.getName() != null)
                                charMetricsByName.put( new String( charMetric.getName()), charMetric);
                        }
                        break;
                    case INKERNDATA:
                        // Any of the four End lines closes the skipped section and returns to the
                        // header mode for the current depth: the two assignments together yield
                        // DISENFRANCHISED when depth is above zero and INPUSROOT otherwise. Lines
                        // in between, including Start and End lines with other names, are ignored.
                        if (line.startsWith("EndKernData")) {
                        	if (sectionDepth==0) {
                        		throw new AfmFormatException("Unexpected EndKernData");
                        	}
                        	sectionDepth--;
                        	mode = (state.depth > 0) ? (DISENFRANCHISED) : mode;
                        	if (state.depth == 0) { mode = INPUSROOT; }
                            }
                        if (line.startsWith("EndAxis")) {
                        	if (sectionDepth==0) {
                        		throw new AfmFormatException("Unexpected EndAxis");
                        	}
                        	sectionDepth--;
                        	mode = (state.depth > 0) ? (DISENFRANCHISED) : mode;
                        	if (state.depth == 0) { mode = INPUSROOT; }
                        }
                        if (line.startsWith("EndMaster")) {
                        	if (sectionDepth==0) {
                        		throw new AfmFormatException("Unexpected EndMaster");
                        	}
                        	sectionDepth--;
                        	mode = (state.depth > 0) ? (DISENFRANCHISED) : mode;
                        	if (state.depth == 0) { mode = INPUSROOT; }
                        }
                        if (line.startsWith("EndComposites")) {
                        	if (sectionDepth==0) {
                        		throw new AfmFormatException("Unexpected EndComposites");
                        	}
                        	sectionDepth--;
                        	mode = (state.depth > 0) ? (DISENFRANCHISED) : mode;
                        	if (state.depth == 0) { mode = INPUSROOT; }
                        }
                    	break;
                    case INHORIZONTAL:
                        // EndDirection returns to the header mode for the current depth; every
                        // other line may set one of the direction-0 metrics.
                        if (line.startsWith("EndDirection") ) {
                            mode = (state.depth > 0) ? DISENFRANCHISED : mode;
                            if (state.depth == 0) { mode = INPUSROOT; }
                        }
                        else {
                            if (line.startsWith("UnderlinePosition") ) {
                                try {
                                    stk.nextToken();
                                    underlinePosition0 = Float.parseFloat(stk.nextToken());
                                } catch (NumberFormatException e) {
                                    throw new AfmFormatException("In line " + Integer.toString(state.lineNumber) + ". Reason: " + e.toString() + "- In: UnderlinePosition");
                                }
                            }
                            if (line.startsWith("UnderlineThickness") ) {
                                try {
                                    stk.nextToken();
                                    underlineThickness0  = Float.parseFloat(stk.nextToken());
                                } catch (NumberFormatException e) {
                                    throw new AfmFormatException("In line " + Integer.toString(state.lineNumber) + ". Reason: " + e.toString() + "- In: UnderlineThickness");
                                }
                            }
                            if (line.startsWith("ItalicAngle") ) {
                                try {
                                    stk.nextToken();
                                    italicAngle0 = Float.parseFloat(stk.nextToken());
                                } catch (NumberFormatException e) {
                                    throw new AfmFormatException("In line " + Integer.toString(state.lineNumber) + ". Reason: " + e.toString() + "- In: ItalicAngle");
                                }
                            }
                            // Two numbers, x then y; both are parsed before either error can be
                            // reported, so a bad y leaves the new x already stored.
                            if (line.startsWith("CharWidth") ) {
                                try {
                                    stk.nextToken();
                                    charWidthX0 = Float.parseFloat(stk.nextToken());
                                    charWidthY0 = Float.parseFloat(stk.nextToken());
                                } catch (NumberFormatException e) {
                                    throw new AfmFormatException("In line " + Integer.toString(state.lineNumber) + ". Reason: " + e.toString() + "- In: CharWidth");
                                }
                            }
                            // Any value other than 'true', ignoring case, leaves the pitch marked
                            // as not fixed.
                            if (line.startsWith("IsFixedPitch") ) {
                                stk.nextToken();
                                //Pitch
                                String temp = stk.nextToken();
                                isFixedPitch0 = false;
                                if (temp.toLowerCase().trim().equals("true")) { isFixedPitch0 = true; }
                            }
                        }
                        break;
                    case INVERTICALNOTALLWAYS:
                        // Same handling as direction 0, writing the fields that end in 1.
                        if (line.startsWith("EndDirection") ) {
                            mode = (state.depth > 0) ? DISENFRANCHISED : mode;
                            if (state.depth == 0) { mode = INPUSROOT; }
                        }
                        else {
                            if (line.startsWith("UnderlinePosition") ) {
                                try {
                                    stk.nextToken();
                                    underlinePosition1 = Float.parseFloat(stk.nextToken());
                                } catch (NumberFormatException e) {
                                    throw new AfmFormatException("In line " + Integer.toString(state.lineNumber) + ". Reason: " + e.toString() + "- In: UnderlinePosition");
                                }
                            }
                            if (line.startsWith("UnderlineThickness") ) {
                                try {
                                    stk.nextToken();
                                    underlineThickness1  = Float.parseFloat(stk.nextToken());
                                } catch (NumberFormatException e) {
                                    throw new AfmFormatException("In line " + Integer.toString(state.lineNumber) + ". Reason: " + e.toString() + "- In: UnderlineThickness");
                                }
                            }
                            if (line.startsWith("ItalicAngle") ) {
                                try {
                                    stk.nextToken();
                                    italicAngle1 = Float.parseFloat(stk.nextToken());
                                } catch (NumberFormatException e) {
                                    throw new AfmFormatException("In line " + Integer.toString(state.lineNumber) + ". Reason: " + e.toString() + "- In: ItalicAngle");
                                }
                            }
                            if (line.startsWith("CharWidth") ) {
                                try {
                                    stk.nextToken();
                                    charWidthX1 = Float.parseFloat(stk.nextToken());
                                    charWidthY1 = Float.parseFloat(stk.nextToken());
                                } catch (NumberFormatException e) {
                                    throw new AfmFormatException("In line " + Integer.toString(state.lineNumber) + ". Reason: " + e.toString() + "- In: CharWidth");
                                }
                            }
                            if (line.startsWith("IsFixedPitch") ) {
                                stk.nextToken();
                                //Pitch
                                String temp = stk.nextToken();
                                isFixedPitch1 = false;
                                if (temp.toLowerCase().trim().equals("true")) { isFixedPitch1 = true; }
                            }
                        }
                        break;
                    case INVERTICALALLWAYS:
                        // Same handling as direction 0, writing the fields that end in 2.
                        if (line.startsWith("EndDirection") ) {
                            mode = (state.depth > 0) ? DISENFRANCHISED: mode;
                            if (state.depth == 0) { mode = INPUSROOT; }
                        }
                        else {
                            if (line.startsWith("UnderlinePosition") ) {
                                try {
                                    stk.nextToken();
                                    underlinePosition2 = Float.parseFloat(stk.nextToken());
                                } catch (NumberFormatException e) {
                                    throw new AfmFormatException("In line " + Integer.toString(state.lineNumber) + ". Reason: " + e.toString() + "- In: UnderlinePosition");
                                }
                            }
                            if (line.startsWith("UnderlineThickness") ) {
                                try {
                                    stk.nextToken();
                                    underlineThickness2 = Float.parseFloat(stk.nextToken());
                                } catch (NumberFormatException e) {
                                    throw new AfmFormatException("In line " + Integer.toString(state.lineNumber) + ". Reason: " + e.toString() + "- In: UnderlineThickness");
                                }
                            }
                            if (line.startsWith("ItalicAngle") ) {
                                try {
                                    stk.nextToken();
                                    italicAngle2 = Float.parseFloat(stk.nextToken());
                                } catch (NumberFormatException e) {
                                    throw new AfmFormatException("In line " + Integer.toString(state.lineNumber) + ". Reason: " + e.toString() + "- In: ItalicAngle");
                                }
                            }
                            if (line.startsWith("CharWidth") ) {
                            try {
                                    stk.nextToken();
                                    charWidthX2 = Float.parseFloat(stk.nextToken());
                                    charWidthY2 = Float.parseFloat(stk.nextToken());
                                } catch (NumberFormatException e) {
                                    throw new AfmFormatException("In line " + Integer.toString(state.lineNumber) + ". Reason: " + e.toString() + "- In: CharWidth");
                                }
                            }
                            if (line.startsWith("IsFixedPitch") ) {
                                stk.nextToken();
                                //Pitch
                                String temp = stk.nextToken();
                                isFixedPitch2 = false;
                                if (temp.toLowerCase().trim().equals("true")) { isFixedPitch2 = true; }
                            }
                        }
                        break;
                }
            }
        }
    }
    
    // parses a hexadecimal number, skipping all other characters
    private int parseHex( String hex) {
        // Builds the value in base 16 digit by digit and ignores every other character, so
        // '<00FF>' gives 255 and a token with no hex digit gives 0. More than eight hex digits
        // wrap around the int range.
        int num = 0;
        for( int i = 0; i<hex.length(); i++) {
            char chr = hex.charAt( i);
            if( chr>='0' && chr<='9') {
               num *= 16;
               // 0x30 is the character '0', so subtracting it yields the digit's value.
               num += chr - 0x30;
            }
            if( chr>='a' && chr<='f') {
               num *= 16;
               num += chr - 'a' + 10;
            }
            if( chr>='A' && chr<='F') {
               num *= 16;
               num += chr - 'A' + 10;
            }
        }
        return num;
    }
    
    // reads a CharWidth from a line like
    // C 111 ; WX 19200 ; CID 64;
    private void readCharWidth( String line, ParseState state) {
      // Scans the tokens for C and WX pairs. The code must come before the width on the line: if
      // WX is seen first, c is still -1 and the method returns. Codes 32 to 256 are stored at
      // index code minus 32, so 'C 65 ; WX 600 ;' sets charWidths[33] to 600.
      StringTokenizer stk = new StringTokenizer( line);
      int c = -1;
      // A malformed number ends the scan silently; widths stored from earlier lines remain in the
      // cache.
      try {
          
          while( stk.hasMoreTokens()) {
              String op = stk.nextToken();
              if( op.equals( "C"))
                 c = Integer.parseInt( stk.nextToken());
              if( op.equals( "WX")) {
                // The accepted codes map to indexes 0 to 224 of the 256-slot array; a code outside
                // them ends the scan of this line.
                if( c<32 || c>256) {
                   return;
                }
                // Allocated when the first width is stored, so it stays null for a font whose
                // metrics have no code in range.
                if( charWidths == null) {
                    charWidths = new float[ 256];
                }
                charWidths[ c-32] = Float.parseFloat( stk.nextToken());
           }
        }
      } catch( NumberFormatException e) {
      }
    }
    
    // will return the key with which the CharMetric on the line
    // should be inserted in the hashtable <code>charMetrics</code>
    // it could be a charCode a CIDvalue or the name of the
    // character.
    private String charKey( String line) {
        // Tries a code first, then a numeric N, then N as a name, giving keys such as '111 chr',
        // '64 cid' or 'space nam'; the suffix keeps a code and a CID with the same number apart.
        // Returns null when the line has no usable C or N.
        String ret = null;
        StringBuffer keygen = new StringBuffer();
        StringTokenizer stk = new StringTokenizer( line);
        
        int nvalue   = -1;
        int cvalue   = -1;
        String name  = null;
        
        // try to parse all the different possible keys
        while( stk.hasMoreTokens() && cvalue<0) {
            String k = stk.nextToken();
            if( k.equals( "C")) {
                // This parse is not guarded, so a non-numeric C value throws NumberFormatException
                // to the caller.
                cvalue = Integer.parseInt( stk.nextToken());
                if( cvalue>=0) {
                   break;
                }
            }
            // A numeric N counts as a CID and anything else is kept as a name; a later N token
            // replaces what an earlier one set.
            if( k.equals( "N")) {
                k = stk.nextToken();
                try {
                    nvalue = Integer.parseInt( k);
                } catch( NumberFormatException e) {
                    name = new String( k);
                    nvalue = -1;
                }
            }
        }
        if( cvalue >= 0) {
            keygen.append(cvalue).append(" chr");
            ret = new String( keygen);
        } else if( nvalue >= 0) {
            keygen.append(nvalue).append(" cid");
            ret = new String( keygen); 
        } else if( name != null) {
            keygen.append(name).append(" nam");
            ret = new String( keygen);
        }
        return ret;
    }
    
    /** Dump font metrics to a string. */
    @Override
    public String toString() {
        // Reuses appendTo, so the text is the same serialisation.
        StringBuffer sb = new StringBuffer();
        appendTo( sb);
        return new String( sb);
    }
    
    /**
     * append a the font to the buffer
     */
    public void appendTo( StringBuffer buf) {
        
        // Writes the font back as AFM text in a fixed key order rather than in the file's order. A
        // descendent also runs this, nested between StartDescendent and EndDescendent lines; it
        // then writes only its header keys and direction blocks, because the header line,
        // descendent list, char metrics and end marker all depend on isMainFont.
        if( isMainFont) {
            // The version written is always 1.0, whatever the source header said.
            buf.append("StartFontMetrics 1.0\n");
            
        }
        
        buf.append("MetricsSets ");
        buf.append(metricsSets);
        buf.append("\n");
        // FontName and Weight are written unconditionally, so a missing value appears as the text
        // null.
        buf.append("FontName ");
        buf.append(fontName);
        buf.append("\n");
        if (fullName != null) {
            buf.append("FullName ");
            buf.append(fullName);
            buf.append("\n");
        }
        if (familyName != null) {
            buf.append("FamilyName ");
            buf.append(familyName);
            buf.append("\n");
        }
        buf.append("Weight ");
        buf.append(weight);
        buf.append("\n");
        buf.append("FontBBox ");
        buf.append(bboxLlx);
        buf.append(' ');
        buf.append(bboxLly);
        buf.append(' ');
        buf.append(bboxUrx);
        buf.append(' ');
        buf.append(bboxUry);
        buf.append("\n");
        if (version != null) {
            buf.append("Version ");
            buf.append(version);
            buf.append("\n");
        }
        if (notice != null) {
            buf.append("Notice ");
            buf.append(notice);
            buf.append("\n");
        }
        // EncodingScheme and MappingScheme appear only for non-base fonts, and EscChar only for
        // mapping scheme 3.
        if (! isBaseFont) {
            if (encodingScheme != null) {
                buf.append("EncodingScheme ");
                buf.append(encodingScheme);
                buf.append("\n");
            }
            buf.append("MappingScheme ");
            buf.append(mappingScheme);
            buf.append("\n");
            if (mappingScheme==3) {
                buf.append("EscChar ");
                buf.append(escChar);
                buf.append("\n");
            }
        }
        if ( characterSet != null) {
            buf.append("CharacterSet ");
            buf.append(characterSet);
            buf.append("\n");
        }
        // Prefers the count declared in the file; otherwise it writes the number of encoded codes
        // counted during parsing, which is 0 for a descendent.
        if (characters > 0) {
            buf.append("Characters ");
            buf.append(characters);
            buf.append("\n");
        } else {
            buf.append("Characters ");
            buf.append(charCount);
            buf.append("\n");
        }
        buf.append("IsBaseFont ");
        buf.append(isBaseFont);
        buf.append("\n");
        // VVector and IsFixedV are written only when metricsSets is 2, regardless of what a
        // VVector line set.
        if (metricsSets == 2) {
            buf.append("VVector ");
            buf.append(vVectorX);
            buf.append(' ');
            buf.append(vVectorY);
            buf.append("\n");
            buf.append("IsFixedV ");
            buf.append(isFixedV);
            buf.append("\n");
        }
        buf.append("IsCIDFont ");
        buf.append(isCIDFont);
        buf.append("\n");
        // Measures that are still NaN from the reset were absent in the source and are skipped.
        if (!Float.isNaN(capHeight)) {
            buf.append("CapHeight ");
            buf.append(capHeight);
            buf.append("\n");
        }
        if (!Float.isNaN(xHeight)) {
            buf.append("XHeight ");
            buf.append(xHeight);
            buf.append("\n");
        }
        if (!Float.isNaN(ascender)) {
            buf.append("Ascender ");
            buf.append(ascender);
            buf.append("\n");
        }
        if (!Float.isNaN(descender)) {
            buf.append("Descender ");
            buf.append(descender);
            buf.append("\n");
        }
        if (!Float.isNaN(stdHW)) {
            buf.append("StdHW ");
            buf.append(stdHW);
            buf.append("\n");
        }
        if (!Float.isNaN(stdVW)) {
            buf.append("StdVW ");
            buf.append(stdVW);
            buf.append("\n");
        }
        // A direction block is written only if a StartDirection for that direction was read;
        // IsFixedPitch is always written inside the block, even when the source block had no such
        // line.
        if (hasDirection0) {
            buf.append("StartDirection 0\n");
            if (!Float.isNaN(underlinePosition0)) {
                buf.append("UnderlinePosition ");
                buf.append(underlinePosition0);
                buf.append("\n");
            }
            if (!Float.isNaN(underlineThickness0)) {
                buf.append("UnderlineThickness ");
                buf.append(underlineThickness0);
                buf.append("\n");
            }
            if (!Float.isNaN(italicAngle0)) {
                buf.append("ItalicAngle ");
                buf.append(italicAngle0);
                buf.append("\n");
            }
            if (!Float.isNaN(charWidthX0)) {
                buf.append("CharWidth ");
                buf.append(charWidthX0);
                buf.append(' ');
                buf.append(charWidthY0);
                buf.append("\n");
            }
            buf.append("IsFixedPitch ");
            buf.append(isFixedPitch0);
            buf.append("\n");
            buf.append("EndDirection\n");
        }
        if (hasDirection1) {
            buf.append("StartDirection 1\n");
            if (!Float.isNaN(underlinePosition1)) {
                buf.append("UnderlinePosition ");
                buf.append(underlinePosition1);
                buf.append("\n");
            }
            if (!Float.isNaN(underlineThickness1)) {
                buf.append("UnderlineThickness ");
                buf.append(underlineThickness1);
                buf.append("\n");
            }
            if (!Float.isNaN(italicAngle1)) {
                buf.append("ItalicAngle ");
                buf.append(italicAngle1);
                buf.append("\n");
            }
            if (!Float.isNaN(charWidthX1)) {
                buf.append("CharWidth ");
                buf.append(charWidthX1);
                buf.append(' ');
                buf.append(charWidthY1);
                buf.append("\n");
            }
            buf.append("IsFixedPitch ");
            buf.append(isFixedPitch1);
            buf.append("\n");
            buf.append("EndDirection\n");
        }
        if (hasDirection2) {
            buf.append("StartDirection 2\n");
            if (!Float.isNaN(underlinePosition2)) {
                buf.append("UnderlinePosition ");
                buf.append(underlinePosition2);
                buf.append("\n");
            }
            if (!Float.isNaN(underlineThickness2)) {
                buf.append("UnderlineThickness ");
                buf.append(underlineThickness2);
                buf.append("\n");
            }
            if (!Float.isNaN(italicAngle2)) {
                buf.append("ItalicAngle ");
                buf.append(italicAngle2);
                buf.append("\n");
            }
            if (!Float.isNaN(charWidthX2)) {
                buf.append("CharWidth ");
                buf.append(charWidthX2);
                buf.append(' ');
                buf.append(charWidthY2);
                buf.append("\n");
            }
            buf.append("IsFixedPitch ");
            buf.append(isFixedPitch2);
            buf.append("\n");
            buf.append("EndDirection\n");
        }
        
        // Descendents are written only by the main font, each with its range as four lowercase hex
        // digits: firstChar 32 gives '00020', which is trimmed to its last four characters,
        // '0020'. A value above 0xFFFF keeps only its last four digits.
        if( descendentFonts != null && isMainFont) {
            Enumeration fonts = descendentFonts.elements();
            while( fonts.hasMoreElements()) {
                buf.append("StartDescendent <");
                AfmFontMetrics font = (AfmFontMetrics) fonts.nextElement();
                String ha = "000"+Integer.toHexString( font.firstChar);
                String hb = "000"+Integer.toHexString( font.lastChar);
                buf.append( ha.substring( ha.length()-4, ha.length()));
                buf.append( "> <");
                buf.append( hb.substring( hb.length()-4, hb.length()));
                buf.append(">\n");
                // The recursion writes the descendent's own header and direction keys; its char
                // metrics are not written.
                font.appendTo( buf);
                buf.append("EndDescendent\n");
            }
        }
        
        // Char metrics follow charOrder, so they come out in arrival order. The count line uses
        // the number of distinct keys, and a key recorded twice is written twice, both times with
        // the metric stored last.
        if( isMainFont) {
            // Write CharMetrics
            buf.append("StartCharMetrics ");
            buf.append( charMetrics.size());
            buf.append("\n");
            Enumeration order = charOrder.elements();
            while( order.hasMoreElements()) {
                // Each stored CharMetric formats itself through its toString.
                buf.append( ( charMetrics.get( order.nextElement().toString())).toString());
                buf.append( '\n');
            }
            buf.append( "EndCharMetrics\n");
        }
        
        // Only the main font writes the closing marker.
        if( isMainFont) {
         buf.append("EndFontMetrics\n");
        }
        
    }
    
}

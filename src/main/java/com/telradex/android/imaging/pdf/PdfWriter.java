/*
 * Builds a PDF in memory with one page per added image and writes it to the output file when
 * saved. The constructor sets the header, creates the page tree and registers two Helvetica Type1
 * fonts that every page shares. addImage embeds the image as an XObject, either as a CCITT stream
 * taken from a PDF file or as the file's own DCT (JPEG) bytes. It then scales and centres the
 * image on a fixed page box, can add a repeated footer line, and appends the page to the tree.
 * save adds the document info, catalog and trailer, so it belongs after the pages are added.
 */
package com.telradex.android.imaging.pdf;

import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;
import com.telradex.pdf.core.afm.AfmFont;
import com.telradex.pdf.core.content.PdfContentFactory;
import com.telradex.pdf.core.text.PdfTextSource;
import com.telradex.pdf.document.DocumentCatalog;
import com.telradex.pdf.document.DocumentInfo;
import com.telradex.pdf.document.IndirectStream;
import com.telradex.pdf.document.PageTree;
import com.telradex.pdf.document.PdfPage;
import com.telradex.pdf.encoding.ColorSpaceName;
import com.telradex.pdf.encoding.FontResources;
import com.telradex.pdf.encoding.PdfEncoding;
import com.telradex.pdf.encoding.PdfRectangle;
import com.telradex.pdf.encoding.ProcSetArray;
import com.telradex.pdf.encoding.ResourceDictionary;
import com.telradex.pdf.font.Type1Font;
import com.telradex.pdf.PdfBoolean;
import com.telradex.pdf.PdfDictionary;
import com.telradex.pdf.PdfImage;
import com.telradex.pdf.PdfInteger;
import com.telradex.pdf.PdfName;
import com.telradex.pdf.PdfReal;
import com.telradex.pdf.PdfStream;
import com.telradex.pdf.PdfString;
import com.telradex.pdf.ops.ContentOperatorFactory;
import com.telradex.pdf.ops.ContentState;
import com.telradex.pdf.ops.PathBuilder;
import com.telradex.pdf.ops.PathOperator;
import com.telradex.pdf.ops.ResourceOperator;
import com.telradex.pdf.ops.RgbColorOperator;
import com.telradex.pdf.ops.TextOperator;
import com.telradex.pdf.writer.DocumentWriter;
import com.telradex.pdf.writer.PdfBody;
import com.telradex.pdf.writer.PdfHeader;
import com.telradex.pdf.writer.PdfTrailer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes PDF files. Each added image becomes one page of the output File.
 */
public class PdfWriter {

    private static FxLog log = LogFactory.getLogger(PdfWriter.class);

    private DocumentWriter document;
    private PdfBody writer;
    private PageTree pageTree;
    private File outputFile;
    private String footer;
    /**
     * Counts the pages added so far and also names each page's image XObject, such as Im0 and Im1,
     * so the names never clash between pages.
     */
    int pageCount;
    private AfmFont regularFont;
    private AfmFont boldFont;
    private FontResources fontResources;
    private PdfName helvFontRef;
    private PdfName boldFontRef;

    public PdfWriter(File outputFile, String footer) {
        this.outputFile = outputFile;
        this.footer = footer;
        document = new DocumentWriter();

        // set document header
        document.setHeader(new PdfHeader(1, 2));

        // get writer
        writer = document.getBody();

        // create page tree
        pageTree = new PageTree();
        // The page tree is added to the body first so that it has a reference before the pages and
        // the catalog point to it.
        writer.addObject(pageTree);

        // page counter
        pageCount = 0;

        // AFM fonts
        regularFont = new AfmFont("Helvetica", 12.0);
        boldFont = new AfmFont("Helvetica-Bold", 12.0);
        fontResources = new FontResources();

        // use the "Helv" font
        Type1Font font = new Type1Font();
        // "Helv" and "HeBo" are the resource names that content streams use to select these fonts;
        // the footer uses only "Helv".
        helvFontRef = new PdfName("Helv");
        font.setName(helvFontRef);
        font.setEncoding(PdfEncoding.WIN_ANSI_ENCODING);
        font.setBaseFont(Type1Font.HELVETICA);
        writer.addObject(font);

        // use the "Helv Bold" font
        Type1Font fontBold = new Type1Font();
        boldFontRef = new PdfName("HeBo");
        fontBold.setName(boldFontRef);
        fontBold.setEncoding(PdfEncoding.WIN_ANSI_ENCODING);
        fontBold.setBaseFont(Type1Font.HELVETICA_BOLD);
        writer.addObject(fontBold);

        // add to font resources
        fontResources.addFont(helvFontRef, font.getReference());
        // This one font resource set is added to the resources of every page that addImage
        // creates.
        fontResources.addFont(boldFontRef, fontBold.getReference());
        
    }

    /**
     * constrainX and constrainY are the image's pixel width and height. For a .pdf input they are
     * replaced by the extracted image size. A zero value makes the scale below infinite rather
     * than throwing.
     */
    public void addImage(final File imageFile, int constrainX, int constrainY) throws IOException {

        // open file
        FileInputStream in = new FileInputStream(imageFile);

        // create "image object"
        PdfName name = new PdfName("Im" + pageCount);
        PdfImage image;
        IndirectStream imageStream;
        // The branch depends only on the file name, and the match is case-sensitive, so "scan.PDF"
        // goes down the JPEG path.
        if (imageFile.getName().endsWith(".pdf")) {
            // image is a PDF file, parse CCITT image into image stream
            PdfImageExtractor extractor = new PdfImageExtractor(imageFile);
            byte[] data = extractor.getImageData();
            // A PDF with no extractable image fails the whole page before any object is added to
            // the body.
            if (data == null) {
                throw new IOException("No image data found in " + imageFile.getName());
            }
            constrainX = extractor.getImageWidth();
            constrainY = extractor.getImageHeight();
            extractor.getStreamLength();
            image = new PdfImage(name, new ByteArrayInputStream(data), true);
            imageStream = new IndirectStream(image);
            // Length is the extractor's encoded stream length, not the length of a decoded bitmap.
            image.setLength(new PdfInteger(extractor.getStreamLength()));

            // FILTER
            image.setFilter(PdfStream.CCITT_FAX_DECODE);

            // BITS PER COMPONENT
            image.setBitsPerComponent(new PdfInteger(1L));

            // COLOR SPACE
            image.setColorSpace(ColorSpaceName.DEVICE_GRAY);

            // WIDTH & HEIGHT
            image.setWidth(new PdfInteger(constrainX));
            image.setHeight(new PdfInteger(constrainY));
            image.setName(name);

            // DECODE PARAMS
            PdfDictionary params = new PdfDictionary();
            // K = -1 selects CCITT Group 4 decoding. Columns and Rows must match the image width
            // and height for the fax data to decode.
            params.put(new PdfName("K"), new PdfInteger(-1L));
            params.put(new PdfName("Columns"), new PdfInteger(constrainX));
            params.put(new PdfName("Rows"), new PdfInteger(constrainY));
            image.setDecodeParms(params);

            writer.addObject(imageStream);

        } else {
            // just copy image contents to image stream
            image = new PdfImage(name, in, true);
            // The stream reads the file as it is, so the bytes must already be DCT-encoded. Length
            // comes from the file size.
            imageStream = new IndirectStream(image);

            // FILTER
            image.setFilter(PdfStream.DCT_DECODE);

            // LENGTH
            image.setLength(new PdfInteger(imageFile.length()));

            // COLOR SPACE
            image.setColorSpace(ColorSpaceName.DEVICE_RGB);

            // BITS PER COMPONENT
            image.setBitsPerComponent(new PdfInteger(8L));

            // WIDTH & HEIGHT
            image.setWidth(new PdfInteger(constrainX));
            image.setHeight(new PdfInteger(constrainY));

            writer.addObject(imageStream);
        }

        // create page
        final int a4_width = 583;
        // The page box is 583 by 809 points, and every page gets this size whatever the image
        // size.
        final int a4_height = 809;
        PdfRectangle mediaBox = new PdfRectangle(0, 0, a4_width, a4_height);
        // calculate sizes
        double scale_x = (double) a4_width / constrainX;
        double scale_y = (double) a4_height / constrainY;
        // The smaller scale keeps the whole image on the page. For example, a 1000x2000 image
        // gives scale_x 0.583 and scale_y 0.4045, so the scale is 0.4045.
        double scale = Math.min(scale_x, scale_y);
        double aspect_ratio = 1.0 * constrainY / constrainX;
        double target_width = scale * constrainX;
        // This equals scale * constrainY. For the 1000x2000 example the target is 404.5 by 809.
        double target_height = target_width * aspect_ratio;
        // center the image on the page
        int offset_x = (int) ((a4_width - target_width) / 2);
        // The int cast truncates. The example gives an offset of (89, 0): (583 - 404.5) / 2 =
        // 89.25, and the height already fills the page.
        int offset_y = (int) ((a4_height - target_height) / 2);

        // Writes one diagnostic line per image to standard output rather than to the class logger.
        System.out.println(imageFile.getName()
            + "\t scale=" + scale + " (" + scale_x + "/" + scale_y + ")"
            + " aspect=" + aspect_ratio
            + " img(" + constrainX + "," + constrainY + ")"
            + "\t target(" + target_width + "," + target_height + ")"
            + " page(" + a4_width + "," + a4_height + ")"
            + " off(" + offset_x + "," + offset_y + ")");

        // set up resource dictionary
        ResourceDictionary resources = new ResourceDictionary();

        // add XObject resources
        PdfDictionary xObjectDict = new PdfDictionary();
        // Maps the image name to its stream reference, so that the name used in the content stream
        // resolves to this image.
        xObjectDict.put(name, imageStream.getReference());

        // add X_OBJECT into Resource dictionary
        resources.getDict().put(ResourceDictionary.X_OBJECT_KEY, xObjectDict);

        // add fonts
        resources.addFontResources(fontResources);

        // add proc set
        resources.addProcSet(new ProcSetArray(new PdfName("ImageB")));

        // text source
        PdfTextSource textSource = new PdfTextSource();

        // build content data
        IndirectStream contents;
        contents = new IndirectStream();
        ContentOperatorFactory factory;
        factory = new PdfContentFactory();

        // DRAWING THE CONTENT

        // allocate operators
        ContentState c = factory.getStateOperator(textSource);
        // All these operators write through the shared state c into textSource, so the content
        // comes out in the order of the calls below.
        RgbColorOperator s_c = factory.getColorOperator(c);
        PathOperator p = factory.getPathOperator(c);
        ResourceOperator r = factory.getResourceOperator(c);
        PathBuilder m = factory.getPathBuilder(c);
        factory.getPaintOperator(c);
        TextOperator text = factory.getTextOperator(c);

        // build background image
        m.beginPath();
        final double inset = 5;
        p.moveTo(inset, inset);
        // An image XObject is drawn in a unit square, so this cm matrix scales it to target_width
        // - 10 by target_height - 20 and moves it to (offset_x, offset_y + 5). The example gives
        // 394.5 by 789 at (89, 5).
        c.write(new PdfReal(1.0*target_width-10) + " 0 0 " + new PdfReal(1.0*target_width*aspect_ratio-20) + " "
                + new PdfReal(offset_x) + " " + new PdfReal(offset_y+inset) + " cm");
        // The image is drawn after the cm, so the scaling and offset apply to it.
        r.useResource(name);
        m.endPath();

        // footer
        if (footer != null) {

            // draw footer text
            m.beginPath();
            s_c.setRgbColor(0, 0, 0);
            p.moveTo(70,70);
            // Draws a black diagonal stroke, 32 units wide, from (70, 70) to (100, 100) before the
            // footer text.
            m.setLineWidth(32);
            p.lineTo(100,100);

            text.beginText();
            // The footer text is repeated five times, each copy set off by " - ".
            String sjishighc = " - " + footer + " - " + footer + " - " + footer + " - " + footer + " - "
                + footer + " - ";
            text.setFont(helvFontRef, 12);
            // The text is shown at (0, 0) in the Helv font at size 12, with "SJIS" passed as the
            // encoding argument and horizontal writing.
            text.showText(sjishighc, 0, 0, "SJIS", false/* isVertical */);
            text.endText();
            m.endPath();
        }

        // The content stream is taken from textSource only after all drawing calls, so anything
        // written to it later would not appear on the page.
        String bytes = textSource.toString();
        contents.getStream().setContent(new StringBuffer(bytes));

        // add contents
        writer.addObject(contents);

        // add page
        PdfPage page = new PdfPage();
        page.setMediaBox(mediaBox);

        PdfDictionary pdict = page.getDict();
        // The resource dictionary is placed straight into the page dictionary, so each page
        // carries its own copy of the XObject and font entries.
        pdict.put(PdfPage.RESOURCES, resources.getDict());
        page.setContents(contents.getReference());
        writer.addObject(page);

        // add to tree
        pageTree.addPage(page);

        // update stats
        ++pageCount;
    }

    /**
     * The title is stored in the document info together with a fixed creator string.
     */
    public void save(String documentTitle) throws IOException {

        // set up info
        DocumentInfo info = new DocumentInfo();
        info.setTitle(new PdfString(documentTitle));
        info.setCreator(new PdfString("Sample Document Producer"));
        writer.addObject(info);

        // setup the catalog
        DocumentCatalog catalog = new DocumentCatalog();
        // The catalog's Pages entry points to the single tree that holds every page added by
        // addImage.
        catalog.setPages(pageTree.getReference());
        PdfDictionary viewerPreferences = new PdfDictionary();
        // FitWindow asks viewers to size the window to the first page.
        viewerPreferences.put(new PdfName("FitWindow"), new PdfBoolean(true));
        catalog.setViewerPreferences(viewerPreferences);
        writer.addObject(catalog);

        // setup the trailer
        PdfTrailer trailer = document.getTrailer();
        trailer.setRoot(catalog.getReference());
        trailer.setInfo(info.getReference());
        // The trailer Size is one more than the catalog's object number, since the catalog is the
        // last object added to the body.
        trailer.setSize(new PdfInteger(catalog.getHeader().getNumber() + 1));

        // write it all out
        FileOutputStream out = new FileOutputStream(this.outputFile);
        // The whole in-memory document is written in one pass.
        document.write(out);
        out.close();
    }
}

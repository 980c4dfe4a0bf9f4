/*
 * Builds PDFs with PdfWriter and checks them with a strict PDFBox parse. The first test adds two
 * single-colour JPEGs and checks the xref size, the repeated footer text and the rendered colours.
 * The other two tests feed in a one-page PDF that faxPage writes byte by byte. They check that its
 * image stream is copied raw, with the right filter and length, whether the source's /Length is an
 * indirect reference or a plain number. Each writer gets its pages through addImage and is
 * finished by save.
 */
package com.telradex.android.imaging.pdf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSObjectKey;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.io.RandomAccessReadBufferedFile;
import org.apache.pdfbox.pdfparser.PDFParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PdfWriterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Strict parse: wrong xref offsets or stream lengths fail instead of being repaired. */
	private static PDDocument parse(File pdf) throws IOException {
		// false selects PDFBox's non-lenient parse.
		return new PDFParser(new RandomAccessReadBufferedFile(pdf)).parse(false);
	}

	private static PDImageXObject image(PDDocument doc, int page) throws IOException {
		// Looks up the XObject named "Im" plus the page index, so the image on page 0 must be
		// named /Im0.
		return (PDImageXObject) doc.getPage(page).getResources().getXObject(COSName.getPDFName("Im" + page));
	}

	private File jpeg(String name, Color color) throws IOException {
		BufferedImage img = new BufferedImage(400, 600, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 600; y++) {
			for (int x = 0; x < 400; x++) {
				// Every pixel has the same colour, so any sampled point shows it.
				img.setRGB(x, y, color.getRGB());
			}
		}
		File file = tmp.newFile(name);
		ImageIO.write(img, "jpg", file);
		return file;
	}

	private static void assertColor(Color expected, int rgb) {
		// JPEG shifts colours a little, so each channel may be off by up to 39.
		Color actual = new Color(rgb);
		assertTrue(expected + " != " + actual, Math.abs(expected.getRed() - actual.getRed()) < 40
				&& Math.abs(expected.getGreen() - actual.getGreen()) < 40
				&& Math.abs(expected.getBlue() - actual.getBlue()) < 40);
	}

	/** As Scan.createDocument: one writer, one page per JPEG, footer from wm.txt, save. */
	@Test
	public void twoJpegPagesGiveAPdfWithTheirImagesAndTheFooter() throws Exception {
		File pdf = new File(tmp.getRoot(), "scanjob.pdf");
		PdfWriter writer = new PdfWriter(pdf, "Scanned");
		// Each JPEG is passed with its pixel width and height.
		writer.addImage(jpeg("p0.jpg", Color.RED), 400, 600);
		writer.addImage(jpeg("p1.jpg", Color.BLUE), 400, 600);
		writer.save("scanjob");

		try (PDDocument doc = parse(pdf)) {
			assertEquals(2, doc.getNumberOfPages());
			long highest = 0;
			// Finds the highest object number in the xref table.
			for (COSObjectKey key : doc.getDocument().getXrefTable().keySet()) {
				highest = Math.max(highest, key.getNumber());
			}
			// The trailer's /Size must be one more than the highest object number, because object
			// 0 also counts.
			assertEquals(highest + 1, doc.getDocument().getTrailer().getInt(COSName.SIZE));
			// The title given to the writer is repeated between dashes in the footer.
			assertTrue(new PDFTextStripper().getText(doc).contains("- Scanned - Scanned - Scanned -"));
			Color[] colors = { Color.RED, Color.BLUE };
			PDFRenderer renderer = new PDFRenderer(doc);
			for (int i = 0; i < 2; i++) {
				// The embedded image keeps its 400 pixel width.
				assertEquals(400, image(doc, i).getWidth());
				// 72 dpi: one pixel a point; the image fills the page but a margin left and right
				BufferedImage page = renderer.renderImage(i);
				// The rendered page is 583 pixels, and so 583 points, wide.
				assertEquals(583, page.getWidth());
				// The sample at (291, 404), near the centre, shows that page's JPEG colour.
				assertColor(colors[i], page.getRGB(291, 404));
				// x = 8 lies in the left margin, which renders white.
				assertColor(Color.WHITE, page.getRGB(8, 404));
			}
		}
	}

	private static void write(ByteArrayOutputStream out, String text) throws IOException {
		// ISO-8859-1 writes one byte per char, so offsets taken from pdf.size() match the string
		// positions.
		out.write(text.getBytes("ISO-8859-1"));
	}

	/** A page as the fax converter writes it: CR line ends, image /Im1 with the given /Length. */
	private File faxPage(byte[] data, String length) throws IOException {
		// Five objects: catalog, page tree, page, and the image dictionary that ends with "stream"
		// and CR LF, plus object 5, which holds only the byte count of the data.
		String[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /Resources << /XObject << /Im1 4 0 R >> >> >>",
				"<< /Type /XObject /Subtype /Image /Width 16 /Height 4 /Length " + length + " >>\rstream\r\n", "" + data.length };
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		List<Integer> offsets = new ArrayList<Integer>();
		write(pdf, "%PDF-1.3\r");
		for (int i = 0; i < objects.length; i++) {
			// Records where each object starts, for its xref entry.
			offsets.add(pdf.size());
			write(pdf, (i + 1) + " 0 obj\r" + objects[i]);
			// After object 4, at index 3, come the raw data bytes and endstream.
			if (i == 3) {
				pdf.write(data);
				write(pdf, "\r\nendstream");
			}
			write(pdf, "\rendobj\r");
		}
		// The xref table starts here, and startxref points at this offset.
		int xref = pdf.size();
		// Six entries: the free object 0 followed by the five objects.
		write(pdf, "xref\r0 6\r0000000000 65535 f\r");
		for (int offset : offsets) {
			// Each entry holds a 10-digit offset, generation 00000 and n for in use.
			write(pdf, String.format("%010d 00000 n\r", offset));
		}
		// /Size 6 counts object 0 and the five objects.
		write(pdf, "trailer\r<< /Size 6 /Root 1 0 R >>\rstartxref\r" + xref + "\r%%EOF\r");
		File file = tmp.newFile("page.pdf");
		FileOutputStream out = new FileOutputStream(file);
		pdf.writeTo(out);
		out.close();
		return file;
	}

	@Test
	public void aPdfPageGivesItsG4ImageWithItsLength() throws Exception {
		// Compared below byte for byte as they are, without being decoded.
		byte[] data = { 0x26, (byte) 0xa0, 0x11, 0x7f, 0x00, (byte) 0xff, 0x42, 0x08 };
		File pdf = new File(tmp.getRoot(), "fax.pdf");
		// No footer title is given for this writer.
		PdfWriter writer = new PdfWriter(pdf, null);
		// A PDF page is passed to addImage with width and height 0. Its /Length is an indirect
		// reference to object 5.
		writer.addImage(faxPage(data, "5 0 R"), 0, 0);
		writer.save("fax");

		try (PDDocument doc = parse(pdf)) {
			PDImageXObject image = image(doc, 0);
			assertEquals(16, image.getWidth());
			COSStream stream = image.getCOSObject();
			// The source dictionary names no filter, so the writer set CCITTFaxDecode itself.
			assertEquals(COSName.CCITTFAX_DECODE, stream.getCOSName(COSName.FILTER));
			// The output /Length is the resolved number, 8 here.
			assertEquals(data.length, stream.getLength());
			// createRawInputStream gives the bytes without decoding, so they must equal the source
			// data.
			assertArrayEquals(data, stream.createRawInputStream().readAllBytes());
		}
		// Checks that the writer left no out.blob in the working directory.
		assertFalse("nothing is written to the working directory", new File("out.blob").exists());
	}

	@Test
	public void aPdfPageWithADirectLengthGivesItsImage() throws Exception {
		byte[] data = { 0x26, (byte) 0xa0, 0x11, 0x7f };
		File pdf = new File(tmp.getRoot(), "fax.pdf");
		PdfWriter writer = new PdfWriter(pdf, null);
		// /Length is given as the number 4 directly in the dictionary.
		writer.addImage(faxPage(data, "" + data.length), 0, 0);
		writer.save("fax");

		try (PDDocument doc = parse(pdf)) {
			// The four raw bytes come through unchanged.
			assertArrayEquals(data, image(doc, 0).getCOSObject().createRawInputStream().readAllBytes());
		}
	}
}

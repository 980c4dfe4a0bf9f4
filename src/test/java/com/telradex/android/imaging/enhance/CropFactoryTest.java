/*
 * Runs the Crop from CropFactory.createCrop(false) on synthetic photographs and checks its output
 * with ImageIO and PDFBox. straighten maps a drawn quadrilateral onto its bounding box, the way
 * the distortion screen calls it, and can apply a filter. Two tests then look at the grey levels
 * of the result. The last test joins two whole pages into one multi-page TIFF and then into one
 * PDF.
 */
package com.telradex.android.imaging.enhance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import com.telradex.android.graphics.Polygon;
import com.telradex.android.imaging.jni.Crop;
import com.telradex.android.imaging.jni.CropOptions;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;

/** The crop engine as its callers use it (CropFactory.createCrop gives JpegCrop, run by the libfximaging stand-in). */
@RunWith(RobolectricTestRunner.class)
public class CropFactoryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A photographed page: a mid-grey quadrilateral with a black line of "text" on a dark ground. */
	private File photo(String name) throws Exception {
		BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(30, 30, 30));
		g.fillRect(0, 0, 400, 300);
		g.setColor(new Color(170, 170, 170));
		// The corners in clockwise order from top left are (60,40), (330,60), (350,260) and
		// (40,250), so no side is parallel to an axis.
		g.fillPolygon(new int[] { 60, 330, 350, 40 }, new int[] { 40, 60, 260, 250 }, 4);
		g.setColor(Color.BLACK);
		// A 100 by 6 black bar near the middle gives the mono test its dark pixels.
		g.fillRect(150, 140, 100, 6);
		g.dispose();
		File f = tmp.newFile(name);
		ImageIO.write(img, "jpeg", f);
		return f;
	}

	/** DistortionCorrectionActivity's call: c is polygon point 3, d point 2, target the bounding box. */
	private BufferedImage straighten(int enhancerAlg) throws Exception {
		File in = photo("page.jpg"), out = new File(tmp.getRoot(), "corr_page.jpg");
		// The same four corners as drawn, given as x,y pairs.
		Polygon trapezoid = new Polygon(new float[] { 60, 40, 330, 60, 350, 260, 40, 250 });
		PointF[] p = trapezoid.getPoints();
		Crop crop = CropFactory.createCrop(false);
		// Corners are passed as points 0, 1, 3, 2, and the target size is the polygon's width and
		// height. The call must return 0.
		assertEquals(0, crop.transformFile(in.getAbsolutePath(), out.getAbsolutePath(),
				(int) p[0].x, (int) p[0].y, (int) p[1].x, (int) p[1].y, (int) p[3].x, (int) p[3].y, (int) p[2].x, (int) p[2].y,
				0, 0, 0, 0, (int) trapezoid.getWidth(), (int) trapezoid.getHeight(), 0.0f, 0.0f, enhancerAlg, 0, 90, 106));
		return ImageIO.read(out);
	}

	private static int grey(BufferedImage img, int x, int y) {
		// The first band's sample at the pixel, from 0 to 255.
		return img.getRaster().getSample(x, y, 0);
	}

	@Test
	public void straightensThePageToFillTheBoundingBox() throws Exception {
		BufferedImage res = straighten(0);
		// The bounding box of x 40..350 and y 40..260 is 310 by 220.
		assertEquals(310, res.getWidth());
		assertEquals(220, res.getHeight());
		// Rows 4 pixels in from the top and bottom stay above 120, so the grey page reaches those
		// edges with none of the dark ground left.
		for (int x = 4; x < 306; x++) {
			assertTrue(grey(res, x, 4) > 120 && grey(res, x, 215) > 120);
		}
		// The same holds for columns 4 pixels in from the left and right.
		for (int y = 4; y < 216; y++) {
			assertTrue(grey(res, 4, y) > 120 && grey(res, 305, y) > 120);
		}
	}

	@Test
	public void monoFilterLeavesOnlyBlackAndWhite() throws Exception {
		BufferedImage res = straighten(Crop.FILTER_MONO);
		// n is the total pixel count, 310 * 220 = 68200 for this output.
		int black = 0, white = 0, n = res.getWidth() * res.getHeight();
		for (int y = 0; y < res.getHeight(); y++) {
			for (int x = 0; x < res.getWidth(); x++) {
				int v = grey(res, x, y);
				// Below 48 counts as black and above 207 as white; values in between count as
				// neither.
				black += v < 48 ? 1 : 0;
				white += v > 207 ? 1 : 0;
			}
		}
		// JPEG leaves a little ringing at the edges of the text
		assertTrue(black + white > n * 99 / 100);
		// The bar covers 600 pixels in the photo, so more than 300 black pixels shows the text
		// survived, and the page must make more than half of the image white.
		assertTrue(black > 300 && white > n / 2);
	}

	/** Fax.createDocument: whole pages at their size, G4, into one TIFF (100) or PDF (101, named .tif). */
	@Test
	public void makesMultiPageTiffG4AndPdf() throws Exception {
		String[] pages = { photo("p1.jpg").getAbsolutePath(), photo("p2.jpg").getAbsolutePath() };
		CropOptions[] options = new CropOptions[2];
		for (int i = 0; i < 2; i++) {
			// The corner fields are -1 and the size is the photo's own 400 by 300.
			options[i] = new CropOptions(-1, -1, -1, -1, -1, -1, -1, -1, 400, 300, -1.0f, 0.0f, 0, 0, 80, 52);
		}
		Crop crop = CropFactory.createCrop(false);
		File tif = new File(tmp.getRoot(), "faxjob.00000001.tif");
		// Both pages go into the one file at the given path, and the call must return 0.
		assertEquals(0, crop.transformFiles(pages, tif.getAbsolutePath(), options, 100));
		try (ImageInputStream in = ImageIO.createImageInputStream(tif)) {
			ImageReader reader = ImageIO.getImageReaders(in).next();
			reader.setInput(in);
			assertEquals(2, reader.getNumImages(true));
			// ImageIO's standard metadata tree for the second image, to read its compression name.
			Element meta = (Element) reader.getImageMetadata(1).getAsTree("javax_imageio_1.0");
			// CCITT T.6 is the standard name for G4 compression.
			assertEquals("CCITT T.6", ((Element) meta.getElementsByTagName("CompressionTypeName").item(0)).getAttribute("value"));
			// The second page keeps the photo's 400 pixel width.
			assertEquals(400, reader.getWidth(1));
		}

		File pdfAsTif = new File(tmp.getRoot(), "faxjob.00000002.tif");
		// Format 101 is given a .tif path, yet the PDF is read from the same name ending in .pdf.
		assertEquals(0, crop.transformFiles(pages, pdfAsTif.getAbsolutePath(), options, 101));
		try (PDDocument pdf = Loader.loadPDF(new File(tmp.getRoot(), "faxjob.00000002.pdf"))) {
			assertEquals(2, pdf.getNumberOfPages());
		}
	}
}

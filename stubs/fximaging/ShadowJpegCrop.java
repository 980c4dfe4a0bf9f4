/*
 * transformFile packs its arguments into one CropOptions and goes through transformFiles, which
 * decodes every input before it writes anything, so one missing or unreadable input returns 2 with
 * no output. page() warps each page through a projective map sampled bilinearly, flip() turns it
 * by whole quarter turns, and then it is filtered; mono and whiteboard compare each pixel with the
 * local mean and deviation over a window of windowSize (default 32), taken from integral images.
 * fileFormat, or the first page's format when it is 0, picks the writer. writeTiff and writePdf
 * read each page's own format and quality, while JPEG and PNG output write only the first page.
 */
package fximaging;

import com.telradex.android.imaging.jni.Crop;
import com.telradex.android.imaging.jni.CropOptions;
import com.telradex.android.imaging.jni.JpegCrop;
import com.telradex.android.imaging.jni.TranOptions;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.CCITTFactory;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native imaging library libfximaging, whose JNI methods JpegCrop declares (no
 * .so ships). A Robolectric shadow of JpegCrop (registered in robolectric.properties) that does the
 * work with the JDK's image I/O (JPEG, PNG, TIFF incl. CCITT T.6) and PDFBox:
 * transformFile warps the quad a (top left), b (top right), c (bottom left), d (bottom right) to a
 * targetWidth x targetHeight rectangle (corners -1: whole image; size 0: from the quad's edges),
 * rotates by rotDegrees, applies the filter (0 none, 'm'/'M' adaptive mono, 'g'/'G' grey,
 * 'w'/'W'/'V' whiteboard) and writes imgFormat ('j' JPEG, 'N' PNG, '4' '3' '0' 'p' 'z' TIFF,
 * 'P' PDF). transformFiles writes the pages into one multi-page TIFF ('d') or PDF ('e'; a ".tif"
 * output name is written as ".pdf"). jpegTran rotates and flips (re-encoded, not lossless),
 * pdfJoin concatenates PDFs. Returns 0 on success, 1 on an I/O error, 2 for a missing input,
 * 99 for an unsupported format.
 */
@Implements(JpegCrop.class)
public class ShadowJpegCrop {

	@Implementation
	protected int transformFile(String filenameIn, String filenameOut,
			int ax, int ay, int bx, int by, int cx, int cy, int dx, int dy,
			int mapx, int mapy, int mapdx, int mapdy, int targetWidth, int targetHeight,
			float dpi, float rotDegrees,
			int filter, int antialias, int quality, int imgFormat,
			float kFactor, float kSaturation, int windowSize, int colorQuant,
			float satThreshold) {
		CropOptions o = new CropOptions(ax, ay, bx, by, cx, cy, dx, dy, targetWidth, targetHeight, dpi,
				rotDegrees, filter, antialias, quality, imgFormat, kFactor, kSaturation, windowSize,
				colorQuant, satThreshold);
		return transformFiles(new String[] { filenameIn }, filenameOut, new CropOptions[] { o }, 0);
	}

	@Implementation
	protected int transformFiles(String[] filenamesIn, String filenameOut, CropOptions[] options, int fileFormat) {
		try {
			BufferedImage[] pages = new BufferedImage[filenamesIn.length];
			for (int i = 0; i < pages.length; i++) {
				File in = new File(filenamesIn[i]);
				BufferedImage src = in.isFile() ? ImageIO.read(in) : null;
				if (src == null) {
					return 2;
				}
				pages[i] = page(src, options[i]);
			}
			int format = fileFormat == 0 ? options[0].format : fileFormat;
			if (format == Crop.FILE_MULTIPAGE_TIFF) {
				return writeTiff(pages, options, filenameOut);
			} else if (format == Crop.FILE_MULTIPAGE_PDF || format == Crop.FORMAT_TIFF_PDF) {
				return writePdf(pages, options, fileFormat == 0 || !filenameOut.endsWith(".tif") ? filenameOut
						: filenameOut.substring(0, filenameOut.length() - 3) + "pdf");
			} else if (format == Crop.FORMAT_JPEG || format == Crop.FORMAT_PNG) {
				ImageWriter w = ImageIO.getImageWritersByFormatName(format == Crop.FORMAT_JPEG ? "jpeg" : "png").next();
				ImageWriteParam p = w.getDefaultWriteParam();
				if (format == Crop.FORMAT_JPEG) {
					p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
					p.setCompressionQuality(quality(options[0]) / 100f);
				}
				return write(w, new BufferedImage[] { format == Crop.FORMAT_JPEG ? grey(pages[0], false) : pages[0] },
						new ImageWriteParam[] { p }, filenameOut);
			} else if (tiffCompression(format) != null) {
				return writeTiff(pages, options, filenameOut);
			}
			return 99;
		} catch (IOException e) {
			return 1;
		}
	}

	@Implementation
	protected int jpegTran(String filenameIn, String filenameOut, TranOptions options) {
		try {
			File in = new File(filenameIn);
			BufferedImage src = in.isFile() ? ImageIO.read(in) : null;
			if (src == null) {
				return 2;
			}
			int op = options.transCommand == TranOptions.CMD_TRANS_ROTATE ? ((options.rotationDegrees % 360 + 360) % 360) / 90
					: options.transCommand + 3;
			BufferedImage out = flip(src, op);
			if (options.grayscale) {
				out = grey(out, true);
			}
			return ImageIO.write(out, "jpeg", new File(filenameOut)) ? 0 : 1;
		} catch (IOException e) {
			return 1;
		}
	}

	@Implementation
	protected int pdfJoin(String[] filenamesIn, String filenameOut) {
		try {
			PDFMergerUtility merger = new PDFMergerUtility();
			for (String in : filenamesIn) {
				if (!new File(in).isFile()) {
					return 2;
				}
				merger.addSource(new File(in));
			}
			merger.setDestinationFileName(filenameOut);
			merger.mergeDocuments(IOUtils.createMemoryOnlyStreamCache());
			return 0;
		} catch (IOException e) {
			return 1;
		}
	}

	/** Warp, rotation and filter of one page. */
	private static BufferedImage page(BufferedImage src, CropOptions o) {
		int w = src.getWidth(), h = src.getHeight();
		double[] q = { o.aX, o.aY, o.bX, o.bY, o.dX, o.dY, o.cX, o.cY }; // around: a, b, d, c
		if (o.aX < 0 && o.aY < 0 && o.bX < 0 && o.bY < 0 && o.cX < 0 && o.cY < 0 && o.dX < 0 && o.dY < 0) {
			q = new double[] { 0, 0, w, 0, w, h, 0, h };
		}
		int tw = o.targetWidth, th = o.targetHeight;
		if (tw <= 0 || th <= 0) {
			tw = (int) Math.round(Math.max(Math.hypot(q[2] - q[0], q[3] - q[1]), Math.hypot(q[4] - q[6], q[5] - q[7])));
			th = (int) Math.round(Math.max(Math.hypot(q[6] - q[0], q[7] - q[1]), Math.hypot(q[4] - q[2], q[5] - q[3])));
		}
		// projective map of the unit square onto the quad (0,0)->a, (1,0)->b, (1,1)->d, (0,1)->c
		double sx = q[0] - q[2] + q[4] - q[6], sy = q[1] - q[3] + q[5] - q[7];
		double dx1 = q[2] - q[4], dx2 = q[6] - q[4], dy1 = q[3] - q[5], dy2 = q[7] - q[5];
		double den = dx1 * dy2 - dx2 * dy1;
		double g = (sx * dy2 - dx2 * sy) / den, k = (dx1 * sy - sx * dy1) / den;
		double a11 = q[2] - q[0] + g * q[2], a21 = q[6] - q[0] + k * q[6];
		double a12 = q[3] - q[1] + g * q[3], a22 = q[7] - q[1] + k * q[7];
		int[] in = src.getRGB(0, 0, w, h, null, 0, w);
		int[] out = new int[tw * th];
		for (int j = 0; j < th; j++) {
			double v = (j + 0.5) / th;
			for (int i = 0; i < tw; i++) {
				double u = (i + 0.5) / tw;
				double z = g * u + k * v + 1;
				double x = (a11 * u + a21 * v + q[0]) / z - 0.5, y = (a12 * u + a22 * v + q[1]) / z - 0.5;
				out[j * tw + i] = bilinear(in, w, h, x, y);
			}
		}
		BufferedImage img = new BufferedImage(tw, th, BufferedImage.TYPE_INT_RGB);
		img.setRGB(0, 0, tw, th, out, 0, tw);
		int turns = ((Math.round(o.rotationDegrees) % 360 + 360) % 360) / 90;
		return filter(turns == 0 ? img : flip(img, turns), o);
	}

	private static int bilinear(int[] px, int w, int h, double x, double y) {
		x = Math.max(0, Math.min(w - 1, x));
		y = Math.max(0, Math.min(h - 1, y));
		int x0 = (int) x, y0 = (int) y, x1 = Math.min(x0 + 1, w - 1), y1 = Math.min(y0 + 1, h - 1);
		double fx = x - x0, fy = y - y0;
		int rgb = 0;
		for (int s = 16; s >= 0; s -= 8) {
			double c = ((px[y0 * w + x0] >> s & 255) * (1 - fx) + (px[y0 * w + x1] >> s & 255) * fx) * (1 - fy)
					+ ((px[y1 * w + x0] >> s & 255) * (1 - fx) + (px[y1 * w + x1] >> s & 255) * fx) * fy;
			rgb |= (int) Math.round(c) << s;
		}
		return rgb;
	}

	/**
	 * op 0 none, 1/2/3 rotate clockwise by 90/180/270, then jpegTran's commands 1 flip H,
	 * 2 flip V, 3 transpose, 4 transverse as 4..7.
	 */
	private static BufferedImage flip(BufferedImage src, int op) {
		int w = src.getWidth(), h = src.getHeight();
		boolean swap = op == 1 || op == 3 || op == 6 || op == 7;
		BufferedImage out = new BufferedImage(swap ? h : w, swap ? w : h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < out.getHeight(); y++) {
			for (int x = 0; x < out.getWidth(); x++) {
				int sx, sy;
				switch (op) {
				case 1: sx = y; sy = h - 1 - x; break;
				case 2: sx = w - 1 - x; sy = h - 1 - y; break;
				case 3: sx = w - 1 - y; sy = x; break;
				case 4: sx = w - 1 - x; sy = y; break;
				case 5: sx = x; sy = h - 1 - y; break;
				case 6: sx = y; sy = x; break;
				case 7: sx = w - 1 - y; sy = h - 1 - x; break;
				default: sx = x; sy = y;
				}
				out.setRGB(x, y, src.getRGB(sx, sy));
			}
		}
		return out;
	}

	private static BufferedImage filter(BufferedImage img, CropOptions o) {
		int f = o.filter;
		if (f == Crop.FILTER_GREY || f == Crop.FILTER_GREY_SOSQ) {
			return grey(img, true);
		}
		boolean mono = f == Crop.FILTER_MONO || f == Crop.FILTER_MONO_NOSQ;
		boolean board = f == Crop.FILTER_WHITEBOARD || f == Crop.FILTER_WHITEBOARD_THRESHOLD
				|| f == Crop.FILTER_WHITEBOARD_THRESHOLD_NOSQ;
		if (!mono && !board) {
			return img;
		}
		int w = img.getWidth(), h = img.getHeight();
		int[] px = img.getRGB(0, 0, w, h, null, 0, w);
		// integral images of the grey values and their squares, one extra row and column of 0
		long[] sum = new long[(w + 1) * (h + 1)], sq = new long[(w + 1) * (h + 1)];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int l = luma(px[y * w + x]);
				int i = (y + 1) * (w + 1) + x + 1;
				sum[i] = l + sum[i - 1] + sum[i - w - 1] - sum[i - w - 2];
				sq[i] = (long) l * l + sq[i - 1] + sq[i - w - 1] - sq[i - w - 2];
			}
		}
		int r = Math.max(1, (o.windowSize > 0 ? o.windowSize : 32) / 2);
		double kf = o.kFactor > 0 ? o.kFactor : 0.105;
		float satThr = o.satThreshold > 0 ? o.satThreshold : 0.22f;
		int quant = o.colorQuant > 0 ? o.colorQuant : 30;
		BufferedImage out = new BufferedImage(w, h, mono ? BufferedImage.TYPE_BYTE_BINARY : BufferedImage.TYPE_INT_RGB);
		float[] hsb = new float[3];
		for (int y = 0; y < h; y++) {
			int y0 = Math.max(0, y - r), y1 = Math.min(h, y + r + 1);
			for (int x = 0; x < w; x++) {
				int x0 = Math.max(0, x - r), x1 = Math.min(w, x + r + 1);
				int n = (x1 - x0) * (y1 - y0);
				long s = sum[y1 * (w + 1) + x1] - sum[y0 * (w + 1) + x1] - sum[y1 * (w + 1) + x0] + sum[y0 * (w + 1) + x0];
				long s2 = sq[y1 * (w + 1) + x1] - sq[y0 * (w + 1) + x1] - sq[y1 * (w + 1) + x0] + sq[y0 * (w + 1) + x0];
				double mean = (double) s / n;
				double sd = Math.sqrt(Math.max(0, (double) s2 / n - mean * mean));
				double t = mean * (1 + kf * (sd / 128 - 1));
				int p = px[y * w + x];
				int bw = luma(p) > t ? 0xFFFFFF : 0;
				if (board) {
					java.awt.Color.RGBtoHSB(p >> 16 & 255, p >> 8 & 255, p & 255, hsb);
					if (hsb[1] > satThr) {
						float hue = Math.round(hsb[0] * 360 / quant) * quant / 360f;
						bw = java.awt.Color.HSBtoRGB(hue, 1f, hsb[2]) & 0xFFFFFF;
					}
				}
				out.setRGB(x, y, bw);
			}
		}
		return out;
	}

	private static int luma(int rgb) {
		return ((rgb >> 16 & 255) * 299 + (rgb >> 8 & 255) * 587 + (rgb & 255) * 114) / 1000;
	}

	/** Grey copy; with always false only of a bilevel image (JPEG cannot hold 1 bit). */
	private static BufferedImage grey(BufferedImage img, boolean always) {
		if (!always && img.getType() != BufferedImage.TYPE_BYTE_BINARY) {
			return img;
		}
		BufferedImage g = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
		g.getGraphics().drawImage(img, 0, 0, null);
		return g;
	}

	private static BufferedImage binary(BufferedImage img) {
		if (img.getType() == BufferedImage.TYPE_BYTE_BINARY) {
			return img;
		}
		BufferedImage b = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				b.setRGB(x, y, luma(img.getRGB(x, y)) >= 128 ? 0xFFFFFF : 0);
			}
		}
		return b;
	}

	private static int quality(CropOptions o) {
		return o.comprQuality > 0 && o.comprQuality <= 100 ? o.comprQuality : 80;
	}

	private static String tiffCompression(int format) {
		switch (format) {
		case Crop.FORMAT_TIFF_G4: return "CCITT T.6";
		case Crop.FORMAT_TIFF_G3: return "CCITT T.4";
		case Crop.FORMAT_PACKBITS: return "PackBits";
		case Crop.FORMAT_DEFLATE: return "Deflate";
		case Crop.FORMAT_JPEG: return "JPEG";
		case Crop.FORMAT_TIFF_NONE: return "";
		default: return null;
		}
	}

	private static int writeTiff(BufferedImage[] pages, CropOptions[] options, String out) throws IOException {
		ImageWriter w = ImageIO.getImageWritersByFormatName("tiff").next();
		ImageWriteParam[] params = new ImageWriteParam[pages.length];
		for (int i = 0; i < pages.length; i++) {
			String c = tiffCompression(options[i].format);
			if (c == null) {
				return 99;
			}
			params[i] = w.getDefaultWriteParam();
			if (c.startsWith("CCITT")) {
				pages[i] = binary(pages[i]);
			} else if (c.equals("JPEG")) {
				pages[i] = grey(pages[i], false);
			}
			if (c.length() > 0) {
				params[i].setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				params[i].setCompressionType(c);
			}
		}
		return write(w, pages, params, out);
	}

	private static int write(ImageWriter w, BufferedImage[] pages, ImageWriteParam[] params, String out) throws IOException {
		File f = new File(out);
		f.delete();
		try (ImageOutputStream ios = ImageIO.createImageOutputStream(f)) {
			w.setOutput(ios);
			if (pages.length == 1) {
				w.write(null, new IIOImage(pages[0], null, null), params[0]);
			} else {
				w.prepareWriteSequence(null);
				for (int i = 0; i < pages.length; i++) {
					w.writeToSequence(new IIOImage(pages[i], null, null), params[i]);
				}
				w.endWriteSequence();
			}
		} finally {
			w.dispose();
		}
		return 0;
	}

	/** One page per image at its resolution (default 200 dpi): CCITT G4 for bilevel pages, else JPEG. */
	private static int writePdf(BufferedImage[] pages, CropOptions[] options, String out) throws IOException {
		try (PDDocument doc = new PDDocument()) {
			for (int i = 0; i < pages.length; i++) {
				BufferedImage img = pages[i];
				int fmt = options[i].format;
				PDImageXObject x = img.getType() == BufferedImage.TYPE_BYTE_BINARY || fmt == Crop.FORMAT_TIFF_G4
						|| fmt == Crop.FORMAT_TIFF_G3 ? CCITTFactory.createFromImage(doc, binary(img))
						: JPEGFactory.createFromImage(doc, img, quality(options[i]) / 100f);
				float scale = 72f / (options[i].resolutionDPI > 0 ? options[i].resolutionDPI : 200f);
				PDPage page = new PDPage(new PDRectangle(img.getWidth() * scale, img.getHeight() * scale));
				doc.addPage(page);
				try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
					cs.drawImage(x, 0, 0, img.getWidth() * scale, img.getHeight() * scale);
				}
			}
			doc.save(new File(out));
		}
		return 0;
	}
}

package com.telradex.android.imaging.page;

import static java.lang.Math.abs;
import static java.lang.Math.sqrt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import com.telradex.android.graphics.BitmapManager;
import com.telradex.android.graphics.BitmapUtils;
import com.telradex.android.graphics.Polygon;
import com.telradex.android.math.DoubleMatrix;

/**
 * Class responsible for correcting perspective distortions. Allowed input is a {@code Polygon} which
 * is set using the {@link #setPolygon(com.telradex.android.graphics.Polygon)} method and must have
 * exactly 4 points which represent respectively:
 * <pre>
 * <ol>
 * <li>Upper left corner</li>
 * <li>Upper right corner</li>
 * <li>Lower right corner</li>
 * <li>Lower left corner</li>
 * </ol>
 * </pre>
 * By default the aspect ratio is automatically calculated.
 * <pre>
 * <br>
 * <br>
 * <b>Example usage:</b><br><br>{@code
 * PerspectiveCorrector corrector = new PerspectiveCorrector();
 * corrector.setPolygon(polygon);
 * Bitmap corrected = corrector.correct(bitmap);
 * }
 * </pre>
 */
public class PerspectiveCorrector {

    private PageFormat format = PageFormat.AUTO;
    private Polygon polygon;
    private double customAspectRatio;

    /**
     * Sets the polygon on which this algorithm will apply the perspective correction.
     *
     * @param newPolygon The four corners of a rectangle in the source image which will
     *                   be transformed. Must have exactly 4 points which represent respectively:
     *                   <ol>
     *                   <li>Upper left corner</li>
     *                   <li>Upper right corner</li>
     *                   <li>Lower right corner</li>
     *                   <li>Lower left corner</li></ol>
     */
    public void setPolygon(Polygon newPolygon) {
        // Only the point count is checked. The upper-left, upper-right, lower-right, lower-left
        // order is left to the caller.
        if (newPolygon.getPointCount() != 4) {
            throw new IllegalArgumentException("Polygon must have four points.");
        }
        polygon = newPolygon;
    }

    /**
     * Estimates the aspect ratio of the rectangle in space that corresponds
     * to the quadrilateral seen in a picture.
     *
     * @param imageWidth:  Width of the source image that holds the quadrilateral.
     * @param imageHeight: Height of the source image that holds the quadrilateral.
     * @param poly:        Polygon containing the 4 corners of the quadrilateral. Must contain
     *                     exactly 4 points.
     * @return The aspect ratio of the fronto parallel rectangle corresponding to the given
     * quadrilateral, when approximated using a pinhole camera model.
     */
    public static double estimateAspectRatio(double imageWidth, double imageHeight, Polygon poly) {

        final PointF[] corners = poly.getPoints();

        // The corners are taken in reverse: q1 is lower left, q2 lower right, q3 upper right, q4
        // upper left. A zero image size divides by zero.
        final double[] q1Array = new double[]{corners[3].x / imageWidth, corners[3].y / imageHeight, 1};
        final double[] q2Array = new double[]{corners[2].x / imageWidth, corners[2].y / imageHeight, 1};
        final double[] q3Array = new double[]{corners[1].x / imageWidth, corners[1].y / imageHeight, 1};
        final double[] q4Array = new double[]{corners[0].x / imageWidth, corners[0].y / imageHeight, 1};

        // The principal point is assumed at the image centre, for example (2000, 1500) for a
        // 4000x3000 image.
        final double u0 = imageWidth / 2;
        final double v0 = imageHeight / 2;

        // Step (1): Express the corners of the quadrilateral as vectors in 3D space.
        final double[] q1 = new double[]{q1Array[0] * imageWidth, (1 - q1Array[1]) * imageHeight, 1};
        // Scaling back leaves x unchanged and flips y to point upward: with a height of 1000, y =
        // 200 becomes 800.
        final double[] q2 = new double[]{q2Array[0] * imageWidth, (1 - q2Array[1]) * imageHeight, 1};
        final double[] q3 = new double[]{q3Array[0] * imageWidth, (1 - q3Array[1]) * imageHeight, 1};
        final double[] q4 = new double[]{q4Array[0] * imageWidth, (1 - q4Array[1]) * imageHeight, 1};

        /* Step (2): recover original aspect ratio. */

        /* Step (2)(a). Compute scale factors. */
        final double k2 = dotProduct(crossProduct(q1, q3), q4) / dotProduct(crossProduct(q2, q3), q4);
        final double k3 = dotProduct(crossProduct(q1, q3), q2) / dotProduct(crossProduct(q4, q3), q2);

        /* Step (2)(a). Scale 3D vectors. */
        for (int i = 0; i < 3; i++) {
            q2[i] *= k2;
            q4[i] *= k3;
        }

        /* Compute 3D vectors aligned to fronto-parallel view of quadrilateral. */
        final double[] v2 = new double[]{q2[0] - q1[0], q2[1] - q1[1], q2[2] - q1[2]};
        final double[] v3 = new double[]{q4[0] - q1[0], q4[1] - q1[1], q4[2] - q1[2]};

        /* Step (2)(b). Extract intrinsic parameters of camera. */

        final double a = v2[0] * v3[0] - (v2[0] * v3[2] + v2[2] * v3[0]) * u0 + v2[2] * v3[2] * u0 * u0;
        final double b = v2[1] * v3[1] - (v2[1] * v3[2] + v2[2] * v3[1]) * v0 + v2[2] * v3[2] * v0 * v0;
        // squared focal length
        double res = ((a) + (b)) * -(1 / (v2[2] * v3[2]));
        final double f;

        // A negative squared focal length has no real root. The fallback is u0 + v0, for example
        // 3500 for a 4000x3000 image.
        if (0 > res) {
            f = (u0 + v0);
        } else {
            f = sqrt(abs(res));
        }

        final double[] intrinsic = new double[]{f, 0, 0, 0, f, 0, u0, v0, 1};

        final DoubleMatrix k = new DoubleMatrix(intrinsic, 3);
        final DoubleMatrix rInput2 = new DoubleMatrix(v2, 3);
        final DoubleMatrix rInput3 = new DoubleMatrix(v3, 3);
        final DoubleMatrix rInput2Transpose = rInput2.transpose();
        final DoubleMatrix rInput3Transpose = rInput3.transpose();

        DoubleMatrix kTempInv = k.inverse();
        DoubleMatrix kTransposeInv = kTempInv.transpose();

        // v2'R'K^-1K^-TRv2
       final DoubleMatrix aExpr = rInput2Transpose.multiply(kTransposeInv).multiply(kTempInv).multiply(rInput2);

        // v3'R'K^-1K^-TRv3
       final DoubleMatrix bExpr = rInput3Transpose.multiply(kTransposeInv).multiply(kTempInv).multiply(rInput3);

       // v2 lies along the width and v3 along the height, so the result is width over height.
       final double aspectRatio = sqrt((aExpr.toArray()[0][0]) / (bExpr.toArray()[0][0]));

        return aspectRatio;
    }

    /**
     * Calculate perspective corrected snapshot of the by the contours defined
     * regio.
     *
     * @param bitmap Image to correct perspective on.
     */
    public Bitmap correct(Bitmap bitmap) {

        // setPolygon must be called before correct.
        if (polygon == null) {
            throw new IllegalStateException("No shape Polygon set.");
        }

        final boolean isSquare;
        double correctedHeight;
        double correctedWidth;
        double aspectRatio;

        isSquare = polygon.isSquare();

        if (format == PageFormat.AUTO) {
            if (isSquare) {
                // For a square polygon this 0 is never used, because the branch below is skipped
                // and the polygon's own size is kept.
                aspectRatio = 0;
            } else {
                aspectRatio = estimateAspectRatio(bitmap.getWidth(), bitmap.getHeight(), polygon);
            }
        } else {
            // Fixed formats use the reciprocal of their ratio. With DIN_AX this is 1 / 0.707 ≈
            // 1.414, so a width of 1000 gives a height of 1000 / 1.414 ≈ 707.
            aspectRatio = 1 / resolveAspectRatio();
        }

        correctedWidth = polygon.getWidth();
        correctedHeight = polygon.getHeight();

        if (!isSquare) {
            // The longer measured side is kept, and the other is derived from the ratio.
            if (correctedWidth > correctedHeight) {
                correctedHeight = (correctedWidth / aspectRatio);
            } else {
                correctedWidth = (correctedHeight * aspectRatio);
            }
        }

        // Both bounds apply whatever the orientation. At 2048x1536, an ARGB_8888 bitmap takes 2048
        // * 1536 * 4 = 12,582,912 bytes.
        if (correctedHeight > 1536 || correctedWidth > 2048) {
            final int[] dimensions = BitmapUtils.fitDimensions((int) correctedWidth, (int) correctedHeight, 2048, 1536);
            correctedWidth = dimensions[0];
            correctedHeight = dimensions[1];
        }
        // Casting to int truncates the fractional pixel.
        Bitmap correctedBitmap = BitmapManager.createTrackedBitmap((int) correctedWidth, (int) correctedHeight, Bitmap.Config.ARGB_8888);

        drawCorrected(bitmap, correctedWidth, correctedHeight, correctedBitmap);

        return correctedBitmap;
    }

    private void drawCorrected(Bitmap bitmap, double correctedWidth, double correctedHeight, Bitmap correctedBitmap) {
        final Canvas canvas = new Canvas(correctedBitmap);

        final float[] corners = polygon.toFloatArray();
        // Destination corners follow the polygon's upper-left, upper-right, lower-right,
        // lower-left order, so each source corner maps to the matching output corner.
        final float[] destCorners = {0, 0, (int) correctedWidth, 0, (int) correctedWidth, (int) correctedHeight, 0, (int) correctedHeight};

        drawTransformed(bitmap, canvas, corners, destCorners);
    }

    /**
     * CUSTOM returns customAspectRatio. Every other format goes to PageFormat.getAspectRatio,
     * which throws for AUTO, so correct calls this only when the format is not AUTO.
     */
    private double resolveAspectRatio() {
        final double resolvedAspectRatio;

        switch (format) {
            case CUSTOM:
                resolvedAspectRatio = customAspectRatio;
                break;
            default:
                resolvedAspectRatio = format.getAspectRatio();
                break;
        }

        return resolvedAspectRatio;
    }

    private static double[] crossProduct(double[] a, double[] b) {
        return new double[]{a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
    }

    private static double dotProduct(double[] a, double[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    private void drawTransformed(Bitmap bitmap, Canvas canvas, float[] f0, float[] f1) {
        Matrix matrix = new Matrix();

        // Eight floats give 4 point pairs, and 4 pairs make setPolyToPoly build a full perspective
        // mapping.
        int len = f0.length >> 1;
        matrix.setPolyToPoly(f0, 0, f1, 0, len);

        Paint paint = new Paint();

        paint.setDither(false);
        paint.setAntiAlias(true);
        // Bitmap filtering is off, so source pixels are sampled without bilinear interpolation.
        // Anti-aliasing still smooths the drawn edges.
        paint.setFilterBitmap(false);
        paint.setMaskFilter(null);

        canvas.drawBitmap(bitmap, matrix, paint);
    }

}

/*
 * Holds an ordered array of mutable PointF vertices and provides geometry over them: bounds
 * (width, height, minimum corner), a vertex average, in-place translate, rotate, scale and clamp,
 * per-vertex angles, edge and flat float arrays, and nearest-vertex lookup. It is Parcelable:
 * writeToParcel writes the point count and then x,y pairs, and the Parcel constructor reads them
 * back in that same order, so the two must change together. The transform methods mutate the same
 * points array that getPoints hands out.
 */
package com.telradex.android.graphics;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Just a collection of PointF's.
 *
 */
@SuppressWarnings({"FieldCanBeLocal", "InstanceVariableOfConcreteClass", "CloneableClass"})
public class Polygon implements Parcelable {

    @Override
    public Object clone() {
        // Returns a deep copy made by copy rather than Object.clone, so the clone shares no PointF
        // with this polygon.
        return copy();
    }

    private PointF[] points;

    public Polygon(int numPoints) {
        allocatePoints(numPoints);
    }

    public Polygon(float[] array) {
        // Halving the length pairs values as x,y; an odd trailing value is ignored, e.g. length 5
        // gives 2 points read from indices 0 to 3.
        allocatePoints(array.length >> 1);

        int i = 0;
        for (PointF p : points) {
            p.x = array[i++];
            p.y = array[i++];
        }
    }

    public PointF getCentroid() {
        PointF sum = new PointF(0,0);
        for (PointF p : points) {
            sum.x += p.x;
            sum.y += p.y;
        }

        // This is the plain mean of the vertices, not the area centroid; with zero points the
        // float division 0/0 yields NaN.
        sum.x /= points.length;
        sum.y /= points.length;

        return sum;
    }

    public PointF[] getPoints() {
        // The live array is returned, so writes through it change this polygon.
        return points;
    }

    public PointF getPoint(int i) {
        return points[i];
    }

    private void allocatePoints(int numPoints) {
        points = new PointF[numPoints];

        for (int i = 0; i < numPoints; i++) {
            points[i] = new PointF();
        }
    }

    public static final Creator<Polygon> CREATOR = new Creator<Polygon>() {
        @Override
        public Polygon[] newArray(int size) {
            return new Polygon[size];
        }

        @Override
        public Polygon createFromParcel(Parcel in) {
            return new Polygon(in);
        }
    };

    public Polygon(Parcel in) {
        // The count comes first because writeToParcel writes it before the coordinate pairs.
        int numPoints = in.readInt();
        points = new PointF[numPoints];

        for (int i = 0; i < points.length;i ++) {
            points[i] = new PointF(in.readFloat(), in.readFloat());
        }
    }

    public float getWidth() {
        // With no points the result is NEGATIVE_INFINITY minus POSITIVE_INFINITY, i.e. negative
        // infinity; getHeight behaves the same way.
        float minX = Float.POSITIVE_INFINITY;
        float maxX = Float.NEGATIVE_INFINITY;
        for (PointF p : points) {
            if (p.x < minX)
                minX = p.x;
            if (p.x > maxX)
                maxX = p.x;
        }

        return maxX - minX;
    }

    public float getHeight() {
        float minY = Float.POSITIVE_INFINITY;
        float maxY = Float.NEGATIVE_INFINITY;
        for (PointF p : points) {
            if (p.y < minY)
                minY = p.y;
            if (p.y > maxY)
                maxY = p.y;
        }

        return maxY - minY;
    }

    public float getMinX() {
        // With no points POSITIVE_INFINITY is returned; getMinY behaves the same way.
        float minX = Float.POSITIVE_INFINITY;
        for (PointF p : points) {
            if (p.x < minX)
                minX = p.x;
        }
        return minX;
    }

    public float getMinY() {
        float minY = Float.POSITIVE_INFINITY;
        for (PointF p : points) {
            if (p.y < minY)
                minY = p.y;

        }
        return minY;
    }

    public Polygon copy() {
        Polygon c = new Polygon(points.length);
        for (int i = 0; i < points.length; i ++) {
            c.points[i] = new PointF(points[i].x, points[i].y);
        }
        return c;
    }

    public void clampToBounds(float minX, float minY, float maxX, float maxY) {
        for (PointF p : points) {
            clampPoint(p, minX, minY, maxX, maxY);
        }
    }

    // The min tests run before the max tests, so if a minimum exceeds its maximum the maximum
    // wins.
    public static void clampPoint(PointF p, float minX, float minY, float maxX, float maxY) {
        if (p.x < minX)
            p.x = minX;
        if (p.x > maxX)
            p.x = maxX;
        if (p.y < minY)
            p.y = minY;
        if (p.y > maxY)
            p.y = maxY;

    }
    public void translate(float tx, float ty) {
        for (PointF p : points) {
            p.x += tx;
            p.y += ty;
        }
    }

    public void rotate(PointF pivot, float angleDegrees) {
        // Applies the rotation matrix about the pivot; rotating (1,0) by 90 degrees about the
        // origin gives about (0,1), with tiny residues because cos 90 is not exactly zero in
        // floating point.
        float rad = (float)Math.toRadians(angleDegrees);

        double cos = Math.cos(rad);
        double sin = Math.sin(rad);

        for (PointF p : points) {

            float x = p.x - pivot.x;
            float y = p.y - pivot.y;

            p.x = (float)(pivot.x + x * cos - y * sin);
            p.y = (float)(pivot.y + x * sin + y * cos);
        }
    }

    public void scale(float scale) {
        for (PointF p : points) {
            p.x = p.x * scale;
            p.y = p.y * scale;
        }
    }

    public int getPointCount() {
        return points.length;
    }


    public float[] getEdgeArray() {
        // Stores four floats per edge (x1,y1,x2,y2); edge k runs from vertex k to k+1, and the
        // last edge wraps back to vertex 0. arrayI steps by 2 up to 2n, so arrayI>>1 is the vertex
        // index and arrayI<<1 is its offset; with 3 points arrayI is 0, 2, 4, giving vertices 0,
        // 1, 2 at offsets 0, 4, 8.
        float[] edges = new float[points.length * 4];
        int arrayLen = edges.length >> 1;
        for (int arrayI = 0; arrayI < arrayLen; arrayI += 2) {
            PointF p1 = points[arrayI >> 1];
            PointF p2 = points[((arrayI >> 1) + 1) % points.length];
            
            edges[(arrayI << 1)] = p1.x;
            edges[(arrayI << 1) + 1] = p1.y;
            edges[(arrayI << 1) + 2] = p2.x;
            edges[(arrayI << 1) + 3] = p2.y;
        }

        return edges;
    }

    public float[] toFloatArray() {
        float[] array = new float[points.length * 2];
        for (int i = 0;i < points.length; i ++) {
            array[i << 1] = points[i].x;
            array[(i << 1) + 1] = points[i].y;
        }
        return array;
    }


    // Parcelable methods
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(points.length);
        for (PointF p : points) {
            dest.writeFloat(p.x);
            dest.writeFloat(p.y);
        }
    }



    public double getAngle(int i) {
        PointF c = points[i];
        // Adding points.length before subtracting keeps the index non-negative, so i = 0 wraps to
        // the last vertex.
        PointF a = points[(points.length + i - 1) % points.length];
        PointF b = points[(i + 1) % points.length];

        return angleBetween(c,a,b);
    }

    public static double angleBetween(PointF c, PointF a, PointF b) {
        PointF v1 = new PointF(a.x - c.x, a.y - c.y);
        PointF v2 = new PointF(b.x - c.x, b.y - c.y);

        double dot = v1.x * v2.x + v1.y * v2.y;
        // The result is an unsigned angle in radians in [0, π], so it does not distinguish convex
        // from reflex corners; if either vector has zero length the division is 0/0 and the result
        // is NaN.
        return Math.acos(dot / (Math.sqrt(v1.x * v1.x + v1.y * v1.y) * Math.sqrt(v2.x * v2.x + v2.y * v2.y)));
    }

    public static PointF lerp(PointF from, PointF to, float delta) {
        // A delta of 0 gives from and a delta of 1 gives to; values outside that range extrapolate
        // along the line.
        PointF result = new PointF(from.x + (to.x - from.x) * delta,
                                   from.y + (to.y - from.y) * delta);
        return result;
    }

    public static double distance(PointF a, PointF b) {
        return Math.sqrt((a.x - b.x) * (a.x - b.x) +  (a.y - b.y) * (a.y - b.y));
    }

    public boolean isSquare() {
        if (points.length != 4)
            return false;

        // Only the angles at vertices 0 and 2 are compared, within 1e-6 radians; side lengths are
        // not examined.
        return Math.abs(getAngle(0) - getAngle(2)) < 0.000001;
    }

    public int findNearestVertex(PointF position) {
        // Returns -1 when there are no points; on equal distances the earliest index is kept
        // because the comparison is strict.
        int vertex = -1;
        double lastDistance = Double.POSITIVE_INFINITY;
        for (int i = 0; i < points.length; i ++) {
            final double distance = distance(points[i], position);

            if (distance < lastDistance) {
                lastDistance = distance;
                vertex = i;
            }
        }
        return vertex;
    }
}

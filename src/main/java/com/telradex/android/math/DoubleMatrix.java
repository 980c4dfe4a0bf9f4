/*
 * Holds values in a rows-by-columns array that no method changes after construction. normalize,
 * transpose, multiply and inverse each fill a new matrix made by the private sized constructor.
 * Values come in only through the packed constructor and go out only through toArray, always as a
 * copy. Every method takes the column count from row 0, so all rows share one length.
 */
package com.telradex.android.math;

/**
 * Small dense matrix of doubles, as PerspectiveCorrector uses it. The packed constructor takes the
 * values column by column: {f,0,0, 0,f,0, u0,v0,1} with 3 rows is [[f,0,u0],[0,f,v0],[0,0,1]], and a
 * 3-vector with 3 rows is a column.
 */
public class DoubleMatrix {

    private final double[][] a;

    private DoubleMatrix(int rows, int cols) {
        a = new double[rows][cols];
    }

    public DoubleMatrix(double[] values, int rows) {
        // Integer division gives the column count; the check below rejects a remainder, e.g. 7
        // values with 3 rows give 2 columns, and 3*2 is not 7, so it throws.
        this(rows, rows == 0 ? 0 : values.length / rows);
        if (rows * a[0].length != values.length) {
            throw new IllegalArgumentException("Array length must be a multiple of rows.");
        }
        for (int i = 0; i < values.length; i++) {
            // Fills column by column: index i goes to row i % rows, column i / rows, so with 3
            // rows index 6 lands at row 0, column 2.
            a[i % rows][i / rows] = values[i];
        }
    }

    /** This matrix divided by its Frobenius norm (a unit vector for a vector). */
    public DoubleMatrix normalize() {
        double sum = 0;
        for (double[] row : a) {
            for (double v : row) {
                sum += v * v;
            }
        }
        // An all-zero matrix has norm 0, so every entry of the result becomes NaN from 0/0.
        final double norm = Math.sqrt(sum);
        DoubleMatrix r = new DoubleMatrix(a.length, a[0].length);
        for (int i = 0; i < a.length; i++) {
            for (int j = 0; j < a[0].length; j++) {
                r.a[i][j] = a[i][j] / norm;
            }
        }
        return r;
    }

    public DoubleMatrix transpose() {
        DoubleMatrix r = new DoubleMatrix(a[0].length, a.length);
        for (int i = 0; i < a.length; i++) {
            for (int j = 0; j < a[0].length; j++) {
                r.a[j][i] = a[i][j];
            }
        }
        return r;
    }

    public DoubleMatrix multiply(DoubleMatrix b) {
        if (a[0].length != b.a.length) {
            throw new IllegalArgumentException("Matrix inner dimensions must agree.");
        }
        // The result has this matrix's rows and b's columns, and each entry sums over the shared
        // dimension; e.g. 3x3 times 3x1 gives 3x1.
        DoubleMatrix r = new DoubleMatrix(a.length, b.a[0].length);
        for (int i = 0; i < a.length; i++) {
            for (int j = 0; j < b.a[0].length; j++) {
                double s = 0;
                for (int k = 0; k < b.a.length; k++) {
                    s += a[i][k] * b.a[k][j];
                }
                r.a[i][j] = s;
            }
        }
        return r;
    }

    /** Inverse of a square matrix by Gauss-Jordan elimination with partial pivoting. */
    public DoubleMatrix inverse() {
        final int n = a.length;
        if (a[0].length != n) {
            throw new IllegalArgumentException("Matrix must be square.");
        }
        // Eliminates on a copy, so this matrix stays intact; r starts as the identity and receives
        // every row operation applied to m, so it holds the inverse once m becomes the identity.
        double[][] m = toArray();
        DoubleMatrix r = new DoubleMatrix(n, n);
        for (int i = 0; i < n; i++) {
            r.a[i][i] = 1;
        }
        for (int c = 0; c < n; c++) {
            // The pivot is the row at or below c with the largest absolute value in column c.
            int p = c;
            for (int i = c + 1; i < n; i++) {
                if (Math.abs(m[i][c]) > Math.abs(m[p][c])) {
                    p = i;
                }
            }
            // Only an exact zero pivot counts as singular; a tiny nonzero pivot is divided
            // through.
            if (m[p][c] == 0) {
                throw new ArithmeticException("Matrix is singular.");
            }
            double[] t = m[c]; m[c] = m[p]; m[p] = t;
            t = r.a[c]; r.a[c] = r.a[p]; r.a[p] = t;
            final double d = m[c][c];
            for (int j = 0; j < n; j++) {
                m[c][j] /= d;
                r.a[c][j] /= d;
            }
            // Clears column c in every other row, above and below. For [[0,1],[1,0]], column 0
            // swaps rows 0 and 1 in both m and r, m becomes the identity and r becomes
            // [[0,1],[1,0]], its own inverse.
            for (int i = 0; i < n; i++) {
                if (i != c && m[i][c] != 0) {
                    final double f = m[i][c];
                    for (int j = 0; j < n; j++) {
                        m[i][j] -= f * m[c][j];
                        r.a[i][j] -= f * r.a[c][j];
                    }
                }
            }
        }
        return r;
    }

    /** A copy of the values, indexed [row][column]. */
    public double[][] toArray() {
        double[][] r = new double[a.length][];
        for (int i = 0; i < a.length; i++) {
            // Each cloned row is a separate array, so changing the result never reaches this
            // matrix.
            r[i] = a[i].clone();
        }
        return r;
    }
}

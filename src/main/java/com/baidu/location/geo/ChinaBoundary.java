/*
 * Tests whether a longitude/latitude pair lies inside or on a fixed polygon given by two parallel
 * coordinate arrays. The constructor turns consecutive array entries into a chain of Edge segments
 * scaled by 100000, and getInstance lazily creates one shared instance that holds them. contains
 * scales the query point the same way and returns true at once if the point lies on an edge.
 * Otherwise it sums a winding number over all edges using Edge.cross and sign, and a nonzero total
 * means inside.
 */
package com.baidu.location.geo;

import java.util.LinkedList;

public class ChinaBoundary {
    private LinkedList<Edge> edges = null;

    private static ChinaBoundary instance = null;

    // 边界点按逆时针顺序排列，首尾相同
    private final static double[] longitudes = { 110.389648, 105.070224,
            96.898845, 95.617053, 93.822557, 91.387165, 91.387165, 89.079901,
            87.221341, 86.259997, 85.170461, 85.234525, 82.863261, 81.901917,
            79.594685, 80.395798, 79.931142, 77.800174, 75.252622, 73.490158,
            73.185732, 73.874699, 74.403435, 74.099003, 75.460905, 76.774740,
            78.280852, 78.152660, 78.376980, 78.889700, 79.690818, 81.196914,
            81.805762, 83.888674, 85.939538, 87.862215, 89.031847, 90.057287,
            91.098741, 92.156213, 93.742421, 95.825333, 97.956327, 97.123143,
            98.212679, 99.206055, 101.657471, 102.522670, 102.234270,
            105.022158, 106.095662, 107.858116, 111.639396, 109.588503,
            112.280343, 117.792023, 118.945559, 114.203031, 118.689303,
            123.143466, 122.726858, 120.932369, 123.415857, 122.374385,
            122.134054, 121.586108, 121.172710, 120.676006, 120.243409,
            122.790961, 122.871076, 121.300884, 122.134052, 123.736285,
            126.412019, 128.559027, 129.712627, 131.218707, 131.987795,
            133.622084, 135.608880, 131.378992, 130.866224, 128.623088,
            126.091572, 124.393204, 122.214164, 119.650580, 119.778772,
            118.561044, 116.510192, 114.811824, 119.073776, 116.446096,
            111.735536, 110.389648 };
    /**
     * Read by the same index as longitudes; the constructor walks longitudes.length entries, so
     * this array must be at least that long.
     */
    private final static double[] latitudes = { 43.216755, 42.378597, 43.172612,
            44.421188, 45.097508, 45.565732, 47.334548, 48.687188, 49.623620,
            48.947316, 48.479092, 47.334548, 47.438596, 46.033940, 45.201556,
            43.344095, 42.328663, 41.395882, 40.829126, 39.955382, 39.258748,
            38.361382, 38.054394, 37.168842, 36.389553, 35.362313, 34.311457,
            32.587581, 31.572149, 30.781055, 30.438642, 29.777430, 30.096230,
            28.714766, 27.711140, 27.581258, 27.014504, 27.781984, 27.510415,
            26.506787, 26.707513, 27.959095, 27.297880, 23.649404, 23.625790,
            21.677574, 20.780213, 21.323353, 22.185291, 22.315173, 22.515897,
            16.802289, 13.198973, 0.693351, 1.541191, 10.504055, 15.591095,
            17.892375, 19.951383, 22.187501, 25.375613, 25.617568, 30.627458,
            31.082902, 31.894166, 32.503117, 32.805056, 34.256784, 35.155304,
            36.901190, 37.834110, 37.940728, 38.647080, 38.966937, 40.979374,
            41.253698, 42.069802, 42.488880, 44.650450, 44.691252, 48.620679,
            48.091311, 49.194151, 50.032311, 53.274665, 53.627577, 53.892257,
            52.987929, 52.017425, 50.230825, 50.186707, 47.495779, 47.341379,
            46.503219, 45.245983, 43.216755 };

    class Point {
        double xCoord; // x coordinate
        double yCoord; // y coordinate

        Point(double x, double y) {
            xCoord = x;
            yCoord = y;
        }
    };

    /*
     * 边界线段，按照首尾相接顺序存放，逆时针方向。
     */
    class Edge {
        Point start; // point at one end of the segment
        Point end; // point at the other end of the segment

        Edge(Point a, Point b) {
            start = a;
            end = b;
        }

        /**
         * Returns the z component of (end - start) x (p - start): positive when p is left of the
         * directed edge, negative when right, zero when collinear; e.g. edge (0,0)->(0,10) with
         * p=(-1,5) gives 0*5 - 10*(-1) = 10.
         */
        double cross(Point p) {
            Point a, b;
            a = new Point(end.xCoord - start.xCoord, end.yCoord - start.yCoord);
            b = new Point(p.xCoord - start.xCoord, p.yCoord - start.yCoord);
            return a.xCoord * b.yCoord - a.yCoord * b.xCoord;
        }

        /*
         * 判断是否在线段上，包括端点
         */
        boolean onSegment(Point p) {
            // The bounding-box checks widen the segment by 1e-8 on each side, so endpoints count
            // as on the segment.
            return sign(cross(p)) == 0
                    && // 在直线上
                    p.xCoord < Math.max(start.xCoord, end.xCoord) + 1e-8
                    && p.xCoord > Math.min(start.xCoord, end.xCoord) - 1e-8
                    && p.yCoord < Math.max(start.yCoord, end.yCoord) + 1e-8
                    && p.yCoord > Math.min(start.yCoord, end.yCoord) - 1e-8;
        }
    };

    private ChinaBoundary() {
        int size = longitudes.length;
        edges = new LinkedList<Edge>();
        // Stops at size - 1 because each edge needs a following point; the repeated final point
        // supplies the closing edge, so no wrap-around is needed.
        for (int i = 0; i < size - 1; i++) {
            Point start = new Point(longitudes[i] * 100000,
                    latitudes[i] * 100000);
            Point end = new Point(longitudes[i + 1] * 100000,
                    latitudes[i + 1] * 100000);
            edges.add(new Edge(start, end));
        }
    }

    public static ChinaBoundary getInstance() {
        if (instance == null) {
            instance = new ChinaBoundary();
        }
        return instance;
    }

    /**
     * Magnitudes within 1e-8 count as zero, so a collinear point is not placed on one side by
     * rounding in the scaled products.
     */
    int sign(double d) {
        if (d < -1e-8) {
            return -1;
        }
        if (d > 1e-8) {
            return 1;
        }
        return 0;
    }

    /*
     * 判断点是否在边界内（含边界上），坐标按经纬度*10^5计算
     */
    public boolean contains(double longitude, double latitude) {
        try {
            Point p = new Point(longitude * 100000, latitude * 100000);
            int count = 0;
            // Each edge is checked for the point lying on it before the crossing rules are
            // applied, so boundary points return true.
            for (Edge edge : edges) {
                if (edge.onSegment(p)) {
                    return true;
                }
                int d = sign(edge.cross(p));
                int ys = sign(edge.start.yCoord - p.yCoord);
                int ye = sign(edge.end.yCoord - p.yCoord);
                // An upward edge (start at or below p, end above) with p on its left adds one, and
                // a downward edge with p on its right subtracts one. For edge (0,0)->(0,10) and
                // p=(-1,5): d=1, ys=-1, ye=1, so count becomes 1. Because each test counts one
                // endpoint at p's height and excludes the other, a vertex at that height is not
                // counted twice.
                if (d > 0 && ys <= 0 && ye > 0)
                    ++count;
                if (d < 0 && ye <= 0 && ys > 0)
                    --count;
            }

            if (count == 0) {
                return false;
            } else {
                return true;
            }

        } catch (Exception e) {
            // Any exception thrown during the test is reported as inside.
            return true;
        }
    }
}

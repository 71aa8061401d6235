package com.dalvovik.eradmicroimage.dicomview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import org.junit.Test;

/** Scout line (J27): an axial slice projected onto a coronal scout, and the slice picked back. */
public class SliceTest {

    private static SliceStruct slice(String pos, String orient, String spacing, int size) {
        SliceStruct s = new SliceStruct();
        s.m_strPos = pos;
        s.m_strOrient = orient;
        s.m_strPixSpace = spacing;
        s.m_nRows = size;
        s.m_nCols = size;
        return s;
    }

    private static final SliceStruct SCOUT = slice("-250\\0\\250", "1\\0\\0\\0\\0\\-1", "1\\1", 500);

    private static SliceStruct axial(float z) {
        return slice("-125\\-125\\" + z, "1\\0\\0\\0\\1\\0", "0.5\\0.5", 512);
    }

    @Test
    public void axialSliceProjectsAsHorizontalLineAtItsHeight() {
        Slice slice = new Slice();
        assertTrue(slice.CreateSlice(SCOUT, axial(100)));
        Point left = new Point(), right = new Point();
        slice.GetSlicePoint(left, right);
        assertEquals(new Point(125, 150), left);
        assertEquals(new Point(381, 150), right);

        // a slice 50 mm lower lands 50 scout pixels further down
        assertTrue(slice.CreateSlice(SCOUT, axial(50)));
        slice.GetSlicePoint(left, right);
        assertEquals(200, left.y);
        assertEquals(200, right.y);
    }

    @Test
    public void sameOrientationIsNoProjectionAndMissingSliceIsRefused() {
        Slice slice = new Slice();
        assertTrue(slice.CreateSlice(SCOUT, SCOUT));
        assertFalse(slice.CreateSlice(null, axial(0)));
        assertFalse(slice.CreateSlice(SCOUT, null));
        // a scout without a position, or one that does not parse, gives no projection
        assertFalse(slice.CreateSlice(slice(null, SCOUT.m_strOrient, "1\\1", 500), axial(0)));
        assertFalse(slice.CreateSlice(slice("a\\b\\c", SCOUT.m_strOrient, "1\\1", 500), axial(0)));
    }

    @Test
    public void scoutPixelGivesPatientPointAndDistanceToEachSlice() {
        Slice slice = new Slice();
        assertTrue(slice.CalcSliceXYZ(SCOUT, new Point(253, 150)));
        assertEquals(3f, slice.m_fPosx, 1e-3);
        assertEquals(0f, slice.m_fPosy, 1e-3);
        assertEquals(100f, slice.m_fPosz, 1e-3);

        assertEquals(0f, slice.CalcDistance(axial(100), slice.m_fPosx, slice.m_fPosy, slice.m_fPosz), 1e-3);
        assertEquals(10f, slice.CalcDistance(axial(90), slice.m_fPosx, slice.m_fPosy, slice.m_fPosz), 1e-3);
        // in-plane pixel of the point on that slice: 128 mm along the row at 0.5 mm a pixel
        assertEquals(256f, slice.m_fMovePosx, 1e-3);
        assertEquals(-1f, slice.CalcDistance(null, 0, 0, 0), 0);
    }
}

/*
 * Slice works out where one image slice lies on a scout image. It parses the position, orientation
 * and spacing strings of both images into shared fields, then projects the image's four corners
 * and four edge midpoints into scout pixel coordinates. CreateSlice runs ProjectSlice, which fills
 * the box and axis fields. GetSlicePoint then picks the midpoint pair that forms the drawn line,
 * so it is only current after a successful projection. CalcSliceXYZ maps a scout pixel to a 3D
 * point, and CalcDistance gives a 3D point's signed distance from the image plane and its pixel
 * position in that plane. Both overwrite the shared image orientation and normal fields.
 */
package com.dalvovik.eradmicroimage.dicomview;

import android.graphics.Point;

public class Slice {
    
    
        /**
         * Scout geometry written by the setters: pixel counts, row and column direction cosines,
         * spacing, physical lengths and origin.
         */
        private int _mScoutRows; 
        private int _mScoutCols; 
        private float _mScoutRowCosx;
        private float _mScoutRowCosy;
        private float _mScoutRowCosz;
        private float _mScoutColCosx;
        private float _mScoutColCosy; 
        private float _mScoutColCosz; 
        private float _mScoutRowLen;
        private float _mScoutColLen;
        private float _mScoutxSpacing; 
        private float _mScoutySpacing; 
        private float _mScoutx; 
        private float _mScouty; 
        private float _mScoutz; 

        /**
         * Normal shared by two roles: normalizeScout writes the scout plane normal, while
         * CalcSliceXYZ and CalcDistance overwrite it with an image normal.
         */
        private float _mNrmCosX; 
        private float _mNrmCosY; 
        private float _mNrmCosZ; 
        private boolean _mScoutValid;

        /**
         * Image geometry written by the image setters, with the same layout as the scout fields.
         */
        private int _mImgRows; 
        private int _mImgCols; 
        private float _mImgRowCosx; 
        private float _mImgRowCosy; 
        private float _mImgRowCosz; 
        private float _mImgColCosx; 
        private float _mImgColCosy; 
        private float _mImgColCosz; 
        private float _mImgRowLen;
        private float _mImgColLen;
        private float _mImgxSpacing; 
        private float _mImgySpacing; 
        private float _mImgx; 
        private float _mImgy; 
        private float _mImgz; 
        private boolean _mImgValid;

        /**
         * Edge midpoints of the image in scout pixel coordinates, written by calculateAxisPoints
         * and read by GetSlicePoint.
         */
        private int _mAxisTopx; 
        private int _mAxisTopy; 
        private int _mAxisBottomx; 
        private int _mAxisBottomy; 
        private int _mAxisLeftx; 
        private int _mAxisLefty; 
        private int _mAxisRightx; 
        private int _mAxisRighty; 
        /**
         * Image corners in scout pixel coordinates, written by calculateBoundingBox.
         */
        private int _mBoxUlx; 
        private int _mBoxUly; 
        private int _mBoxUrx; 
        private int _mBoxUry; 
        private int _mBoxLlx; 
        private int _mBoxLly; 
        private int _mBoxLrx; 
        private int _mBoxLry; 		

        /**
         * Result of CalcSliceXYZ: the 3D point for a scout pixel.
         */
        public float m_fPosx = 0.0f; 
        public float m_fPosy = 0.0f;
        public float m_fPosz = 0.0f;
    	
        /**
         * Result of CalcDistance: the point's fractional pixel position in the image plane.
         */
        public float m_fMovePosx = 0.0f;
        public float m_fMovePosy = 0.0f;
              
        // Projects the outline and axes of the image slice onto the scout image plane.
        private boolean ProjectSlice(String strScoutPos,
        		                                            String strScoutOrient,
                                                                                    String strScoutPixSpace,
                                                                                   int      nScoutCols,
                                                                                  int      nScoutRows,
                                                                                   String strImgPos,
                                                                                   String strImgOrient,
                                                                                    String strImgPixSpace,
                                                                                    int      nImgCols,
                                                                                   int      nImgRows
                                                                                  )
        {

            // Spaces are removed because the character checks accept only digits, signs, '.', 'e',
            // 'E' and backslash, so values written with spaces after the separators would
            // otherwise fail.
            String strScoutPosa = strScoutPos == null ? null : strScoutPos.replace(" ", "");
            String strScoutOrientx = strScoutOrient.replace(" ", "");
            String strScoutPixSpacexx = strScoutPixSpace == null ? null : strScoutPixSpace.replace(" ", "");

            String strImgPosb = strImgPos == null ? null : strImgPos.replace(" ", "");
            String strImgOrienty = strImgOrient.replace(" ", "");
            String strImgPixSpacey = strImgPixSpace == null ? null : strImgPixSpace.replace(" ", "");
            // Success only when the scout parses and its normal is valid.
            boolean ret=false;
            // A zero row or column count skips the scout block and leaves ret false, so no box or
            // axis points are computed.
            if ((strScoutPosa != null)&& (strScoutOrientx != null) && (strScoutPixSpacexx != null) && (nScoutCols != 0) && (nScoutRows != 0))
            {
                // The setters run in order and short-circuit: a position that fails its check
                // clears the scout and stops before orientation and spacing are parsed.
                if ((this.setScoutPosition(strScoutPosa)) && (this.setScoutOrientation(strScoutOrientx)) && (this.setScoutSpacing(strScoutPixSpacexx)))
                {
                    

                    // The passed column count goes into _mScoutRows and the row count into
                    // _mScoutCols; setScoutDimensions multiplies _mScoutRows by the x spacing.
                    this._mScoutRows = nScoutCols;
                    this._mScoutCols = nScoutRows;
                    this.setScoutDimensions();
                    // If setScoutOrientation cleared the cosines because a vector was not of unit
                    // length, this cross product is zero and the normal check fails, so ret stays
                    // false even though that setter returned true.
                    boolean boo = this.normalizeScout();
                    
                    ret=boo;
                }
            }
                    
            // This block never changes ret; when it fails, the projection below uses the cleared
            // or earlier image fields.
            if ((strImgPosb != null) &&(strImgOrienty != null) && (strImgPixSpacey!=null) && (nImgCols != 0) && (nImgRows != 0))
            {
                boolean isSetPosition =this.setImgPosition(strImgPosb);
               
                // Short-circuits like the scout block: a failed position check skips orientation
                // and spacing.
                if ((isSetPosition) && (this.setImgOrientation(strImgOrienty)) && (this.setImgSpacing(strImgPixSpacey)))
                {
                	
                    // _mImgRows takes the column count, and setImgDimensions multiplies it by
                    // _mImgxSpacing, which setImgSpacing fills from the second spacing value.
                    this._mImgRows = nImgCols;
                    this._mImgCols = nImgRows;
                    this.setImgDimensions();
                  
                }
           }
                // The box and axis points combine scout and image fields, so both setter blocks
                // must run first. They are computed only when the scout parsed and its normal
                // check passed.
                if (ret)
                {
                    this.calculateBoundingBox();
                    this.calculateAxisPoints();
                }
                // On false the box and axis fields keep the values from the last projection that
                // succeeded.
                return ret;
            }       
                
          private boolean getBoundingBox(int ulx,
                                                int uly,
                                                int urx,
                                                int ury,
                                                int llx,
                                                int lly,
                                                int lrx,
                                                int lry
                                               )
          {
                ulx = _mBoxUlx;
                uly = _mBoxUly;
                urx = _mBoxUrx;
                ury = _mBoxUry;
                llx = _mBoxLlx;
                lly = _mBoxLly;
                lrx = _mBoxLrx;
                lry = _mBoxLry;
                return true;
           }

           private boolean getAxisPoints(int topx,
                                                int topy,
                                               int bottomx,
                                                int bottomy,
                                                int leftx,
                                                int lefty,
                                                int rightx,
                                                int righty
                                                )
           {
                topx = _mAxisTopx;
                topy = _mAxisTopy;
                bottomx = _mAxisBottomx;
                bottomy = _mAxisBottomy;
                leftx   = _mAxisLeftx;
                lefty   = _mAxisLefty;
                rightx  = _mAxisRightx;
                righty  = _mAxisRighty;
                return true;
            }
	       
                       
         /**
          * Reads three backslash-separated numbers into the scout origin and ignores any parts
          * after the third. A part that passes the character check but is not a number, such as
          * 1..2, makes Float.parseFloat throw NumberFormatException.
          */
         private boolean setScoutPosition(String position)
         {
                boolean isPos=this.checkPosString(position);
                if ((isPos ) && (position != null))
                {
                    String[] aparts = position.split("\\\\");
                    if (aparts.length >= 3)
                    {
                        if (aparts[0] != null)
                            _mScoutx = Float.parseFloat(aparts[0]);
                        if (aparts[1] != null)
                            _mScouty = Float.parseFloat( aparts[1]);
                        if (aparts[2] != null)
                            _mScoutz = Float.parseFloat(aparts[2]);
                    }
                    // The flag is set before orientation is parsed; setScoutOrientation later
                    // overwrites it with its unit-length result.
                    _mScoutValid = true;
                }
                else
                {
                    // A failed check clears orientation and origin as well as the position.
                    this.clearScout();
                }
                
                return isPos;
            }       

           private boolean setScoutOrientation(String orient)
            {
                boolean isVect=this.checkVectorString(orient);
                if (isVect)
                {
                    // Parts 0 to 2 are the row direction cosines and parts 3 to 5 the column
                    // direction cosines; any parts after the sixth are ignored.
                    String[] saParts = orient.split("\\\\");
                    if (saParts.length >= 6)
                    {
                        if (saParts[0] != null)
                            _mScoutRowCosx = Float.parseFloat(saParts[0]);
                        if (saParts[1] != null)
                            _mScoutRowCosy = Float.parseFloat(saParts[1]);
                        if (saParts[2] != null)
                            _mScoutRowCosz = Float.parseFloat(saParts[2]);
                        if (saParts[3] != null)
                            _mScoutColCosx = Float.parseFloat(saParts[3]);
                        if (saParts[4] != null)
                            _mScoutColCosy = Float.parseFloat(saParts[4]);
                        if (saParts[5] != null)
                            _mScoutColCosz = Float.parseFloat(saParts[5]);
                    }
                   // The return value reflects only the text check, so a parsed but non-unit
                   // vector clears the scout while the method still returns true, and
                   // normalizeScout then reports the failure.
                   _mScoutValid =  checkScoutVector();
                    if (_mScoutValid == false)
                        this.clearScout();
                }
                return isVect;
            }

           /**
            * Same steps as setScoutPosition, but for the image origin; a failed check calls
            * clearImg.
            */
           private boolean setImgPosition(String position)
            {
                boolean isPos =this.checkPosString(position);
                if (isPos && (position != null))
                {
                    String[] aparts = position.split("\\\\");
                    if (aparts.length >= 3)
                    {
                        if (aparts[0] != null)
                            _mImgx = Float.parseFloat(aparts[0]);
                        if (aparts[1] != null)
                                _mImgy =Float.parseFloat( aparts[1]);
                        if (aparts[2] != null)
                                _mImgz =Float.parseFloat(aparts[2]);
                    }
                        _mImgValid = true;
                }
                else
                {
                    this.clearImg();
                }
                return isPos;
            }

             private boolean setImgOrientation(String orientation)
            {
                boolean isVector =this.checkVectorString(orientation);
                if (isVector)
                {
                    String[] saParts = orientation.split("\\\\");
                    if (saParts.length >= 6)
                    {
                        if (saParts[0] != null)
                            _mImgRowCosx = Float.parseFloat(saParts[0]);
                        if (saParts[1] != null)
                            _mImgRowCosy = Float.parseFloat(saParts[1]);
                        if (saParts[2] != null)
                            _mImgRowCosz =Float.parseFloat( saParts[2]);
                        if (saParts[3] != null)
                            _mImgColCosx = Float.parseFloat(saParts[3]);
                        if (saParts[4] != null)
                            _mImgColCosy = Float.parseFloat(saParts[4]);
                        if (saParts[5] != null)
                            _mImgColCosz = Float.parseFloat(saParts[5]);
                    }
                    // As with the scout, a non-unit vector clears the image fields while the
                    // method still returns true.
                    _mImgValid = checkImgVector();
                    if (_mImgValid == false)
                        this.clearImg();
                }
                return isVector;
            }    
                
            /**
             * Both direction vectors must pass, and && skips the column vector when the row vector
             * fails.
             */
            private boolean checkScoutVector()
            {
                return checkVector(_mScoutRowCosx, _mScoutRowCosy, _mScoutRowCosz)
                        && checkVector(_mScoutColCosx, _mScoutColCosy, _mScoutColCosz);
            }

           private boolean checkImgVector()
            {
                return checkVector(_mImgRowCosx, _mImgRowCosy, _mImgRowCosz)
                        && checkVector(_mImgColCosx, _mImgColCosy, _mImgColCosz);
            }

            /**
             * Resets orientation, origin and the flag only; spacing, counts, lengths and the
             * normal keep their values.
             */
            private void clearScout()
           {
                _mScoutRowCosx = _mScoutRowCosy = _mScoutRowCosz = 0.0f;
                _mScoutColCosx = _mScoutColCosy = _mScoutColCosz = 0.0f;
                _mScoutx = _mScouty = _mScoutz = 0.0f;
                _mScoutValid = false;
           }

           /**
            * Resets image orientation, origin and the flag; spacing, counts and lengths keep their
            * values.
            */
           private void clearImg()
            {
                _mImgRowCosx = _mImgRowCosy = _mImgRowCosz = 0.0f;
                _mImgColCosx = _mImgColCosy = _mImgColCosz = 0.0f;
                _mImgx = _mImgy = _mImgz = 0.0f;
                _mImgValid = false;
            }

           // Accepts a backslash-separated list of at least three numeric values.
           private boolean checkPosString(String posn)
            {
                boolean bValid = true;
                // String.split drops trailing empty strings, so a trailing separator adds no part.
                // Two adjacent separators give an empty part that passes the character scan and
                // later makes Float.parseFloat throw.
                String[] saParts = posn.split("\\\\");
                if (saParts.length >= 2)
                {
                    if (saParts[0] == null)
                        bValid = false;
                    else if (saParts[1] == null)
                        bValid = false;
                    else if ((saParts.length <3) || (saParts[2] == null))
                        bValid = false;
                    else
                    {
                        // The scan covers the whole string, separators included, and carries on
                        // after a bad character. One bad character is enough to make the result
                        // false. Example: 1.5, -2e3 and 0 joined by backslashes pass, and a comma
                        // anywhere fails.
                        char[] c = posn.toCharArray();

                        for (int i = 0; i < c.length; i++)
                        {
                            if ((c[i] >= '0') && (c[i] <= '9'))
                                continue;
                            else if (c[i] == '-')
                                continue;
                            else if (c[i] == '+')
                                continue;
                            else if (c[i] == '.')
                                continue;
                            else if(c[i] == 'e')
                                continue;
                            else if (c[i] == 'E')
                                continue;
                            else if(c[i] == '\\')
                                continue;
                            else
                                bValid = false;
                        }
                    }
                }
                else
                    bValid = false;

                return bValid;
            }

          // Accepts a backslash-separated list of at least six numeric values.
          private boolean checkVectorString(String vector)
            {
                // Uses the same character set as checkPosString but needs six parts and returns
                // false at the first bad character.
                boolean isValid = true;
                String[] saParts = vector.split("\\\\");
                if (saParts.length >= 6)
                {
                    char[] c = vector.toCharArray();
                    for (int i = 0; i < c.length; i++)
                    {
                        if ((c[i] >= '0') && (c[i] <= '9'))
                            continue;
                        else if (c[i] == '-')
                            continue;
                        else if (c[i] == '+')
                            continue;
                        else if (c[i] == '.')
                            continue;
                        else if (c[i] == 'e')
                            continue;
                        else if (c[i] == 'E')
                            continue;
                        else if(c[i] == '\\')
                            continue;
                        else
                        {
                            return false;
                        }
                    }
                }
                else
                {
                    return false;
                }
                return isValid;
            }

           /**
            * Compares the squared length, not the length, with 1 within 0.01. Example: (0.995,0,0)
            * squares to 0.990025, off by 0.009975, and passes; (0.99,0,0) squares to 0.9801, off
            * by 0.0199, and fails. The tolerance on the length itself is therefore about 0.005.
            */
           private boolean checkVector(float x, float y, float z)
            {
                float mag = x * x + y * y + z * z;
                float fdiff = Math.abs(mag - 1.0f);
                if (fdiff > 0.01f)
                    return false;
                return true;
             }

          // Normal of the scout plane: cross product of its row and column direction cosines.
          private boolean normalizeScout()
           {

                // Example: row (1,0,0) and column (0,1,0) give normal (0,0,1); row (1,0,0) and
                // column (0,0,-1) give (0,1,0).
                this._mNrmCosX = _mScoutRowCosy * _mScoutColCosz - _mScoutRowCosz * _mScoutColCosy;
                this._mNrmCosY = _mScoutRowCosz * _mScoutColCosx - _mScoutRowCosx * _mScoutColCosz;
                this._mNrmCosZ = _mScoutRowCosx * _mScoutColCosy - _mScoutRowCosy * _mScoutColCosx;
                // The normal has unit length only when row and column are unit vectors at right
                // angles; parallel or zeroed vectors give a zero normal, which fails.
                return checkVector(_mNrmCosX, _mNrmCosY, _mNrmCosZ);
            }

            /**
             * The first value goes to _mScoutxSpacing and the second to _mScoutySpacing. A zero in
             * either returns false, which stops ProjectSlice from using the scout. No character
             * check runs here, so a non-numeric part throws NumberFormatException.
             */
            private boolean setScoutSpacing(String spacing)
            {
                    String[] saParts = spacing.split("\\\\");
                    if (saParts.length < 2)
                    {
                        _mScoutxSpacing = 0.0f;
                        _mScoutySpacing = 0.0f;
                    }
                    if (saParts[0] != null)
                    _mScoutxSpacing =Float.parseFloat( saParts[0]);
                    if (saParts[1] != null)
                    _mScoutySpacing =Float.parseFloat(saParts[1]);
                    if ((_mScoutxSpacing == 0.0f) || (_mScoutySpacing == 0.0f))
                        return false;
                    return true;
           }

            /**
             * Assigns in the reverse order to setScoutSpacing: the first value goes to
             * _mImgySpacing and the second to _mImgxSpacing. For example, values 0.7 and 0.5 give
             * y spacing 0.7 and x spacing 0.5.
             */
            private boolean setImgSpacing(String spacing)
            {
                    String[] saParts = spacing.split("\\\\");
                    if (saParts.length < 2)
                    {
                        _mImgySpacing = 0.0f;
                        _mImgxSpacing = 0.0f;
                    }
                    if (saParts[0] != null)
                    _mImgySpacing =Float.parseFloat( saParts[0]);
                    if (saParts[1] != null)
                    _mImgxSpacing =Float.parseFloat( saParts[1]);
                if ((_mImgxSpacing == 0.0f) || (_mImgySpacing == 0.0f))
                    return false;
                return true;
            }
	   
                             
           /**
            * Physical extent is the pixel count times the spacing. For example, 512 in _mScoutRows
            * with x spacing 0.5 gives RowLen 256 in the spacing's units.
            */
           private boolean setScoutDimensions()
            {
                _mScoutRowLen = _mScoutRows * _mScoutxSpacing;
                _mScoutColLen = _mScoutCols * _mScoutySpacing;
                return true;
            }

           /**
            * Same product for the image; _mImgxSpacing here holds the second spacing value.
            */
           private boolean setImgDimensions()
            {
                _mImgRowLen = _mImgRows * _mImgxSpacing;
                _mImgColLen = _mImgCols * _mImgySpacing;
                return true;
            }

            // Projects the four image corners into scout pixel coordinates.
            private void calculateBoundingBox()
            {
                // Slots 0 to 3 hold the image origin, the end of the first row, the far corner and
                // the end of the first column. After the loop the same slots become upper-left,
                // upper-right, lower-right and lower-left.
                float[] px = new float[4];
                float[] py = new float[4];
                float[] pz = new float[4];
                int[] pnx = new int[4];
                int[] pny = new int[4]; 

                px[0] = _mImgx;
                py[0] = _mImgy;
                pz[0] = _mImgz;

                // Each corner is reached from the origin by stepping RowLen along the unit row
                // direction and ColLen along the unit column direction.
                px[1] = px[0] + (_mImgRowCosx * _mImgRowLen);
                py[1] = py[0] + (_mImgRowCosy * _mImgRowLen);
                pz[1] = pz[0] + (_mImgRowCosz * _mImgRowLen);

                px[2] = px[1] + (_mImgColCosx * _mImgColLen);
                py[2] = py[1] + (_mImgColCosy * _mImgColLen);
                pz[2] = pz[1] + (_mImgColCosz * _mImgColLen);

                px[3] = px[0] + (_mImgColCosx * _mImgColLen);
                py[3] = py[0] + (_mImgColCosy * _mImgColLen);
                pz[3] = pz[0] + (_mImgColCosz * _mImgColLen);

                for (int i = 0; i < 4; ++i)
                {
                	// Subtracting the scout origin and then taking dot products with the scout
                	// row, column and normal expresses the point in the scout's own frame.
                	px[i] -= _mScoutx;
                    py[i] -= _mScouty;
                    pz[i] -= _mScoutz;

                    float afTemp0 = (_mScoutRowCosx * px[i])
                                                          + (_mScoutRowCosy * py[i])
                                                          + (_mScoutRowCosz * pz[i]);
                    float afTemp1 = (_mScoutColCosx * px[i])
                                                          + (_mScoutColCosy * py[i])
                                                          + (_mScoutColCosz * pz[i]);
                    // The normal component lands in pz, but pixel coordinates come from the two
                    // in-plane components only. An image plane parallel to the scout therefore
                    // projects to an outline whatever the distance between them.
                    float afTemp2 = (_mNrmCosX * px[i])
                                                          + (_mNrmCosY * py[i])
                                                          + (_mNrmCosZ * pz[i]);
                    px[i] = afTemp0;
                    py[i] = afTemp1;
                    pz[i] = afTemp2;
                    
                    // Adding 0.5 and truncating rounds positive values half up but moves negatives
                    // toward zero, so -1.7 becomes -1. Example: scout origin (0,0,0), row (1,0,0),
                    // column (0,1,0), both spacings 0.5, image corner (10,20,5): afTemp0 is 10 and
                    // afTemp1 is 20, so pnx is 20 and pny is 40.
                    pnx[i] = (int)(0.5 + (px[i] / _mScoutySpacing));
    				pny[i] = (int)(0.5 + (py[i] / _mScoutxSpacing)); 
                }

                // Corner 1 ends the first row and becomes upper-right; corner 3 ends the first
                // column and becomes lower-left.
                _mBoxUlx = pnx[0];
                _mBoxUly = pny[0];
                _mBoxUrx = pnx[1];
                _mBoxUry = pny[1];
                _mBoxLrx = pnx[2];
                _mBoxLry = pny[2];
                _mBoxLlx = pnx[3];
                _mBoxLly = pny[3]; 
          }

            // Projects the midpoints of the four image edges into scout pixel coordinates.
            private void calculateAxisPoints()
            {
                // Slots hold the midpoints of the first row edge (top), the far column edge
                // (right), the last row edge (bottom) and the first column edge (left). Top and
                // bottom differ by one column step and left and right by one row step, so each
                // pair spans the image through its centre.
                float[] px = new float[4];
                float[] py = new float[4];
                float[] pz = new float[4];
                int[] pnx = new int[4];
                int[] pny = new int[4]; 

                px[0] = _mImgx + ((_mImgRowCosx * _mImgRowLen) / 2);
                py[0] = _mImgy + ((_mImgRowCosy * _mImgRowLen) / 2);
                pz[0] = _mImgz + ((_mImgRowCosz * _mImgRowLen) / 2);

                px[1] = _mImgx + (_mImgRowCosx * _mImgRowLen) + ((_mImgColCosx * _mImgColLen) / 2);
                py[1] = _mImgy + (_mImgRowCosy * _mImgRowLen) + ((_mImgColCosy * _mImgColLen) / 2);
                pz[1] = _mImgz + (_mImgRowCosz * _mImgRowLen) + ((_mImgColCosz * _mImgColLen) / 2);

                // Bottom reuses the top midpoint plus a full column step, so slot 0 must be filled
                // first.
                px[2] = px[0] + (_mImgColCosx * _mImgColLen);
                py[2] = py[0] + (_mImgColCosy * _mImgColLen);
                pz[2] = pz[0] + (_mImgColCosz * _mImgColLen);

                px[3] = _mImgx + ((_mImgColCosx * _mImgColLen) / 2);
                py[3] = _mImgy + ((_mImgColCosy * _mImgColLen) / 2);
                pz[3] = _mImgz + ((_mImgColCosz * _mImgColLen) / 2);

                for (int i = 0; i < 4; ++i)
                {
                	px[i] -= _mScoutx;
                    py[i] -= _mScouty;
                    pz[i] -= _mScoutz;


                    float afTemp0 = (_mScoutRowCosx * px[i])
                                                          + (_mScoutRowCosy * py[i])
                                                          + (_mScoutRowCosz * pz[i]);
                    float afTemp1 = (_mScoutColCosx * px[i])
                                                          + (_mScoutColCosy * py[i])
                                                          + (_mScoutColCosz * pz[i]);
                    float afTemp2 = (_mNrmCosX * px[i])
                                                          + (_mNrmCosY * py[i])
                                                          + (_mNrmCosZ * pz[i]);
                    px[i] = afTemp0;
                    py[i] = afTemp1;
                    pz[i] = afTemp2;

                    // Uses the same transform and rounding as calculateBoundingBox. Example: an
                    // identity scout at origin 0 with spacing 1 and an image at origin 0 with row
                    // (1,0,0) and RowLen 100 gives a top x of 50.
                    pnx[i] = (int)(0.5 + (px[i] / _mScoutySpacing)); 
    				pny[i] = (int)(0.5 + (py[i] / _mScoutxSpacing)); 
                }

                _mAxisTopx    = pnx[0];
                _mAxisTopy    = pny[0];
                _mAxisRightx  = pnx[1];
                _mAxisRighty  = pny[1];
                _mAxisBottomx = pnx[2];
                _mAxisBottomy = pny[2];
                _mAxisLeftx   = pnx[3];
                _mAxisLefty   = pny[3];
           }
                    
           
            // Chooses the pair of projected axis points that forms the reference line on the scout.
            public  boolean GetSlicePoint(Point leftPoint,Point rightPoint)
           {
            	// Each absolute cosine is rounded to 0 or 1 at 0.5, turning a direction into a
            	// coarse axis mask. For example, 0.707 becomes (int)1.207 = 1 and 0.3 becomes 0,
            	// so an oblique direction can mark two axes.
            	int scRowCosx = (int)(0.5+Math.abs(_mScoutRowCosx));
            	int scRowCosy = (int)(0.5+Math.abs(_mScoutRowCosy));
            	int scRowCosz = (int)(0.5+Math.abs(_mScoutRowCosz));
            	
            	int scColCosx = (int)(0.5+Math.abs(_mScoutColCosx));
            	int scColCosy = (int)(0.5+Math.abs(_mScoutColCosy));
            	int scColCosz = (int)(0.5+Math.abs(_mScoutColCosz));
            	
            	int imgRowCosx = (int)(0.5+Math.abs(_mImgRowCosx));
            	int imgRowCosy = (int)(0.5+Math.abs(_mImgRowCosy));
            	int imgRowCosz = (int)(0.5+Math.abs(_mImgRowCosz));
            	
            	int imgColCosx = (int)(0.5+Math.abs(_mImgColCosx));
            	int imgColCosy = (int)(0.5+Math.abs(_mImgColCosy));
            	int imgColCosz = (int)(0.5+Math.abs(_mImgColCosz));
            	// Prints the raw image row cosines x and y to standard output on every call.
            	System.out.println("--"+String.valueOf(_mImgRowCosx)+" "+String.valueOf(_mImgRowCosy));

        		// The scout row axis matches the image row axis, so the left-right pair, which
        		// runs along the image row, is used. Example: scout row (1,0,0) and column
        		// (0,0,-1) with image row (1,0,0) give masks 100 and 100, so this branch applies.
        		if((scRowCosx==imgRowCosx)&&(scRowCosy==imgRowCosy)&&(scRowCosz==imgRowCosz)){
                    leftPoint.x=_mAxisLeftx;
                    leftPoint.y=_mAxisLefty;
                    
                    rightPoint.x=_mAxisRightx;
                    rightPoint.y=_mAxisRighty;
        		}else if((scRowCosx==imgColCosx)&&(scRowCosy==imgColCosy)&&(scRowCosz==imgColCosz)){
        			// The scout row axis matches the image column axis, so the top-bottom pair,
        			// which runs along the image column, is used.
        			leftPoint.x=_mAxisTopx;
                    leftPoint.y=_mAxisTopy;
                    
                    rightPoint.x=_mAxisBottomx;
                    rightPoint.y=_mAxisBottomy;
        		}else if((scColCosx==imgRowCosx)&&(scColCosy==imgRowCosy)&&(scColCosz==imgRowCosz)){
        			// The scout column axis matches the image row axis, so the line again runs
        			// along the image row.
        			leftPoint.x=_mAxisLeftx;
                    leftPoint.y=_mAxisLefty;
                    
                    rightPoint.x=_mAxisRightx;
                    rightPoint.y=_mAxisRighty;
        		}else
        		{
        			// Every other case falls back to top-bottom, including oblique masks that
        			// match nothing.
        			leftPoint.x=_mAxisTopx;
                    leftPoint.y=_mAxisTopy;
                    
                    rightPoint.x=_mAxisBottomx;
                    rightPoint.y=_mAxisBottomy;
        		}
                  // Always returns true; the points are only as current as the last successful
                  // projection.
                  return true;
           }
          
            	  /**
            	   * Fails when either struct is null. Otherwise the result comes from
            	   * ProjectSlice, or is true without any projection when the two orientation
            	   * strings are identical. In that case the box and axis fields keep any earlier
            	   * values.
            	   */
            	  public boolean CreateSlice(SliceStruct scoutSliceInfo, SliceStruct imgSliceInfo){
            		 if(null==scoutSliceInfo)
            			 return false;
            		 if(null==imgSliceInfo)
            			 return false;
            		 
                     // Columns and rows are read separately and passed in the order ProjectSlice
                     // expects, columns before rows.
                     String strScoutPos =    scoutSliceInfo.m_strPos;
                     String strScoutOrient = scoutSliceInfo.m_strOrient;
                     String strScoutPixSp =  scoutSliceInfo.m_strPixSpace;
                     int    nScoutCols =     scoutSliceInfo.m_nCols;
                     int    nScoutRows =     scoutSliceInfo.m_nRows;

                     String strImgPos =    imgSliceInfo.m_strPos;
                     String strImgOrient = imgSliceInfo.m_strOrient;
                     String strImgPixSp =  imgSliceInfo.m_strPixSpace;
                     int    nImgCols =     imgSliceInfo.m_nCols;
                     int    nImgRows =     imgSliceInfo.m_nRows;
                     
                     // compareTo works on the raw strings before spaces are stripped, so equal
                     // numbers written with different spacing or precision count as different and
                     // get projected.
                     if(strScoutOrient.compareTo(strImgOrient)!=0)
                     {
                     	boolean boo = ProjectSlice(strScoutPos, strScoutOrient, strScoutPixSp, nScoutCols,
                                                    nScoutRows,strImgPos, strImgOrient,strImgPixSp,nImgCols,
                                                   nImgRows);
                        return boo;
                         
                     }else{
                    	 return true;
                     }
            		 
            	 }
            		 
            	  // Converts a scout pixel position into patient coordinates (m_fPosx/y/z).
            	  public boolean CalcSliceXYZ(SliceStruct scoutSliceInfo,Point point){
            		  if(null==scoutSliceInfo)
            			 return false;
            		  String strScoutPos =    scoutSliceInfo.m_strPos;
                      String strScoutOrient = scoutSliceInfo.m_strOrient;
                      String strScoutPixSp =  scoutSliceInfo.m_strPixSpace;
                      int    nScoutCols =     scoutSliceInfo.m_nCols;
                      int    nScoutRows =     scoutSliceInfo.m_nRows;
                      
                      // Spaces are stripped as in ProjectSlice so that the character checks accept
                      // spaced values.
                      String strScoutposa = strScoutPos.replaceAll(" ", "");		
           			  String strScoutOrienty = strScoutOrient.replaceAll(" ", "");		
           			  String strScoutPixSpacey = strScoutPixSp.replaceAll(" ", "");		
           			
                      if (strScoutposa != null && strScoutOrienty != null && strScoutPixSpacey != null && nScoutCols != 0 && nScoutRows != 0)
           			{
           				// The setter results only decide whether the dimensions and normal are
           				// refreshed. On failure the conversion below still runs with the cleared
           				// or earlier scout fields.
           				if (this.setScoutPosition(strScoutposa) && this.setScoutOrientation(strScoutOrienty) && this.setScoutSpacing(strScoutPixSpacey))		
           				{		
           					_mScoutRows = nScoutCols;		
           					_mScoutCols = nScoutRows;	
           					this.setScoutDimensions();		
           					this.normalizeScout();		
           				}		
           			}
                      
                      // Pixel position times spacing gives a physical offset, truncated toward
                      // zero to an int. For example, x 3 with spacing 0.7 gives 2.1, stored as 2.
                      int nx = (int)(point.x*(_mScoutxSpacing));		
           			  int ny = (int)(point.y*(_mScoutySpacing));
           			
           			  // Overwrites the image orientation with the identity row (1,0,0) and column
           			  // (0,1,0). Any later step that reads image fields without parsing them again
           			  // sees these values.
           			  _mImgRowCosx = 1.0f;	
           			  _mImgRowCosy = 0;		
           			  _mImgRowCosz = 0;		
           			  
           			  _mImgColCosx = 0;		
           			  _mImgColCosy = 1.0f;		
           			  _mImgColCosz = 0;	
           			
           			  // With the identity axes above this always gives (0,0,1) and replaces the
           			  // scout normal. ProjectSlice recomputes the scout normal before it projects.
           			  _mNrmCosX = _mImgRowCosy*_mImgColCosz - _mImgRowCosz*_mImgColCosy;		
           			  _mNrmCosY = _mImgRowCosz*_mImgColCosx - _mImgRowCosx*_mImgColCosz;		
           			  _mNrmCosZ = _mImgRowCosx*_mImgColCosy - _mImgRowCosy*_mImgColCosx;	
           		
           			  // Origin plus offset along each scout axis. Example: pixel (100,50),
           			  // spacings 0.5 and 0.5, origin (-100,-100,0), row (1,0,0), column (0,0,-1)
           			  // give nx 50 and ny 25, so the point is (-50,-100,-25).
           			  m_fPosx = nx*_mScoutRowCosx+ny*_mScoutColCosx+_mScoutx;		
           			  m_fPosy = nx*_mScoutRowCosy+ny*_mScoutColCosy+_mScouty;		
           			  m_fPosz = nx*_mScoutRowCosz+ny*_mScoutColCosz+_mScoutz;	
           			
           			  // Prints the computed position to standard output on every call.
           			  System.out.println("ceshi:----  pscoutPosx="+String.valueOf(m_fPosx)+"    scoutPosy="+ String.valueOf(m_fPosy)+"     scoutPosz="+m_fPosz);		
           			
           			  
            		  // Returns true whenever the struct is non-null, even if parsing failed.
            		  return true;
            		  
            	  }
            	 
            	  // Returns the signed distance of a patient point from the image plane and stores its in-plane pixel position.
            	  public float CalcDistance(SliceStruct imgSliceInfo,float fx,float fy,float fz){
            		  // Returns -1.0f when the struct or any of its three strings is null.
            		  if(null==imgSliceInfo){
            			  return -1.0f;
            		  }
            		  String strImgPos = imgSliceInfo.m_strPos;
                      String strImgOrient = imgSliceInfo.m_strOrient;
                      String strImgPixSp =  imgSliceInfo.m_strPixSpace;
                      int    nImgCols =     imgSliceInfo.m_nCols;
                      int    nImgRows =     imgSliceInfo.m_nRows;
                      if(null==strImgPos){
                    	  return -1.0f;
                      }
                      if(null==strImgOrient)
                    	  return -1.0f;
                      if(null==strImgPixSp)
                    	  return -1.0f;
                      
                      // Spaces are stripped so that the character checks accept spaced values.
                      strImgPos=strImgPos.replaceAll(" ", "");
                      strImgOrient=strImgOrient.replaceAll(" ", "");
                      strImgPixSp=strImgPixSp.replaceAll(" ", "");
                      float distance=-1;
                      if (strImgPos != null && strImgOrient != null && strImgPixSp != null && nImgCols != 0 && nImgRows != 0)		
            			{		
            				// If any setter fails, the image fields are cleared or keep earlier
            				// values and the computation still runs. A zero spacing then makes the
            				// float divisions give Infinity or NaN rather than throw.
            				if (this.setImgPosition(strImgPos) && this.setImgOrientation(strImgOrient) && this.setImgSpacing(strImgPixSp))		
            				{		
            					_mImgRows = nImgCols;		
            					_mImgCols = nImgRows;	
            					this.setScoutDimensions();		
            					this.normalizeScout();		
            				}		
            			}	
            			// Offset of the point from the image origin.
            			float px=(fx - _mImgx);		
            			float py=(fy - _mImgy);		
            			float pz=(fz - _mImgz);	
            			// Dot products with the image row and column directions give the in-plane
            			// distances from the origin.
            			float imgcosx = (_mImgRowCosx*px + _mImgRowCosy*py + _mImgRowCosz*pz);		
            			float imgcosy= (_mImgColCosx*px + _mImgColCosy*py + _mImgColCosz*pz);	
            			// Dividing by spacing turns the distances into fractional pixel positions,
            			// kept as floats. Example: origin (0,0,0), row (1,0,0), column (0,1,0),
            			// spacings 0.5 and 0.5, point (10,20,3): offsets 10 and 20 give
            			// m_fMovePosx 20 and m_fMovePosy 40.
            			m_fMovePosx= imgcosx/_mImgxSpacing;		
            			m_fMovePosy=	imgcosy/_mImgySpacing;	
            			
            			// Image plane normal as row cross column. This overwrites the shared
            			// normal that the projection reads as the scout normal.
            			_mNrmCosX = _mImgRowCosy*_mImgColCosz - _mImgRowCosz*_mImgColCosy;		
             			_mNrmCosY = _mImgRowCosz*_mImgColCosx - _mImgRowCosx*_mImgColCosz;		
             			_mNrmCosZ = _mImgRowCosx*_mImgColCosy - _mImgRowCosy*_mImgColCosx;	
             			
             			// Signed distance: positive on the side the normal points to, zero on the
             			// plane. In the example above the normal is (0,0,1) and the distance is 3.
             			distance = _mNrmCosX*px + _mNrmCosY*py + _mNrmCosZ*pz;
            			return distance;
            		
            	  }
        }

/*
 * Small helpers for the viewer: fixed-point stepping toward a target, inclusive rectangle tests,
 * single-step keyframe moves, and filling a BitSetMap from a file or an int array that starts with
 * width and height.
 */
package com.sylerex.widget.viewer;

import com.sylerex.opengles.MiniBgl;

import java.io.File;
import java.io.FileInputStream;

public class Util
{
	public static void SetInterpolationValue(InterpolationValue pValue, int start, int current,int end)
	{
		pValue.start = start;
		pValue.end = end;
		pValue.current = current;
	}

	/**
	 * Moves currentValue by (endValue - startValue) scaled with the fixed-point factor Incp, never
	 * past endValue. Example: start 0, end 100, a step of 25 and current 90 give 100, not 115.
	 * When the step rounds to 0, a current value below endValue jumps straight to it.
	 */
	public static int GotoValue(int endValue, int startValue, int currentValue, int Incp)
	{
		int newValue;
		int Range;
		int fInc;
		Range = (endValue-startValue);
        
		fInc = MiniBgl.EGL_Mul(Range, Incp);
		newValue = currentValue + fInc;
		if (Range < 0 || fInc == 0)
			newValue = (newValue < endValue) ? endValue : newValue;
		else
			newValue = (newValue > endValue) ? endValue : newValue;
		return newValue;
	}
	/**
	 * All four edges are inclusive, so width 15 starting at 3 accepts x from 3 to 18.
	 */
	public static boolean mouseDownInRect(int x, int y, int rect_x, int rect_y, int rect_w, int rect_h)
	{
		int top = rect_y;
		int left = rect_x;
		int right = rect_x + rect_w;
		int bottom = rect_y + rect_h;
		return (x <= right && x >= left && y <= bottom && y >= top);
	}

	/**
	 * One frame toward dest per call; unchanged once equal.
	 */
	static public int gotoKeyFrame(int dest, int currentframe)
	{
        if (currentframe > dest) 
            currentframe--;
        else if (currentframe < dest)
        	currentframe++;
        return currentframe;
	}
	/**
	 * Init sizes the map from the header before GetArraySize() values are read; any exception
	 * closes the stream and returns false.
	 */
	static public boolean LoadBitSetMap(BitSetMap pBsm, String fn,int x, int y)
	{
        byte[] buffer = new byte[4];
        FileInputStream fileInputStream = null;
        try
        {
            fileInputStream = new FileInputStream(new File(fn));
            
            //Read 4 bytes to get width.
            fileInputStream.read(buffer, 0, buffer.length);
            // byteArrayToInt is big-endian, so reverseBytes reads the file as little-endian: bytes
            // 10 00 00 00 give 16.
            int w = Integer.reverseBytes(byteArrayToInt(buffer));
            //Read 4 bytes to get height.
            fileInputStream.read(buffer, 0, buffer.length);
            int h = Integer.reverseBytes(byteArrayToInt(buffer));
            pBsm.Init(w,h);
            pBsm.SetPosition(x, y);
            //Read the remaining ints as bit values.
            for (int i = 0; i < pBsm.GetArraySize(); i++)
            {
	            fileInputStream.read(buffer, 0, buffer.length);
	            pBsm.GetbitsArray()[i] = Integer.reverseBytes(byteArrayToInt(buffer));
            }
            fileInputStream.close();
            return true;
        }
        catch (Exception e)
        {
            try
            {
                if (fileInputStream != null) fileInputStream.close();
            }
            catch (Exception e2) { }
        }
        return false;
	}
		
    /* load the bit set map from memory: width, height, then the bit values */
    static public boolean LoadBitSetMapFromMemory(BitSetMap pBsm, int[] Src,int x, int y)
    {
	   	 if (Src.length != 0)
    	 {
	    	 int ndx = 0;
    		 //get width.
    		 int w = Src[ndx++];
    		 //get height.
    		 int h = Src[ndx++];
    		 pBsm.Init(w, h);
    		 pBsm.SetPosition(x, y);
    		 if (pBsm.GetbitsArray() != null)
    		 {
	    		 for (int i=0;i<pBsm.GetArraySize();i++)
	    		 {
	        		 pBsm.GetbitsArray()[i]=Src[ndx++];
	 	    	 }
    		 }
    		 else
    			return false;
    		 return true;
    	 }
	   	return false;
    }
    
    private static int byteArrayToInt(byte[] b)
    {
        return byteArrayToInt(b, 0);
    }
     
    /**
     * Masking with 0xFF stops negative bytes from sign-extending; b[offset] becomes the high byte.
     */
    private static int byteArrayToInt(byte[] b, int offset)
    {
        int value = 0;
        for (int i = 0; i < 4; i++)
        {
            int shift = (4 - 1 - i) * 8;
            value += (b[i + offset] & 0x000000FF) << shift;
        }
        return value;
    }
}

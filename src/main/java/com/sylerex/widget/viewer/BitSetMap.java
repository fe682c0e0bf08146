/*
 * A packed bit map over a w×h pixel rectangle placed at (m_x, m_y), 32 bits per int word. Bit
 * indexes are row-major local offsets, and IsSetXY maps absolute coordinates to them. Init must
 * run first, because m_bits is null until then.
 */
package com.sylerex.widget.viewer;

import java.util.Arrays;

public class BitSetMap
{
	private int m_ArraySize;
	private static final int BITS_SHIFT=5;
	private static final int BITS_MASK=0x0000001F;
	private static final int BITS_PERWORD=32;
	private int m_x,m_y;
	private int m_w,m_h;
	private int m_bits[]=null;
    
	public boolean Init(int pixel_w, int pixel_h)
	{
		int size=pixel_w*pixel_h;
		m_w=pixel_w;	
		m_h=pixel_h;
		// The extra word covers a size that is not a multiple of 32; for 10×10, 100/32 = 3, plus 1
		// gives 4 words (128 bits).
		m_ArraySize=(size/BITS_PERWORD)+1;
		m_bits=new int[m_ArraySize];
		Arrays.fill(m_bits, 0);
		ClearAll();
		return true;
	}
	public void SetPosition(int x,int y)
	{
		m_x=x;
		m_y=y;
	}
	public void ClearAll()
	{
		Arrays.fill(m_bits, 0);
	}
	public void SetAll()
	{
		Arrays.fill(m_bits, 0xFFFFFFFF);
	}
	
	public void Clear(int bitNumber)
	{
		// The high bits select the word and the low 5 bits select the bit; bit 37 is word 1, bit
		// 5. Indexes are not range-checked.
		int resultMask=~(1<<(bitNumber & BITS_MASK));
		m_bits[bitNumber>> BITS_SHIFT] = m_bits[bitNumber >> BITS_SHIFT] & resultMask;
	}

	public void Set(int bitNumber)
	{
		int resultMask=(1<<(bitNumber&BITS_MASK));
		m_bits[bitNumber >> BITS_SHIFT] |= resultMask ;
	}

	public boolean IsSet(int bitNumber)
	{
		int iGet = m_bits[bitNumber >>BITS_SHIFT] & (1 << (bitNumber & BITS_MASK));
		return (iGet != 0) ;
	}
	public boolean IsSetXY(int x,int y)
	{
		int top=m_y,bottom,left=m_x,right;
		bottom=m_y + m_h ;
		right=m_x + m_w;
		boolean ret;
		ret=false;
		// Left and top are inclusive, right and bottom exclusive; points outside report false.
		if(x<right && x>=left)
		  if(y<bottom&&y>=top)
		   {
 	  		  int x_offset,y_offset;
	  		  int bit_index;
  
 	  		  x_offset=x-m_x;
	  		  y_offset=y-m_y;
 	  		  bit_index=x_offset+m_w*y_offset;
 	  		  ret=IsSet(bit_index)	;
		   }
  
     
   	 return ret;
	}
	public int  GetArraySize()
	{
		return m_ArraySize;
	}
	public int[] GetbitsArray()
	{
		return this.m_bits;
	}
}

/*
 * Formats one 20-byte cross-reference line: a 10-digit offset, a space, a 5-digit generation, then
 * n for in use or f for free, ending in CR LF.
 */
package com.telradex.pdf.writer;

import com.telradex.util.io.ByteOutputWriter;

public class XRefEntry {

	int offset;
	int generation;
	boolean free;
	
	public XRefEntry(int offset,int generation,boolean free){
		this.offset = offset;
		this.generation = generation;
		this.free = free;
	}
	
	/**
	 * Left-pads with zeros and keeps the last size digits, so pad(15,10) gives 0000000015 and -1
	 * is written as 0.
	 */
	private String pad(int number,int size){
		String result = "000000000000" + (number == -1 ? 0 : number);
		return result.substring(result.length() - size);
	}
	
	@Override
	public String toString() {
		return  pad (offset,10) +" "+
		        pad (generation,5) +
		        (free? " f\r\n" : " n\r\n");
	}

    public void write(ByteOutputWriter out){
        out.writeText(this.toString());
    }
}

/*
 * Holds an int offset with a getter and setter but serializes to nothing: toString returns an
 * empty string and write adds no bytes, only flushing.
 */
package com.telradex.pdf;

import com.telradex.util.io.ByteOutputWriter;

public class PdfOffsetObject extends PdfObject implements Cloneable
{
  int offset;

  public int getOffset()
  {
    return offset;
  }

  public void setOffset(int offset)
  {
    this.offset = offset;
  }
  @Override
  public String toString()
  {
    return "";
  }

        @Override
        public void write(ByteOutputWriter byteOutputWriter)
        {
          byteOutputWriter.writeString("");
            byteOutputWriter.flush();
        }
}

/*
 * Represents a PDF literal string written inside parentheses. When buffer is set, its text
 * replaces value on each toString or write call, and value is then written as it stands.
 */
package com.telradex.pdf;

import com.telradex.util.io.ByteOutputWriter;

public class PdfString extends PdfObject
{
  String value;
  StringBuffer buffer;
   public PdfString(String value)
   {
      this.value=value;
   }
   public String getValue()
   {
        return this.value;
   }
  @Override
  public String toString()
  {
    if(buffer!=null)
    {
      this.value=new String(buffer);
    }
    return new StringBuffer(value.length()+2).append("(").append(value).append(")").toString();
  }
@Override
public void write(ByteOutputWriter force)
{
  if(buffer!=null)
    {
      this.value=new String(buffer);
    }
    force.writeString("(");
    force.writeString(value);
    force.writeString(")");
  force.flush();
}

}

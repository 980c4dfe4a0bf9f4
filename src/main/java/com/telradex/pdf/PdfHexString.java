/*
 * Turns text into a PDF hex string. The text is encoded with a named charset, each byte becomes
 * two lowercase hex digits, and the output wraps them in angle brackets with an optional feff
 * prefix. The static create method picks this form only when the text has a character of 255 or
 * above.
 */
package com.telradex.pdf;

import com.telradex.util.io.ByteOutputWriter;

import java.io.UnsupportedEncodingException;

public class PdfHexString extends PdfString
{
  String charset;
  boolean unicode;

   public PdfHexString(String value , String charSetname, boolean unicodeform )
   {
      super(null);
      this.charset = charSetname;
      this.value=encodeHex(value);

      // encodeHex left the digits in buffer, so clearing it keeps toString and write on the hex
      // value.
      this.buffer=null;
       this.unicode=unicodeform;
   }
private String encodeHex( String str )
  {
    byte []b;
      System.out.println(charset);

      try {
          b=str.getBytes(charset);
      } catch (UnsupportedEncodingException e) {
          // fall back to platform default
          System.err.println("Unsupported");
          b = str.getBytes();
      }

      if(buffer==null) buffer=new StringBuffer();
      for( int i=0; i<b.length; i++ )
      {
          int high,low;
          int v = b[i];

          // Java bytes are signed, so adding 256 maps -61 to 195. That gives a high nibble of 12
          // and a low nibble of 3, written as c3.
          if(v<0) v += 256;
          high = (v&240)>>4;
          low = (v&15);

          if( high>=10 )
          {
              buffer.append((char)('a'+high-10));
          }
          else
          {
              buffer.append((char)('0'+high));
          }

          if( low>=10 )
          {
              buffer.append((char)('a'+low-10));
          }
          else
          {
              buffer.append((char)('0'+low));
          }
      }
      return new String(buffer);
  }

 /**
  * Returns false at the first char of 255 or above, and true otherwise, including for an empty
  * string.
  */
 static public boolean isLatin1(String text)
  {
      boolean z=false;
      int len = text.length();
      char[]ch=new char[len];
      text.getChars(0, len, ch, 0 );
      for( int i=0; i<len; i++ )
      {
          int v = ch[i];

          if(v>=255)
          {
              return z;
          }
      }
      z=true;
      return z;
  }

 static public PdfString create( String value , String charset ,boolean unicoded )
  {
      return isLatin1(value)?
          (PdfString) new PdfString(value):
          new PdfHexString(value , charset,unicoded);
  }


  @Override
  public String toString()
  {
    if(buffer!=null)
    {
      this.value=encodeHex(new String(buffer));
    }
    StringBuffer str=new StringBuffer(value.length()+2);
    str.append("<");
    // feff is written ahead of the digits but is not part of value.
    if(unicode) str.append("feff");
    str.append(value);
    str.append(">");
    return new String(str);
  }
@Override
public void write(ByteOutputWriter byteOutputWriter)
  {
    if(buffer!=null)
    {
      this.value=encodeHex(new String(buffer));
    }

      byteOutputWriter.writeString("<");
      if(unicode) byteOutputWriter.writeString("feff");
      byteOutputWriter.writeString(value);
    byteOutputWriter.writeString(">");
    byteOutputWriter.flush();

  }
}

/*
 * Builds a PDF stream object: its dictionary, then stream, the data and endstream. Data comes from
 * an InputStream that write copies verbatim, from a StringBuffer, or from a PdfTextSource that
 * replaces the buffer when set. For buffer or source data, toString and write each recompute the
 * Length entry. Unless the stream is raw or disableFilters is set, they also encode the data
 * through getDataAsString first. So each serialization call changes content and Length.
 */
package com.telradex.pdf;

import com.telradex.pdf.core.filters.OutputFilters;
import com.telradex.pdf.core.text.PdfTextSource;
import com.telradex.util.io.ByteOutputWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PdfStream extends PdfNamedDict
{
  private static FxLog logger = LogFactory.getLogger(PdfStream.class);
    // when set, content is written as is instead of being passed through the dictionary's filters
    public static boolean disableFilters=false;
  public static final PdfName LENGTH_KEY = new PdfName("Length");

  public static final PdfName LENGTH1_KEY = new PdfName("Length1");

  public static final PdfName LENGTH2_KEY = new PdfName("Length2");

  public static final PdfName LENGTH3_KEY = new PdfName("Length3");

  public static final PdfName FILTER_KEY = new PdfName("Filter");
  public static final PdfName DECODE_PARMS_KEY = new PdfName("DecodeParms");

  public static final PdfName F_KEY = new PdfName("F");

  public static final PdfName F_FILTER_KEY = new PdfName("FFilter");

  public static final PdfName F_DECODE_PARMS_KEY = new PdfName("FDecodeParms");

  public static final PdfName FLATE_DECODE = new PdfName("FlateDecode");

  public static final PdfName LZW_DECODE = new PdfName("LZWDecode");

  public static final PdfName ASCII85_DECODE = new PdfName("ASCII85Decode");

  public static final PdfName ASCII_HEX_DECODE = new PdfName("ASCIIHexDecode");

  public static final PdfName CCITT_FAX_DECODE = new PdfName("CCITTFaxDecode");

  public static final PdfName RUN_LENGTH_DECODE = new PdfName("RunLengthDecode");

  public static final PdfName DCT_DECODE = new PdfName("DCTDecode");

  public static final PdfName NOP_DECODE = new PdfName("NopDecode");

  public static final PdfName X_OBJECT_KEY = new PdfName("XObject");
  public static final PdfName IMAGE_KEY = new PdfName("Image");


  private static final PdfName COLOR_SPACE_KEY = new PdfName("ColorSpace");
  private static final PdfName BITS_PER_COMPONENT_KEY = new PdfName("BitsPerComponent");

  /**
   * When set, toString and write serialize its text in place of content.
   */
  PdfTextSource source ;
  /**
   * Kept in step with the Length entry by setLength and setContent, and added to offset by
   * getOffset.
   */
  private long streamLength;
  /**
   * Raw content is written unchanged; otherwise it passes through the filters built from the
   * dictionary.
   */
  boolean raw=false;
    protected StringBuffer content;
    /**
     * Set only by the InputStream constructor; write then copies its bytes as they are, and
     * content stays null.
     */
    private InputStream input;

    public PdfStream(InputStream inputext, boolean israw) {
        super(new PdfObjectHeader(), null);
        this.input = inputext;
        content=null;
        this.raw = israw;
    }

     public PdfStream(StringBuffer stringbuf , boolean israw) {
        super(new PdfObjectHeader(),null);
        // The local variable shadows the field, but setLength still stores 0 in both the
        // dictionary and the field.
        long streamLength =0;
        this.setLength(new PdfInteger(streamLength));
        content=stringbuf;
        this.raw = israw;
    }

    public PdfStream()
  {
      this(new StringBuffer(1000) ,false);
  }


  @Override
  public int getOffset()
  {
    // For example, an offset of 100 with a 250-byte stream gives 350; the long sum is cast to int.
    return (int)(offset+streamLength);
  }

  public void setContent(StringBuffer content)
  {
    // Clearing source makes later serialization use this buffer; the dictionary Length is updated
    // only when serializing.
    source=null;
    this.content=content;
    streamLength=content.length();
  }
    public boolean isRaw() {
        return raw;
    }


    public String getDataAsString()
     {
        String s="";
         if(raw) {
              s=content.toString();
         }
         else  {
         ByteArrayOutputStream bout = new ByteArrayOutputStream(1024 * 10);

         try {
             // Bytes written here pass through the filter chain that OutputFilters builds from
             // this stream's dictionary before reaching bout.
             OutputStream outStream = OutputFilters.wrap(dict, bout);

             ByteOutputWriter stream2 = new ByteOutputWriter(outStream);
             stream2.writeObject(content);
             stream2.flush();
             stream2.close();
              if(logger.isTraceEnabled()){
                  logger.debug("len of string:"+bout.toString().length()+"}\n}");
              }
               // toString(0) sets each char's high byte to zero, so each output byte becomes one
               // char of the same value (0xC3 becomes U+00C3). The string length therefore equals
               // the encoded byte count.
               s=bout.toString(0);
         } catch (IOException e) {
             // On an IOException, the exception message becomes the returned data.
             s= e.getMessage();
         }
      }
      return s;
  }


  public void setLength(PdfInteger length)
  {
    dict.put(LENGTH_KEY, length);
    // The field copy lets getOffset use the length without reading the dictionary.
    streamLength = length.getValue();
  }

  public void setFilter(PdfName pdfFlateFilter) {
    this.dict.put(FILTER_KEY, pdfFlateFilter);
  }
    public void setDecodeParms(PdfObject pdfdictobject) {
    this.dict.put(DECODE_PARMS_KEY, pdfdictobject);
}


  @Override
  public PdfDictionary  getDict()
  {
    return dict;
  }

    @Override
    public String toString()
  {
      logger.debug("PdfStream.toString");
    StringBuffer objectString = new StringBuffer(100);
       // Length is first set to the unfiltered size. When filters run, it is replaced by the
       // encoded size, so the dictionary written below matches the data.
       if(source!=null)
      {
        // the text source replaces the buffered content

          String sourcestr=source.toString();
          content=new StringBuffer(sourcestr);
          int slength=sourcestr.length();
              PdfInteger length = new PdfInteger(slength);
              setLength(length);
   if(logger.isTraceEnabled())  logger.debug("StringLength: "+slength+"\n");

      }  else {
           // A stream built from an InputStream has no content, so toString uses an empty buffer
           // here.
           if(content==null)  {
              content= new StringBuffer();
           }
          PdfInteger length = new PdfInteger(content.length());
          setLength(length);
      }

          StringBuffer newcontent;
          // The static disableFilters switch overrides the raw flag for every stream.
          if((!isRaw()) && (!disableFilters)) {
              String datastring=getDataAsString();
              newcontent = new StringBuffer(datastring);
              PdfInteger length2 = new PdfInteger(newcontent.length());
              setLength(length2);
          }  else {
               newcontent=content;
          }

       objectString.append(dict.toString())
          .append("stream\n")
          .append(newcontent.toString())
          .append("\nendstream");
    return new String(objectString);
  }

@Override
public void write(ByteOutputWriter byteOutputWriter)
{
  logger.debug("PdfStream.write PWB");
  // Input mode copies the source bytes in 4096-byte chunks and writes the dictionary as it stands;
  // this branch does not change Length.
  if (input != null) {
      byte[] buf = new byte[4096];
      try {
           dict.write(byteOutputWriter);
         byteOutputWriter.writeText("stream\n");
         int x=0;
         // The loop ends when read returns -1 at end of stream, or 0.
         while((x = input.read(buf)) > 0) {
             byteOutputWriter.writeBytes(buf, 0, x);
         }
           byteOutputWriter.writeText("\nendstream");
          byteOutputWriter.flush();
      } catch (IOException e) {
          // The IOException is rethrown unchecked because write declares no checked exceptions.
          throw new RuntimeException(e);
      }
  } else {

          // Same steps as toString: take content from source, set Length from the unfiltered size,
          // then from the filtered size when filters apply.
          if(source!=null)
      {
        // the text source replaces the buffered content

          String sourcestr=source.toString();
          content=new StringBuffer(sourcestr);
          int slength=sourcestr.length();
              PdfInteger length = new PdfInteger(slength);
              setLength(length);
   if(logger.isTraceEnabled())  logger.debug("StringLength: "+slength+"\n");

      }  else {
          PdfInteger length = new PdfInteger(content.length());
          setLength(length);
      }

          StringBuffer newcontent;
          if((!isRaw()) && (!disableFilters)) {
              String datastring=getDataAsString();
              newcontent = new StringBuffer(datastring);
              PdfInteger length2 = new PdfInteger(newcontent.length());
              setLength(length2);
          }  else {
               newcontent=content;
          }


      dict.write(byteOutputWriter);
      byteOutputWriter.writeText("stream\n");
        byteOutputWriter.flush();
      byteOutputWriter.writeText(newcontent.toString());
        byteOutputWriter.flush();
        byteOutputWriter.writeText("\nendstream");
      byteOutputWriter.flush();
  }
}

}

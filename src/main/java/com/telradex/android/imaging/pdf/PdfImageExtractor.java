/*
 * Pulls the first image stream out of a PDF with the simple layout this code expects, doing all
 * the work in the constructor. It reads the startxref offset from the file tail and turns the xref
 * table into an array that maps object numbers to offsets. It then follows /Root, /Pages, /Kids
 * and /Im1 to the image object, reads its /Width, /Height and /Length, and copies the stream bytes
 * into memory. If any link in that chain is missing, the fields keep their defaults and
 * getImageData returns null. The file is opened and closed inside the constructor, so the getters
 * only expose stored results.
 */
package com.telradex.android.imaging.pdf;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class PdfImageExtractor {

    private RandomAccessFile file;

    private long pdfLen;

    private int rootRef;
    private long rootOffset;

    private int pagesRef;
    private long pagesOffset;

    private int kidsRef;
    private long kidsOffset;
    private String[] kidsEntries;

    private int imageOffset;
    private int imageWidth;
    private int imageHeight;
    private int streamLength;
    private byte[] imageData;

    public PdfImageExtractor(File pdfFile) throws IOException {
        // open file
        file = new RandomAccessFile(pdfFile, "r");
        pdfLen = file.length();

        //
        // READ PDF
        //

        // read tail
        byte[] tail = new byte[130];
        // A file shorter than 130 bytes makes this seek negative, which RandomAccessFile rejects
        // with an IOException.
        file.seek(pdfLen-tail.length);
        file.read(tail);
        String[] trailer = new String(tail).split("[\\r\\n]+");
        // Runs of CR and LF collapse into one split, so the second-to-last piece is the line
        // before the final one, where the startxref number is expected.
        String startxref = trailer[trailer.length-2].trim();
        System.out.println("pos:" + startxref);

        // read xref table
        long xrefOffset = Long.parseLong(startxref);
        if (xrefOffset < 0 || xrefOffset > pdfLen) {
            throw new IOException("invalid xref offset: " + xrefOffset);
        }
        file.seek(xrefOffset);
        // Reads everything from the xref keyword to the end of the file at once. This includes the
        // trailer dictionary, which the /Root search below relies on.
        byte[] xbuffer = new byte[(int) (pdfLen - xrefOffset)];
        file.read(xbuffer);
        String[] xstr = new String(xbuffer).split("[\\r\\n]+");

        // establish object byte offset map
        long[] nmap = new long[Math.max(0, xstr.length - 2)];
        // The first two lines are skipped as the xref keyword and its subsection header, so entry
        // i is taken to be object i. This holds only for a single subsection starting at object 0.
        for (int i = 0; i < xstr.length - 2; i++) {
            // skip first two lines...
            String x = xstr[2 + i].trim();
            if (x.startsWith("trailer")) {
                break;
            }
            System.out.println("line:" + x);
            // xref entry: <offset> <generation> <n|f>
            String b = x.substring(0, x.indexOf('\040')).trim().replaceAll("^0", "");
            nmap[i] = Long.parseLong(b);
        }

        //
        // READ OBJECTS
        //

        // find ROOT dict
        rootRef = findIntValue(xstr, "/Root");
        if (rootRef > 0) {
            rootOffset = offsetOf(nmap, rootRef);

            // find PAGES dict
            pagesRef = findIntValue(readLinesAt(rootOffset), "/Pages");
            if (pagesRef > 0) {
                pagesOffset = offsetOf(nmap, pagesRef);

                // find KIDS array
                kidsRef = findIntValue(readLinesAt(pagesOffset), "/Kids");
                if (kidsRef > 0) {
                    kidsOffset = offsetOf(nmap, kidsRef);

                    // read all KIDS
                    kidsEntries = readLinesAt(kidsOffset);

                    // find the first image (/Im1)
                    int p1Ref = findIntValue(kidsEntries, "/Im1");
                    if (p1Ref > 0) {
                        long p1Offset = offsetOf(nmap, p1Ref);
                        imageOffset = findStreamOffset(p1Offset);
                        // findStreamOffset gives a position relative to the object start, so
                        // adding p1Offset turns it into a file position.
                        imageOffset += p1Offset;
                        
                        String[] listed = readLinesAt(p1Offset);
                        // /Width /Height
                        imageWidth = findIntValue(listed, "/Width");
                        imageHeight = findIntValue(listed, "/Height");
                        // /Length
                        int lenRef = findIntValue(listed, "/Length");
                        if (lenRef > 0) {
                            long parsedLength;
                            // A direct '/Length 5000' is used as is. An indirect '/Length 7 0 R'
                            // reads object 7 and takes its second line as the length, the first
                            // being the object header.
                            if (isIndirectRef(listed, "/Length")) {
                                long lenOff = offsetOf(nmap, lenRef);
                                String[] lengthEntry = readLinesAt(lenOff);
                                if (lengthEntry.length < 2) {
                                    throw new IOException("missing stream length");
                                }
                                parsedLength = Long.parseLong(lengthEntry[1].trim());
                            } else {
                                parsedLength = lenRef;
                            }
                            // Rejects a stream that would run past the end of the file before any
                            // buffer is allocated.
                            if (parsedLength < 0 || imageOffset < 0
                                    || imageOffset + parsedLength > pdfLen) {
                                throw new IOException("invalid image stream length: " + parsedLength);
                            }
                            streamLength = (int) parsedLength;

                            // read the image stream
                            System.out.println("stream: " + imageOffset + " - " + streamLength);
                            imageData = new byte[streamLength];
                            file.seek(imageOffset);
                            int total = 0;
                            int remaining = streamLength;
                            int l;
                            // Repeats partial reads until the buffer is full, when a read with
                            // zero remaining returns 0 or end of file returns -1.
                            while ((l = file.read(imageData, total, remaining)) > 0) {
                                total += l;
                                remaining -= l;
                                System.out.println("l:" + l);
                            }
                        }
                    }
                }
            }
        }

        // close
        file.close();
    }

    private long offsetOf(long[] nmap, int ref) throws IOException {
        // Turns an out-of-range object number into an IOException instead of an array index error.
        if (ref < 0 || ref >= nmap.length) {
            throw new IOException("object reference out of range: " + ref);
        }
        return nmap[ref];
    }

    private boolean isIndirectRef(String[] x, String key) {
        String keyID = key + " ";
        for (String str : x) {
            int st = str.indexOf(keyID);
            if (st < 0) {
                continue;
            }
            // Only the first line containing the key decides. The value must start with two
            // numbers and R, as in '7 0 R'.
            return str.substring(st + keyID.length()).trim().matches("(?s)\\d+\\s+\\d+\\s+R\\b.*");
        }
        return false;
    }

    protected int findStreamOffset(long p1Offset) throws IOException {
        file.seek(p1Offset);
        byte[] stream = new byte[1024];
        file.read(stream);
        int stroff = new String(stream).indexOf("stream");
        // Skips the six-letter keyword plus two bytes for a CR LF line end, so 'stream' at index
        // 100 gives 108.
        return (stroff + 6 + 2);
    }

    protected String[] readLinesAt(long offset) throws IOException {
        file.seek(offset);
        byte[] line = new byte[1024];
        file.read(line);
        String[] lines = new String(line).split("[\\r\\n]");
        return lines;
    }

    /**
     * Returns the first integer after 'key ' on the first line containing it, or -1 if no line has
     * it. For example, '/Kids [3 0 R]' drops the bracket and gives 3, and '/Width 1728' gives
     * 1728. A non-numeric token throws NumberFormatException.
     */
    private int findIntValue(String[] x, String key) {

        int value = -1;

        // looks for key=keyID-String
        String keyID = key + " ";

        for (String str : x) {
            int st = str.indexOf(keyID);
            if (st < 0) {
                continue;
            }

            String rr = str.substring(st + keyID.length());
            if (rr.startsWith("[")) {
                rr = rr.substring(1).trim();
            }

            int ed = rr.indexOf(" ");
            if (ed < 0) {
                ed = rr.length();
            }
            rr = rr.substring(0, ed).trim();
            value = Integer.parseInt(rr);
            break;
        }

        return value;
    }

    byte[] getImageData() {
        return imageData;
    }

    public int getImageWidth() {
        return imageWidth;
    }
    
    public int getImageHeight() {
        return imageHeight;
    }
    
    public int getStreamLength() {
        return streamLength;
    }
}

/*
 * A PdfDictionary that maps font resource names to PdfReference values. addFont puts each pair in
 * and builds its log message only when trace is enabled.
 */
package com.telradex.pdf.encoding;

import com.telradex.pdf.PdfDictionary;
import com.telradex.pdf.PdfName;
import com.telradex.pdf.PdfReference;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

public class FontResources extends PdfDictionary
    {
        private static FxLog logger = LogFactory.getLogger(FontResources.class);
        
        public void addFont(PdfName fontName, PdfReference ref)
        {
            if(logger.isTraceEnabled()) logger.debug("addFont:"+fontName+","+ref);
            super.put(fontName, ref);
        }
    }

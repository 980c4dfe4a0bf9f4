/*
 * Declares a single call that refers to a resource by its PdfName.
 */
package com.telradex.pdf.ops;

import com.telradex.pdf.PdfName;

public interface ResourceOperator
{
   void useResource(PdfName name);
}

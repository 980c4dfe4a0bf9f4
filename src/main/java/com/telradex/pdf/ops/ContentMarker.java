/*
 * An empty marker interface that ContentOperatorFactory returns for marker operators.
 */
package com.telradex.pdf.ops;

public interface ContentMarker
{
}

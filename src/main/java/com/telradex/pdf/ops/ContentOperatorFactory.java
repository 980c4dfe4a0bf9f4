/*
 * Hands out the content drawing operator interfaces, each bound to a ContentState;
 * getStateOperator instead takes a TextState and returns a ContentState.
 */
package com.telradex.pdf.ops;

import com.telradex.pdf.core.text.TextState;

public interface ContentOperatorFactory
{
  public RgbColorOperator getColorOperator(ContentState cs);
  public ContentState getStateOperator(TextState ts);
  public PathOperator getPathOperator(ContentState cs);
  public TextOperator getTextOperator(ContentState cs);
  public ContentMarker getMarkerOperator(ContentState cs);
  public OperatorTag getPaintOperator(ContentState cs);
  public PathBuilder getPathBuilder(ContentState cs);
  public ResourceOperator getResourceOperator(ContentState cs);
  
}

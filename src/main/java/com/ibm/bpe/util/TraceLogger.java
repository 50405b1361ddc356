/*
 * Wraps a java.util.logging logger named after the traced class; callers test isLogging first so
 * they can skip building the text, and trace checks again before writing.
 */
package com.ibm.bpe.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Trace output of a class, written through java.util.logging; debug traces go out at level FINE.
 */
public class TraceLogger
{
  public static final int TYPE_DEBUG = 1;

  private Logger logger;

  public TraceLogger(Class c)
  {
    logger = Logger.getLogger(c.getName());
  }

  public boolean isLogging(int type)
  {
    // Any type other than TYPE_DEBUG is never logged.
    return type == TYPE_DEBUG && logger.isLoggable(Level.FINE);
  }

  public void trace(int type, String text)
  {
    if (isLogging(type))
      logger.fine(text);
  }
}

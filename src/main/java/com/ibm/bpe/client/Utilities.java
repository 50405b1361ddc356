/*
 * Static helpers the commands and pages share: a new TraceLogger per call, the locale chosen by
 * request parameters, and a time zone from an id.
 */
package com.ibm.bpe.client;

import com.ibm.bpe.util.TraceLogger;

import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

/**
 * Helpers of the client: trace loggers, the client's locale and time zone.
 */
public class Utilities
{
  public static TraceLogger newTraceLogger(Class c)
  {
    return new TraceLogger(c);
  }

  /**
   * The locale of the WF_Language and WF_Country parameters, else the one the browser asks for.
   */
  public static Locale newClientLocale(HttpServletRequest req)
  {
    String language = req.getParameter("WF_Language");
    if (language == null)
      return req.getLocale();
    String country = req.getParameter("WF_Country");
    // A missing country gives a language-only locale, e.g. WF_Language=de alone gives de.
    return new Locale(language, country == null ? "" : country);
  }

  /**
   * The time zone of the given id, or the server's when there is none.
   */
  public static TimeZone getClientTimeZone(String id)
  {
    // TimeZone.getTimeZone returns GMT for an id it does not know.
    return id == null ? TimeZone.getDefault() : TimeZone.getTimeZone(id);
  }
}

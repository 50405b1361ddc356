/*
 * Loads settings.properties from this class's package once, when the class is first used, and
 * shares it among all instances; each instance only selects the keys of one command. A read
 * failure there stops the class from initializing, so every later use fails too.
 */
package com.ibm.bpe.client;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * The settings of a command, from the client's settings.properties (the file describes its keys).
 */
public class Configuration
{
  private static Properties settings = load();

  private String command;

  Configuration(String command)
  {
    this.command = command;
  }

  public Hashtable getSetting(Map selectors, HttpServletRequest req, Enumeration parameterNames)
  {
    return getSetting(selectors, req, parameterNames, null);
  }

  /**
   * The settings "<command>.<selector value>.<name>=<value>" of this command for the values of the
   * selectors (e.g. Command_Case=Success), by name. A setting qualified by a request parameter,
   * "<command>.<selector value>.<parameter>.<value>.<name>", takes the place of the plain one when
   * the request has that parameter with that value; the activity id counts as parameter WF_AIID.
   */
  public Hashtable getSetting(Map selectors, HttpServletRequest req, Enumeration parameterNames, String aiid)
  {
    // Selector values are joined in the map's iteration order, e.g. command ActivityClaim with
    // Command_Case=Success gives the prefix "ActivityClaim.Success.".
    String prefix = command + ".";
    for (Iterator i = selectors.values().iterator(); i.hasNext();)
      prefix = prefix + i.next() + ".";
    Vector qualifiers = new Vector();
    while (parameterNames.hasMoreElements())
    {
      String name = (String)parameterNames.nextElement();
      // Uses only the first value of a parameter that has several.
      qualifiers.add(name + "." + req.getParameter(name) + ".");
    }
    if (aiid != null)
      qualifiers.add("WF_AIID." + aiid + ".");
    Hashtable plain = new Hashtable();
    Hashtable qualified = new Hashtable();
    for (Iterator i = settings.stringPropertyNames().iterator(); i.hasNext();)
    {
      String key = (String)i.next();
      if (!key.startsWith(prefix))
        continue;
      String name = key.substring(prefix.length());
      if (name.indexOf('.') < 0)
        plain.put(name, settings.getProperty(key));
      for (int j = 0; j < qualifiers.size(); j++)
      {
        String qualifier = (String)qualifiers.elementAt(j);
        // The second test keeps only names with exactly one part after the qualifier, e.g.
        // "WF_AIID.A1.Successor" under qualifier "WF_AIID.A1." yields Successor; deeper keys, or
        // keys qualified by a value the request lacks, are dropped.
        if (name.startsWith(qualifier) && name.indexOf('.', qualifier.length()) < 0)
          qualified.put(name.substring(qualifier.length()), settings.getProperty(key));
      }
    }
    // Applied last, so a qualified setting overrides the plain one whatever order the keys were
    // read in.
    plain.putAll(qualified);
    return plain;
  }

  /**
   * A setting of the whole client.
   */
  static String getValue(String key)
  {
    return settings.getProperty(key);
  }

  private static Properties load()
  {
    Properties p = new Properties();
    try (InputStream in = Configuration.class.getResourceAsStream("settings.properties"))
    {
      p.load(in);
    }
    catch (IOException e)
    {
      throw new IllegalStateException("Cannot read the client settings", e);
    }
    return p;
  }
}

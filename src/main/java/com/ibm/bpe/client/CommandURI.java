/*
 * Collects query parameters for one command name in insertion order and renders them as
 * "command?name=value&...", with names and values URL-encoded as UTF-8. The parameter methods
 * return this, so calls chain. For example, createURI("ActivityDisplay").addAIID("A
 * 1").addLanguage() with WF_Language=en in the request gives
 * "ActivityDisplay?WF_AIID=A+1&WF_Language=en".
 */
package com.ibm.bpe.client;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The URI of a command, relative to the client, with the parameters added to it. The methods
 * without a value take it from the current request's parameters (see ViewContext); a null value
 * adds nothing.
 */
public class CommandURI
{
  private ViewContext context;
  private String command;
  /**
   * Putting a name again keeps its first position and takes the new value.
   */
  private LinkedHashMap parameters = new LinkedHashMap();

  CommandURI(ViewContext context, String command)
  {
    this.context = context;
    this.command = command;
  }

  public CommandURI add(String name, String value)
  {
    if (value != null)
      parameters.put(name, value);
    return this;
  }

  public CommandURI addAIID()
  {
    // Reads the ViewContext's copy of the request's WF_ parameters, not the request itself, so for
    // an empty ViewContext this adds nothing.
    return add("WF_AIID", context.getParameter("WF_AIID"));
  }

  public CommandURI addAIID(String aiid)
  {
    return add("WF_AIID", aiid);
  }

  public CommandURI addPIID()
  {
    return add("WF_PIID", context.getParameter("WF_PIID"));
  }

  public CommandURI addPIID(String piid)
  {
    return add("WF_PIID", piid);
  }

  public CommandURI addProfile()
  {
    return add("WF_Profile", context.getParameter("WF_Profile"));
  }

  public CommandURI addCountry()
  {
    return add("WF_Country", context.getParameter("WF_Country"));
  }

  public CommandURI addLanguage()
  {
    return add("WF_Language", context.getParameter("WF_Language"));
  }

  public CommandURI addMode(String mode)
  {
    return add("WF_Mode", mode);
  }

  public CommandURI addListName(String listName)
  {
    return add("WF_ListName", listName);
  }

  /**
   * Asks for the posted form's fields to be mapped onto the activity's output message before the
   * command runs (see CommandBase.mapRequestMessage).
   */
  public CommandURI useMessageMapping()
  {
    return add("WF_MessageMapping", "true");
  }

  public String toString()
  {
    // The command name is written as given, not encoded; with no parameters the result is just the
    // name.
    StringBuffer sb = new StringBuffer(command);
    char separator = '?';
    for (Iterator i = parameters.entrySet().iterator(); i.hasNext();)
    {
      Map.Entry e = (Map.Entry)i.next();
      sb.append(separator).append(URLEncoder.encode((String)e.getKey(), StandardCharsets.UTF_8)).append('=')
        .append(URLEncoder.encode((String)e.getValue(), StandardCharsets.UTF_8));
      separator = '&';
    }
    return sb.toString();
  }
}

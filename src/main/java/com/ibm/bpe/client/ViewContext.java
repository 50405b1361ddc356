/*
 * Holds the read-only state a JSP uses to render one command. ViewContextInitialization fills the
 * protected fields from the request and the command, and this class exposes them through getters.
 * The message getters read the Message objects that initMessageHelper unwraps. createURI builds
 * links that carry the request's WF_ parameters forward, so a page's links keep the activity,
 * language and profile of the current request.
 */
package com.ibm.bpe.client;

import com.ibm.bpe.api.AIID;
import com.ibm.bpe.api.ClientObjectWrapper;
import com.ibm.bpe.api.Message;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;

import org.apache.jasper.runtime.JspRuntimeLibrary;

/**
 * What a page knows of the command that it shows: the client's locale and time zone, the mode,
 * the list, the activity, the view attributes of the command's settings, the attributes of the
 * input and output message, and the URIs of commands. A command fills it in through
 * ViewContextInitialization; a page that finds none creates an empty one.
 */
public class ViewContext
{
  protected String command;
  // the request's own WF_ parameters, without those of the forms' buttons and template choice
  protected LinkedHashMap parameters = new LinkedHashMap();
  /**
   * An empty context uses the JVM's default locale and has no parameters, so its URIs carry
   * nothing from the request.
   */
  protected Locale locale = Locale.getDefault();
  protected String mode;
  protected String listName;
  protected String caseName;
  protected String applicationName;
  protected Hashtable viewAttributes = new Hashtable();
  protected ClientObjectWrapper inputMessage;
  protected ClientObjectWrapper outputMessage;
  protected Message input;
  protected Message output;

  public ViewContext()
  {
  }

  public Locale getLocale()
  {
    return locale;
  }

  /**
   * The id of the client's time zone (setting TimeZone), or null for the server's.
   */
  public String getTimeZone()
  {
    // One client-wide setting, the same for every user and request.
    return Configuration.getValue("TimeZone");
  }

  public String getMode()
  {
    return mode;
  }

  public String getListName()
  {
    return listName;
  }

  public AIID getAIID()
  {
    // Built from the WF_ parameter copy; null when the request had no WF_AIID.
    return getParameter("WF_AIID") == null ? null : new AIID(getParameter("WF_AIID"));
  }

  public String getViewAttribute(String name)
  {
    return (String)viewAttributes.get(name);
  }

  public Vector getInputMessageAttributeNames()
  {
    return input == null ? null : input.getAttributeNames();
  }

  public String getInputMessageAttribute(String name)
  {
    // Needs input set through initMessageHelper: getInputMessageAttributeNames returns null when
    // there is none, but this throws. A null attribute value is shown as an empty string.
    return text(input.getAttribute(name));
  }

  public String getInputMessageAttributeType(String name)
  {
    return input.getAttributeType(name);
  }

  public Vector getOutputMessageAttributeNames()
  {
    return output == null ? null : output.getAttributeNames();
  }

  public String getOutputMessageAttribute(String name)
  {
    // Same precondition as the input getters, for the output message.
    return text(output.getAttribute(name));
  }

  public String getOutputMessageAttributeType(String name)
  {
    return output.getAttributeType(name);
  }

  /**
   * The URI of the current command with the request's own WF_ parameters.
   */
  public CommandURI createURI()
  {
    CommandURI uri = new CommandURI(this, command);
    // Each stored WF_ parameter is copied back onto the URI in its original order, so
    // CommandBase.getURI can then override single values.
    for (Iterator i = parameters.keySet().iterator(); i.hasNext();)
    {
      String name = (String)i.next();
      uri.add(name, getParameter(name));
    }
    return uri;
  }

  public CommandURI createURI(String command)
  {
    return new CommandURI(this, command);
  }

  /**
   * Includes the given JSP into the page at this point.
   */
  public void includeCustomJSP(HttpServletRequest req, HttpServletResponse res, String jsp, JspWriter out)
  throws ServletException, IOException
  {
    // The last argument flushes the page's output before including.
    JspRuntimeLibrary.include(req, res, jsp, out, true);
  }

  String getParameter(String name)
  {
    return (String)parameters.get(name);
  }

  private static String text(Object value)
  {
    return value == null ? "" : value.toString();
  }
}

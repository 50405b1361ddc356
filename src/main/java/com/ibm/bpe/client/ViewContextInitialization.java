/*
 * Fills a ViewContext for one command run. The constructor copies the locale, mode, list name and
 * the request's WF_ parameters, and the setters add what the command learned. initMessageHelper
 * must come after setInputMessage and setOutputMessage, because it unwraps only the messages given
 * so far; later calls to those setters don't reach the page's getters.
 */
package com.ibm.bpe.client;

import com.ibm.bpe.api.ClientObjectWrapper;
import com.ibm.bpe.api.Message;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
 * The view context as a command fills it in (see CommandBase.createViewContext).
 */
public class ViewContextInitialization extends ViewContext
{
  ViewContextInitialization(HttpServletRequest req, String command)
  {
    this.command = command;
    locale = Utilities.newClientLocale(req);
    mode = req.getParameter("WF_Mode");
    listName = req.getParameter("WF_ListName");
    for (Enumeration e = req.getParameterNames(); e.hasMoreElements();)
    {
      String name = (String)e.nextElement();
      // the navigation's template choice is a field of its form, as the buttons are
      if (name.startsWith("WF_") && !name.startsWith("WF_Submit") && !name.equals("WF_TemplName"))
        parameters.put(name, req.getParameter(name));
    }
  }

  public void setApplicationName(String applicationName)
  {
    this.applicationName = applicationName;
  }

  public void setMode(String mode)
  {
    this.mode = mode;
  }

  public void setCase(String caseName)
  {
    this.caseName = caseName;
  }

  public void setInputMessage(ClientObjectWrapper inputMessage)
  {
    this.inputMessage = inputMessage;
  }

  public void setOutputMessage(ClientObjectWrapper outputMessage)
  {
    this.outputMessage = outputMessage;
  }

  public void setViewAttributes(Hashtable viewAttributes)
  {
    // Keeps the caller's map itself, so entries the caller adds afterwards still show on the page.
    this.viewAttributes = viewAttributes;
  }

  /**
   * Makes the attributes of the input and output message given so far readable to the page.
   */
  public void initMessageHelper()
  {
    input = inputMessage == null ? null : (Message)inputMessage.getObject();
    output = outputMessage == null ? null : (Message)outputMessage.getObject();
  }
}

/*
 * Dispatches every request to a command object, or first re-dispatches a button press of a form
 * with several buttons. The command's class is looked up by the servlet path under a fixed package
 * and created afresh for each request, so commands hold no state between requests. It is then
 * given the request, the mapped form message, and run.
 */
package com.ibm.bpe.client;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves each command at its name, e.g. /ActivityDisplay?WF_AIID=..., by running the command class
 * of that name. A posted form's button WF_Submit_<X> sends the form on to the URI of its field
 * WF_SubmitURI_<X>. A ClientException, or a name that is no command, ends on the error page.
 */
public class Controller extends HttpServlet
{
  private static final String COMMAND_PACKAGE = "com.ibm.bpe.client.commands.wswf.";
  private static final String ERROR_JSP = "/Error.jsp";

  protected void service(HttpServletRequest req, HttpServletResponse res)
  throws ServletException, IOException
  {
    // a request forwarded here from a button is not sent on again
    if (req.getMethod().equals("POST") && req.getAttribute("javax.servlet.forward.request_uri") == null)
      for (Enumeration e = req.getParameterNames(); e.hasMoreElements();)
      {
        String name = (String)e.nextElement();
        if (name.startsWith("WF_Submit_"))
        {
          // substring(10) drops the "WF_Submit_" prefix, so button WF_Submit_Save forwards to the
          // value of WF_SubmitURI_Save; the forward sets the attribute checked above, so a forward
          // back to this servlet skips this loop.
          req.getRequestDispatcher(req.getParameter("WF_SubmitURI_" + name.substring(10))).forward(req, res);
          return;
        }
      }
    // The servlet path without its leading slash, e.g. "/ActivityClaim" gives ActivityClaim.
    String name = req.getServletPath().substring(1);
    try
    {
      CommandBase command;
      try
      {
        command = (CommandBase)Class.forName(COMMAND_PACKAGE + name).getDeclaredConstructor().newInstance();
      }
      catch (ReflectiveOperationException | ClassCastException e)
      {
        String text = new WorkflowDictionary(Utilities.newClientLocale(req)).getString("ERROR_UNKNOWN_COMMAND");
        throw new ClientException(ClientException.ERROR_GENERIC, new String[] { text, name });
      }
      command.init(req);
      command.mapRequestMessage();
      command.execute(req, res, this);
    }
    catch (ClientException e)
    {
      req.setAttribute("error", e);
      req.getRequestDispatcher(ERROR_JSP).forward(req, res);
    }
  }
}

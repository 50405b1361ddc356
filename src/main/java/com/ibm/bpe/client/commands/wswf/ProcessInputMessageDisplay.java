/*
 * Prepares the start form for a process template. execute loads the template named by
 * WF_TemplName, creates an empty message of its input message type on a view context, and forwards
 * to the JSP that getURIJSP picks from the Success settings. WF_ErrorID, the parameter that
 * ProcessStart's handleAPIException adds, is turned back into the failure with getPassedObject so
 * the form can show it. A ProcessException or EJBException switches to the Error settings and JSP
 * through handleAPIException.
 */
package com.ibm.bpe.client.commands.wswf;

import com.ibm.bpe.api.LocalBusinessProcess;
import com.ibm.bpe.api.ProcessException;
import com.ibm.bpe.api.ProcessTemplateData;
import com.ibm.bpe.client.ClientException;
import com.ibm.bpe.client.CommandBase;
import com.ibm.bpe.client.Utilities;
import com.ibm.bpe.client.ViewContextInitialization;
import com.ibm.bpe.util.TraceLogger;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import javax.ejb.EJBException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Loads the process template WF_TemplName and an empty message of its input message type into
 * request attributes, for the form that starts a process of it, then forwards to the JSP
 * configured for the resulting case.
 */
public class ProcessInputMessageDisplay extends CommandBase
{
  public ProcessInputMessageDisplay()
  {
  }

  public void execute(HttpServletRequest req, HttpServletResponse res, HttpServlet httpServlet)
  throws ServletException, IOException, ClientException
  {
    Map smap = null;
    Map sfmap = null;
    ViewContextInitialization viewContext = null;
    TraceLogger t = Utilities.newTraceLogger(getClass());

    if(t.isLogging(TraceLogger.TYPE_DEBUG))
      t.trace(TraceLogger.TYPE_DEBUG, "'ProcessInputMessageDisplay'  - Start");

    String wf_templName = req.getParameter("WF_TemplName");
    // This is read before the try and used only when the template and its message load.
    String wf_errorID = req.getParameter("WF_ErrorID");

    try
    {
      LocalBusinessProcess processService = getProcessService();
      ProcessTemplateData template = processService.getProcessTemplate(wf_templName);

      sfmap = addParameterToMap(null, "Command_Case", "Success");
      smap = getConfiguration().getSetting(sfmap, req, req.getParameterNames());

      viewContext = createViewContext();
      // createMessage is keyed by the template's ID and its input message type name, the same call
      // that ProcessStart makes before filling the message from the form.
      viewContext.setInputMessage(processService.createMessage(template.getID(), template.getInputMessageTypeName()));
      viewContext.setViewAttributes((Hashtable)smap);
      // This is called after both the input message and the view attributes are set.
      viewContext.initMessageHelper();

      req.setAttribute("context", viewContext);
      req.setAttribute("processTemplate", template);
      req.setAttribute("lists", getCachedWorkListNames());
      req.setAttribute("processTemplates", getCachedProcessTemplates());

      // the failure of a start, to be shown with the form
      if (wf_errorID != null)
        req.setAttribute("error", getPassedObject(wf_errorID));
    }
    catch(ProcessException ex)
    {
      smap = handleAPIException(ex);
    }
    catch(EJBException ex)
    {
      smap = handleAPIException(ex);
    }

    // Both cases use the same forward; only smap differs.
    String jspURI = getURIJSP(smap);

    if(t.isLogging(TraceLogger.TYPE_DEBUG))
      t.trace(TraceLogger.TYPE_DEBUG, "'ProcessInputMessageDisplay' - End [forward to JSP " + jspURI + "]");

    req.getRequestDispatcher(jspURI).forward(req, res);
  }

  /**
   * Puts the exception and an Error view context on the request and returns the Error-case
   * settings used to choose the JSP.
   */
  private Map handleAPIException(Exception ex)
  throws ClientException
  {
    getRequest().setAttribute("error", ex);
    ViewContextInitialization viewContext = createViewContext();
    viewContext.setCase("Error");
    getRequest().setAttribute("context", viewContext);
    Map smap = addParameterToMap(null, "Command_Case", "Error");
    smap = getConfiguration().getSetting(smap, getRequest(), getRequest().getParameterNames());
    return smap;
  }
}

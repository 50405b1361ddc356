/*
 * Shows a work list. execute queries the list named by WF_ListName and puts several things into
 * request attributes: the rows, a view context holding the Success settings, the cached list names
 * and templates, and the process service itself. It then forwards to the JSP that getURIJSP picks
 * from those settings. On a ProcessException or EJBException, handleAPIException swaps in the
 * Error settings and puts the exception and an Error view context on the request, so the same
 * forward reaches the Error JSP. Other exceptions leave execute without a forward.
 */
package com.ibm.bpe.client.commands.wswf;

import com.ibm.bpe.api.LocalBusinessProcess;
import com.ibm.bpe.api.ProcessException;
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
 * Loads the rows of the work list WF_ListName for the user into request attributes, then forwards
 * to the JSP configured for the list and the resulting case.
 */
public class ListDisplay extends CommandBase
{
  public ListDisplay()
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
      t.trace(TraceLogger.TYPE_DEBUG, "'ListDisplay'  - Start");

    String wf_listName = req.getParameter("WF_ListName");

    try
    {
      LocalBusinessProcess processService = getProcessService();
      // The query runs first; if it fails, none of the Success attributes are set.
      req.setAttribute("resultSet", processService.queryWorkList(wf_listName));

      // The settings choose the JSP by the list name.
      sfmap = addParameterToMap(null, "Command_Case", "Success");
      smap = getConfiguration().getSetting(sfmap, req, req.getParameterNames());

      viewContext = createViewContext();
      // getSetting must return a Hashtable here, or the cast throws a ClassCastException, which
      // the catches below do not handle.
      viewContext.setViewAttributes((Hashtable)smap);

      req.setAttribute("context", viewContext);
      req.setAttribute("lists", getCachedWorkListNames());
      req.setAttribute("processTemplates", getCachedProcessTemplates());
      // WorklistProcesses.jsp then lists only processes of free-flow templates.
      req.setAttribute("processService", processService);
    }
    catch(ProcessException ex)
    {
      smap = handleAPIException(ex);
    }
    catch(EJBException ex)
    {
      smap = handleAPIException(ex);
    }

    // smap holds the Success or the Error settings, whichever were set last.
    String jspURI = getURIJSP(smap);

    if(t.isLogging(TraceLogger.TYPE_DEBUG))
      t.trace(TraceLogger.TYPE_DEBUG, "'ListDisplay' - End [forward to JSP " + jspURI + "]");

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
    // This replaces any context set on the Success path before the failure.
    getRequest().setAttribute("context", viewContext);
    Map smap = addParameterToMap(null, "Command_Case", "Error");
    smap = getConfiguration().getSetting(smap, getRequest(), getRequest().getParameterNames());
    return smap;
  }
}

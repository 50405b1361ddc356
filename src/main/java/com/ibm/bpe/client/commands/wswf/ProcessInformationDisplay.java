/*
 * Shows one process instance. execute reads WF_PIID and loads the instance, then, by its ID, its
 * input and output messages, its activities and its staff. It puts these, a view context and the
 * cached navigation data into request attributes for the JSP that getURIJSP picks from the Success
 * settings. A ProcessException or EJBException from any of these calls switches to the Error
 * settings through handleAPIException, which puts the exception and an Error view context on the
 * request instead. A missing WF_PIID is thrown as a ClientException before the try, so it never
 * reaches the Error JSP.
 */
package com.ibm.bpe.client.commands.wswf;

import com.ibm.bpe.api.LocalBusinessProcess;
import com.ibm.bpe.api.OID;
import com.ibm.bpe.api.ProcessException;
import com.ibm.bpe.api.ProcessInstanceData;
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
 * Loads the process instance WF_PIID, its input and output messages, activities and staff into
 * request attributes, then forwards to the JSP configured for the resulting case.
 */
public class ProcessInformationDisplay extends CommandBase
{
  public ProcessInformationDisplay()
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
      t.trace(TraceLogger.TYPE_DEBUG, "'ProcessInformationDisplay'  - Start");

    String wf_piid = req.getParameter("WF_PIID");

    // A request without WF_PIID fails before any lookup.
    if (null == wf_piid)
      throw new ClientException(ClientException.ERROR_GENERIC, new String[] { "WF_PIID=null", ""});

    try
    {
      LocalBusinessProcess processService = getProcessService();
      // A process the user may not read ends in the Error case.
      ProcessInstanceData pi = processService.getProcessInstance(new OID(wf_piid));

      sfmap = addParameterToMap(null, "Command_Case", "Success");
      smap = getConfiguration().getSetting(sfmap, req, req.getParameterNames());

      viewContext = createViewContext();
      // Both messages are set on the view context before initMessageHelper runs, the same order
      // that ProcessInputMessageDisplay keeps.
      viewContext.setInputMessage(processService.getInputMessage(pi.getID()));
      viewContext.setOutputMessage(processService.getOutputMessage(pi.getID()));
      // The cast needs getSetting to return a Hashtable.
      viewContext.setViewAttributes((Hashtable)smap);
      viewContext.initMessageHelper();

      req.setAttribute("process", pi);
      req.setAttribute("context", viewContext);
      // Attributes set before a later failure stay on the request; the Error path overwrites only
      // error and context.
      req.setAttribute("resultSet", processService.queryActivities(pi.getID()));
      req.setAttribute("processStaff", processService.queryProcessStaff(pi.getID()));
      req.setAttribute("lists", getCachedWorkListNames());
      req.setAttribute("processTemplates", getCachedProcessTemplates());
    }
    catch(ProcessException ex)
    {
      smap = handleAPIException(ex);
    }
    catch(EJBException ex)
    {
      smap = handleAPIException(ex);
    }

    // For example, if queryProcessStaff fails, smap holds the Error settings and the forward goes
    // to the Error JSP, even though process and resultSet are already set.
    String jspURI = getURIJSP(smap);

    if(t.isLogging(TraceLogger.TYPE_DEBUG))
      t.trace(TraceLogger.TYPE_DEBUG, "'ProcessInformationDisplay' - End [forward to JSP " + jspURI + "]");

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

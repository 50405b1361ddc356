/*
 * Shows the details page of one activity. It fetches the activity from the engine, puts it and a
 * view context with the Success settings on the request, then forwards to the JSP those settings
 * name. A ProcessException or EJBException switches to the Error settings, which then pick the
 * JSP. A missing WF_AIID, or settings without a JSP, end on the Controller's error page.
 */
package com.ibm.bpe.client.commands.wswf;

import com.ibm.bpe.api.ActivityInstanceData;
import com.ibm.bpe.api.EngineNotAuthorizedException;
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
 * Loads the activity WF_AIID and, when the user may read it, its process instance into request
 * attributes, then forwards to the JSP configured for the resulting case.
 */
public class ActivityInformationDisplay extends CommandBase
{
  public ActivityInformationDisplay()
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
      t.trace(TraceLogger.TYPE_DEBUG, "'ActivityInformationDisplay'  - Start");

    String wf_aiid = req.getParameter("WF_AIID");
    String activityReasonCode = req.getParameter("ActivityReasonCode");

    // A request without WF_AIID fails before any lookup.
    if (null == wf_aiid)
      throw new ClientException(ClientException.ERROR_GENERIC, new String[] { "WF_AIID=null", ""});

    try
    {
      LocalBusinessProcess processService = getProcessService();
      ActivityInstanceData ad = processService.getActivityInstance(wf_aiid);

      sfmap = addParameterToMap(null, "Command_Case", "Success");
      smap = getConfiguration().getSetting(sfmap, req, req.getParameterNames(), wf_aiid);
      // The reason code becomes a view attribute, because smap is the same Hashtable that is
      // handed to the view context below.
      if (activityReasonCode != null) smap.put("ActivityReasonCode", activityReasonCode);

      viewContext = createViewContext();
      // The cast holds because Configuration.getSetting returns a Hashtable.
      viewContext.setViewAttributes((Hashtable)smap);

      req.setAttribute("context", viewContext);
      req.setAttribute("activity", ad);
      req.setAttribute("lists", getCachedWorkListNames());
      // Both lists are fetched from the engine once per session and reused.
      req.setAttribute("processTemplates", getCachedProcessTemplates());

      // A user not authorized to read the process instance still gets the page, without the
      // "process" attribute.
      try
      {
        // Any other ProcessException or EJBException from this call goes to the Error path after
        // context and activity are already set; handleAPIException then replaces context.
        req.setAttribute("process", processService.getProcessInstance(ad.getProcessInstanceID()));
      }
      catch(EngineNotAuthorizedException e)
      {}
    }
    catch(ProcessException ex)
    {
      smap = handleAPIException(ex);
    }
    catch(EJBException ex)
    {
      smap = handleAPIException(ex);
    }

    // Throws ClientException when the chosen settings lack JSP, which the Controller turns into
    // the error page.
    String jspURI = getURIJSP(smap);

    if(t.isLogging(TraceLogger.TYPE_DEBUG))
      t.trace(TraceLogger.TYPE_DEBUG, "'ActivityInformationDisplay' - End [forward to JSP " + jspURI + "]");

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
    // The Error context has no view attributes, so getViewAttribute returns null on it.
    viewContext.setCase("Error");
    getRequest().setAttribute("context", viewContext);
    Map smap = addParameterToMap(null, "Command_Case", "Error");
    // No activity id is passed, so only request parameters qualify the Error settings.
    smap = getConfiguration().getSetting(smap, getRequest(), getRequest().getParameterNames());
    return smap;
  }
}

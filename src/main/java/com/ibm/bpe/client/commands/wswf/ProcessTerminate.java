/*
 * Terminates the process instance named by WF_PIID through the process service, then redirects. On
 * success the successor receives WF_PIID, so it can refer to the same instance. On a
 * ProcessException or EJBException, handleAPIException hands the throwable on under WF_ErrorID and
 * uses the Error settings. The cache is cleaned up after either path when cleanUpCache allows it.
 */
package com.ibm.bpe.client.commands.wswf;

import com.ibm.bpe.api.OID;
import com.ibm.bpe.api.ProcessException;
import com.ibm.bpe.client.ClientException;
import com.ibm.bpe.client.CommandBase;
import com.ibm.bpe.client.Utilities;
import com.ibm.bpe.util.TraceLogger;

import java.io.IOException;
import java.util.Map;

import javax.ejb.EJBException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Terminates a running process instance and redirects to the successor command configured for
 * the Success or Error case.
 */
public class ProcessTerminate extends CommandBase
{

  public ProcessTerminate()
  {
  }

  public void execute(HttpServletRequest req, HttpServletResponse res, HttpServlet httpServlet)
  throws ServletException, IOException, ClientException
  {
    Map sfmap = null;
    Map smap = null;
    String successorURI = null;
    TraceLogger t = Utilities.newTraceLogger(getClass());

    if(t.isLogging(TraceLogger.TYPE_DEBUG))
      t.trace(TraceLogger.TYPE_DEBUG, "'ProcessTerminate'  - Start");

    try
    {
      String wf_piid = req.getParameter("WF_PIID");
      // Only a ProcessException or EJBException from terminate leads to the Error case; any other
      // exception leaves execute with no redirect and no cache cleanup.
      getProcessService().terminate(new OID(wf_piid));
      sfmap = addParameterToMap(null, "Command_Case", "Success");
      smap = getConfiguration().getSetting(sfmap, req, req.getParameterNames());
      Map map = addParameterToMap(null, "WF_PIID", wf_piid);
      successorURI = getURISuccessorCommand(smap, true, map);
    }
    catch(ProcessException ex)
    {
      successorURI = handleAPIException(ex);
    }
    catch(EJBException exc)
    {
      successorURI = handleAPIException(exc);
    }

    if (cleanUpCache())
      getCache().cleanUp();

    if(t.isLogging(TraceLogger.TYPE_DEBUG))
      t.trace(TraceLogger.TYPE_DEBUG, "'ProcessTerminate' - End [sendRedirect to " + successorURI + "]");
    res.sendRedirect(res.encodeRedirectURL(successorURI));
  }

  /**
   * Stores the throwable for the successor and builds the Error-case redirect. WF_PIID is added
   * only when the request carries it.
   */
  private String handleAPIException(Throwable error)
  throws ClientException
  {
    String errorId = passToSuccessorCommand(error);
    Map smap = addParameterToMap(null, "Command_Case", "Error");
    smap = getConfiguration().getSetting(smap, getRequest(), getRequest().getParameterNames());
    Map map = addParameterToMap(null, "WF_ErrorID", errorId);
    // Unlike the Success map, the Error map carries WF_PIID only when the request had it.
    if (getRequest().getParameter("WF_PIID") != null)
      map = addParameterToMap(map, "WF_PIID", getRequest().getParameter("WF_PIID"));
    return getURISuccessorCommand(smap, false, map);
  }
}

/*
 * Handles a form post for an activity instance. The form has already been mapped onto an output
 * message, which execute stores through the process service before it sets the instance attributes
 * and redirects. The activity is read from the cache when caching is on, and otherwise from the
 * process service. Every failure goes through handleAPIException, which hands the throwable to the
 * successor under WF_ErrorID: a mapping error left in the request attribute error, a
 * ProcessException or an EJBException. The cache is cleaned up on both paths before the redirect.
 * Any other exception leaves execute with neither a cleanup nor a redirect.
 */
package com.ibm.bpe.client.commands.wswf;

import com.ibm.bpe.api.ActivityInstanceData;
import com.ibm.bpe.api.ClientObjectWrapper;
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
 * Stores the output message and the user-input choices of a claimed activity instance without
 * completing it, and redirects to the successor command configured for the Success or Error case.
 */
public class ActivitySave extends CommandBase
{

  public ActivitySave()
  {
  }

  public void execute(HttpServletRequest req, HttpServletResponse res, HttpServlet httpServlet)
  throws ServletException, IOException, ClientException
  {
    ClientObjectWrapper data = null;
    Map sfmap = null;
    Map smap = null;
    String successorURI = null;
    ActivityInstanceData ad = null;
    String wf_aiid = null;
    TraceLogger t = Utilities.newTraceLogger(getClass());

    if(t.isLogging(TraceLogger.TYPE_DEBUG))
      t.trace(TraceLogger.TYPE_DEBUG, "'ActivitySave'  - Start");

    // A form that could not be mapped goes straight to the Error successor.
    Throwable error = (Throwable)req.getAttribute("error");
    if(error != null)
    {
      successorURI = handleAPIException(error);
    }
    else
    {
      try
      {
        wf_aiid = req.getParameter("WF_AIID");

        // A cache miss leaves ad null, so the next check falls back to the process service; with
        // caching off, the service is always asked.
        if (useCache())
          ad = getCache().getActivityInstanceData(wf_aiid);

        if (ad == null)
          ad = getProcessService().getActivityInstance(wf_aiid);

        // the output message that the form was mapped onto (see CommandURI.useMessageMapping)
        data = (ClientObjectWrapper)req.getAttribute("message");
        // The ID of the loaded instance is used here, not the raw WF_AIID string.
        getProcessService().setOutputMessage(ad.getID(), data);
        // The choices are set once the engine has taken the message from the owner.
        setActivityInstanceAttributes(ad);
        sfmap = addParameterToMap(null, "Command_Case", "Success");
        // Unlike the Error lookup in handleAPIException, this lookup also passes WF_AIID to
        // getSetting.
        smap = getConfiguration().getSetting(sfmap, req, req.getParameterNames(), wf_aiid);
        // The successor receives WF_AIID so it can address the same activity instance.
        Map map = addParameterToMap(null, "WF_AIID", wf_aiid);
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
    }
    // This follows the whole if/else, so it runs after both the Success path and the Error path.
    if (cleanUpCache())
      getCache().cleanUp();

    if(t.isLogging(TraceLogger.TYPE_DEBUG))
      t.trace(TraceLogger.TYPE_DEBUG, "'ActivitySave' - End [sendRedirect to " + successorURI + "]");
    // encodeRedirectURL lets the container add a session ID to the URL when it needs one.
    res.sendRedirect(res.encodeRedirectURL(successorURI));
  }

  /**
   * Stores the throwable for the successor and builds the Error-case redirect. WF_AIID is added
   * only when the request carries it.
   */
  private String handleAPIException(Throwable error)
  throws ClientException
  {
    String errorId = passToSuccessorCommand(error);
    Map smap = addParameterToMap(null, "Command_Case", "Error");
    smap = getConfiguration().getSetting(smap, getRequest(), getRequest().getParameterNames());
    Map map = addParameterToMap(null, "WF_ErrorID", errorId);
    if (getRequest().getParameter("WF_AIID") != null)
      map = addParameterToMap(map, "WF_AIID", getRequest().getParameter("WF_AIID"));
    return getURISuccessorCommand(smap, false, map);
  }
}

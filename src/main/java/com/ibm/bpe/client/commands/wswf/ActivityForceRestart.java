/*
 * Force-restarts the activity instance named by WF_AIID with an input message, then redirects to a
 * configured successor command. The message comes from the request "message" attribute. Failing
 * that, it comes from the cached input message, then from the process service, and last from a new
 * message of the input type. Only a message gathered this way is passed through
 * mapMessageAttributes before forceRetry runs. An error already on the request, a ProcessException
 * or an EJBException routes to the "Error" case with an error id.
 */
package com.ibm.bpe.client.commands.wswf;

import com.ibm.bpe.api.ActivityInstanceData;
import com.ibm.bpe.api.ClientObjectWrapper;
import com.ibm.bpe.api.ProcessException;
import com.ibm.bpe.client.ClientException;
import com.ibm.bpe.client.CommandBase;
import com.ibm.bpe.client.Utilities;
import com.ibm.bpe.client.WorkflowDictionary;
import com.ibm.bpe.util.TraceLogger;

import java.io.IOException;
import java.util.Map;

import javax.ejb.EJBException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ActivityForceRestart extends CommandBase
{
  /**
   * Constructor
   */
  public ActivityForceRestart()
  {
  }

  /**
   * Execute command
   *
   * @param req a servlet request from the client
   * @param res a servlet response to the client
   *
   */
  public void execute(HttpServletRequest req, HttpServletResponse res, HttpServlet httpServlet)
  throws ServletException, IOException, ClientException
  {
    ClientObjectWrapper data = null;
    Map smap = null;
    Map sfmap = null;
    ActivityInstanceData ad = null;
    String successorURI = null;
    String wf_aiid = null;
    TraceLogger t = Utilities.newTraceLogger(getClass());

    if(t.isLogging(TraceLogger.TYPE_DEBUG))
      t.trace(TraceLogger.TYPE_DEBUG, "'ActivityForceRestart'  - Start");

    // A Throwable left under "error" by an earlier step is reported instead, so the retry never
    // runs after an earlier failure.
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

        if (useCache())
          ad = getCache().getActivityInstanceData(wf_aiid);

        if (ad == null)
          ad = getProcessService().getActivityInstance(wf_aiid);
        // Neither the cache nor the process service knows the instance. The ClientException raised
        // here is not caught below, so it skips cleanup and redirect.
        if (null == ad)
        {
          WorkflowDictionary dictionary = new WorkflowDictionary(Utilities.newClientLocale(req));
          String pageExpired = dictionary.getString("ERROR_PAGE_EXPIRED");
          throw new ClientException(ClientException.ERROR_GENERIC, new String[] { pageExpired, "ActivityInstanceData = null"});
        }

        setActivityInstanceAttributes(ad);

        data = (ClientObjectWrapper)req.getAttribute("message");
        // Unlike completion, the restart works on the input message. Each fallback runs only while
        // data or its wrapped object is still null.
        if (data == null || data.getObject() == null)
        {
          if (useCache())
            data = getCache().getActivityInstanceInputMessage(wf_aiid);

          if (data == null || data.getObject() == null)
            data = getProcessService().getInputMessage(ad.getID());

          if (data == null || data.getObject() == null)
            data = getProcessService().createMessage(ad.getProcessTemplateID(), ad.getInputMessageTypeName());

          // Mapping applies only to a message gathered in this block. A message supplied by the
          // request is retried unchanged.
          String application = getProcessService().getProcessTemplate(ad.getProcessTemplateID()).getApplicationName();
          mapMessageAttributes(data, application);
        }

        // The retry passes false as its last argument, whereas the force-complete command passes
        // true.
        getProcessService().forceRetry(ad.getID(), data, false);
        sfmap = addParameterToMap(null, "Command_Case", "Success");
        smap = getConfiguration().getSetting(sfmap, req, req.getParameterNames(), wf_aiid);
        Map map = addParameterToMap(null, "WF_AIID", wf_aiid);
        // WF_AIID is passed on so the successor command can address the same activity.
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

    // Runs after success and after each handled error, and before the redirect.
    if (cleanUpCache())
      getCache().cleanUp();

    if(t.isLogging(TraceLogger.TYPE_DEBUG))
      t.trace(TraceLogger.TYPE_DEBUG, "'ActivityForceRestart' - End [sendRedirect to " + successorURI + "]");
    res.sendRedirect(res.encodeRedirectURL(successorURI));
  }

  /**
   * Stores the error under an id and builds the "Error" case successor URI. The URI carries
   * WF_ErrorID, and carries WF_AIID only when the request had one.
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

/*
 * Force-completes the activity instance named by WF_AIID, then redirects to a configured successor
 * command. An optional WF_Terminal parameter chooses between two ways of getting the message.
 * Without a terminal, the output message comes from the request, the cache, the process service or
 * a new message, in that order. With a terminal, only the request message or a new message of that
 * terminal's output type is used. The message is mapped in both cases and passed to the matching
 * forceComplete overload. An error already on the request, a ProcessException or an EJBException
 * leads to the "Error" case.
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

public class ActivityForceComplete extends CommandBase
{
  /**
   * Constructor
   */
  public ActivityForceComplete()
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
    ActivityInstanceData ad = null;
    Map smap = null;
    Map sfmap = null;
    String successorURI = null;
    String wf_aiid = null;
    TraceLogger t = Utilities.newTraceLogger(getClass());

    if(t.isLogging(TraceLogger.TYPE_DEBUG))
      t.trace(TraceLogger.TYPE_DEBUG, "'ActivityForceComplete'  - Start");

    // A Throwable left under "error" by an earlier step is reported instead, so force-completion
    // does not run.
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
        String aTerminal = req.getParameter("WF_Terminal");

        if (useCache())
          ad = getCache().getActivityInstanceData(wf_aiid);

        if (ad == null)
          ad = getProcessService().getActivityInstance(wf_aiid);
        if (null == ad)
        {
          WorkflowDictionary dictionary = new WorkflowDictionary(Utilities.newClientLocale(req));
          String pageExpired = dictionary.getString("ERROR_PAGE_EXPIRED");
          // This ClientException is not among the caught types, so it leaves execute with no cache
          // cleanup and no redirect.
          throw new ClientException(ClientException.ERROR_GENERIC, new String[] { pageExpired, "ActivityInstanceData = null"});
        }
        // Here the attributes are set before the message is assembled, so they are already in
        // place if message creation fails.
        setActivityInstanceAttributes(ad);

        data = (ClientObjectWrapper)req.getAttribute("message");
        if (aTerminal == null)
        {
          // Each fallback runs only while data or its wrapped object is still null. The first
          // non-empty source wins.
          if (data == null || data.getObject() == null)
          {
            if (useCache())
              data = getCache().getActivityInstanceOutputMessage(wf_aiid);

            if (data == null || data.getObject() == null)
              data = getProcessService().getOutputMessage(ad.getID());

            if (data == null || data.getObject() == null)
              data = getProcessService().createMessage(ad.getProcessTemplateID(), ad.getOutputMessageTypeName());
          }

          // Mapping runs whatever the message's source, including a message supplied in the
          // request attribute.
          String application = getProcessService().getProcessTemplate(ad.getProcessTemplateID()).getApplicationName();
          mapMessageAttributes(data, application);

        }
        else
        {
          // With a terminal, neither the cache nor the stored output message is consulted. A fresh
          // message is typed by getOutputMessageTypeName(aTerminal).
          if (data == null || data.getObject() == null)
            data = getProcessService().createMessage(ad.getProcessTemplateID(), ad.getOutputMessageTypeName(aTerminal));

          String application = getProcessService().getProcessTemplate(ad.getProcessTemplateID()).getApplicationName();
          mapMessageAttributes(data, application);
        }
        // The overload follows the presence of WF_Terminal, and both calls pass true as the last
        // argument.
        if (aTerminal == null)
          getProcessService().forceComplete(ad.getID(), data, true);
        else
          getProcessService().forceComplete(ad.getID(), data, aTerminal, true);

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
      t.trace(TraceLogger.TYPE_DEBUG, "'ActivityForceComplete' - End [sendRedirect to " + successorURI + "]");
    res.sendRedirect(res.encodeRedirectURL(successorURI));
  }

  /**
   * Stores the error through passToSuccessorCommand and returns the "Error" case successor URI.
   * The URI carries WF_ErrorID, and carries WF_AIID only when the request had one.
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

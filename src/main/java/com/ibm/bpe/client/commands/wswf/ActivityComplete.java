/*
 * Completes the activity instance named by the WF_AIID request parameter, then redirects the
 * browser to a successor command chosen from configuration. The instance and its output message
 * are looked up first in the client cache when it is enabled, then through the process service. A
 * new message of the output type is created when neither lookup yields one. An error already
 * attached to the request skips completion and goes straight to the "Error" case. Caught failures
 * become an error id carried in the successor URI, and incomplete user input has its own case.
 */
package com.ibm.bpe.client.commands.wswf;

import com.ibm.bpe.api.ActivityInstanceData;
import com.ibm.bpe.api.ClientObjectWrapper;
import com.ibm.bpe.api.EngineIncompleteUserInputException;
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

public class ActivityComplete extends CommandBase
{

  public ActivityComplete()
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
      t.trace(TraceLogger.TYPE_DEBUG, "'ActivityComplete'  - Start");

    // A Throwable left under "error" by an earlier step is reported here, so a failed earlier step
    // never leads to completion.
    Throwable error = (Throwable)req.getAttribute("error");
    if(error != null)
    {
      successorURI = handleAPIException(error);
    }
    else
    {
      // Only the three exception types caught below become redirects; anything else thrown here
      // leaves execute with no cache cleanup and no redirect.
      try
      {
        wf_aiid = req.getParameter("WF_AIID");

        if (useCache())
          ad = getCache().getActivityInstanceData(wf_aiid);

        if (ad == null)
          ad = getProcessService().getActivityInstance(wf_aiid);

        data = (ClientObjectWrapper)req.getAttribute("message");

        // A message supplied in the "message" attribute is completed as it is, skipping both the
        // lookups and mapMessageAttributes. Each fallback below runs only while data or its
        // wrapped object is still null.
        if (data == null || data.getObject() == null)
        {
          if (useCache())
            data = getCache().getActivityInstanceOutputMessage(wf_aiid);

          if (data == null || data.getObject() == null)
            data = getProcessService().getOutputMessage(ad.getID());

          if (data == null || data.getObject() == null)
            data = getProcessService().createMessage(ad.getProcessTemplateID(), ad.getOutputMessageTypeName());

          // The template's application name goes to mapMessageAttributes, which runs only on a
          // message gathered in this block.
          String application = getProcessService().getProcessTemplate(ad.getProcessTemplateID()).getApplicationName();
          mapMessageAttributes(data, application);
        }
        setActivityInstanceAttributes(ad);
        getProcessService().complete(ad.getID(), data, null);
        sfmap = addParameterToMap(null, "Command_Case", "Success");
        // Unlike the error paths, the success settings lookup also receives wf_aiid.
        smap = getConfiguration().getSetting(sfmap, req, req.getParameterNames(), wf_aiid);
        Map map = addParameterToMap(null, "WF_AIID", wf_aiid);
        // WF_AIID is passed on so the successor command can address the same activity.
        successorURI = getURISuccessorCommand(smap, true, map);
      }
      catch(EngineIncompleteUserInputException exc)
      {
        // The exception is stored under an id. Both that id and the activity id go to the
        // "IncompleteUserInput" case, so the successor can refer back to the error and to the
        // activity.
        String errorId = passToSuccessorCommand(exc);
        sfmap = addParameterToMap(null, "Command_Case", "IncompleteUserInput");
        smap = getConfiguration().getSetting(sfmap, getRequest(), getRequest().getParameterNames());
        Map map = addParameterToMap(null, "WF_ErrorID", errorId);
        map = addParameterToMap(map, "WF_AIID", getRequest().getParameter("WF_AIID"));
        successorURI = getURISuccessorCommand(smap, false, map);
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
    // Runs after every handled outcome, whether success or error, and always before the redirect.
    if (cleanUpCache())
      getCache().cleanUp();

    if(t.isLogging(TraceLogger.TYPE_DEBUG))
      t.trace(TraceLogger.TYPE_DEBUG, "'ActivityComplete' - End [sendRedirect to " + successorURI + "]");
    res.sendRedirect(res.encodeRedirectURL(successorURI));
  }

  /**
   * Stores the error through passToSuccessorCommand and builds the "Error" case successor URI. The
   * URI carries WF_ErrorID, and carries WF_AIID only when the request had one. The same routine
   * serves the error passed in on the request and the caught ProcessException and EJBException.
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

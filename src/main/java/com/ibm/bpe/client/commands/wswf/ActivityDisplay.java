/*
 * Prepares a view of one activity instance and forwards to a JSP chosen from configuration. A POST
 * is redirected back to this command, so the page is then fetched with GET. On GET the code loads
 * the activity, its input and output messages and its process instance, looking in the cache
 * before the process service. It then settles Edit or Display mode, builds the administrators text
 * and places everything in a ViewContextInitialization and in request attributes for the JSP.
 * Process, EJB and remote errors switch the settings to the "Error" case, which selects that
 * case's JSP. After the JSP URI is chosen, the cache may be cleaned and the loaded objects added
 * to it.
 */
package com.ibm.bpe.client.commands.wswf;

import com.ibm.bpe.api.ActivityInstanceData;
import com.ibm.bpe.api.ClientObjectWrapper;
import com.ibm.bpe.api.EngineNotAuthorizedException;
import com.ibm.bpe.api.ProcessException;
import com.ibm.bpe.api.ProcessInstanceData;
import com.ibm.bpe.api.StaffResultSet;
import com.ibm.bpe.client.ClientException;
import com.ibm.bpe.client.CommandBase;
import com.ibm.bpe.client.Utilities;
import com.ibm.bpe.client.ViewContextInitialization;
import com.ibm.bpe.client.WorkflowDictionary;
import com.ibm.bpe.util.TraceLogger;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Map;

import javax.ejb.EJBException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ActivityDisplay extends CommandBase
{
  public ActivityDisplay()
  {
  }

  public void execute(HttpServletRequest req, HttpServletResponse res, HttpServlet httpServlet)
  throws ServletException, IOException, ClientException
  {
    ActivityInstanceData ad = null;
    ClientObjectWrapper outputMessage = null;
    ClientObjectWrapper inputMessage = null;
    ProcessInstanceData pi = null;
    Map smap = null;
    Map sfmap = null;
    ViewContextInitialization viewContext = null;
    StaffResultSet administrators = null;
    boolean hasOutputMessage = true;
    TraceLogger t = Utilities.newTraceLogger(getClass());

    if(t.isLogging(TraceLogger.TYPE_DEBUG))
      t.trace(TraceLogger.TYPE_DEBUG, "'ActivityDisplay'  - Start");

    // A POST is never rendered directly. The redirect makes the browser request this command again
    // with GET.
    if(req.getMethod().equals("POST"))
    {
      String uri = getURI(null);

      if(t.isLogging(TraceLogger.TYPE_DEBUG))
        t.trace(TraceLogger.TYPE_DEBUG, "'ActivityDisplay' - End [sendRedirect to current command]");
      res.sendRedirect(res.encodeRedirectURL(uri));
      return;
    }
    String wf_aiid = req.getParameter("WF_AIID");
    String wf_mode = req.getParameter("WF_Mode");
    String wf_errorID = req.getParameter("WF_ErrorID");
    String activityReasonCode = req.getParameter("ActivityReasonCode");
    // A missing reason code becomes a single space, so the check further down always stores some
    // value in smap.
    if (activityReasonCode == null)
      activityReasonCode = " ";

    // A missing WF_AIID fails before any lookup. ClientException is not caught in this method.
    if (null == wf_aiid)
      throw new ClientException(ClientException.ERROR_GENERIC, new String[] { "WF_AIID=null", ""});

    try
    {
      if (wf_mode == null) wf_mode = "Edit";

      if (useCache())
        ad = getCache().getActivityInstanceData(wf_aiid);

      if (ad == null)
        ad = getProcessService().getActivityInstance(wf_aiid);

      // Neither the cache nor the process service knows the instance, so the localized
      // page-expired text is reported.
      if (null == ad)
      {
        WorkflowDictionary dictionary = new WorkflowDictionary(Utilities.newClientLocale(req));
        String pageExpired = dictionary.getString("ERROR_PAGE_EXPIRED");
        throw new ClientException(ClientException.ERROR_GENERIC, new String[] { pageExpired, "ActivityInstanceData = null"});
      }

      // activities of kind 9 have no output message to load
      if (ad.getKind() == 9)
        hasOutputMessage = false;
      // A kind 8 activity with a local servlet URI for this instance is shown by that servlet
      // through a redirect. When getURILocalServlet returns null, the normal JSP path continues.
      if (ad.getKind() == 8)
      {
        String localServletURI = getURILocalServlet(wf_aiid);
        if (localServletURI != null)
        {
          if(t.isLogging(TraceLogger.TYPE_DEBUG))
            t.trace(TraceLogger.TYPE_DEBUG, "'ActivityDisplay' - End [sendRedirect to local command]");
          res.sendRedirect(res.encodeRedirectURL(localServletURI));
          return;
        }
      }

      // edit mode only if the activity allows action 3003
      if (wf_mode.equals("Edit"))
      {
        // Mode starts as Display, so an actions array without 3003, including an empty one, leaves
        // Display. A requested mode other than "Edit" never enters this block and is kept.
        wf_mode = "Display";
        int[] actions = ad.getAvailableActions();
        for (int i = 0; i < actions.length; i++)
          if (actions[i] == 3003)
          {
            wf_mode = "Edit";
            break;
          }
      }

      sfmap = addParameterToMap(null, "Command_Case", "Success");
      // The success settings are fetched before the messages, because later steps add
      // "ActivityReasonCode" and "ProcessAdmin" to this map.
      smap = getConfiguration().getSetting(sfmap, req, req.getParameterNames(), wf_aiid);

      if (hasOutputMessage)
      {
        if (useCache())
          outputMessage = getCache().getActivityInstanceOutputMessage(wf_aiid);

        if (outputMessage == null || outputMessage.getObject() == null)
          outputMessage = getProcessService().getOutputMessage(ad.getID());
      }

      if (useCache())
        inputMessage = getCache().getActivityInstanceInputMessage(wf_aiid);

      if (inputMessage == null || inputMessage.getObject() == null)
        inputMessage = getProcessService().getInputMessage(ad.getID());

      if (hasOutputMessage)
      {
        // If the input and output share both type name and type system, a missing output message
        // is filled with the same wrapper as the input message. Otherwise a new, empty message of
        // the output type is created.
        if (ad.getInputMessageTypeName().equals(ad.getOutputMessageTypeName()) &&
          ad.getInputMessageTypeTypeSystemName().equals(ad.getOutputMessageTypeTypeSystemName()))
        {
          if (outputMessage == null || outputMessage.getObject() == null)
            outputMessage = inputMessage;
        }
        else
        if (outputMessage == null || outputMessage.getObject() == null)
          outputMessage = getProcessService().createMessage(ad.getProcessTemplateID(), ad.getOutputMessageTypeName());
      }

      viewContext = createViewContext();
      String application = getProcessService().getProcessTemplate(ad.getProcessTemplateID()).getApplicationName();
      viewContext.setApplicationName(application);

      if (activityReasonCode != null) smap.put("ActivityReasonCode", activityReasonCode);

      WorkflowDictionary dictionary = new WorkflowDictionary(viewContext.getLocale());

      administrators = ad.getProcessAdministrators();

      String processAdmin = " ";

      // Result type 1 yields the localized "everybody" text. Type 3 yields each user ID followed
      // by a space, so {"a","b"} gives "a b ". Type 0 yields an empty string. Any other type keeps
      // the single space set above.
      switch (administrators.getResultType())
      {
        case 1:
          processAdmin = dictionary.getString("CLIENT_STAFF_EVERYBODY");
          break;

        case 3:
          StringBuffer adminList = new StringBuffer();
          String[] users = administrators.getUserIDs();
          for (int i = 0; i < users.length; i++)
            adminList.append(users[i] + " ");
          processAdmin = adminList.toString();
          break;

        case 0:
          processAdmin = "";
          break;
      }

      smap.put("ProcessAdmin",processAdmin);

      viewContext.setMode(wf_mode);
      viewContext.setOutputMessage(outputMessage);
      viewContext.setInputMessage(inputMessage);
      // smap must really be a Hashtable, or this cast throws ClassCastException.
      viewContext.setViewAttributes((Hashtable)smap);
      viewContext.initMessageHelper();

      req.setAttribute("context", viewContext);
      req.setAttribute("activity", ad);
      req.setAttribute("lists", getCachedWorkListNames());
      req.setAttribute("processTemplates", getCachedProcessTemplates());

      // outputMessage stays null for kind 9 activities, so the JSP then finds no "outputMessage"
      // attribute.
      if (outputMessage != null) req.setAttribute("outputMessage", outputMessage);

      req.setAttribute("inputMessage", inputMessage);

      // The id passed by an earlier command through WF_ErrorID is turned back into the stored
      // object for the JSP.
      if (wf_errorID != null)
        req.setAttribute("error", getPassedObject(wf_errorID));

      // A caller who may not read the process instance still gets the page. Only the "process"
      // attribute is left unset.
      try
      {
        if (useCache())
          pi = getCache().getProcessInstanceData(ad.getProcessInstanceID().toString());

        if (pi == null)
          pi = getProcessService().getProcessInstance(ad.getProcessInstanceID());
        req.setAttribute("process", pi);
      }
      catch(EngineNotAuthorizedException e)
      {}
    }
    catch(ProcessException ex)
    {
      // The returned Error-case settings make getURIJSP choose the error page.
      smap = handleAPIException(ex);
    }
    catch(EJBException ex)
    {
      smap = handleAPIException(ex);
    }
    catch(RemoteException ex)
    {
      smap = handleAPIException(ex);
    }

    String jspURI = getURIJSP(smap);

    if (cleanUpCache())
      getCache().cleanUp();


    // This also runs on error paths and adds whatever objects had been loaded before the failure.
    if (putObjectsInCache())
    {
      getCache().addActivityInstanceData(ad);
      getCache().addActivityInstanceInputMessage(inputMessage, wf_aiid);
      getCache().addActivityInstanceOutputMessage(outputMessage, wf_aiid);
      getCache().addProcessInstanceData(pi);
    }

    if(t.isLogging(TraceLogger.TYPE_DEBUG))
      t.trace(TraceLogger.TYPE_DEBUG, "'ActivityDisplay' - End [forward to JSP " + jspURI + "]");

    req.getRequestDispatcher(jspURI).forward(req, res);
  }

  /**
   * Puts the exception under "error", and puts a view context set to case "Error" under "context",
   * replacing any context set earlier. Returns the settings for the "Error" case.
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

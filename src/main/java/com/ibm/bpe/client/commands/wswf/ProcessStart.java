/*
 * Starts a process. execute loads the template named by WF_TemplName, creates an empty message of
 * its input message type, fills it from the request with mapMessageAttributes, and starts the
 * process with it. The new instance's ID goes to the Success successor as WF_PIID. A
 * ProcessException or EJBException at any step goes to handleAPIException. That method passes the
 * throwable on under WF_ErrorID together with WF_TemplName, the two parameters
 * ProcessInputMessageDisplay reads to show the form again with the failure.
 */
package com.ibm.bpe.client.commands.wswf;

import com.ibm.bpe.api.ClientObjectWrapper;
import com.ibm.bpe.api.LocalBusinessProcess;
import com.ibm.bpe.api.OID;
import com.ibm.bpe.api.ProcessException;
import com.ibm.bpe.api.ProcessTemplateData;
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
 * Starts a process of the template WF_TemplName with the input message that the form posts and
 * redirects to the successor command configured for the Success case, with the new process, or
 * for the Error case.
 */
public class ProcessStart extends CommandBase
{

  public ProcessStart()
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
      t.trace(TraceLogger.TYPE_DEBUG, "'ProcessStart'  - Start");

    try
    {
      LocalBusinessProcess processService = getProcessService();
      ProcessTemplateData template = processService.getProcessTemplate(req.getParameter("WF_TemplName"));

      // A value that does not convert to its attribute's type is refused here.
      ClientObjectWrapper data = processService.createMessage(template.getID(), template.getInputMessageTypeName());
      mapMessageAttributes(data, template.getApplicationName());
      // The returned OID is the only handle to the new instance; its toString form is what the
      // successor receives.
      OID piid = processService.start(template.getID(), data);

      sfmap = addParameterToMap(null, "Command_Case", "Success");
      // The Success settings come from Command_Case=Success and the request parameters, which
      // include the posted form fields.
      smap = getConfiguration().getSetting(sfmap, req, req.getParameterNames());
      Map map = addParameterToMap(null, "WF_PIID", piid.toString());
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

    // Unlike the delete, terminate and save commands, no cache cleanup runs before this redirect.
    if(t.isLogging(TraceLogger.TYPE_DEBUG))
      t.trace(TraceLogger.TYPE_DEBUG, "'ProcessStart' - End [sendRedirect to " + successorURI + "]");
    res.sendRedirect(res.encodeRedirectURL(successorURI));
  }

  /**
   * Stores the throwable for the successor and builds the Error-case redirect. WF_TemplName is
   * added only when the request carries it.
   */
  private String handleAPIException(Throwable error)
  throws ClientException
  {
    // The ID returned here is the value that ProcessInputMessageDisplay later hands to
    // getPassedObject.
    String errorId = passToSuccessorCommand(error);
    Map smap = addParameterToMap(null, "Command_Case", "Error");
    smap = getConfiguration().getSetting(smap, getRequest(), getRequest().getParameterNames());
    Map map = addParameterToMap(null, "WF_ErrorID", errorId);
    if (getRequest().getParameter("WF_TemplName") != null)
      map = addParameterToMap(map, "WF_TemplName", getRequest().getParameter("WF_TemplName"));
    return getURISuccessorCommand(smap, false, map);
  }
}

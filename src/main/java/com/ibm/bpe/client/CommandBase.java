/*
 * Gives every command its shared plumbing, bound to one request. The Controller calls init, then
 * mapRequestMessage, then the subclass's execute, and every other method reads the request stored
 * by init, so none may run before it. Settings come from Configuration under the command's simple
 * class name, and URIs are built through a ViewContextInitialization of the same request. State
 * that outlives the request lives in the HTTP session: the Cache, objects passed to a successor,
 * work-list names and templates. A command reads its settings, calls the engine, then either
 * forwards to a JSP or redirects to a successor URI.
 */
package com.ibm.bpe.client;

import com.ibm.bpe.api.ActivityInstanceData;
import com.ibm.bpe.api.ClientObjectWrapper;
import com.ibm.bpe.api.LocalBusinessProcess;
import com.ibm.bpe.api.Message;
import com.ibm.bpe.api.ProcessException;
import com.ibm.bpe.api.UserInput;
import com.ibm.bpe.api.UserInputOption;
import com.ibm.bpe.util.TraceLogger;

import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Base of the commands that the Controller runs: the signed-in user's engine, the command's
 * settings, the session's cache, the URIs of successors and JSPs, and the mapping of posted forms
 * onto activities and messages.
 */
public abstract class CommandBase
{
  /**
   * Set once by init and null until then, so every method here that reads it fails if called
   * earlier.
   */
  private HttpServletRequest request;

  public abstract void execute(HttpServletRequest req, HttpServletResponse res, HttpServlet httpServlet)
  throws ServletException, IOException, ClientException;

  void init(HttpServletRequest req)
  {
    request = req;
  }

  public HttpServletRequest getRequest()
  {
    return request;
  }

  /**
   * The engine for the signed-in user.
   */
  public LocalBusinessProcess getProcessService()
  {
    // A new engine object on each call, bound to the user name the container authenticated.
    return new LocalBusinessProcess(request.getRemoteUser());
  }

  public Configuration getConfiguration()
  {
    // The simple class name is the settings prefix, so class ActivityClaim reads keys beginning
    // with "ActivityClaim.".
    return new Configuration(getClass().getSimpleName());
  }

  public Cache getCache()
  {
    HttpSession session = request.getSession();
    // Stored under the class name; the first call in a session creates an empty Cache, and later
    // calls in that session return the same one.
    Cache cache = (Cache)session.getAttribute(Cache.class.getName());
    if (cache == null)
      session.setAttribute(Cache.class.getName(), cache = new Cache());
    return cache;
  }

  /**
   * Whether the command looks for objects in the cache first (setting UseCache).
   */
  public boolean useCache()
  {
    return "true".equals(getCommandSetting("UseCache", null));
  }

  public boolean putObjectsInCache()
  {
    return "true".equals(getCommandSetting("PutObjectsInCache", null));
  }

  public boolean cleanUpCache()
  {
    return "true".equals(getCommandSetting("CleanUpCache", null));
  }

  /**
   * The URI of the servlet that shows the activity instead of the client (setting LocalServlet),
   * or null.
   */
  public String getURILocalServlet(String aiid)
  {
    return getCommandSetting("LocalServlet", aiid);
  }

  /**
   * Creates a LinkedHashMap when given null, so callers can start from null and the URI keeps the
   * order in which parameters were added.
   */
  public Map addParameterToMap(Map map, String key, String value)
  {
    if (map == null)
      map = new LinkedHashMap();
    map.put(key, value);
    return map;
  }

  /**
   * The URI of the successor command that the settings name (setting Successor), with the given
   * parameters; with keepContext, the request's profile, country and language go along.
   */
  public String getURISuccessorCommand(Map settings, boolean keepContext, Map parameters)
  throws ClientException
  {
    // Starts from a bare URI of the successor, so unlike getURI none of this request's WF_
    // parameters come along except those added next.
    CommandURI uri = createViewContext().createURI(getRequiredSetting(settings, "Successor"));
    if (keepContext)
      uri.addProfile().addCountry().addLanguage();
    return addParameters(uri, parameters);
  }

  /**
   * The JSP that the settings name (setting JSP).
   */
  public String getURIJSP(Map settings)
  throws ClientException
  {
    return getRequiredSetting(settings, "JSP");
  }

  /**
   * The URI of this command with the request's own WF_ parameters and the given ones.
   */
  public String getURI(Map parameters)
  {
    return addParameters(createViewContext().createURI(), parameters);
  }

  /**
   * Keeps the object in the session for the successor command, under the returned id.
   */
  public String passToSuccessorCommand(Throwable t)
  {
    // A random UUID keeps the ids of several pending objects in one session apart; the object
    // stays in the session until getPassedObject takes it.
    String id = UUID.randomUUID().toString();
    request.getSession().setAttribute("WF_Passed_" + id, t);
    return id;
  }

  /**
   * The object passed under the id, once.
   */
  public Object getPassedObject(String id)
  {
    HttpSession session = request.getSession();
    Object o = session.getAttribute("WF_Passed_" + id);
    // Removing it makes a second call with the same id return null.
    session.removeAttribute("WF_Passed_" + id);
    return o;
  }

  /**
   * Sets the activity's user inputs as the form posts them: an option is set when a field named
   * after its input has the option's name as value.
   */
  public void setActivityInstanceAttributes(ActivityInstanceData ad)
  {
    UserInput[] inputs = ad.getUserInput();
    for (int i = 0; inputs != null && i < inputs.length; i++)
    {
      if (inputs[i] == null)
        continue;
      String[] values = request.getParameterValues(inputs[i].getName());
      UserInputOption[] options = inputs[i].getOptions();
      for (int j = 0; j < options.length; j++)
        options[j].setSet(values != null && Arrays.asList(values).contains(options[j].getName()));
    }
  }

  /**
   * Sets each attribute of the message that the form posts a field of the same name for, converted
   * to the attribute's type; a value that does not convert is refused.
   */
  public void mapMessageAttributes(ClientObjectWrapper message, String application)
  throws ProcessException
  {
    TraceLogger t = Utilities.newTraceLogger(getClass());
    if (t.isLogging(TraceLogger.TYPE_DEBUG))
      t.trace(TraceLogger.TYPE_DEBUG, "mapping the form onto a message of application " + application);
    Message m = (Message)message.getObject();
    Vector names = m.getAttributeNames();
    for (int i = 0; i < names.size(); i++)
    {
      String value = request.getParameter((String)names.elementAt(i));
      // Attributes without a form field keep their value, and a field of any other name is
      // ignored.
      if (value != null)
        m.setAttribute((String)names.elementAt(i), value);
    }
  }

  public ViewContextInitialization createViewContext()
  {
    return new ViewContextInitialization(request, getClass().getSimpleName());
  }

  /**
   * The engine's work-list names, kept in the session.
   */
  public Vector getCachedWorkListNames()
  {
    Vector v = (Vector)request.getSession().getAttribute("WF_WorkListNames");
    if (v == null)
      request.getSession().setAttribute("WF_WorkListNames", v = getProcessService().getWorkListNames());
    return v;
  }

  /**
   * The engine's process templates, kept in the session.
   */
  public Vector getCachedProcessTemplates()
  {
    Vector v = (Vector)request.getSession().getAttribute("WF_ProcessTemplates");
    if (v == null)
      request.getSession().setAttribute("WF_ProcessTemplates", v = getProcessService().getProcessTemplates());
    return v;
  }

  /**
   * For a form posted with message mapping (see CommandURI.useMessageMapping), maps its fields onto
   * the output message of the activity WF_AIID and hands that to the command as the "message"
   * request attribute; a failure is handed on as the "error" attribute instead.
   */
  void mapRequestMessage()
  {
    // Only a POST carrying WF_MessageMapping is mapped; any other request leaves both attributes
    // unset.
    if (!request.getMethod().equals("POST") || request.getParameter("WF_MessageMapping") == null)
      return;
    try
    {
      LocalBusinessProcess ps = getProcessService();
      ActivityInstanceData ad = ps.getActivityInstance(request.getParameter("WF_AIID"));
      ClientObjectWrapper message = ps.getOutputMessage(ad.getID());
      // An activity without an output message yet gets a new, empty one of its template's output
      // type, so the form still has a message to map onto.
      if (message.getObject() == null)
        message = ps.createMessage(ad.getProcessTemplateID(), ad.getOutputMessageTypeName());
      mapMessageAttributes(message, ps.getProcessTemplate(ad.getProcessTemplateID()).getApplicationName());
      request.setAttribute("message", message);
    }
    catch (ProcessException e)
    {
      // The request still goes on to execute, which can tell success from failure by these two
      // attributes.
      request.setAttribute("error", e);
    }
  }

  /**
   * A setting of this command for no case, e.g. ActivityDisplay.UseCache.
   */
  private String getCommandSetting(String name, String aiid)
  {
    // Uses no selectors, so the prefix is just "<command>." and only keys directly under it, or
    // qualified by a request parameter or the activity id, are found.
    return (String)getConfiguration().getSetting(new Hashtable(), request, request.getParameterNames(), aiid).get(name);
  }

  private static String getRequiredSetting(Map settings, String name)
  throws ClientException
  {
    String value = (String)settings.get(name);
    if (value == null)
      throw new ClientException(ClientException.ERROR_GENERIC, new String[] { "No setting " + name, settings.toString() });
    return value;
  }

  private static String addParameters(CommandURI uri, Map parameters)
  {
    // Entries go in map order; an entry with a null value adds nothing, and one whose name is
    // already on the URI replaces that value in place.
    if (parameters != null)
      for (Iterator i = parameters.entrySet().iterator(); i.hasNext();)
      {
        Map.Entry e = (Map.Entry)i.next();
        uri.add((String)e.getKey(), (String)e.getValue());
      }
    return uri.toString();
  }
}

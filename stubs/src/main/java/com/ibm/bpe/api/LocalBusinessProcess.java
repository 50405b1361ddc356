package com.ibm.bpe.api;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.Instant;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Stand-in for the business-process engine, which is a server that is not available here: a small
 * in-memory engine for one signed-in user. Its state is shared by all users and loaded once from
 * the properties file that the system property "bpe.engine.data" names (stubs/engine.properties
 * describes the format). It does not navigate processes: completing an activity starts no other.
 */
public class LocalBusinessProcess
{
  /**
   * The product's engine keeps its state in a database. Here these static maps are the whole
   * state, and the early return in load means they are never re-read, so a change that one test
   * makes stays visible to the tests after it in the same JVM.
   */
  private static TreeMap templates;
  private static TreeMap processes;
  private static TreeMap activities;
  private static TreeMap workLists;
  // the number in the id of the last process started here; it counts on from the number of
  // processes of the data file, so that a new process takes no deleted one's id
  private static int started;

  private static final String[] ACTIVITY_COLUMNS =
    { "AIID", "Name", "State", "Activated", "Reason", "Owner", "PIID", "Template" };
  private static final String[] PROCESS_COLUMNS =
    { "PIID", "Name", "State", "Started", "Template", "Starter" };
  private static final String[] PROCESS_ACTIVITY_COLUMNS =
    { "AIID", "Name", "State", "Activated", "Completed", "Owner", "Reason" };
  // the columns that a work list of the data file may name
  private static final String[] WORK_LIST_COLUMNS =
    { "Name", "PIID", "Template", "State", "Starter", "Started" };

  /**
   * The product's LocalBusinessProcess is a local EJB interface whose caller is the authenticated
   * principal of each call; this class instead takes a user name once, and every permission check
   * compares against it.
   */
  private String user;

  /**
   * The engine as the given user sees it.
   */
  public LocalBusinessProcess(String user)
  {
    this.user = user;
    load();
  }

  public ActivityInstanceData getActivityInstance(String aiid)
  throws ProcessException
  {
    synchronized (activities)
    {
      ActivityInstanceData a = activity(aiid);
      return a.copy(actions(a));
    }
  }

  /**
   * Only the starter, an administrator or a reader of the process may read it.
   */
  public ProcessInstanceData getProcessInstance(OID piid)
  throws ProcessException
  {
    synchronized (activities)
    {
      ProcessInstanceData p = process(piid);
      if (!reads(p))
        throw new EngineNotAuthorizedException(user + " may not read process instance " + piid);
      return p.copy(actions(p));
    }
  }

  public ProcessTemplateData getProcessTemplate(OID ptid)
  throws ProcessException
  {
    return (ProcessTemplateData)find(templates, ptid, "Process template");
  }

  public ProcessTemplateData getProcessTemplate(String name)
  throws ProcessException
  {
    for (Iterator i = templates.values().iterator(); i.hasNext();)
    {
      ProcessTemplateData t = (ProcessTemplateData)i.next();
      if (t.name.equals(name))
        return t;
    }
    throw new ProcessException("Process template " + name + " not found");
  }

  /**
   * The input message of an activity (for an AIID) or of a process instance, as a copy.
   */
  public ClientObjectWrapper getInputMessage(OID id)
  throws ProcessException
  {
    synchronized (activities)
    {
      Message m = id instanceof AIID ? activity(id).inputMessage : process(id).inputMessage;
      return new ClientObjectWrapper(m == null ? null : m.copy());
    }
  }

  /**
   * The output message of an activity (for an AIID) or of a process instance, as a copy.
   */
  public ClientObjectWrapper getOutputMessage(OID id)
  throws ProcessException
  {
    synchronized (activities)
    {
      Message m = id instanceof AIID ? activity(id).outputMessage : process(id).outputMessage;
      return new ClientObjectWrapper(m == null ? null : m.copy());
    }
  }

  /**
   * A new message without values, of a message type of the template.
   */
  public ClientObjectWrapper createMessage(OID ptid, String typeName)
  throws ProcessException
  {
    ProcessTemplateData t = getProcessTemplate(ptid);
    String definition = typeName == null ? null : (String)t.messageTypes.get(typeName);
    if (definition == null)
      throw new ProcessException("Process template " + t.name + " has no message type " + typeName);
    return new ClientObjectWrapper(new Message(typeName, definition));
  }

  /**
   * Completes an activity that the caller has claimed, with the output message of the default
   * output type or, given a terminal, of that terminal's type. A required user input that is not
   * given is marked incomplete with its failure text, and the activity stays as it is.
   */
  public void complete(OID aiid, ClientObjectWrapper output, String terminal)
  throws ProcessException
  {
    synchronized (activities)
    {
      ActivityInstanceData a = activity(aiid);
      offered(actions(a), 3001, "Activity " + aiid + " is not claimed by " + user);
      boolean complete = true;
      for (int i = 0; a.userInput != null && i < a.userInput.length; i++)
      {
        UserInput input = a.userInput[i];
        boolean anySet = false;
        for (int j = 0; j < input.options.length; j++)
        {
          anySet = anySet || input.options[j].set;
          input.options[j].complete = !(input.required && input.type == 2 && !input.options[j].set);
          complete = complete && input.options[j].complete;
        }
        input.complete = !(input.required && input.type == 1 && !anySet);
        complete = complete && input.complete;
      }
      if (!complete)
        throw new EngineIncompleteUserInputException("Activity " + aiid + " has incomplete required user input");
      finish(a, output, terminal);
    }
  }

  /**
   * Completes a stopped activity for a process administrator. The flag asks the engine to go on
   * navigating the process; this engine does not navigate, so it has no effect here.
   */
  public void forceComplete(OID aiid, ClientObjectWrapper output, boolean continueNavigation)
  throws ProcessException
  {
    forceComplete(aiid, output, null, continueNavigation);
  }

  public void forceComplete(OID aiid, ClientObjectWrapper output, String terminal, boolean continueNavigation)
  throws ProcessException
  {
    synchronized (activities)
    {
      finish(stopped(aiid), output, terminal);
    }
  }

  /**
   * Restarts a stopped activity for a process administrator with the given input message: it is
   * ready again, with no owner. The flag is kept as in forceComplete.
   */
  public void forceRetry(OID aiid, ClientObjectWrapper input, boolean continueNavigation)
  throws ProcessException
  {
    synchronized (activities)
    {
      ActivityInstanceData a = stopped(aiid);
      a.inputMessage = typed(input, a.inputMessageTypeName);
      a.executionState = 2;
      a.owner = null;
    }
  }

  /**
   * Starts a running process of the template with the given input message, the caller as its
   * starter and administrator; its name is the template's name and its new id.
   */
  public OID start(OID ptid, ClientObjectWrapper input)
  throws ProcessException
  {
    ProcessTemplateData t = getProcessTemplate(ptid);
    synchronized (activities)
    {
      ProcessInstanceData p = new ProcessInstanceData();
      do
        p.id = new OID("P" + ++started);
      while (processes.containsKey(p.id.toString()));
      p.name = t.name + " " + p.id;
      p.template = t;
      p.executionState = 2;
      p.startTime = Calendar.getInstance();
      p.starter = user;
      p.administrators = new StaffResultSet(user);
      p.readers = new StaffResultSet(null);
      p.inputMessage = typed(input, t.inputMessageTypeName);
      // Unlike the product's engine, which navigates a started process and creates its first
      // activities, this start adds only the process, with no activities.
      processes.put(p.id.toString(), p);
      return p.id;
    }
  }

  /**
   * Claims a ready activity for the caller, one of its potential owners.
   */
  public void claim(OID aiid)
  throws ProcessException
  {
    synchronized (activities)
    {
      ActivityInstanceData a = activity(aiid);
      offered(actions(a), 3000, user + " may not claim activity " + aiid);
      a.executionState = 8;
      a.owner = user;
    }
  }

  /**
   * Gives the caller's claim back: the activity is ready again, with no owner.
   */
  public void cancelClaim(OID aiid)
  throws ProcessException
  {
    synchronized (activities)
    {
      ActivityInstanceData a = activity(aiid);
      offered(actions(a), 3002, "Activity " + aiid + " is not claimed by " + user);
      a.executionState = 2;
      a.owner = null;
    }
  }

  /**
   * Stores the output message of an activity that the caller has claimed, without completing it.
   */
  public void setOutputMessage(OID aiid, ClientObjectWrapper output)
  throws ProcessException
  {
    synchronized (activities)
    {
      ActivityInstanceData a = activity(aiid);
      offered(actions(a), 3003, "Activity " + aiid + " is not claimed by " + user);
      a.outputMessage = typed(output, a.outputMessageTypeName);
    }
  }

  /**
   * Terminates a running process for one of its administrators; each of its activities that is not
   * finished is terminated too.
   */
  public void terminate(OID piid)
  throws ProcessException
  {
    synchronized (activities)
    {
      ProcessInstanceData p = process(piid);
      offered(actions(p), 2000, user + " may not terminate process instance " + piid);
      p.executionState = 6;
      for (Iterator i = activities.values().iterator(); i.hasNext();)
      {
        ActivityInstanceData a = (ActivityInstanceData)i.next();
        if (a.process == p && a.executionState != 5)
          a.executionState = 7;
      }
    }
  }

  /**
   * Deletes a finished or terminated process and its activities, for one of its administrators.
   */
  public void delete(OID piid)
  throws ProcessException
  {
    synchronized (activities)
    {
      ProcessInstanceData p = process(piid);
      offered(actions(p), 2007, user + " may not delete process instance " + piid);
      processes.remove(piid.toString());
      for (Iterator i = activities.values().iterator(); i.hasNext();)
        if (((ActivityInstanceData)i.next()).process == p)
          i.remove();
    }
  }

  /**
   * The rows of a work list for the caller: MyActivities (the activities the caller can act on),
   * ProcessesIOwn, ProcessesIStarted, or a work list of the data file.
   */
  public QueryResultSet queryWorkList(String name)
  throws ProcessException
  {
    synchronized (activities)
    {
      if ("MyActivities".equals(name))
      {
        QueryResultSet rs = new QueryResultSet(ACTIVITY_COLUMNS);
        for (Iterator i = activities.values().iterator(); i.hasNext();)
        {
          ActivityInstanceData a = (ActivityInstanceData)i.next();
          if (actions(a).length > 0)
            rs.addRow(new Object[] { a.id, a.name, Integer.valueOf(a.executionState), a.activated, reason(a), a.owner, a.process.id, a.process.template.name });
        }
        return rs;
      }
      if ("ProcessesIOwn".equals(name) || "ProcessesIStarted".equals(name))
      {
        QueryResultSet rs = new QueryResultSet(PROCESS_COLUMNS);
        for (Iterator i = processes.values().iterator(); i.hasNext();)
        {
          ProcessInstanceData p = (ProcessInstanceData)i.next();
          if (name.equals("ProcessesIOwn") ? p.administrators.contains(user) : user.equals(p.starter))
            rs.addRow(new Object[] { p.id, p.name, Integer.valueOf(p.executionState), p.startTime, p.template.name, p.starter });
        }
        return rs;
      }
      Properties list = (Properties)find(workLists, name, "Work list");
      String[] columns = list.getProperty("columns", "").split(",");
      String template = list.getProperty("template");
      QueryResultSet rs = new QueryResultSet(columns);
      for (Iterator i = processes.values().iterator(); i.hasNext();)
      {
        ProcessInstanceData p = (ProcessInstanceData)i.next();
        if (!reads(p) || (template != null && !template.equals(p.template.name)))
          continue;
        Object[] values = { p.name, p.id, p.template.name, Integer.valueOf(p.executionState), p.starter, p.startTime };
        Object[] row = new Object[columns.length];
        for (int j = 0; j < columns.length; j++)
        {
          int column = Arrays.asList(WORK_LIST_COLUMNS).indexOf(columns[j]);
          if (column < 0)
            throw new ProcessException("Work list " + name + " has an unknown column " + columns[j]);
          row[j] = values[column];
        }
        rs.addRow(row);
      }
      return rs;
    }
  }

  /**
   * The activities of a process instance, with the caller's reason for each.
   */
  public QueryResultSet queryActivities(OID piid)
  throws ProcessException
  {
    synchronized (activities)
    {
      ProcessInstanceData p = process(piid);
      QueryResultSet rs = new QueryResultSet(PROCESS_ACTIVITY_COLUMNS);
      for (Iterator i = activities.values().iterator(); i.hasNext();)
      {
        ActivityInstanceData a = (ActivityInstanceData)i.next();
        if (a.process == p)
          rs.addRow(new Object[] { a.id, a.name, Integer.valueOf(a.executionState), a.activated, a.completed, a.owner, reason(a) });
      }
      return rs;
    }
  }

  /**
   * The staff of a process instance: user ID (null for everybody), kind (7 administrator,
   * 3 reader) and whether the row stands for everybody.
   */
  public QueryResultSet queryProcessStaff(OID piid)
  throws ProcessException
  {
    ProcessInstanceData p;
    synchronized (activities)
    {
      p = process(piid);
    }
    QueryResultSet rs = new QueryResultSet(new String[] { "User", "Kind", "Everybody" });
    StaffResultSet[] staff = { p.administrators, p.readers };
    for (int i = 0; i < staff.length; i++)
    {
      String[] users = staff[i].getUserIDs();
      for (int j = 0; j < users.length; j++)
      {
        boolean everybody = users[j].equals("*");
        rs.addRow(new Object[] { everybody ? null : users[j], Integer.valueOf(i == 0 ? 7 : 3), Boolean.valueOf(everybody) });
      }
    }
    return rs;
  }

  public Vector getWorkListNames()
  {
    return new Vector(workLists.keySet());
  }

  public Vector getProcessTemplates()
  {
    return new Vector(templates.values());
  }

  // Actions: 3000 claim, 3001 complete, 3002 cancel, 3003 save, 3017 force complete, 3018 force
  // retry; 2000 terminate, 2007 delete.
  private int[] actions(ActivityInstanceData a)
  {
    if (a.executionState == 2 && a.potentialOwners.contains(user))
      return new int[] { 3000 };
    if (a.executionState == 8 && user.equals(a.owner))
      return new int[] { 3001, 3002, 3003 };
    if (a.executionState == 13 && a.process.administrators.contains(user))
      return new int[] { 3017, 3018 };
    return new int[0];
  }

  private int[] actions(ProcessInstanceData p)
  {
    if (p.administrators.contains(user) && p.executionState == 2)
      return new int[] { 2000 };
    if (p.administrators.contains(user) && (p.executionState == 3 || p.executionState == 6))
      return new int[] { 2007 };
    return new int[0];
  }

  /**
   * Refuses an action that the caller is not offered.
   */
  private static void offered(int[] actions, int action, String refusal)
  throws ProcessException
  {
    for (int i = 0; i < actions.length; i++)
      if (actions[i] == action)
        return;
    throw new ProcessException(refusal);
  }

  private boolean reads(ProcessInstanceData p)
  {
    return user.equals(p.starter) || p.administrators.contains(user) || p.readers.contains(user);
  }

  // Reasons: 4 owner, 1 potential owner, 7 administrator, 3 reader, 6 starter.
  private Integer reason(ActivityInstanceData a)
  {
    if (user.equals(a.owner))
      return Integer.valueOf(4);
    if (a.potentialOwners.contains(user))
      return Integer.valueOf(1);
    if (a.process.administrators.contains(user))
      return Integer.valueOf(7);
    if (a.process.readers.contains(user))
      return Integer.valueOf(3);
    if (user.equals(a.process.starter))
      return Integer.valueOf(6);
    return null;
  }

  private ActivityInstanceData activity(Object aiid)
  throws ProcessException
  {
    return (ActivityInstanceData)find(activities, aiid, "Activity instance");
  }

  private ProcessInstanceData process(Object piid)
  throws ProcessException
  {
    return (ProcessInstanceData)find(processes, piid, "Process instance");
  }

  /**
   * A stopped activity, if the caller administers its process.
   */
  private ActivityInstanceData stopped(OID aiid)
  throws ProcessException
  {
    ActivityInstanceData a = activity(aiid);
    if (a.executionState != 13)
      throw new ProcessException("Activity " + aiid + " is not stopped");
    if (!a.process.administrators.contains(user))
      throw new EngineNotAuthorizedException(user + " does not administer the process of activity " + aiid);
    return a;
  }

  private void finish(ActivityInstanceData a, ClientObjectWrapper output, String terminal)
  throws ProcessException
  {
    String type = terminal == null ? a.outputMessageTypeName : a.getOutputMessageTypeName(terminal);
    if (type == null)
      throw new ProcessException("Activity " + a.id + " has no terminal " + terminal);
    a.outputMessage = typed(output, type);
    a.executionState = 5;
    a.completed = Calendar.getInstance();
  }

  private static Message typed(ClientObjectWrapper wrapper, String type)
  throws ProcessException
  {
    Message m = wrapper == null ? null : (Message)wrapper.getObject();
    if (m == null || !m.getTypeName().equals(type))
      throw new ProcessException("The message is not of type " + type);
    return m.copy();
  }

  private static Object find(Map map, Object id, String what)
  throws ProcessException
  {
    Object o = id == null ? null : map.get(id.toString());
    if (o == null)
      throw new ProcessException(what + " " + id + " not found");
    return o;
  }

  /**
   * Loads the data file once.
   */
  private static synchronized void load()
  {
    if (templates != null)
      return;
    String path = System.getProperty("bpe.engine.data");
    Properties p = new Properties();
    try
    {
      p.load(new InputStreamReader(new FileInputStream(String.valueOf(path)), "UTF-8"));
    }
    catch (IOException e)
    {
      throw new IllegalStateException("Cannot read the engine data file " + path, e);
    }
    TreeMap t = new TreeMap();
    TreeMap pi = new TreeMap();
    TreeMap ai = new TreeMap();
    TreeMap wl = new TreeMap();
    TreeMap[] maps = { t, pi, ai, wl };
    String[] kinds = { "template", "process", "activity", "worklist" };
    for (Iterator i = p.stringPropertyNames().iterator(); i.hasNext();)
    {
      String[] key = ((String)i.next()).split("\\.", 3);
      for (int k = 0; k < kinds.length; k++)
        if (key[0].equals(kinds[k]))
        {
          Properties entry = (Properties)maps[k].get(key[1]);
          if (entry == null)
            maps[k].put(key[1], entry = new Properties());
          entry.setProperty(key[2], p.getProperty(key[0] + "." + key[1] + "." + key[2]));
        }
    }
    for (Iterator i = t.entrySet().iterator(); i.hasNext();)
    {
      Map.Entry e = (Map.Entry)i.next();
      Properties d = (Properties)e.getValue();
      ProcessTemplateData td = new ProcessTemplateData();
      td.id = new OID((String)e.getKey());
      td.name = d.getProperty("name");
      td.kind = Integer.parseInt(d.getProperty("kind"));
      td.applicationName = d.getProperty("application");
      td.typeSystemName = d.getProperty("typeSystem");
      td.inputMessageTypeName = d.getProperty("inputType");
      for (Iterator j = d.stringPropertyNames().iterator(); j.hasNext();)
      {
        String name = (String)j.next();
        if (name.startsWith("message."))
          td.messageTypes.put(name.substring(8), d.getProperty(name));
      }
      e.setValue(td);
    }
    for (Iterator i = pi.entrySet().iterator(); i.hasNext();)
    {
      Map.Entry e = (Map.Entry)i.next();
      Properties d = (Properties)e.getValue();
      ProcessInstanceData pd = new ProcessInstanceData();
      pd.id = new OID((String)e.getKey());
      pd.name = d.getProperty("name");
      pd.description = d.getProperty("description");
      pd.template = (ProcessTemplateData)t.get(d.getProperty("template"));
      pd.executionState = Integer.parseInt(d.getProperty("state"));
      pd.startTime = time(d.getProperty("started"));
      pd.starter = d.getProperty("starter");
      pd.administrators = new StaffResultSet(d.getProperty("administrators"));
      pd.readers = new StaffResultSet(d.getProperty("readers"));
      pd.inputMessage = message(d, "input", pd.template);
      pd.outputMessage = message(d, "output", pd.template);
      e.setValue(pd);
    }
    for (Iterator i = ai.entrySet().iterator(); i.hasNext();)
    {
      Map.Entry e = (Map.Entry)i.next();
      Properties d = (Properties)e.getValue();
      ActivityInstanceData ad = new ActivityInstanceData();
      ad.id = new AIID((String)e.getKey());
      ad.name = d.getProperty("name");
      ad.description = d.getProperty("description");
      ad.kind = Integer.parseInt(d.getProperty("kind"));
      ad.executionState = Integer.parseInt(d.getProperty("state"));
      ad.process = (ProcessInstanceData)pi.get(d.getProperty("process"));
      ad.potentialOwners = new StaffResultSet(d.getProperty("potentialOwners"));
      ad.owner = d.getProperty("owner");
      ad.inputMessageTypeName = d.getProperty("inputType");
      ad.outputMessageTypeName = d.getProperty("outputType");
      ad.inputMessage = message(d, "input", ad.process.template);
      ad.outputMessage = message(d, "output", ad.process.template);
      ad.unhandledException = d.getProperty("unhandledException");
      ad.activated = time(d.getProperty("activated"));
      ad.completed = time(d.getProperty("completed"));
      for (Iterator j = d.stringPropertyNames().iterator(); j.hasNext();)
      {
        String name = (String)j.next();
        if (name.startsWith("terminal."))
          ad.terminals.put(name.substring(9), d.getProperty(name));
      }
      StringTokenizer st = new StringTokenizer(d.getProperty("userInputs", ""));
      // an activity without user inputs has none (null)
      ad.userInput = st.hasMoreTokens() ? new UserInput[st.countTokens()] : null;
      for (int j = 0; ad.userInput != null && j < ad.userInput.length; j++)
      {
        UserInput u = new UserInput();
        u.name = st.nextToken();
        u.displayName = d.getProperty("userInput." + u.name + ".displayName");
        u.type = Integer.parseInt(d.getProperty("userInput." + u.name + ".type"));
        u.required = Boolean.valueOf(d.getProperty("userInput." + u.name + ".required")).booleanValue();
        u.failureText = d.getProperty("userInput." + u.name + ".failureText");
        String[] options = d.getProperty("userInput." + u.name + ".options").split(",");
        u.options = new UserInputOption[options.length];
        for (int k = 0; k < options.length; k++)
        {
          String[] option = options[k].split(":");
          u.options[k] = new UserInputOption();
          u.options[k].name = option[0].trim();
          u.options[k].displayName = option[1].trim();
          u.options[k].set = option.length > 2 && option[2].trim().equals("set");
          u.options[k].failureText = u.failureText;
        }
        ad.userInput[j] = u;
      }
      e.setValue(ad);
    }
    started = pi.size();
    templates = t;
    processes = pi;
    activities = ai;
    workLists = wl;
  }

  /**
   * The message of type "<prefix>Type" with the "<prefix>.<attribute>" entries, or null when the
   * entry has none of them.
   */
  private static Message message(Properties d, String prefix, ProcessTemplateData template)
  {
    String type = d.getProperty(prefix + "Type");
    if (type == null)
      return null;
    Message m = new Message(type, (String)template.messageTypes.get(type));
    Vector names = m.getAttributeNames();
    boolean given = false;
    try
    {
      for (int i = 0; i < names.size(); i++)
        if (d.getProperty(prefix + "." + names.elementAt(i)) != null)
        {
          m.setAttribute((String)names.elementAt(i), d.getProperty(prefix + "." + names.elementAt(i)));
          given = true;
        }
    }
    catch (ProcessException e)
    {
      throw new IllegalStateException(e.getMessage());
    }
    return given ? m : null;
  }

  private static Calendar time(String text)
  {
    if (text == null)
      return null;
    Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    c.setTime(Date.from(Instant.parse(text)));
    return c;
  }
}

/*
 * Keeps activity instances, their input and output messages and process instances in one table per
 * HTTP session. Keys prefix the id with the kind, so "activity A1" and "input A1" never collide.
 * CommandBase.getCache creates the Cache lazily as a session attribute, commands put objects in
 * and read them back on later requests, and cleanUp empties it.
 */
package com.ibm.bpe.client;

import com.ibm.bpe.api.ActivityInstanceData;
import com.ibm.bpe.api.ClientObjectWrapper;
import com.ibm.bpe.api.ProcessInstanceData;

import java.util.Hashtable;

/**
 * Activities, their messages and process instances that commands of one session keep for each
 * other (see CommandBase.getCache). Adding null, as a command does after a failure, adds nothing.
 */
public class Cache
{
  /**
   * Hashtable refuses null values, so each add method must skip a null object; a later add under
   * the same key replaces the earlier object.
   */
  private Hashtable objects = new Hashtable();

  public ActivityInstanceData getActivityInstanceData(String aiid)
  {
    return (ActivityInstanceData)objects.get("activity " + aiid);
  }

  public ClientObjectWrapper getActivityInstanceInputMessage(String aiid)
  {
    return (ClientObjectWrapper)objects.get("input " + aiid);
  }

  public ClientObjectWrapper getActivityInstanceOutputMessage(String aiid)
  {
    return (ClientObjectWrapper)objects.get("output " + aiid);
  }

  public ProcessInstanceData getProcessInstanceData(String piid)
  {
    return (ProcessInstanceData)objects.get("process " + piid);
  }

  public void addActivityInstanceData(ActivityInstanceData ad)
  {
    if (ad != null)
      objects.put("activity " + ad.getID(), ad);
  }

  public void addActivityInstanceInputMessage(ClientObjectWrapper message, String aiid)
  {
    if (message != null)
      objects.put("input " + aiid, message);
  }

  public void addActivityInstanceOutputMessage(ClientObjectWrapper message, String aiid)
  {
    if (message != null)
      objects.put("output " + aiid, message);
  }

  public void addProcessInstanceData(ProcessInstanceData pi)
  {
    if (pi != null)
      objects.put("process " + pi.getID(), pi);
  }

  public void cleanUp()
  {
    objects.clear();
  }
}

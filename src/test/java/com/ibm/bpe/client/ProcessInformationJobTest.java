/*
 * Checks the process information page as different signed-in users. It covers the process's
 * fields, staff, input message and activities, and which of the terminate and delete commands the
 * page offers. The tests then post those commands and follow the redirect that answers them. The
 * server and its engine data are started once and shared by every test in the run, so each test
 * that changes state works on a process of its own: P4 for terminate and P5 for delete.
 */
package com.ibm.bpe.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Look at a process, terminate it, delete it.
 */
public class ProcessInformationJobTest
{
  @Test
  public void processPageShowsTheProcessAndItsActivities()
  throws Exception
  {
    String page = new WebClient("alice").get("ProcessInformationDisplay?WF_PIID=P1");
    assertTrue(page, page.contains("<td class=\"fw_label\">Process name</td> <td>Order 4711</td> <td class=\"fw_label\">State</td> <td>Running</td>"));
    assertTrue(page.contains("<td>OrderApproval</td> <td class=\"fw_label\">Started</td> <td>12/1/26, 9:30 AM</td>"));
    assertTrue(page.contains("<td class=\"fw_label\">Starter</td> <td>bob</td>"));
    assertTrue(page.contains("<td class=\"fw_label\">Readers</td> <td colspan=\"3\">carol</td>"));
    assertTrue(page.contains("<td class=\"fw_label\">Process administrators</td> <td colspan=\"3\">alice</td>"));
    assertTrue(page.contains("<TD class=\"fw_label\">customer</TD> <TD>ACME</TD>"));
    // The engine gives reason 7 to a process administrator only after ruling out owner and
    // potential owner, so alice is neither of these for A2.
    assertTrue(page.contains("<a href=\"ActivityDisplay?WF_AIID=A2&ActivityReasonCode=7\" target=\"_top\">Review order</a></td> <td>Claimed</td> <td>12/1/26, 9:31 AM</td>"));
    assertTrue(page.contains("value=\"ProcessTerminate?WF_PIID=P1\""));
    // P1 is running, and the engine offers delete only for a finished or terminated process.
    assertFalse(page.contains("ProcessDelete"));
    // a finished process that everybody administers
    page = new WebClient("carol").get("ProcessInformationDisplay?WF_PIID=P2");
    // So carol is offered delete, and the staff row that stands for everybody shows the word
    // Everybody in place of a user ID.
    assertTrue(page.contains("value=\"ProcessDelete?WF_PIID=P2\""));
    assertTrue(page.contains("<td colspan=\"3\">Everybody</td>"));
  }

  @Test
  public void processTheUserMayNotReadEndsOnTheErrorPage()
  throws Exception
  {
    String page = new WebClient("bob").get("ProcessInformationDisplay?WF_PIID=P3");
    assertTrue(page, page.contains("<p class=\"fw_warning\">bob may not read process instance P3</p>"));
  }

  @Test
  public void terminateEndsTheProcessAndItsOpenActivities()
  throws Exception
  {
    // The submit URI is URL-encoded and decodes to ProcessTerminate?WF_PIID=P4.
    String form = "WF_Submit_ProcessTerminate=Terminate&WF_SubmitURI_ProcessTerminate=ProcessTerminate%3FWF_PIID%3DP4";
    // only an administrator may terminate it
    WebClient bob = new WebClient("bob");
    bob.post("ProcessInformationDisplay?WF_PIID=P4", form);
    // bob does not administer P4, so the refusal comes back as a redirect to the same page with an
    // error id; the optional jsessionid part allows for a session kept in the URL.
    assertTrue(bob.location, bob.location.matches(".*/ProcessInformationDisplay(;jsessionid=.*)?\\?WF_ErrorID=.*&WF_PIID=P4"));
    WebClient alice = new WebClient("alice");
    assertTrue(alice.get("ProcessInformationDisplay?WF_PIID=P4").contains("<td>Running</td>"));
    alice.post("ProcessInformationDisplay?WF_PIID=P4", form);
    String page = alice.follow();
    assertTrue(page, page.contains("<td>Terminated</td>"));
    // Terminate marks each activity that has not finished as terminated and leaves a finished one
    // as it is.
    assertTrue(page.contains(">Approve order</a></td> <td>Terminated</td>"));
    assertTrue(page.contains(">Check credit</a></td> <td>Finished</td>"));
    assertTrue(page.contains("value=\"ProcessDelete?WF_PIID=P4\""));
  }

  @Test
  public void deleteRemovesTheProcessFromTheEngine()
  throws Exception
  {
    WebClient alice = new WebClient("alice");
    // Seeing P5 listed first keeps the later assertFalse from passing on a list that never held
    // it.
    assertTrue(alice.get("ListDisplay?WF_ListName=ProcessesIOwn").contains("WF_PIID=P5"));
    alice.post("ProcessInformationDisplay?WF_PIID=P5", "WF_Submit_ProcessDelete=Delete&WF_SubmitURI_ProcessDelete=ProcessDelete%3FWF_PIID%3DP5");
    String page = alice.follow();
    assertTrue(page, page.contains("<h4>Processes I administer</h4>"));
    assertFalse(page.contains("WF_PIID=P5"));
    assertTrue(alice.get("ProcessInformationDisplay?WF_PIID=P5").contains("<p class=\"fw_warning\">Process instance P5 not found</p>"));
    // The test expects A16 to be one of P5's activities, removed together with the process.
    assertTrue(alice.get("ActivityDisplay?WF_AIID=A16").contains("<p class=\"fw_warning\">Activity instance A16 not found</p>"));
  }
}

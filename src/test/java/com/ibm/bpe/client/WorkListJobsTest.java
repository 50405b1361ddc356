/*
 * Checks the list pages: each user's to-dos, the processes they administer or started, a named
 * work list chosen in the navigation form, and the navigation itself. Each test reads a page as
 * one user, checks rows by their exact markup, and uses assertFalse for rows that this user must
 * not see.
 */
package com.ibm.bpe.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * My to-dos, the processes I administer or started, a named work list, the navigation.
 */
public class WorkListJobsTest
{
  @Test
  public void myToDosListTheActivitiesTheUserCanActOn()
  throws Exception
  {
    String page = new WebClient("bob").get("ListDisplay?WF_ListName=MyActivities");
    assertTrue(page, page.contains("<title>My to-dos</title>"));
    // bob owns the claimed A2, so its link carries reason 4, which the row shows as Owner.
    assertTrue(page.contains("<TD><A href=\"ActivityDisplay?WF_AIID=A2&ActivityReasonCode=4\" target=\"_top\">Review order</A></TD>"
      + " <TD><A href=\"ProcessInformationDisplay?WF_PIID=P1\" target=\"_top\">OrderApproval</A></TD>"
      + " <TD>Claimed</TD> <TD>bob</TD> <TD>Owner</TD> <TD>12/1/26, 9:31 AM</TD>"));
    // A3 is listed with reason 1, the reason of a potential owner.
    assertTrue(page.contains("ActivityDisplay?WF_AIID=A3&ActivityReasonCode=1"));
    // The to-do list holds only activities that offer the user at least one action, and A4 offers
    // bob none.
    assertFalse(page.contains("WF_AIID=A4"));
    // a stopped activity is the process administrator's to-do
    page = new WebClient("alice").get("ListDisplay?WF_ListName=MyActivities");
    // A9 is stopped, the state in which the engine offers force complete and force retry to the
    // process's administrators, so alice sees it with reason 7.
    assertTrue(page.contains("ActivityDisplay?WF_AIID=A9&ActivityReasonCode=7"));
    // Though alice administers P1, a claimed activity offers actions only to its owner.
    assertFalse(page.contains("WF_AIID=A2"));
  }

  @Test
  public void processListsShowTheUsersFreeFlowProcesses()
  throws Exception
  {
    WebClient alice = new WebClient("alice");
    String page = alice.get("ListDisplay?WF_ListName=ProcessesIOwn");
    assertTrue(page, page.contains("<h4>Processes I administer</h4>"));
    assertTrue(page.contains("<A href=\"ProcessInformationDisplay?WF_PIID=P1\" ID=\"Order 4711\" target=\"_top\">Order 4711</A></TD>"
      + " <TD headers=\"t4\" CLASS=\"fw_value\">OrderApproval</TD> <TD headers=\"t2\" class=\"fw_value\">Running</TD>"
      + " <TD headers=\"t5\" CLASS=\"fw_value\">bob</TD> <TD headers=\"t3\" class=\"fw_value\">12/1/26, 9:30 AM</TD>"));
    assertTrue(page.contains("WF_PIID=P2"));
    // A name with markup characters must appear escaped both in the ID attribute and in the link
    // text.
    assertTrue(page.contains("ID=\"Order &lt;rush&gt; &amp; &quot;B2B&quot;\" target=\"_top\">Order &lt;rush&gt; &amp; &quot;B2B&quot;</A>"));
    // P3 is of a template of kind 1
    assertFalse(page.contains("WF_PIID=P3"));
    page = new WebClient("bob").get("ListDisplay?WF_ListName=ProcessesIStarted");
    assertTrue(page.contains("<h4>Processes I started</h4>"));
    assertTrue(page.contains("WF_PIID=P1"));
    assertFalse(page.contains("WF_PIID=P2"));
  }

  @Test
  public void namedWorkListShowsItsColumnsWithProcessLinks()
  throws Exception
  {
    // The post carries the list name from Form1's select along with its View button.
    String page = new WebClient("alice").post("ListDisplay", "WF_ListName=Orders&View=View");
    assertTrue(page, page.contains("<TH>Name</TH> <TH>Template</TH> </TR>"));
    assertTrue(page.contains("<TD><A HREF=\"ProcessInformationDisplay?WF_PIID=P1\"> Order 4711 </A> </TD> <TD>OrderApproval </TD>"));
    // the list has the processes of its template only
    assertFalse(page.contains("Shipment 99"));
    // The named list escapes process names too.
    assertTrue(page.contains("<A HREF=\"ProcessInformationDisplay?WF_PIID=P6\"> Order &lt;rush&gt; &amp; &quot;B2B&quot; </A>"));
    page = new WebClient("carol").get("ListDisplay?WF_ListName=Nothing");
    // The warning is the engine's not-found text for an unknown work list name.
    assertTrue(page, page.contains("<p class=\"fw_warning\">Work list Nothing not found</p>"));
  }

  @Test
  public void navigationOffersTheListsAndTemplates()
  throws Exception
  {
    // The navigation appears on other pages as well; here it is checked on bob's view of activity
    // A3.
    String page = new WebClient("bob").get("ActivityDisplay?WF_AIID=A3");
    assertTrue(page, page.contains("<a href=\"ListDisplay?WF_ListName=MyActivities\" target=\"_top\">My to-dos</a>"));
    assertTrue(page.contains("<a href=\"ListDisplay?WF_ListName=ProcessesIOwn\" target=\"_top\">Processes I administer</a>"));
    assertTrue(page.contains("<a href=\"ListDisplay?WF_ListName=ProcessesIStarted\" target=\"_top\">Processes I started</a>"));
    assertTrue(page.contains("<FORM name=\"Form1\" method=\"POST\" action=\"ListDisplay\">"));
    assertTrue(page.contains("<option>Orders</option>"));
    assertTrue(page.contains("<option>OrderApproval</option> <option>Shipping</option>"));
  }
}

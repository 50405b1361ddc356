package com.ibm.bpe.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 8: look at a process.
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
    assertTrue(page.contains("<a href=\"ActivityDisplay?WF_AIID=A2&ActivityReasonCode=7\" target=\"_top\">Review order</a></td> <td>Claimed</td> <td>12/1/26, 9:31 AM</td>"));
    assertTrue(page.contains("value=\"ProcessTerminate?WF_PIID=P1\""));
    assertFalse(page.contains("ProcessDelete"));
    // a finished process that everybody administers
    page = new WebClient("carol").get("ProcessInformationDisplay?WF_PIID=P2");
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
}

/*
 * Checks the template jobs of the navigation's template form: viewing a template with its message
 * types, and starting a process from a typed input form. Each request posts the form that choose
 * builds to whatever page is shown, and the command named in that form is what runs. The start
 * test then follows the redirect, either back to the form with an error or on to the new process.
 */
package com.ibm.bpe.client;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * View a process template, start a process, both chosen in the navigation.
 */
public class ProcessTemplateJobsTest
{
  /**
   * The navigation's template form as one of its buttons posts it.
   */
  private static String choose(String button, String command, String template)
  {
    // For View, ProcessTemplateDisplay and OrderApproval this gives
    // WF_TemplName=OrderApproval&WF_Submit_View=x&WF_SubmitURI_View=ProcessTemplateDisplay; the
    // values go in unencoded, so they must hold no characters that need encoding.
    return "WF_TemplName=" + template + "&WF_Submit_" + button + "=x&WF_SubmitURI_" + button + "=" + command;
  }

  @Test
  public void viewATemplateWithItsMessageTypes()
  throws Exception
  {
    WebClient carol = new WebClient("carol");
    String page = carol.post("ListDisplay?WF_ListName=MyActivities", choose("View", "ProcessTemplateDisplay", "OrderApproval"));
    assertTrue(page, page.contains("<td>OrderApproval</td> <td class=\"fw_label\">Kind</td> <td>2</td>"));
    assertTrue(page.contains("<td>Orders</td> <td class=\"fw_label\">Input message</td> <td>OrderInput</td>"));
    assertTrue(page.contains("<td class=\"fw_label\" colspan=\"3\">RejectOutput</td> </tr> <tr> <td></td> <td>reason</td> <td>string</td>"));
    // the navigation of this page views the template chosen there
    String action = page.replaceAll(".*<form name=\"Form2\" method=\"POST\" action=\"([^\"]*)\".*", "$1");
    assertTrue(carol.post(action, choose("View", "ProcessTemplateDisplay", "Shipping")).contains("<td>Shipping</td>"));
    page = carol.post("ListDisplay?WF_ListName=MyActivities", choose("View", "ProcessTemplateDisplay", "Nothing"));
    // The warning is the engine's not-found text for a template name that no template has.
    assertTrue(page, page.contains("<p class=\"fw_warning\">Process template Nothing not found</p>"));
  }

  @Test
  public void startAProcessWithTheTypedInput()
  throws Exception
  {
    WebClient carol = new WebClient("carol");
    String page = carol.post("ListDisplay?WF_ListName=MyActivities", choose("Start", "ProcessInputMessageDisplay", "OrderApproval"));
    assertTrue(page, page.contains("name=\"WF_SubmitURI_ProcessStart\" value=\"ProcessStart?WF_TemplName=OrderApproval\""));
    assertTrue(page.contains("<INPUT name=\"amount\" id=\"amount\" type=\"text\" value=\"\" size=\"20\"></TD> <TD>int</TD>"));
    String start = "WF_Submit_ProcessStart=Start&WF_SubmitURI_ProcessStart=ProcessStart%3FWF_TemplName%3DOrderApproval&customer=Globex";
    // a value that does not convert comes back to the form with the engine's text
    carol.post("ProcessInputMessageDisplay?WF_TemplName=OrderApproval", start + "&amount=lots");
    page = carol.follow();
    assertTrue(page, page.contains("<p class=\"fw_warning\">'lots' is not a value of type int for amount</p>"));
    assertTrue(page.contains("<INPUT name=\"amount\""));
    carol.post("ProcessInputMessageDisplay?WF_TemplName=OrderApproval", start + "&amount=12");
    // The id is read from the redirect because it depends on how many processes were started
    // before; 9 is the length of "?WF_PIID=", so a location ending in ?WF_PIID=P7 gives P7.
    String piid = carol.location.substring(carol.location.indexOf("?WF_PIID=") + 9);
    page = carol.follow();
    // The engine names a started process after its template and its new id.
    assertTrue(page, page.contains("<td>OrderApproval " + piid + "</td> <td class=\"fw_label\">State</td> <td>Running</td>"));
    assertTrue(page.contains("<td class=\"fw_label\">Starter</td> <td>carol</td>"));
    assertTrue(page.contains("<TD class=\"fw_label\">customer</TD> <TD>Globex</TD> </TR> <TR> <TD class=\"fw_label\">amount</TD> <TD>12</TD>"));
    // The starter also becomes the only administrator, so the new process appears in both lists.
    assertTrue(carol.get("ListDisplay?WF_ListName=ProcessesIStarted").contains("WF_PIID=" + piid + "\""));
    assertTrue(carol.get("ListDisplay?WF_ListName=ProcessesIOwn").contains("WF_PIID=" + piid + "\""));
  }
}

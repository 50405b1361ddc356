/*
 * Drives the activity pages as different users through WebClient. GET calls check the markup of
 * the returned page, while POST calls check the status and redirect location and then the page
 * that follow() fetches. Each POST names its command by a WF_Submit_<command> field plus a
 * WF_SubmitURI_<command> field holding the command URL. This one form shape runs display,
 * complete, force-complete, force-restart, claim, save and cancel. A refused command redirects
 * back to ActivityDisplay with a WF_ErrorID, and an unknown activity or command ends on the error
 * page. The expected fragments write the markup's line breaks and indentation as single spaces.
 */
package com.ibm.bpe.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Show an activity, complete it, force-complete and force-restart a stopped one, claim, save and
 * cancel, its details.
 */
public class ActivityJobsTest
{
  /**
   * The form of the activity page as the button of the command posts it, with message mapping.
   */
  private static String press(String command, String aiid, String fields)
  {
    // press("ActivityCancel", "A13", "") yields
    // WF_Submit_ActivityCancel=x&WF_SubmitURI_ActivityCancel=ActivityCancel%3FWF_AIID%3DA13%26WF_MessageMapping%3Dtrue&,
    // whose URI decodes to ActivityCancel?WF_AIID=A13&WF_MessageMapping=true. The fields must
    // already be form-encoded, and an empty fields string leaves a trailing &.
    return "WF_Submit_" + command + "=x&WF_SubmitURI_" + command + "=" + command + "%3FWF_AIID%3D"
      + aiid + "%26WF_MessageMapping%3Dtrue&" + fields;
  }

  /**
   * The form of the activity page as its Complete button posts it.
   */
  private static String complete(String aiid, String fields)
  {
    return press("ActivityComplete", aiid, fields);
  }

  @Test
  public void ownerSeesClaimedActivityInEditMode()
  throws Exception
  {
    // With reason code 4, the user who claimed the activity gets the edit form: the Complete
    // button's URI with message mapping, and an empty amount field typed int.
    String page = new WebClient("bob").get("ActivityDisplay?WF_AIID=A2&ActivityReasonCode=4");
    // The page is passed as the assertion message, so a failure shows the whole page.
    assertTrue(page, page.contains("name=\"WF_SubmitURI_ActivityComplete\" value=\"ActivityComplete?WF_AIID=A2&WF_MessageMapping=true\""));
    assertTrue(page.contains("<INPUT name=\"amount\" id=\"amount\" type=\"text\" value=\"\" size=\"20\"></TD> <TD>int</TD>"));
    assertTrue(page.contains("<TD>Claimed</TD>"));
    assertTrue(page.contains("<TD>alice </TD>"));
    assertTrue(page.contains("<TD>Owner </TD>"));
    assertTrue(page.contains("<TD class=\"fw_label\">Priority</TD>"));
    assertTrue(page.contains("href=\"ProcessInformationDisplay?WF_PIID=P1\""));
  }

  @Test
  public void othersSeeTheActivityInDisplayMode()
  throws Exception
  {
    WebClient carol = new WebClient("carol");
    String page = carol.get("ActivityDisplay?WF_AIID=A2");
    // A user who has not claimed the activity gets neither action buttons nor output fields, and
    // an unset output attribute shows as an empty cell.
    assertFalse(page.contains("WF_Submit_Activity"));
    assertFalse(page.contains("<INPUT name=\"amount\""));
    assertTrue(page.contains("<TD class=\"fw_label\">comment</TD> <TD></TD>"));
    // administrators of result type 1
    page = carol.get("ActivityDisplay?WF_AIID=A7");
    assertTrue(page.contains("<TD>Everybody </TD>"));
    // an activity of kind 9 has no output message
    page = carol.get("ActivityDisplay?WF_AIID=A10");
    assertTrue(page.contains("<TD>Notify customer</TD>"));
    assertFalse(page.contains("Output message"));
    // an input message taken as output message of the same type
    page = carol.get("ActivityDisplay?WF_AIID=A3");
    assertTrue(page, page.contains("Output message</TD> </TR> <TR> <TD colspan=\"3\"> <hr noshade size=\"1\"> </TD> </TR> <TR> <TD class=\"fw_label\">customer</TD> <TD>ACME</TD>"));
  }

  @Test
  public void postIsAnsweredByRedirectToTheSameCommand()
  throws Exception
  {
    WebClient bob = new WebClient("bob");
    // Posting to the display command runs no command. The answer is a 302 back to the same URL.
    bob.post("ActivityDisplay?WF_AIID=A2&WF_Mode=Display", "amount=1");
    assertEquals(302, bob.status);
    assertTrue(bob.location, bob.location.endsWith("/ActivityDisplay?WF_AIID=A2&WF_Mode=Display"));
  }

  @Test
  public void missingOrUnknownActivityEndsOnTheErrorPage()
  throws Exception
  {
    WebClient bob = new WebClient("bob");
    // Without WF_AIID the error page reports the parameter's value as null.
    assertTrue(bob.get("ActivityDisplay").contains("<p class=\"fw_warning\">WF_AIID=null</p>"));
    assertTrue(bob.get("ActivityDisplay?WF_AIID=X1").contains("<p class=\"fw_warning\">Activity instance X1 not found</p>"));
    assertTrue(bob.get("NoCommand?WF_AIID=A3").contains("<p class=\"fw_warning\">Unknown command (NoCommand)</p>"));
  }

  @Test
  public void processTheUserMayNotReadLeavesNoProcessLink()
  throws Exception
  {
    String page = new WebClient("bob").get("ActivityDisplay?WF_AIID=A8");
    assertTrue(page.contains("<TD>Pack goods</TD>"));
    assertFalse(page.contains("ProcessInformationDisplay?WF_PIID=P3"));
  }

  @Test
  public void completeStoresTheTypedOutputAndTheChoices()
  throws Exception
  {
    WebClient bob = new WebClient("bob");
    bob.get("ActivityDisplay?WF_AIID=A1");
    // The fields cover every output part, including the choice parameters priority and checks.
    bob.post("ActivityDisplay?WF_AIID=A1", complete("A1", "approved=true&amount=7&comment=ok&priority=high&checks=stock"));
    // A completed activity redirects back to its display with only WF_AIID in the query.
    assertTrue(bob.location, bob.location.endsWith("?WF_AIID=A1"));
    String page = bob.follow();
    assertTrue(page.contains("<TD>Finished</TD>"));
    assertTrue(page.contains("<TD class=\"fw_label\">amount</TD> <TD>7</TD> </TR> <TR> <TD class=\"fw_label\">comment</TD> <TD>ok</TD>"));
    // After finishing, the chosen priority stays marked but is disabled, because the page is
    // read-only.
    assertTrue(page.contains("value=\"high\" checked disabled"));
  }

  @Test
  public void incompleteUserInputComesBackWithItsFailureText()
  throws Exception
  {
    WebClient bob = new WebClient("bob");
    bob.post("ActivityDisplay?WF_AIID=A2", complete("A2", "amount=7"));
    // The regex allows a ;jsessionid= path parameter between the command and the query, for when
    // the session travels in the URL. WF_ErrorID leads the next page to the failure text.
    assertTrue(bob.location, bob.location.matches(".*/ActivityDisplay(;jsessionid=.*)?\\?WF_ErrorID=.*&WF_AIID=A2"));
    String page = bob.follow();
    // Leaving out the required priority is refused, and the activity stays Claimed.
    assertTrue(page.contains("<TD class=\"fw_warning\">Choose a priority</TD>"));
    assertTrue(page.contains("<TD>Claimed</TD>"));
  }

  @Test
  public void refusalAndUnconvertibleValueTakeTheErrorCase()
  throws Exception
  {
    // not the owner
    WebClient carol = new WebClient("carol");
    // A complete by someone other than the owner is refused like a missing input, and the state
    // does not change.
    carol.post("ActivityDisplay?WF_AIID=A2", complete("A2", "amount=7&priority=high"));
    assertTrue(carol.location, carol.location.matches(".*/ActivityDisplay(;jsessionid=.*)?\\?WF_ErrorID=.*&WF_AIID=A2"));
    assertTrue(carol.follow().contains("<TD>Claimed</TD>"));
    // a value that is not an int
    WebClient bob = new WebClient("bob");
    // An amount that cannot be converted to int takes the same error redirect.
    bob.post("ActivityDisplay?WF_AIID=A2", complete("A2", "amount=many&priority=high"));
    assertTrue(bob.location, bob.location.matches(".*/ActivityDisplay(;jsessionid=.*)?\\?WF_ErrorID=.*&WF_AIID=A2"));
    assertTrue(bob.follow().contains("<TD>Claimed</TD>"));
  }

  @Test
  public void forceCompleteWithEditedOutputWithAndWithoutTerminal()
  throws Exception
  {
    WebClient alice = new WebClient("alice");
    assertTrue(alice.get("ActivityDisplay?WF_AIID=A4").contains("Invoice service unavailable"));
    // Force-complete takes two posts. The first runs ActivityDisplay in ForceComplete mode, which
    // shows editable output fields and a button bound to ActivityForceComplete. The second posts
    // that button with the edited output.
    alice.post("ActivityDisplay?WF_AIID=A4", "WF_Submit_ActivityForceComplete=Complete"
      + "&WF_SubmitURI_ActivityForceComplete=ActivityDisplay%3FWF_Mode%3DForceComplete%26WF_AIID%3DA4");
    String page = alice.follow();
    assertTrue(page.contains("value=\"ActivityForceComplete?WF_AIID=A4\""));
    assertTrue(page.contains("<INPUT name=\"comment\""));
    alice.post("ActivityDisplay?WF_Mode=ForceComplete&WF_AIID=A4", "WF_Submit_ActivityForceComplete=Complete"
      + "&WF_SubmitURI_ActivityForceComplete=ActivityForceComplete%3FWF_AIID%3DA4&approved=false&amount=3&comment=forced");
    page = alice.follow();
    assertTrue(page.contains("<TD>Finished</TD>"));
    assertTrue(page.contains("<TD class=\"fw_label\">comment</TD> <TD>forced</TD>"));

    // Posting straight to the command with WF_Terminal also finishes the activity, and the posted
    // reason field ends up in its output.
    alice.post("ActivityForceComplete?WF_AIID=A5&WF_Terminal=Rejected", "reason=late");
    page = alice.follow();
    assertTrue(page.contains("<TD>Finished</TD>"));
    assertTrue(page.contains("<TD class=\"fw_label\">reason</TD> <TD>late</TD>"));
  }

  @Test
  public void forceRestartWithEditedInput()
  throws Exception
  {
    WebClient alice = new WebClient("alice");
    // As with force-complete, the first post only switches the display into ForceRetry mode, with
    // input fields filled from the current input.
    alice.post("ActivityDisplay?WF_AIID=A6", "WF_Submit_ActivityForceRestart=Restart"
      + "&WF_SubmitURI_ActivityForceRestart=ActivityDisplay%3FWF_Mode%3DForceRetry%26WF_AIID%3DA6");
    String page = alice.follow();
    assertTrue(page.contains("value=\"ActivityForceRestart?WF_AIID=A6\""));
    assertTrue(page.contains("<INPUT name=\"customer\" id=\"customer\" type=\"text\" value=\"ACME\""));
    // only an administrator of the process may restart it
    WebClient bob = new WebClient("bob");
    // A post from a user who is not an administrator is refused, and A6 stays Stopped.
    bob.post("ActivityForceRestart?WF_AIID=A6", "customer=Bob");
    assertTrue(bob.follow().contains("<TD>Stopped</TD>"));
    alice.post("ActivityDisplay?WF_Mode=ForceRetry&WF_AIID=A6", "WF_Submit_ActivityForceRestart=Restart"
      + "&WF_SubmitURI_ActivityForceRestart=ActivityForceRestart%3FWF_AIID%3DA6&customer=Globex&amount=5");
    page = alice.follow();
    // After the restart the activity is Ready again, and its input holds the posted customer.
    assertTrue(page.contains("<TD>Ready</TD>"));
    assertTrue(page.contains("<TD class=\"fw_label\">customer</TD> <TD>Globex</TD>"));
  }

  @Test
  public void claimThenCompleteWithTheTypedOutput()
  throws Exception
  {
    WebClient bob = new WebClient("bob");
    String page = bob.get("ActivityDisplay?WF_AIID=A11");
    assertTrue(page, page.contains("name=\"WF_SubmitURI_ActivityClaim\" value=\"ActivityClaim?WF_AIID=A11\""));
    // an activity without user inputs has no such heading
    assertFalse(page.contains("Required user input"));
    // The claim is posted through the same submit-field pair and needs no message mapping.
    bob.post("ActivityDisplay?WF_AIID=A11", "WF_Submit_ActivityClaim=Claim&WF_SubmitURI_ActivityClaim=ActivityClaim%3FWF_AIID%3DA11");
    page = bob.follow();
    assertTrue(page, page.contains("<TD>Claimed</TD>"));
    assertTrue(page.contains("value=\"ActivityComplete?WF_AIID=A11&WF_MessageMapping=true\""));
    bob.post("ActivityDisplay?WF_AIID=A11", complete("A11", "approved=true&amount=9&comment=done"));
    page = bob.follow();
    assertTrue(page.contains("<TD>Finished</TD>"));
    assertTrue(page.contains("<TD class=\"fw_label\">amount</TD> <TD>9</TD>"));
  }

  @Test
  public void claimIsRefusedToOthersAndOfAClaimedActivity()
  throws Exception
  {
    // carol is no potential owner of A3
    WebClient carol = new WebClient("carol");
    // A GET to the claim command is refused the same way a post is, and redirects to the display
    // with a WF_ErrorID.
    carol.get("ActivityClaim?WF_AIID=A3");
    assertTrue(carol.location, carol.location.matches(".*/ActivityDisplay(;jsessionid=.*)?\\?WF_ErrorID=.*&WF_AIID=A3"));
    assertTrue(carol.follow().contains("<TD>Ready</TD>"));
    // bob has claimed A2 already
    WebClient bob = new WebClient("bob");
    // Claiming an activity that is already Claimed is refused as well.
    bob.get("ActivityClaim?WF_AIID=A2");
    assertTrue(bob.location, bob.location.matches(".*/ActivityDisplay(;jsessionid=.*)?\\?WF_ErrorID=.*&WF_AIID=A2"));
    assertTrue(bob.follow().contains("<TD>Claimed</TD>"));
  }

  @Test
  public void saveKeepsTheTypedOutputAndChoicesOfTheClaim()
  throws Exception
  {
    WebClient bob = new WebClient("bob");
    // Save keeps the activity Claimed and fills the form again with the saved text values and
    // choices.
    bob.post("ActivityDisplay?WF_AIID=A12", press("ActivitySave", "A12", "approved=false&amount=4&comment=later&priority=normal"));
    String page = bob.follow();
    assertTrue(page, page.contains("<TD>Claimed</TD>"));
    assertTrue(page.contains("<INPUT name=\"comment\" id=\"comment\" type=\"text\" value=\"later\""));
    assertTrue(page.contains("value=\"normal\" checked"));
    // the page posts the saved values again
    bob.post("ActivityDisplay?WF_AIID=A12", complete("A12", "approved=false&amount=4&comment=later&priority=normal"));
    page = bob.follow();
    assertTrue(page.contains("<TD>Finished</TD>"));
    assertTrue(page.contains("<TD class=\"fw_label\">comment</TD> <TD>later</TD>"));
  }

  @Test
  public void cancelMakesTheActivityReadyAgain()
  throws Exception
  {
    WebClient bob = new WebClient("bob");
    // The cancel posts no fields, so press leaves only its two command fields and a trailing &.
    bob.post("ActivityDisplay?WF_AIID=A13", press("ActivityCancel", "A13", ""));
    String page = bob.follow();
    assertTrue(page, page.contains("<TD>Ready</TD>"));
    assertTrue(page.contains("value=\"ActivityClaim?WF_AIID=A13\""));
  }

  @Test
  public void detailsOfTheActivityWithLinks()
  throws Exception
  {
    WebClient bob = new WebClient("bob");
    String page = bob.get("ActivityDisplay?WF_AIID=A3&ActivityReasonCode=1");
    // The details link carries over the reason code of the display URL.
    assertTrue(page, page.contains("<A href=\"ActivityInformationDisplay?WF_AIID=A3&ActivityReasonCode=1\">More details about the activity</A>"));
    page = bob.get("ActivityInformationDisplay?WF_AIID=A3&ActivityReasonCode=1");
    assertTrue(page, page.contains("<td>Check credit</td> <td class=\"fw_label\">State</td> <td>Ready</td>"));
    assertTrue(page.contains("<td class=\"fw_label\">Potential owners</td> <td>bob</td>"));
    // The date is matched in the format the page prints it.
    assertTrue(page.contains("<td class=\"fw_label\">Activated</td> <td>12/1/26, 9:40 AM</td>"));
    assertTrue(page.contains("<td class=\"fw_label\">Reason</td> <td>Potential owner</td>"));
    assertTrue(page.contains("<a href=\"ActivityDisplay?WF_AIID=A3&ActivityReasonCode=1\">"));
    assertTrue(page.contains("<a href=\"ProcessInformationDisplay?WF_PIID=P1\">"));
    // a blank reason code has no reason; bob may not read process P3
    page = bob.get("ActivityInformationDisplay?WF_AIID=A8&ActivityReasonCode=+");
    assertTrue(page.contains("<td>Pack goods</td>"));
    assertFalse(page.contains(">Reason<"));
    assertFalse(page.contains("ProcessInformationDisplay"));
    // The details page reports a missing or unknown WF_AIID with the same messages as
    // ActivityDisplay.
    assertTrue(bob.get("ActivityInformationDisplay").contains("<p class=\"fw_warning\">WF_AIID=null</p>"));
    assertTrue(bob.get("ActivityInformationDisplay?WF_AIID=X1").contains("<p class=\"fw_warning\">Activity instance X1 not found</p>"));
  }
}

/*
 * Renders the HTML detail page for one workflow activity, with action buttons, context fields,
 * required user input and the input and output message attributes. _jspService reads three
 * request-scoped beans ("activity", "context", "lists"), creating any that are absent. It reads
 * the process and error request attributes, then works out which buttons and fields to enable from
 * the view mode, the activity kind, the execution state and the available action ids. Header.jsp
 * and Navigation.jsp are included before the content, and custom message JSPs named in view
 * attributes replace the default attribute tables. Text that comes from the activity, the process
 * or the view context passes through escapeHtml before it is written, except the reason-code label
 * and the attribute type cells.
 */
package org.apache.jsp;

import com.ibm.bpe.api.ActivityInstanceData;
import com.ibm.bpe.api.ProcessException;
import com.ibm.bpe.api.ProcessInstanceData;
import com.ibm.bpe.api.UserInput;
import com.ibm.bpe.api.UserInputOption;
import com.ibm.bpe.client.ViewContext;
import com.ibm.bpe.client.WorkflowDictionary;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import java.beans.Beans;
import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.JspException;
import org.apache.jasper.runtime.JspRuntimeLibrary;

/**
 * JSP-backed servlet Activity
 */
public class _Activity extends HttpJspBase
{
  /**
   * Set to true once _jspx_init has run. Because it is static, one flag covers every instance of
   * this class, while the lock taken around the first call is on the instance.
   */
  private static boolean _jspx_inited = false;

  /**
   * Called once, before the first request is served, from the guarded block in _jspService. Its
   * body is empty, so calling it only lets the flag be set.
   */
  public final void _jspx_init()
    throws JspException
  {
  }

  /**
   * Escapes the five HTML-significant characters for element text and quoted attribute values. For
   * example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. A null argument becomes the text "null"
   * through String.valueOf.
   */
  private static String escapeHtml(Object value)
  {
    String text = String.valueOf(value);
    // The sixteen extra characters leave room for a few entity expansions. For example, three
    // ampersands add twelve characters. Longer growth makes the StringBuffer enlarge itself.
    StringBuffer buf = new StringBuffer(text.length() + 16);
    for (int i = 0; i < text.length(); ++i)
    {
      char c = text.charAt(i);
      // Each matched character is replaced by its entity. Every other character, including
      // non-ASCII text, is copied as it is.
      switch (c)
      {
        case '&': buf.append("&amp;"); break;
        case '<': buf.append("&lt;"); break;
        case '>': buf.append("&gt;"); break;
        case '"': buf.append("&quot;"); break;
        case '\'': buf.append("&#39;"); break;
        default: buf.append(c); break;
      }
    }
    return buf.toString();
  }

  /**
   * Builds the page in one pass, writing to the page context's JspWriter. Errors from any step,
   * including bean creation, are caught at the end and passed to handlePageException, and the page
   * context is released in every case, including the early returns after the includes.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException
  {
    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    JspWriter out = null;
    JspWriter _jspx_out = null;


  Stack _jspx_tagStack = new Stack(); 
  try
  {
    // Checks the flag, then checks it again inside the lock, so that two threads arriving together
    // on a fresh instance call _jspx_init only once.
    if (!_jspx_inited)
    {
      synchronized (this)
      {
        if (!_jspx_inited)
        {
          this._jspx_init();
          _jspx_inited = true;
        }
      }
    }
    _jspxFactory = JspFactory.getDefaultFactory();
    response.setContentType("text/html;charset=UTF-8");
    // Takes a page context with no error page URL, a session, an 8192-character output buffer and
    // autoflush enabled. Output beyond 8192 characters is flushed to the client as it is written.
    pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
    pageContext.getServletContext();
    pageContext.getServletConfig();
    pageContext.getSession();
    out = pageContext.getOut();
    _jspx_out = out;

    out.write("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\n");
 
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write("\n<HTML>\n");
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write("\n\n");
 
    int activityBeanID = 0;
    ActivityInstanceData activity = null;
    // Locking on the request makes the look-up and the creation a single step for threads sharing
    // this request, so two "activity" beans cannot be stored.
    synchronized (request)
      {
      activity = (ActivityInstanceData) pageContext.getAttribute("activity", PageContext.REQUEST_SCOPE);
      if (activity == null){
        activityBeanID = 1;
        try {
          // Creates an empty ActivityInstanceData through its no-argument construction, using this
          // class's loader. ClassNotFoundException becomes an InstantiationException and any other
          // failure becomes a ServletException, and the outer catch handles both.
          activity = (ActivityInstanceData) Beans.instantiate(this.getClass().getClassLoader(), "com.ibm.bpe.api.ActivityInstanceData");
        }
        catch (ClassNotFoundException exc) {
          throw new InstantiationException(exc.getMessage());
        }
        catch (Exception exc) {
          throw new ServletException(" Cannot create bean of class " + "com.ibm.bpe.api.ActivityInstanceData", exc);
        }
        pageContext.setAttribute("activity", activity, PageContext.REQUEST_SCOPE);
      }
      } //end of synchronized (..) code block
    
  // The created flag only adds a newline to the output. The bean is stored in request scope either
  // way, so later code never sees a null activity.
  if (activityBeanID == 1) {out.write('\n');}

out.write('\n');
 
    // System Bean
    int viewContextBeanID = 0;
    ViewContext viewContext = null;
    synchronized (request)
      {
      // Same look-up or create step as for the activity, under the request attribute name
      // "context". The view context supplies the mode, the locale, the URIs and the message
      // attributes.
      viewContext = (ViewContext) pageContext.getAttribute("context", PageContext.REQUEST_SCOPE);
      if (viewContext == null){
        viewContextBeanID = 1;
        try {
          viewContext = (ViewContext) Beans.instantiate(this.getClass().getClassLoader(), "com.ibm.bpe.client.ViewContext");
        }
        catch (ClassNotFoundException exc) {
          throw new InstantiationException(exc.getMessage());
        }
        catch (Exception exc) {
          throw new ServletException(" Cannot create bean of class " + "com.ibm.bpe.client.ViewContext", exc);
        }
        pageContext.setAttribute("context", viewContext, PageContext.REQUEST_SCOPE);
      }
      } //end of synchronized (..) code block
    
  if (viewContextBeanID == 1) {out.write('\n');}

out.write('\n');
 
    // System Bean
    int vectorBeanID = 0;
    Vector vector = null;
    synchronized (request)
      {
      // Same look-up or create step, under the request attribute name "lists".
      vector = (Vector) pageContext.getAttribute("lists", PageContext.REQUEST_SCOPE);
      if (vector == null){
        vectorBeanID = 1;
        try {
          vector = (Vector) Beans.instantiate(this.getClass().getClassLoader(), "java.util.Vector");
        }
        catch (ClassNotFoundException exc) {
          throw new InstantiationException(exc.getMessage());
        }
        catch (Exception exc) {
          throw new ServletException(" Cannot create bean of class " + "java.util.Vector", exc);
        }
        pageContext.setAttribute("lists", vector, PageContext.REQUEST_SCOPE);
      }
      } //end of synchronized (..) code block
    
  if (vectorBeanID == 1) {out.write('\n');}

out.write("\n\n\n");

	// These flags are set by the mode branches below and read later. The first nine select buttons
	// in the action bar, and the two editable flags turn the message attribute cells into text
	// inputs.
	boolean claimEnabled = false;
	boolean completeEnabled = false;
	boolean retryEnabled = false;
	boolean forceClaimEnabled = false;
	boolean forceCompleteEnabled = false;
	boolean saveEnabled = false;
	boolean cancelEnabled = false;
	boolean retryPush = false;
	boolean confirmForceCompleteEnabled = false;
	
	boolean inputEditable = false;
	boolean outputEditable = false;
	
	// Kind 8 gives admin and kind 9 gives push. A single kind value can set at most one of them.
	boolean admin = activity.getKind() == 8;
	boolean push = activity.getKind() == 9;
	
	// execution state 13: stopped, 8: claimed
	boolean activityStopped = activity.getExecutionState() == 13;
	boolean activityClaimed = activity.getExecutionState() == 8;
	
	int[] acts;
	acts = activity.getAvailableActions();
	
	// A null mode is treated exactly like "Display".
	String dispMode = viewContext.getMode();
	if (dispMode == null)
		dispMode = "Display";

	// action ids: 3000 claim, 3001 complete, 3002 cancel, 3003 save, 3017 force complete, 3018 force retry
	if ( dispMode.equals("Display")) {
		//loops through the actions and sets flag for valid
		for (int i = 0; i < acts.length; ++i) {
			if (acts[i] == 3000 && admin )	
				claimEnabled = true;		
			if (acts[i] == 3018 && activityStopped && !push )
				forceClaimEnabled = true;
			if (acts[i] == 3017 && activityStopped && !push)
				forceCompleteEnabled= true;
			if (acts[i] == 3017 && activityStopped && push)
				retryPush= true;
		}
	}
	else if (dispMode.equals("Edit")) {
		// Example: kind 8, state 8, acts {3001, 3003} gives completeEnabled and saveEnabled.
		// Output fields become editable because the activity is claimed.
		for (int i = 0; i < acts.length; ++i) {           
			if (acts[i] == 3001 && admin && activityClaimed )
				completeEnabled = true;
			if (acts[i] == 3018 && activityStopped && !push )
				forceClaimEnabled = true;
			if (acts[i] == 3017 && activityStopped && !push)
				forceCompleteEnabled= true;
			if (acts[i] == 3017 && activityStopped && push)
				retryPush= true;
			if (acts[i] == 3002 && activityClaimed )
				cancelEnabled = true;
			if (acts[i] == 3003 && activityClaimed )
				saveEnabled = true;			
		}
		if (activityClaimed) {
			outputEditable = true;
		}
	}
	else if (dispMode.equals("ForceRetry")) {
		// This mode is reached from the restart button's URI. It shows only the confirming restart
		// button and makes the input message editable, and it needs action 3018 together with the
		// stopped state.
		for (int i = 0; i < acts.length; ++i) {
			if (acts[i] == 3018 && activityStopped){
				retryEnabled = true;
				inputEditable = true;
			}
		}

	}
	else if (dispMode.equals("ForceComplete")) {
		// This mode is reached from the force complete button's URI. It shows only the confirming
		// complete button and makes the output message editable, and it needs action 3017 together
		// with the stopped state.
		for (int i = 0; i < acts.length; ++i) {
			if (acts[i] == 3017 && activityStopped){
				confirmForceCompleteEnabled = true;
				outputEditable = true;
			}
		}

	}
	else {
		// Any mode string other than the four named ones lands here. Unlike Edit, complete is not
		// tied to the claimed state, and save needs only action 3003 to be present. For example,
		// acts {3003} on an unclaimed activity still enables save.
		for (int i = 0; i < acts.length; ++i) {           
			if (acts[i] == 3000 && admin ){
				claimEnabled = true;	
			}
			if (acts[i] == 3001 && admin ) {
				completeEnabled = true;			
			}
			
			if (acts[i] == 3018 && activityStopped && !push ) {
				forceClaimEnabled = true;			
			}
			
			if (acts[i] == 3017 && activityStopped && !push ) {
				forceCompleteEnabled = true;			
			}
			if (acts[i] == 3017 && activityStopped && push ) {
				forceCompleteEnabled = true;			
			}
			
			if (acts[i] == 3002 && activityClaimed ) {
				cancelEnabled = true;			
			}
			if (acts[i] == 3003 ) {
				saveEnabled = true;			
			}	
		}
		if (activityClaimed){
			outputEditable = true;
		}
	} 

	String processId = null;
	String templateName = null;
	String processName = null;
	String reasonCodes = null;
	String administrators = null;

	// Any non-null "error" attribute turns on the per-input warning cells in the user input
	// section. The process attribute may be absent, in which case the process fields stay empty
	// and the process link is omitted.
	ProcessException activityException = (ProcessException) request.getAttribute("error");
	ProcessInstanceData processData = (ProcessInstanceData) request.getAttribute("process");

	Vector outputMessageAttNames = viewContext.getOutputMessageAttributeNames();
	Vector inputMessageAttNames = viewContext.getInputMessageAttributeNames();
	
	// The activity must carry an ID here, because toString is called on it without a null check.
	String activityId = activity.getID().toString();
	if(processData != null)
		processId = processData.getID().toString();
		
	// When either of these view attributes is set, its JSP replaces the default attribute table
	// for that message, through includeCustomJSP.
	String userDefinedInputMessageJSP = viewContext.getViewAttribute("InputMessageJSP");
	String userDefinedOutputMessageJSP = viewContext.getViewAttribute("OutputMessageJSP");

	// All localized labels on the page come from this dictionary, built for the view context's
	// locale.
	WorkflowDictionary validMessages = new WorkflowDictionary(viewContext.getLocale());
	
	// Each known state value picks its own label, and the checks are exclusive because each
	// compares one state. A state not listed, such as 10, leaves the cell empty.
	String executionState = "";
	if(activity.getExecutionState() == 8)
	   executionState = validMessages.getString("ACTIVITY_STATE_CLAIMED");
	if(activity.getExecutionState() == 5)
	   executionState = validMessages.getString("ACTIVITY_STATE_FINISHED");
	if(activity.getExecutionState() == 1)
	   executionState = validMessages.getString("ACTIVITY_STATE_INACTIVE");
	if(activity.getExecutionState() == 6)
	   executionState = validMessages.getString("ACTIVITY_STATE_FAILED");
	if(activity.getExecutionState() == 2)
	   executionState = validMessages.getString("ACTIVITY_STATE_READY");
	if(activity.getExecutionState() == 3)
	   executionState = validMessages.getString("ACTIVITY_STATE_RUNNING");
	if(activity.getExecutionState() == 4)
	   executionState = validMessages.getString("ACTIVITY_STATE_SKIPPED");	
	if(activity.getExecutionState() == 7)
	   executionState = validMessages.getString("ACTIVITY_STATE_TERMINATED");
	if(activity.getExecutionState() == 9)
	   executionState = validMessages.getString("ACTIVITY_STATE_TERMINATING");
	if(activity.getExecutionState() == 13)
	   executionState = validMessages.getString("ACTIVITY_STATE_STOPPED");
	   
	String actDispName = activity.getName();
	if (actDispName == null)
		actDispName = "";

	String actDesc = activity.getDescription();
	if (actDesc == null)
		actDesc = "";
	
	templateName = null;
	if(processData != null) {
		templateName = processData.getProcessTemplateName();
		processName = processData.getName();
	}
	if (templateName  == null)
		templateName = "";
	if (processName  == null)
		processName = "";

	reasonCodes = viewContext.getViewAttribute("ActivityReasonCode");
	String reasonCodeStr = null;
	// A missing attribute leaves reasonCodeStr null. A non-numeric value is swallowed by the empty
	// catch and stays 0, which falls to the default case. Either way the reason row is not shown.
	// For example, "2" gives the editor label and "abc" gives nothing.
	if (reasonCodes != null) {
		int reasonCode = 0;
		try {
			reasonCode = Integer.parseInt(reasonCodes);
		} catch (NumberFormatException e) {
		}
		switch (reasonCode) {
			case 7 :
				reasonCodeStr = validMessages.getString("ACTIVITY_REASON_ADMINISTRATOR");
				break;
			case 2 :
				reasonCodeStr = validMessages.getString("ACTIVITY_REASON_EDITOR");
				break;
			case 1 :
				reasonCodeStr = validMessages.getString("ACTIVITY_REASON_POTENTIAL_OWNER");
				break;
			case 4 :
				reasonCodeStr = validMessages.getString("ACTIVITY_OWNER");
				break;
			case 5 :
				reasonCodeStr = "Potenial Starter";
				break;
			case 8 :
				reasonCodeStr = "Potenial Sender";
				break;
			case 3 :
				reasonCodeStr = "Reader";
				break;
			case 6 :
				reasonCodeStr = "Starter";
				break;
			default:
				reasonCodeStr = null;
				break;
		}
	}

	// Defaults to a single space so the administrators cell always has content when the view
	// attribute is absent.
	administrators = " ";
	if (viewContext.getViewAttribute("ProcessAdmin") != null)
		administrators = viewContext.getViewAttribute("ProcessAdmin");


out.write("\n\n\n\n<HEAD>\n");
out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n");
out.write("<TITLE>");
out.print(validMessages.getString("TITLE_ACTIVITY"));
out.write("</TITLE>\n");
out.write("<LINK rel=\"stylesheet\" href=\"css/dwc.css\">\n");
out.write("</HEAD>\n\n");
out.write("<BODY topmargin=\"0\" leftmargin=\"0\" marginwidth=\"0\" marginheight=\"0\">\n");
out.write('\n');
// Inserts the shared header. The final true asks for the current output to be flushed before the
// include runs.
JspRuntimeLibrary.include(request, response, new StringBuffer().append("Header.jsp").append("").toString(), out, true);
// Stops rendering if the request attribute "javax.servlet.forward.seen" is the string "true" after
// the include. The finally block still releases the page context.
if ("true".equals(request.getAttribute("javax.servlet.forward.seen"))) {	return;    }
out.write('\n');
out.write('\n');
out.write("\n");
out.write("<TABLE class=\"fw\">\n    <TR class=\"fw_dtr\">\n        ");
out.write('\n');
out.write("        ");
JspRuntimeLibrary.include(request, response, new StringBuffer().append("Navigation.jsp").append("").toString(), out, true);
if ("true".equals(request.getAttribute("javax.servlet.forward.seen"))) {	return;    }
out.write("\n        ");
out.write('\n');
out.write("        ");
out.write('\n');
out.write("        <TD class=\"fw_content\">\n            ");
out.write(" <BR>\n            <H4>");
out.print(validMessages.getString("PAGE_ACTIVITY"));
out.write("</H4>\n            ");
out.write("\n\n            <FORM name=\"Activity\" method=\"POST\" action=\"");
// The form posts to the view context's base URI. The chosen action travels in the submit button's
// name and in the hidden URI field that goes with it.
out.print(viewContext.createURI().toString());
out.write("\">\n                ");
out.write("\n                 ");
 
				// The action bar table is written only when at least one button flag is true, so a
				// page with no actions has no empty bar.
				if (claimEnabled == true || completeEnabled == true || saveEnabled == true || cancelEnabled == true || forceClaimEnabled == true || forceCompleteEnabled == true || retryPush == true || retryEnabled == true || confirmForceCompleteEnabled == true ) {
			
out.write("\n\n\n                <TABLE class=\"fw_actionbar\" width=\"100%\">\n                    <COL span=\"1\" width=\"100%\">\n                    <TR>\n                        <th>");
out.print(validMessages.getString("AVAILABLE_ACTIONS"));
out.write("</th>\n                    </TR>\n                    <TR>\n                        ");
out.write("\n                        <TD class=\"button-section\">\n                        ");
 if (claimEnabled == true) { 
// Each button is a submit input named WF_Submit_ followed by an action, paired with a hidden input
// named WF_SubmitURI_ followed by the same action, which carries the target URI.
out.write("\n                            <INPUT type=\"submit\" class=\"fw_function-button\" name=\"");
out.print("WF_Submit_");
out.write("ActivityClaim\" value='");
out.print(validMessages.getString("ACTION_CLAIM_ACTIVITY"));
out.write("' id=\"functions0\">\n                            <INPUT type=\"hidden\" name=\"");
out.print("WF_SubmitURI_");
out.write("ActivityClaim\" value=\"");
// The URI builder appends the activity instance ID, profile, country and language. Complete, save
// and cancel also call useMessageMapping, while claim and the force actions do not.
out.print(viewContext.createURI("ActivityClaim").addAIID().addProfile().addCountry().addLanguage().toString());
out.write("\">\n                        ");
 }
 if (completeEnabled == true) { 
out.write("\n                            <INPUT type=\"submit\" class=\"fw_function-button\" name=\"");
out.print("WF_Submit_");
out.write("ActivityComplete\" value='");
out.print(validMessages.getString("ACTION_COMPLETE_ACTIVITY"));
out.write("' id=\"functions1\">\n                            <INPUT type=\"hidden\" name=\"");
out.print("WF_SubmitURI_");
out.write("ActivityComplete\" value=\"");
out.print(viewContext.createURI("ActivityComplete").addAIID().useMessageMapping().addProfile().addCountry().addLanguage().toString());
out.write("\">\n                        ");
 }
 if (saveEnabled == true) { 
out.write("\n                            <INPUT type=\"submit\" class=\"fw_function-button\" name=\"");
out.print("WF_Submit_");
out.write("ActivitySave\" value='");
out.print(validMessages.getString("ACTION_SAVE_ACTIVITY"));
out.write("' id=\"functions0\">\n                            <INPUT type=\"hidden\" name=\"");
out.print("WF_SubmitURI_");
out.write("ActivitySave\" value=\"");
out.print(viewContext.createURI("ActivitySave").addAIID().useMessageMapping().addProfile().addCountry().addLanguage().toString());
out.write("\">\n                        ");
 }
 if (cancelEnabled == true) { 
out.write("\n                            <INPUT type=\"submit\" class=\"fw_function-button\" name=\"");
out.print("WF_Submit_");
out.write("ActivityCancel\" value='");
out.print(validMessages.getString("ACTION_CANCEL"));
out.write("' id=\"functions1\">\n                            <INPUT type=\"hidden\" name=\"");
out.print("WF_SubmitURI_");
out.write("ActivityCancel\" value=\"");
out.print(viewContext.createURI("ActivityCancel").addAIID().useMessageMapping().addProfile().addCountry().addLanguage().toString());
out.write("\">\n                        ");
 }
 if(forceClaimEnabled == true){ 
out.write("\n                            <INPUT type=\"submit\" class=\"fw_function-button\" name=\"");
out.print("WF_Submit_");
out.write("ActivityForceRestart\" value='");
out.print(validMessages.getString("ACTION_RESTART"));
out.write("' id=\"functions0\">\n                            <INPUT type=\"hidden\" name=\"");
out.print("WF_SubmitURI_");
out.write("ActivityForceRestart\" value=\"");
// This button does not restart anything directly. It redisplays the page in ForceRetry mode, where
// retryEnabled shows the real restart button. Because forceClaimEnabled stays false in that mode,
// the shared field name appears only once per page.
out.print(viewContext.createURI("ActivityDisplay").addMode("ForceRetry").addAIID().addProfile().addCountry().addLanguage().toString());
out.write("\">\n                       ");
 } 
 if(forceCompleteEnabled == true){ 
out.write("\n                            <INPUT type=\"submit\" class=\"fw_function-button\" name=\"");
out.print("WF_Submit_");
out.write("ActivityForceComplete\" value='");
out.print(validMessages.getString("ACTION_COMPLETE_ACTIVITY"));
out.write("' id=\"functions0\">\n                            <INPUT type=\"hidden\" name=\"");
out.print("WF_SubmitURI_");
out.write("ActivityForceComplete\" value=\"");
// The first step of force complete, like restart. It reloads the page in ForceComplete mode, where
// the confirming button posts to ActivityForceComplete.
out.print(viewContext.createURI("ActivityDisplay").addMode("ForceComplete").addAIID().addProfile().addCountry().addLanguage().toString());
out.write("\">\n\n");
out.write("\n\n                       ");
 } 
 if(retryEnabled == true){ 
out.write("\n                            <INPUT type=\"submit\" class=\"fw_function-button\" name=\"");
out.print("WF_Submit_");
out.write("ActivityForceRestart\" value='");
out.print(validMessages.getString("ACTION_RESTART"));
out.write("' id=\"functions0\">\n                            <INPUT type=\"hidden\" name=\"");
out.print("WF_SubmitURI_");
out.write("ActivityForceRestart\" value=\"");
// The second restart step. It posts directly to ActivityForceRestart, together with the input
// message fields made editable in this mode.
out.print(viewContext.createURI("ActivityForceRestart").addAIID().addProfile().addCountry().addLanguage().toString());
out.write("\">\n                       ");
 } 
 if(confirmForceCompleteEnabled == true){ 
out.write("\n                            <INPUT type=\"submit\" class=\"fw_function-button\" name=\"");
out.print("WF_Submit_");
out.write("ActivityForceComplete\" value='");
out.print(validMessages.getString("ACTION_COMPLETE_ACTIVITY"));
out.write("' id=\"functions0\">\n                            <INPUT type=\"hidden\" name=\"");
out.print("WF_SubmitURI_");
out.write("ActivityForceComplete\" value=\"");
out.print(viewContext.createURI("ActivityForceComplete").addAIID().addProfile().addCountry().addLanguage().toString());
out.write("\">\n                        ");
 } 
out.write("\n\n                        </TD>\n                        ");
out.write("\n                    </TR>\n                </TABLE>\n                ");
 } 
out.write("\n\n                ");
out.write("\n\n                <br>\n\n                <TABLE width=\"100%\">\n                    <TR>\n                        <TD>");
out.print(validMessages.getString("ACTIVITY_WORKPROCESS_CONTEXT"));
out.write("</TD>\n                    </TR>\n                    <TR>\n                        <TD>\n                            <hr noshade size=\"1\">\n                        </TD>\n                    </TR>\n                    <TR>\n                        <TD>\n                            <TABLE width=\"100%\">\n                                <TR>\n                                    <TD class=\"fw_label\">");
out.print(validMessages.getString("ACTIVITY_NAME"));
out.write("</TD>\n                                    <TD>");
// Name and description were turned from null into "" earlier, so an empty cell is written rather
// than "null".
out.print(escapeHtml(actDispName));
out.write("</TD>\n                                    <TD class=\"fw_label\">");
out.print(validMessages.getString("ACTIVITY_DESCRIPTION"));
out.write("</TD>\n                                    <TD>");
out.print(escapeHtml(actDesc));
out.write("\n                                    </TD>\n                                </TR>\n                                <TR>\n                                    <TD class=\"fw_label\">");
out.print(validMessages.getString("PROCESS_TEMPLATE_NAME"));
out.write("</TD>\n                                    <TD>");
out.print(escapeHtml(templateName));
out.write("</TD>\n                                    <TD class=\"fw_label\">");
out.print(validMessages.getString("PROCESS_NAME"));
out.write("</TD>\n                                    <TD>");
out.print(escapeHtml(processName));
out.write("</TD>\n                                </TR>\n                                <TR>\n                                    <TD class=\"fw_label\">");
out.print(validMessages.getString("ACTIVITY_STATE"));
out.write("</TD>\n                                    <TD>");
// Printed without escaping. It is either "" or a string from the dictionary.
out.print(executionState);
out.write("</TD>\n                                    <TD class=\"fw_label\">");
out.print(validMessages.getString("PROCESS_ADMINISTRATORS"));
out.write(" </TD>\n                                    <TD>");
out.print(escapeHtml(administrators));
out.write(" </TD>\n                                </TR>\n                                 ");
 // The reason row appears only for codes 1 through 8. Any other code, a non-numeric value or a
 // missing attribute leaves reasonCodeStr null.
 if (reasonCodeStr != null) { 
out.write("\n\n                                <TR>\n                                    <TD class=\"fw_label\">");
out.print(validMessages.getString("ACTIVITY_REASON_CODES"));
out.write(" </TD>\n                                    <TD>");
out.print(reasonCodeStr);
out.write(" </TD>\n                                    <TD>&nbsp;</TD>\n                                    <TD>&nbsp;</TD>\n                                </TR>\n                                ");
 } 
out.write("\n\n                            </TABLE>\n                        </TD>\n                    </TR>\n                </TABLE>\n\n                <TABLE width=\"100%\">\n                    <TR>\n                        <TD><A href=\"");
// Passes the raw reason code attribute on to the details page, including when it is null.
out.print(viewContext.createURI("ActivityInformationDisplay").addAIID().addProfile().addCountry().addLanguage().add("ActivityReasonCode", reasonCodes).toString());
out.write("\">");
out.print(validMessages.getString("LINK_MORE_DETAILS_ABOUT_ACTIVITY"));
out.write("</A></TD>\n                    </TR>\n                </TABLE>\n\n                <TABLE width=\"100%\">\n                    <TR>\n                        <TD>\n                                                    ");
 // The process details link needs a process ID, and that exists only when the "process" request
 // attribute was set.
 if (processId != null) { 
out.write("\n                               <A href=\"");
out.print(viewContext.createURI("ProcessInformationDisplay").addPIID(processId).addProfile().addCountry().addLanguage().toString());
out.write("\">");
out.print(validMessages.getString("LINK_MORE_DETAILS_ABOUT_PROCESS"));
out.write("</A>\n                                                        ");
 } 
out.write("\n                        </TD>\n                    </TR>\n                </TABLE>\n\n               ");
 // A null array hides the whole required-input section. Individual null entries are skipped inside
 // the loop.
 UserInput[] userInput  = activity.getUserInput();
                if (userInput != null) {
            
out.write("\n\n                <br>\n                <br>\n\n                <TABLE width=\"100%\">\n                    <TR>\n                        <TD class=\"wf_table_header\">");
out.print(validMessages.getString("ACTIVITY_REQUIRED_USER_INPUT"));
out.write("</TD>\n                    </TR>\n                    <TR>\n                        <TD>\n                            <hr noshade size=\"1\">\n                        </TD>\n                    </TR>\n                    <TR>\n                        <TD>\n                            <TABLE width=\"100%\">\n                                ");
 for (int i = 0; i < userInput.length; ++i) { 
out.write("\n\n                                ");
 if(userInput[i] != null){
out.write("\n\n                                <TR>\n                                    <TD class=\"fw_label\">");
out.print(escapeHtml(userInput[i].getDisplayName()));
out.write("</TD>\n                                    ");
 // Radio-type inputs (type 1) show one warning for the whole input when an error is present and
 // the input is incomplete. Checkbox inputs report per option further down instead.
 if(activityException != null) {
										if(userInput[i].getType() == 1 && !(userInput[i].isComplete())) {
									
out.write("\n\n                                    <TD class=\"fw_warning\">");
out.print(escapeHtml(userInput[i].getFailureText()));
out.write("</TD>\n                                    ");
	}
								}
							
out.write("\n\n                                </TR>\n                                ");
 
                                        UserInputOption[] options = userInput[i].getOptions();
                                        String inputName = null;
                                        // Type 1 renders as radio buttons and type 2 as
                                        // checkboxes. All options of one input share its name, so
                                        // the radios form one group.
                                        if(userInput[i].getType() == 1)
                                            inputName = "radio";
                                        else if(userInput[i].getType() == 2)
                                            inputName = "checkbox";      
                                        // The options array is used without a null check.
                                        for (int j = 0; j < options.length ; ++j) {
                                
out.write("\n\n                                <TR>\n                                    <TD>");
                                    String set = "";
                    if(options[j].isSet())
                                               set = "checked";		
                                    String readOnly = "";
                                    // Options can be changed only while the activity is claimed
                                    // (state 8). In any other state they are disabled, and
                                    // browsers do not submit disabled inputs with the form.
                                    if(activity.getExecutionState() != 8)
                                        readOnly = "disabled readonly";
                    
out.write(" <INPUT ");
out.write("type=\"");
out.print(inputName);
out.write("\" value=\"");
out.print(escapeHtml(options[j].getName()));
out.write("\" ");
out.print(set);
out.write(' ');
out.print(readOnly);
out.write(" name=\"");
out.print(escapeHtml(userInput[i].getName()));
out.write("\" id=\"");
out.print(escapeHtml(userInput[i].getName()));
out.write("\">\n                                        <LABEL for=\"");
out.print(escapeHtml(userInput[i].getName()));
out.write("\">\n                                        ");
out.print(escapeHtml(options[j].getDisplayName()));
out.write("\n\n                                        </LABEL>\n                                    </TD>\n                                    ");
 // Checkbox-type inputs (type 2) get a warning cell for each incomplete option, and only when the
 // error attribute is present.
 if(activityException != null) {
										if(userInput[i].getType() == 2 && !(options[j].isComplete())) {
                                
out.write("\n\n                                    <TD class=\"fw_warning\">");
out.print(escapeHtml(options[j].getFailureText()));
out.write("</TD>\n                                    ");
	}
								}
							
out.write("\n\n                                </TR>\n                                ");
 } // for options

                                
out.write("\n\n                                ");
 } //if != null

                                
out.write("\n\n                                ");
 } //for user input
                                
out.write("\n\n                            </TABLE>\n                        </TD>\n                    </TR>\n                </TABLE>\n                ");
 } // if userInput != null 

                
out.write("\n\n                ");
out.write("\n\n                <br>\n                <br>\n\n                <TABLE width=\"100%\">\n                    ");
 // The section is written when there are attribute names or a custom JSP. So when no custom JSP is
 // set, the names vector is non-null and non-empty in the loop below.
 if((inputMessageAttNames != null && inputMessageAttNames.size() != 0) || (userDefinedInputMessageJSP != null)){
                    
out.write("\n\n                    <TR>\n                        <TD>");
out.print(validMessages.getString("ACTIVITY_INPUT_MESSAGE"));
out.write("</TD>\n                    </TR>\n                    <TR>\n                        <TD colspan=\"3\">\n                            <hr noshade size=\"1\">\n                        </TD>\n                    </TR>\n                       ");
 if (userDefinedInputMessageJSP == null) {
                
out.write("\n\n                                ");
 for (int i = 0; i < inputMessageAttNames.size(); ++i) {
								String attName = (String)inputMessageAttNames.elementAt(i);
								String attVal = viewContext.getInputMessageAttribute(attName);
                

out.write("\n\n                    <TR>\n                                    ");
 // Input attributes are editable only in ForceRetry mode. Editable rows add a third cell with the
 // attribute type from the view context.
 if (inputEditable == true) {
					
out.write("\n\n                        <TD class=\"fw_label\">\n                            <LABEL for=\"");
out.print(escapeHtml(attName));
out.write("\">\n                                        ");
out.print(escapeHtml(attName));
out.write("\n\n                            </LABEL>\n                        </TD>\n                        <TD><INPUT name=\"");
out.print(escapeHtml(attName));
out.write("\" id=\"");
out.print(escapeHtml(attName));
out.write("\" type=\"text\" value=\"");
out.print(escapeHtml(attVal));
out.write("\" size=\"20\"></TD>\n                        <TD>");
out.print(viewContext.getInputMessageAttributeType(attName));
out.write("</TD>\n                                    ");
 } else {
					
out.write("\n\n                        <TD class=\"fw_label\">");
out.print(escapeHtml(attName));
out.write("</TD>\n                        <TD>");
out.print(escapeHtml(attVal));
out.write("</TD>\n                                    ");
 }
					
out.write("\n\n                    </TR>\n                                ");
 }
				
out.write("\n\n                            ");
}
                        else{
                
out.write("\n                    <TR>\n                        <TD colspan=\"3\">");
// The custom JSP writes into the same writer, inside a single cell spanning three columns.
viewContext.includeCustomJSP(request, response, userDefinedInputMessageJSP, out);
out.write(" </TD>\n                    </TR>\n");
 }
			
out.write("\n\n                ");
}
		
out.write("\n\n                ");
 // Same rule as for the input message. Without a custom JSP, the output names vector is known to
 // be non-empty here.
 if((outputMessageAttNames != null && outputMessageAttNames.size() != 0) || (userDefinedOutputMessageJSP != null)){
		
out.write("\n\n                    ");

	
out.write("\n\n                    <TR>\n                        <TD>&nbsp;</TD>\n                    </TR>\n                    <TR>\n                        <TD>&nbsp;</TD>\n                    </TR>\n\n                    <TR>\n                        <TD>");
out.print(validMessages.getString("ACTIVITY_OUTPUT_MESSAGE"));
out.write("</TD>\n                    </TR>\n                    <TR>\n                        <TD colspan=\"3\">\n                            <hr noshade size=\"1\">\n                        </TD>\n                    </TR>\n                        ");
 if(userDefinedOutputMessageJSP == null){ 
out.write("\n\n                                ");
for (int i = 0; i < outputMessageAttNames.size(); ++i) {
						String oAttName = (String)outputMessageAttNames.elementAt(i);
						String oAttVal = viewContext.getOutputMessageAttribute(oAttName);
						
out.write("\n\n                    <TR>\n                                    ");
 // Output attributes are editable in Edit mode and in unnamed modes while the activity is claimed,
 // and in ForceComplete mode when confirm is enabled.
 if (outputEditable == true) {				
out.write("\n\n                        <TD class=\"fw_label\">\n                            <LABEL for=\"");
out.print(escapeHtml(oAttName));
out.write("\">\n                                        ");
out.print(escapeHtml(oAttName));
out.write("\n\n                            </LABEL>\n                        </TD>\n                        <TD><INPUT name=\"");
out.print(escapeHtml(oAttName));
out.write("\" id=\"");
out.print(escapeHtml(oAttName));
out.write("\" type=\"text\" value=\"");
out.print(escapeHtml(oAttVal));
out.write("\" size=\"20\"></TD>\n\n                        <TD>");
out.print(viewContext.getOutputMessageAttributeType(oAttName));
out.write("</TD>\n\n\n\n                                    ");
 } else {				
out.write("\n\n                        <TD class=\"fw_label\">");
out.print(escapeHtml(oAttName));
out.write("</TD>\n                        <TD>");
out.print(escapeHtml(oAttVal));
out.write("</TD>\n                                    ");
 }				
out.write("\n\n                    </TR>\n                                ");
}
                            
out.write("\n\n                            ");
} else {
                            
out.write("\n                    <TR>\n                        <TD colspan=\"3\">");
viewContext.includeCustomJSP(request, response, userDefinedOutputMessageJSP, out);
out.write(" </TD>\n                    </TR>\n");
 } // if
		
out.write("\n\n                ");
} // customised output message
		
out.write("\n\n\n                ");
out.write("\n                ");
 // The error block appears only when both force buttons are enabled. That requires a stopped
 // non-push activity offering both 3017 and 3018 in Display, Edit or an unnamed mode.
 if (forceClaimEnabled == true && forceCompleteEnabled == true) {
                    final ProcessException exc;
                    exc = activity.getUnhandledException();
                
out.write("\n\n\n                    <TR>\n                        <TD>");
out.print(validMessages.getString("ERROR_MESSAGE"));
out.write("</TD>\n                    </TR>\n                    <TR>\n                        <TD>\n                            <hr noshade size=\"1\">\n                        </TD>\n                    </TR>\n                    \n                    <TR>\n                        <TD>\n                            ");
// escapeHtml renders the exception through String.valueOf, so its toString text is shown, and a
// null exception prints the text "null".
out.print(escapeHtml(exc));
out.write("\n                        </TD>\n                    </TR>\n\n                ");
 }; 
out.write("  \n\n\n                </TABLE>\n            </FORM>\n        </TD>\n    </TR>\n</TABLE>\n");
out.write("\n</BODY>\n\n</HTML>\n");
  }
  catch (Throwable ex)
  {
    // Drops whatever output is still in the buffer before handling the error. Output already
    // flushed by the includes or by autoflush has reached the client and cannot be withdrawn.
    if (_jspx_out != null && _jspx_out.getBufferSize() != 0)
      _jspx_out.clearBuffer();
    if (pageContext != null) pageContext.handlePageException(ex);
  } finally {
     while (!_jspx_tagStack.empty())
       ((Tag) _jspx_tagStack.pop()).release();
    // Always returns the page context to the factory, including after an early return or an error,
    // as long as the factory was obtained.
    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
  }
}
}

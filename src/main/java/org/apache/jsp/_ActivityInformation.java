/*
 * Renders the details page of one activity instance from request attributes. context supplies the
 * locale, time zone, view attributes and link builder; activity supplies the facts shown; process,
 * when present, supplies a second link. All values are computed first. The page then writes the
 * header and navigation by include and fills a table of label and value pairs, with the labels
 * taken from a WorkflowDictionary for the context's locale. Any Throwable discards the buffered
 * output and goes to the page context's error handling, and the finally block releases tags and
 * the page context whatever happens.
 */
package org.apache.jsp;

import com.ibm.bpe.api.ActivityInstanceData;
import com.ibm.bpe.api.ProcessInstanceData;
import com.ibm.bpe.api.StaffResultSet;
import com.ibm.bpe.client.Utilities;
import com.ibm.bpe.client.ViewContext;
import com.ibm.bpe.client.WorkflowDictionary;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Stack;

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
 * ActivityInformation.jsp: the facts of the "activity" that Activity.jsp does not show, with a link
 * to the activity and, when the "process" attribute is there, to its process.
 */
public class _ActivityInformation extends HttpJspBase {

    /**
     * This flag is shared by all instances and is set once _jspx_init has run.
     */
    private static boolean _jspx_inited = false;

    public final void _jspx_init() throws JspException {
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
	throws IOException, ServletException {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        JspWriter out = null;


	Stack _jspx_tagStack = new Stack();


        try {

            // The flag is tested again inside the lock, so two concurrent first requests on this
            // instance do not both run _jspx_init.
            if (!_jspx_inited) {
                synchronized (this) {
                    if (!_jspx_inited) {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            }
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=UTF-8");
            // In JspFactory argument order, this asks for no error page URL, a session, an
            // 8192-character output buffer and auto-flush.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            pageContext.getSession();
            out = pageContext.getOut();

            out.write("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\n");

	// context and activity must be on the request, because both are dereferenced without a check;
	// process may be null.
	ViewContext context = (ViewContext)request.getAttribute("context");
	ActivityInstanceData activity = (ActivityInstanceData)request.getAttribute("activity");
	ProcessInstanceData process = (ProcessInstanceData)request.getAttribute("process");
	WorkflowDictionary workflowDictionary = new WorkflowDictionary(context.getLocale());

	// the texts of the execution states and of the reason codes, by their number
	String[] stateKeys = { null, "ACTIVITY_STATE_INACTIVE", "ACTIVITY_STATE_READY", "ACTIVITY_STATE_RUNNING",
		"ACTIVITY_STATE_SKIPPED", "ACTIVITY_STATE_FINISHED", "ACTIVITY_STATE_FAILED", "ACTIVITY_STATE_TERMINATED",
		"ACTIVITY_STATE_CLAIMED", "ACTIVITY_STATE_TERMINATING", null, null, null, "ACTIVITY_STATE_STOPPED" };
	// Both arrays are indexed by the number itself, so index 0 and the unused state numbers hold
	// null.
	String[] reasonKeys = { null, "ACTIVITY_REASON_POTENTIAL_OWNER", "ACTIVITY_REASON_EDITOR", "ACTIVITY_REASON_READER",
		"ACTIVITY_OWNER", "ACTIVITY_REASON_POTENTIAL_STARTER", "ACTIVITY_REASON_STARTER",
		"ACTIVITY_REASON_ADMINISTRATOR", "ACTIVITY_REASON_POTENTIAL_SENDER" };

	String state = "";
	// A state outside the array or on a null slot shows as empty: state 13 gives
	// ACTIVITY_STATE_STOPPED, while 10, 11, 12 or 14 leave state empty.
	if (activity.getExecutionState() < stateKeys.length && stateKeys[activity.getExecutionState()] != null)
		state = workflowDictionary.getString(stateKeys[activity.getExecutionState()]);

	// none for a blank or unknown reason code
	String reasonCode = context.getViewAttribute("ActivityReasonCode");
	String reason = null;
	// The pattern lets through exactly one digit from 1 to 8 after trimming, so parseInt cannot
	// fail and the index stays within the nine entries. For example, " 3 " gives
	// ACTIVITY_REASON_READER, while "0", "9" or "12" leave reason null and hide the reason row.
	if (reasonCode != null && reasonCode.trim().matches("[1-8]"))
		reason = workflowDictionary.getString(reasonKeys[Integer.parseInt(reasonCode.trim())]);

	StaffResultSet potentialOwners = activity.getPotentialOwners();
	// User IDs are joined with single spaces, so u1 and u2 become "u1 u2"; result type 1 replaces
	// that list with the dictionary's everybody text.
	String owners = String.join(" ", potentialOwners.getUserIDs());
	if (potentialOwners.getResultType() == 1)
		owners = workflowDictionary.getString("CLIENT_STAFF_EVERYBODY");

	// SimpleDateFormat's default pattern and locale are used, and only the time zone comes from
	// the client's setting; a missing activation or completion time shows as an empty cell.
	DateFormat formatter = new SimpleDateFormat();
	formatter.setTimeZone(Utilities.getClientTimeZone(context.getTimeZone()));
	String activated = "";
	if (activity.getActivationTime() != null)
		activated = formatter.format(activity.getActivationTime().getTime());
	String completed = "";
	if (activity.getCompletionTime() != null)
		completed = formatter.format(activity.getCompletionTime().getTime());

            out.write("\n<html>\n\n<head>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n<title>");
            out.print(workflowDictionary.getString("TITLE_ACTIVITY_INFORMATION") );
            out.write("</title>\n<link rel=\"stylesheet\" href=\"css/dwc.css\">\n</head>\n\n<body topmargin=\"0\" leftmargin=\"0\" marginwidth=\"0\" marginheight=\"0\">\n");
            JspRuntimeLibrary.include(request, response, "Header.jsp", out, true);
            // If javax.servlet.forward.seen is "true" after an include, the rest of the page is
            // not written; the same check follows the navigation include.
            if ("true".equals(request.getAttribute("javax.servlet.forward.seen")))
                return;
            out.write("\n<table class=\"fw\">\n    <tr class=\"fw_dtr\">\n        ");
            JspRuntimeLibrary.include(request, response, "Navigation.jsp", out, true);
            if ("true".equals(request.getAttribute("javax.servlet.forward.seen")))
                return;
            out.write("\n        <td class=\"fw_content\">\n            <br>\n            <h4>");
            out.print(workflowDictionary.getString("TITLE_ACTIVITY_INFORMATION") );
            out.write("</h4>\n            <table width=\"100%\">\n                <tr>\n                    <td class=\"fw_label\">");
            out.print(workflowDictionary.getString("ACTIVITY_NAME") );
            out.write("</td>\n                    <td>");
            // Values from the activity and the owner list pass through _Error.escapeHtml; the
            // dictionary texts, the state, the dates and the reason are printed as they are.
            out.print(_Error.escapeHtml(String.valueOf(activity.getName())));
            out.write("</td>\n                    <td class=\"fw_label\">");
            out.print(workflowDictionary.getString("ACTIVITY_STATE") );
            out.write("</td>\n                    <td>");
            out.print(state);
            out.write("</td>\n                </tr>\n                <tr>\n                    <td class=\"fw_label\">");
            out.print(workflowDictionary.getString("ACTIVITY_OWNER") );
            out.write("</td>\n                    <td>");
            // A null owner leaves the cell empty.
            if (activity.getOwner() != null)
                out.print(_Error.escapeHtml(activity.getOwner()));
            out.write("</td>\n                    <td class=\"fw_label\">");
            out.print(workflowDictionary.getString("ACTIVITY_POTENTIAL_OWNERS") );
            out.write("</td>\n                    <td>");
            out.print(_Error.escapeHtml(owners));
            out.write("</td>\n                </tr>\n                <tr>\n                    <td class=\"fw_label\">");
            out.print(workflowDictionary.getString("PROCESS_ACTIVITY_ACTIVATED") );
            out.write("</td>\n                    <td>");
            out.print(activated);
            out.write("</td>\n                    <td class=\"fw_label\">");
            out.print(workflowDictionary.getString("PROCESS_ACTIVITY_COMPLETED") );
            out.write("</td>\n                    <td>");
            out.print(completed);
            out.write("</td>\n                </tr>\n");
            if (reason != null) {
                out.write("                <tr>\n                    <td class=\"fw_label\">");
                out.print(workflowDictionary.getString("ACTIVITY_REASON_CODES") );
                out.write("</td>\n                    <td>");
                out.print(reason);
                out.write("</td>\n                    <td></td>\n                    <td></td>\n                </tr>\n");
            }
            out.write("            </table>\n            <p><a href=\"");
            // The activity link carries the reason code from the view attributes back to
            // ActivityDisplay.
            out.print(context.createURI("ActivityDisplay").addAIID().addProfile().addCountry().addLanguage().add("ActivityReasonCode", reasonCode).toString() );
            out.write("\">");
            out.print(workflowDictionary.getString("LINK_OPEN_ACTIVITY") );
            out.write("</a></p>\n");
            if (process != null) {
                out.write("            <p><a href=\"");
                out.print(context.createURI("ProcessInformationDisplay").addPIID(process.getID().toString()).addProfile().addCountry().addLanguage().toString() );
                out.write("\">");
                out.print(workflowDictionary.getString("LINK_MORE_DETAILS_ABOUT_PROCESS") );
                out.write("</a></p>\n");
            }
            out.write("        </td>\n    </tr>\n</table>\n</body>\n</html>\n");

        } catch (Throwable t) {
            // This drops what is still in the buffer; output already sent by auto-flush stays
            // sent.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            // Releases any tags still on the stack, then returns the page context to the factory,
            // on the error path as well.
            while (!_jspx_tagStack.empty())
                ((Tag) _jspx_tagStack.pop()).release();
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }

    }

}

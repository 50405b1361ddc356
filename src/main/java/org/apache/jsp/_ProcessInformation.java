/*
 * Renders an HTML page about one process instance: its name, state, template, start time,
 * description, starter, readers and administrators, its input and output messages, and a table of
 * its activities with a link to each. Per-request data comes from request-scope attributes
 * (process, context, resultSet, waitingEvents, processStaff), and an empty bean is created when
 * one of the first five is missing. A WorkflowDictionary built from the context locale supplies
 * every label. Header.jsp and Navigation.jsp are included first, and rendering stops if either
 * include reports a forward. Terminate and delete buttons appear only when the process offers
 * those actions, and any Throwable is passed to the page context's error handling.
 */
package org.apache.jsp;

import com.ibm.bpe.api.AIID;
import com.ibm.bpe.api.ProcessInstanceData;
import com.ibm.bpe.api.QueryResultSet;
import com.ibm.bpe.client.ViewContext;
import com.ibm.bpe.client.WorkflowDictionary;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import java.util.Calendar;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * The container calls _jspService once per request; the only state kept between requests is the
 * static init flag below.
 */
public class _ProcessInformation extends HttpJspBase {

    /**
     * Static, so it is shared by every instance of this page class; once it is true, _jspx_init is
     * skipped for all later requests.
     */
    private static boolean _jspx_inited = false;

    /**
     * Has an empty body, so the one-time initialisation in _jspService does nothing beyond setting
     * the flag.
     */
    public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
    }

    /**
     * Replaces the five HTML-significant characters with entities so that process data cannot add
     * markup. For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. A null input returns
     * null, and JspWriter.print then writes the text "null".
     */
    private static String escapeHtml(String s) {
        if (s == null)
            return null;
        // The buffer starts at the input length and grows as needed, because each replaced
        // character adds between three and five characters.
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

        // These start as null so that the catch and finally blocks can tell how far setup got
        // before a failure and skip the steps that never happened.
        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        JspWriter out = null;


        try {
            // The flag is checked once without the lock and again inside it, so a second thread
            // that was waiting on the lock does not repeat the initialisation.
            if (!_jspx_inited) {
                synchronized (this) {
                    if (!_jspx_inited) {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            }
            _jspxFactory = JspFactory.getDefaultFactory();
            // The content type and charset are set before the page context, and with it the
            // writer, are obtained, so the UTF-8 encoding applies to everything written to out.
            response.setContentType("text/html;charset=UTF-8");
            // The arguments ask for a session, an 8192-character output buffer and auto-flush:
            // when the buffer fills, it is sent to the client instead of raising an error.
            pageContext = _jspxFactory.getPageContext(this, request, response,
                        "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            pageContext.getSession();
            out = pageContext.getOut();

      out.write("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n");
      // Each of the five blocks that start here looks up a request-scope attribute by name and
      // uses it if present; otherwise it instantiates the class named in the block and stores the
      // new object under that name, so later includes in the same request see the same object.
      Vector lists = null;
      // The lookup and the store run under a lock on the request, so two threads sharing this
      // request cannot each create and store a separate object.
      synchronized (request) {
        lists = (Vector) pageContext.getAttribute("lists", PageContext.REQUEST_SCOPE);
        if (lists == null){
          try {
            lists = (Vector) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "java.util.Vector");
          }
          catch (ClassNotFoundException exc) {
            // Both failures leave this method as exceptions, reach the outer catch of Throwable
            // and are handed to handlePageException.
            throw new InstantiationException(exc.getMessage());
          }
          catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class java.util.Vector", exc);
          }
          pageContext.setAttribute("lists", lists, PageContext.REQUEST_SCOPE);
        }
      }
      out.write("\n");
      // resultSet holds the activity rows that fill the activities table further down.
      QueryResultSet resultSet = null;
      synchronized (request) {
        resultSet = (QueryResultSet) pageContext.getAttribute("resultSet", PageContext.REQUEST_SCOPE);
        if (resultSet == null){
          try {
            resultSet = (QueryResultSet) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "com.ibm.bpe.api.QueryResultSet");
          }
          catch (ClassNotFoundException exc) {
            throw new InstantiationException(exc.getMessage());
          }
          catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class com.ibm.bpe.api.QueryResultSet", exc);
          }
          pageContext.setAttribute("resultSet", resultSet, PageContext.REQUEST_SCOPE);
        }
      }
      out.write("\n");
      // context supplies the mode, the locale, the time zone, the message attributes and every URI
      // that the page builds.
      ViewContext context = null;
      synchronized (request) {
        context = (ViewContext) pageContext.getAttribute("context", PageContext.REQUEST_SCOPE);
        if (context == null){
          try {
            context = (ViewContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "com.ibm.bpe.client.ViewContext");
          }
          catch (ClassNotFoundException exc) {
            throw new InstantiationException(exc.getMessage());
          }
          catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class com.ibm.bpe.client.ViewContext", exc);
          }
          pageContext.setAttribute("context", context, PageContext.REQUEST_SCOPE);
        }
      }
      out.write("\n");
      // process is the instance being shown; its ID, available actions, state, times and text
      // fields are all read from it below.
      ProcessInstanceData process = null;
      synchronized (request) {
        process = (ProcessInstanceData) pageContext.getAttribute("process", PageContext.REQUEST_SCOPE);
        if (process == null){
          try {
            process = (ProcessInstanceData) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "com.ibm.bpe.api.ProcessInstanceData");
          }
          catch (ClassNotFoundException exc) {
            throw new InstantiationException(exc.getMessage());
          }
          catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class com.ibm.bpe.api.ProcessInstanceData", exc);
          }
          pageContext.setAttribute("process", process, PageContext.REQUEST_SCOPE);
        }
      }
      out.write("\n");
      // waitingEvents feeds only the events table, which is written inside an HTML comment near
      // the end of the page.
      QueryResultSet waitingEvents = null;
      synchronized (request) {
        waitingEvents = (QueryResultSet) pageContext.getAttribute("waitingEvents", PageContext.REQUEST_SCOPE);
        if (waitingEvents == null){
          try {
            waitingEvents = (QueryResultSet) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "com.ibm.bpe.api.QueryResultSet");
          }
          catch (ClassNotFoundException exc) {
            throw new InstantiationException(exc.getMessage());
          }
          catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class com.ibm.bpe.api.QueryResultSet", exc);
          }
          pageContext.setAttribute("waitingEvents", waitingEvents, PageContext.REQUEST_SCOPE);
        }
      }
      out.write("\n\n");

				// One formatter is reused for the start time and for every activity timestamp;
				// each use resets its calendar and time zone first, so earlier values do not carry
				// over.
				java.text.DateFormat formatter =  new java.text.SimpleDateFormat();

				// This attribute may be absent; when it is null, the readers and administrators
				// rows are not written at all.
				QueryResultSet prc_participants = (QueryResultSet)request.getAttribute("processStaff");
				String aMode		  		= context.getMode();
				boolean editMode	  		= false;

				// The test is exact and case-sensitive, so a null mode, or a mode such as "edit",
				// leaves editMode false.
				if ((aMode != null) && (aMode.equals("Edit"))) {
    			editMode = true;
				}
				AIID aAiid1			=	context.getAIID();
				String contextPID	=	process.getID().toString();

				// custom JSPs that render the input and output messages
				String aInputJSP		= context.getViewAttribute("InputMessageJSP");
				String aOutputJSP		= context.getViewAttribute("OutputMessageJSP");

				// Either Vector may be null; the section tests further down check for null before
				// calling size().
				Vector outGoingAttribs= context.getOutputMessageAttributeNames();
				Vector inAttribs			= context.getInputMessageAttributeNames();
				boolean terminateOkay = false;
				boolean deleteOkay		= false;
				// Both flags start false, so an empty action array produces no buttons; a repeated
				// code in the array only sets the same flag again.
				int[] actionsForPE  	=	process.getAvailableActions();

				for (int i= 0; i < actionsForPE.length; i++) {
						// terminate action
						if (actionsForPE[i] == 2000)
		    			terminateOkay =true;
						// delete action
								if (actionsForPE[i] == 2007)
		    			deleteOkay =true;
				}

				// Every label and state name on the page is looked up through rb, so the page text
				// follows the locale of the view context.
				WorkflowDictionary rb = new WorkflowDictionary(context.getLocale());
				
				// The tests are independent, but each compares against a different value, so at
				// most one assigns; a code outside 1 to 9 leaves the state cell empty.
				String processState = "";
				if (process.getExecutionState() == 7)
					processState = rb.getString("PROCESS_STATE_COMPENSATED");
				if (process.getExecutionState() == 4)
					processState = rb.getString("PROCESS_STATE_COMPENSATING");
				if (process.getExecutionState() == 3)
					processState = rb.getString("PROCESS_STATE_FINISHED");
				if (process.getExecutionState() == 5)
					processState = rb.getString("PROCESS_STATE_FAILED");
				if (process.getExecutionState() == 1)
					processState = rb.getString("PROCESS_STATE_READY");
				if (process.getExecutionState() == 2)
					processState = rb.getString("PROCESS_STATE_RUNNING");
				if (process.getExecutionState() == 6)
					processState = rb.getString("PROCESS_STATE_TERMINATED");
				if (process.getExecutionState() == 8)
					processState = rb.getString("PROCESS_STATE_TERMINATING");
				if (process.getExecutionState() == 9)
					processState = rb.getString("PROCESS_STATE_IN_ERROR");

				String startTime = "";
				if (process.getStartTime() != null) {
					Calendar calendar = process.getStartTime();
					// setCalendar comes before setTimeZone because the new calendar brings its own
					// zone; setting the zone last makes the client's zone win. For example, a
					// start time stored in UTC is shown in the zone returned by getClientTimeZone.
					formatter.setCalendar(calendar);
					formatter.setTimeZone(com.ibm.bpe.client.Utilities.getClientTimeZone(context.getTimeZone()));
					startTime = formatter.format(calendar.getTime());
				}

				// Null text fields become empty strings, so the cells below are blank instead of
				// showing the word null.
				String name = process.getName();
				if (name == null)
					name = "";

				String template = process.getProcessTemplateName();
				if (template == null)
					template = "";

				String description = process.getDescription();
				if (description == null)
					description = "";

				String starter = process.getStarter();
				if (starter == null)
					starter = "";

      out.write("\n\n<html>\n\n<head>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n<title>");
      out.print(rb.getString("TITLE_PROCESS_INFORMATION"));
      out.write("</title>\n<link rel=\"stylesheet\" href=\"css/dwc.css\">\n</head>\n\n<body topmargin=\"0\" leftmargin=\"0\" marginwidth=\"0\" marginheight=\"0\">\n");
      out.write('\n');
      // The include is asked to flush first, so the output buffered so far goes out before
      // Header.jsp writes its own.
      org.apache.jasper.runtime.JspRuntimeLibrary.include(request, response, "Header.jsp" + "", out, true);
      // If the included page forwarded the request, it sets this attribute to "true", and the page
      // stops here; the finally block still releases the page context.
      if ("true".equals(request.getAttribute("javax.servlet.forward.seen")))
        return;
      out.write("\n");
      out.write('\n');
      out.write("\n<table class=\"fw\">\n    <tr class=\"fw_dtr\">\n        ");
      out.write("\n        ");
      // Navigation.jsp is included inside the outer layout table and gets the same forward check
      // as the header.
      org.apache.jasper.runtime.JspRuntimeLibrary.include(request, response, "Navigation.jsp" + "", out, true);
      if ("true".equals(request.getAttribute("javax.servlet.forward.seen")))
        return;
      out.write("\n        ");
      out.write("\n        ");
      out.write("\n        <td class=\"fw_content\">\n            ");
      out.write(" <br>\n            <h4>");
      out.print(rb.getString("PAGE_PROCESS"));
      out.write("</h4>\n            ");
      out.write('\n');
      out.write('\n');
      out.write("            <FORM name=\"Activity\" method=\"POST\" action=\"");
      // With no view name, createURI gives the form's default target; each button below carries
      // its own URI in a hidden field.
      out.print(context.createURI().toString());
      out.write("\">\n                ");
      out.write("\n                <TABLE class=\"fw_actionbar\" width=\"100%\">\n                    <COL span=\"1\" width=\"100%\">\n                    <TR>\n                        <th>");
      out.print(rb.getString("AVAILABLE_ACTIONS"));
      out.write("</th>\n                    </TR>\n                    <TR>\n                        ");
      out.write("\n                        <TD class=\"button-section\">\n                            ");

								// The submit button's name and the hidden field's name end in the
								// same suffix, ProcessTerminate, which pairs the pressed button
								// with the URI to post to.
								if (terminateOkay) {

      out.write("\n                                 <INPUT type=\"submit\" class=\"fw_function-button\" name=\"");
      out.print("WF_Submit_");
      out.write("ProcessTerminate\" value='");
      out.print(rb.getString("ACTION_TERMINATE_PROCESS"));
      out.write("' id=\"functions0\">\n                            <INPUT type=\"hidden\" name=\"");
      out.print("WF_SubmitURI_");
      out.write("ProcessTerminate\" value=\"");
      // The target URI carries the process instance ID, the profile, the country and the language,
      // so the next view stays on the same process with the same settings.
      out.print(context.createURI("ProcessTerminate").addPIID().addProfile().addCountry().addLanguage().toString());
      out.write("\">\n                            ");

								}

      out.write("\n\n\n                            ");

								// The delete button follows the same pattern as the terminate
								// button, with the suffix ProcessDelete, and its label comes from
								// PROCESS_TEMPLATE_DELETE_ON_COMPLETION.
								if (deleteOkay) {

      out.write("\n                                  <INPUT type=\"submit\" class=\"fw_function-button\" name=\"");
      out.print("WF_Submit_");
      out.write("ProcessDelete\" value='");
      out.print(rb.getString("PROCESS_TEMPLATE_DELETE_ON_COMPLETION"));
      out.write("' id=\"functions1\">\n                            <INPUT type=\"hidden\" name=\"");
      out.print("WF_SubmitURI_");
      out.write("ProcessDelete\" value=\"");
      out.print(context.createURI("ProcessDelete").addPIID().addProfile().addCountry().addLanguage().toString());
      out.write("\">\n\n                            ");

								}

      out.write("\n\n\n                            ");
      out.write("</TD>\n                        ");
      out.write("\n                    </TR>\n                </TABLE>\n                ");
      out.write("\n\n\n\n\n\n\n                <a name=\"skiptomain\"></a>\n\n                <table width=\"100%\">\n                    <tr>\n                        <td >");
      out.print(rb.getString("TOPIC_PROCESS_DESCRIPTION"));
      out.write("</td>\n                    </tr>\n                    <tr>\n                        <td>\n                            <hr noshade size=\"1\">\n                        </td>\n                    </tr>\n                    <tr>\n                        <td>\n                            <table width=\"100%\">\n                                <tr>\n                                    <td class=\"fw_label\">");
      out.print(rb.getString("PROCESS_NAME"));
      out.write("</td>\n                                    <td>");
      // The user-supplied process fields go through escapeHtml; the state label, read from the
      // dictionary, is printed as it is.
      out.print(escapeHtml(name));
      out.write("</td>\n                                    <td class=\"fw_label\">");
      out.print(rb.getString("PROCESS_STATE"));
      out.write("</td>\n                                    <td>");
      out.print(processState);
      out.write("</td>\n                                </tr>\n                                <tr>\n                                    <td class=\"fw_label\">");
      out.print(rb.getString("PROCESS_TEMPLATE_NAME"));
      out.write("</td>\n                                    <td>");
      out.print(escapeHtml(template));
      out.write("</td>\n                                    <td class=\"fw_label\">");
      out.print(rb.getString("PROCESS_STARTED"));
      out.write("</td>\n                                    <td>");
      // startTime stays empty when the process has no start time.
      out.print(startTime);
      out.write("</td>\n                                </tr>\n                                <tr>\n                                    <td class=\"fw_label\">");
      out.print(rb.getString("PROCESS_DESCRIPTION"));
      out.write("</td>\n                                    <td>");
      out.print(escapeHtml(description));
      out.write("</td>\n                                    <td class=\"fw_label\"></td>\n                                    <td></td>\n                                </tr>\n                                <tr>\n                                    <td class=\"fw_label\">");
      out.print(rb.getString("PROCESS_STARTER"));
      out.write("</td>\n                                    <td>");
      out.print(escapeHtml(starter));
      out.write("</td>\n                                    <td class=\"fw_label\"></td>\n                                    <td></td>\n                                </tr>\n\n                                ");

                                    // Each staff row uses column 1 for a name, column 2 for a
                                    // staff type and column 3 for a boolean flag. Example: a row
                                    // with a null name, type 7 and flag true becomes the localized
                                    // everybody label among the administrators; a row with a null
                                    // name and flag false stays empty and is skipped.
                                    if (prc_participants != null) {

										// The two lists hold distinct names only, because indexOf
										// is checked before each add; a type other than 3 or 7, or
										// a missing type (still -1), puts the name in neither
										// list.
										Vector readers = new Vector();
										Vector administrators = new Vector();
										// The result set is read forward with next(), so it can be
										// read only once during this request.
										while (prc_participants.next()) {
											String name_str = "";
											int aStaffType = -1;
											if (prc_participants.getObject(1) != null) {
												name_str = (String)prc_participants.getObject(1);
											} else {
												if (prc_participants.getObject(3) != null && prc_participants.getBoolean(3) == true) {
												name_str = rb.getString("CLIENT_STAFF_EVERYBODY");
												}
											}
											//Ignore empty ones
											if (!name_str.equals("")) {

												if (prc_participants.getObject(2) != null) {
													aStaffType = prc_participants.getInteger(2).intValue();
												}
												// 7 = administrator, 3 = reader
												if (aStaffType == 7 && administrators.indexOf(name_str) == -1) {
													administrators.add(name_str);
												} else if (aStaffType == 3 && readers.indexOf(name_str) == -1) {
													readers.add(name_str);
												}
											}
										}

      out.write("\n\n                                ");

										if (readers.size() > 0) {
 
											// Vector.toString gives "[a, b]", and stripping the
											// first and last character leaves "a, b"; the test
											// above guarantees at least one name, so the string is
											// never shorter than two characters.
											String readers_obj = readers.toString();
											readers_obj = readers_obj.substring(1, readers_obj.length()-1);

      out.write("\n\n                                <tr>\n                                    <td class=\"fw_label\">");
      out.print(rb.getString("PROCESS_READERS"));
      out.write("</td>\n                                    <td colspan=\"3\">");
      out.print(escapeHtml(readers_obj));
      out.write("</td>\n                                </tr>\n                                ");

										}

      out.write("\n\n                                ");

										if (administrators.size() > 0) {

											// The same bracket stripping as for readers: two names
											// x and y print as "x, y".
											String administrators_obj = administrators.toString();
											administrators_obj = administrators_obj.substring(1, administrators_obj.length()-1);

      out.write("\n\n                                <tr>\n                                    <td class=\"fw_label\">");
      out.print(rb.getString("PROCESS_ADMINISTRATORS"));
      out.write("</td>\n                                    <td colspan=\"3\">");
      out.print(escapeHtml(administrators_obj));
      out.write("</td>\n                                </tr>\n                                ");

										}

      out.write("\n\n                                ");
 
								  }

      out.write("\n\n                            </table>\n                        </td>\n                    </tr>\n                </table>\n\n                <br>\n                <br>\n\n\n                <TABLE width=\"100%\" >\n                    ");

                    // The section appears if there are attribute names or a custom JSP is
                    // configured. When aInputJSP is null, this test guarantees inAttribs is
                    // non-null and non-empty, so the loop below never sees null.
                    if ((inAttribs != null && inAttribs.size() != 0) || aInputJSP != null) {

      out.write("\n\n                    <TR>\n                        <TD>");
      out.print(rb.getString("PROCESS_INPUT_MESSAGE"));
      out.write("</TD>\n                    </TR>\n                    <TR>\n                        <TD colspan=\"2\">\n                            <hr noshade size=\"1\">\n                        </TD>\n                    </TR>\n                     ");

                        // With no custom input JSP, each attribute name and its value become one
                        // row; otherwise the custom JSP renders the whole input message in a
                        // single cell.
                        if (aInputJSP == null)  {

      out.write("\n\n\n                                ");

						// writes out the input message list
						String val 		= null;
						String attrib = null;
						for (int i= 0; i < inAttribs.size(); i++) {
							attrib =(String) inAttribs.elementAt(i);
							// Each value is fetched by attribute name from the context; a null
							// value reaches escapeHtml and is printed as described there.
							val = context.getInputMessageAttribute(attrib);

      out.write("\n\n                    <TR>\n                        <TD class=\"fw_label\">");
      out.print(escapeHtml(attrib));
      out.write("</TD>\n                        <TD>");
      out.print(escapeHtml(val));
      out.write("</TD>\n                    </TR>\n                                ");

				     }

      out.write("\n\n                        ");

                        }
                        else
                        {

      out.write("\n                    <TR>\n                        <TD colspan=\"2\">");

                        // The custom JSP writes through the same out, so its markup lands inside
                        // this table cell.
                        context.includeCustomJSP(request, response, aInputJSP, out);

      out.write(" </TD>\n                    </TR>\n");

                        }

      out.write("\n\n               ");

                    }

      out.write("\n\n                    <TR>\n                        <TD>&nbsp;</TD>\n                    </TR>\n                    <TR>\n                        <TD>&nbsp;</TD>\n                    </TR>\n                    ");
      out.write("\n                ");

                    // This test has the same shape as the input test: with aOutputJSP null, it
                    // guarantees outGoingAttribs is non-null and non-empty before the loop reads
                    // it.
                    if ((outGoingAttribs != null && outGoingAttribs.size() != 0) || aOutputJSP != null) {

      out.write("\n\n                    <TR>\n                        <TD>");
      out.print(rb.getString("PROCESS_OUTPUT_MESSAGE"));
      out.write("</TD>\n                    </TR>\n                    <TR>\n                        <TD colspan=\"2\">\n                            <hr noshade size=\"1\">\n                        </TD>\n                    </TR>\n                       ");

                        if (aOutputJSP == null) {

      out.write("\n\n\n\n                                ");

							// writes out the output message list
							String valOut 		= null;
							String attribOut 	= null;
							for (int i= 0; i < outGoingAttribs.size(); i++) {
								attribOut 	= (String) outGoingAttribs.elementAt(i);
								// Output values come from getOutputMessageAttribute, in the order
								// of the attribute name Vector.
								valOut			= context.getOutputMessageAttribute(attribOut);

      out.write("\n\n                    <TR>\n                        <TD class=\"fw_label\">");
      out.print(escapeHtml(attribOut));
      out.write("</TD>\n                        <TD>");
      out.print(escapeHtml(valOut));
      out.write("</TD>\n                    </TR>\n                                ");

					      }

      out.write("\n\n                        ");

                        }
                        else
                        {

      out.write("\n                    <TR>\n                        <TD colspan=\"2\">");

                        // The custom output JSP is included through the context, exactly as the
                        // input one is.
                        context.includeCustomJSP(request, response, aOutputJSP, out);

      out.write(" </TD>\n                    </TR>\n");

                        }

      out.write("\n\n                ");

                    }

      out.write("\n\n                </TABLE>\n                <BR/>\n                <BR/>\n\n                <table width=\"100%\">\n                    <tr>\n                        <td>");
      out.print(rb.getString("TOPIC_PROCESS_ACTIVITIES"));
      out.write("</td>\n                    </tr>\n                    <tr>\n                        <td>\n                            <hr noshade size=\"1\">\n                        </td>\n                    </tr>\n                    <tr>\n                        <td>\n                            <table class=\"fw_actions\">\n                                <tr>\n                                    <th>");
      out.print(rb.getString("PROCESS_ACTIVITY_NAME"));
      out.write("</th>\n                                    <th>");
      out.print(rb.getString("PROCESS_ACTIVITY_STATE"));
      out.write("</th>\n                                    <th>");
      out.print(rb.getString("PROCESS_ACTIVITY_ACTIVATED"));
      out.write("</th>\n                                    <th>");
      out.print(rb.getString("PROCESS_ACTIVITY_COMPLETED"));
      out.write("</th>\n                                </tr>\n                                ");

									// Each activity row reads the OID from column 1, the name from
									// column 2, the state code from column 3, the activated and
									// completed timestamps from columns 4 and 5, and an optional
									// reason code from column 7.
									if (null != resultSet) {
										int activityCount = 0;
										while(resultSet.next()) {
											String activityId = resultSet.getOID(1).toString();
											int stateInt = resultSet.getInteger(3).intValue();
											String state = "";
											// The state codes map to labels in the same way as the
											// process states: at most one test matches, and a code
											// not listed, such as 11 or 12, leaves the state cell
											// empty.
											if (stateInt == 8)
												state = rb.getString("ACTIVITY_STATE_CLAIMED");
											if (stateInt == 5)
												state = rb.getString("ACTIVITY_STATE_FINISHED");
											if (stateInt == 1)
												state = rb.getString("ACTIVITY_STATE_INACTIVE");
											if (stateInt == 6)
												state = rb.getString("ACTIVITY_STATE_FAILED");
											if (stateInt == 2)
												state = rb.getString("ACTIVITY_STATE_READY");
											if (stateInt == 3)
												state = rb.getString("ACTIVITY_STATE_RUNNING");
											if (stateInt == 4)
												state = rb.getString("ACTIVITY_STATE_SKIPPED");
											if (stateInt == 7)
												state = rb.getString("ACTIVITY_STATE_TERMINATED");
											if (stateInt == 9)
												state = rb.getString("ACTIVITY_STATE_TERMINATING");
											if (stateInt == 13)
												state = rb.getString("ACTIVITY_STATE_STOPPED");
											if (stateInt == 10)
												state = rb.getString("ACTIVITY_STATE_IN_ERROR");

											String activatedString = "";
											String completedString = "";
											// Each timestamp is formatted only when present, so an
											// activity that has not completed shows an empty
											// completed cell.
											if (resultSet.getTimestamp(4) != null) {
												Calendar calendar = resultSet.getTimestamp(4);
												formatter.setCalendar(calendar);
												formatter.setTimeZone(com.ibm.bpe.client.Utilities.getClientTimeZone(context.getTimeZone()));
												activatedString = formatter.format(calendar.getTime());
											}
											if (resultSet.getTimestamp(5) != null) {
												Calendar calendar = resultSet.getTimestamp(5);
												formatter.setCalendar(calendar);
												formatter.setTimeZone(com.ibm.bpe.client.Utilities.getClientTimeZone(context.getTimeZone()));
												completedString = formatter.format(calendar.getTime());
											}
											
											String activityFormURI = null;
											
											// When column 7 holds a reason code, it is added to
											// the link as the ActivityReasonCode parameter; for
											// example, code 5 adds ActivityReasonCode=5 after the
											// AIID, profile, country and language.
											if (resultSet.getInteger(7) != null) {
												Integer reasonCode = resultSet.getInteger(7);
												activityFormURI = context.createURI("ActivityDisplay").addAIID(activityId).addProfile().addCountry().addLanguage().add("ActivityReasonCode", reasonCode.toString()).toString();
											}
											else {
												activityFormURI = context.createURI("ActivityDisplay").addAIID(activityId).addProfile().addCountry().addLanguage().toString();
											}

      // The link opens with target _top, so the activity view replaces the whole window, header
      // and navigation included.
      out.write("\n\n                                <tr>\n                                    <td><a href=\"");
      out.print(activityFormURI);
      out.write("\" target=\"_top\">");
      out.print(escapeHtml(resultSet.getString(2)));
      out.write("</a></td>\n                                    <td>");
      out.print(state);
      out.write("</td>\n                                    <td>");
      out.print(activatedString);
      out.write("</td>\n                                    <td>");
      out.print(completedString);
      out.write("</td>\n                                </tr>\n                                ");

										activityCount = activityCount + 1;
									}
								}

      // This write opens an HTML comment, so the events table below is still built and sent, but
      // browsers do not display it.
      out.write("\n\n                            </table>\n                        </td>\n                    </tr>\n                </table>\n            </FORM>\n\n<!--    support for events english only begin\n\n                ");

                // The events table is written only when the result set reports at least one row.
                if (waitingEvents != null && waitingEvents.size() != 0) {

      out.write("\n                <table width=\"100%\">\n                    <tr>\n                        <td>Events</td>\n                    </tr>\n                    <TR><TD>\n                    <table class=\"fw_actions\">\n                                <tr>\n                                    <th>");
      out.print(rb.getString("PROCESS_ACTIVITY_NAME"));
      out.write("</th>\n                                    <th>");
      out.print(rb.getString("PROCESS_ACTIVITY_STATE"));
      out.write("</th>\n                    <th>Event Name</th>\n                                 </tr>\n                ");

                                if ( waitingEvents != null) {
						// Each event row takes the activity name from column 1 and the event name
						// from column 3; the state column prints the fixed text waiting.
						while (waitingEvents.next()) {
							String activityName = waitingEvents.getString(1);
							int    activityState = waitingEvents.getInteger(2).intValue();
							String eventName = waitingEvents.getString(3);

      out.write("\n                     <TR><TD>");
      out.print(escapeHtml(activityName));
      out.write("</TD><TD>waiting</TD><TD>");
      out.print(escapeHtml(eventName));
      out.write("</TD></TR>\n                     ");
} // while
                         }

      out.write("\n                </TABLE>\n                </TD></TR>\n                </table>\n                ");
} // if
                

      // This closes the HTML comment that was opened before the events section.
      out.write("\n support for events english only end -->\n            </td>\n        ");
      out.write("\n    </tr>\n</table>\n");
      out.write("\n</body>\n</html>\n");
    } catch (Throwable t) {
      // Unflushed output is discarded so that the error page is not appended to a half-written
      // page; output already flushed, for example before the includes, has already been sent.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // The page context is released on every path once the factory was obtained, including the
      // early returns after the includes.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}

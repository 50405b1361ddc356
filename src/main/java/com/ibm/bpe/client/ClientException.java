/*
 * The Controller catches this exception and puts it on the request as "error" before forwarding to
 * the error page. Its text joins the given parts, e.g. {"No setting JSP", "{}"} gives "No setting
 * JSP ({})".
 */
package com.ibm.bpe.client;

/**
 * A failure of the client itself, shown on the error page. ERROR_GENERIC is the only error code;
 * the message is the given texts, the first one followed by the others that are not empty, in
 * brackets.
 */
public class ClientException extends Exception
{
  public static final int ERROR_GENERIC = 1;

  public ClientException(int errorCode, String[] texts)
  {
    super(message(texts));
  }

  private static String message(String[] texts)
  {
    StringBuffer sb = new StringBuffer(texts[0]);
    for (int i = 1; i < texts.length; i++)
      if (texts[i] != null && texts[i].length() > 0)
        sb.append(" (" + texts[i] + ")");
    return sb.toString();
  }
}

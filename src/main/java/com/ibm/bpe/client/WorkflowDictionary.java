/*
 * Looks up client texts by key in the bundle for a locale, falling back through ResourceBundle's
 * usual locale chain; a missing key throws MissingResourceException.
 */
package com.ibm.bpe.client;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The texts of the client in a locale, from the resource bundle com.ibm.bpe.client.dictionary.
 */
public class WorkflowDictionary
{
  private ResourceBundle bundle;

  public WorkflowDictionary(Locale locale)
  {
    bundle = ResourceBundle.getBundle("com.ibm.bpe.client.dictionary", locale);
  }

  public String getString(String key)
  {
    return bundle.getString(key);
  }
}

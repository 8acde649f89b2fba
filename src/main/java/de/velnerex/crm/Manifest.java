/*
 * Holds the name string of one custom permission as a constant.
 */
package de.velnerex.crm;

public final class Manifest {
  public static final class permission {
    public static final String CONFIG_PERMISSION = "com.mobileiron.CONFIG_PERMISSION";
  }
}

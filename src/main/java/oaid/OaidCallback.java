/*
 * Callback pair that delivers either an OAID string or the failure that prevented it.
 */
package oaid;

public interface OaidCallback {
  void onOAIDGetComplete(String oaid);

  void onOAIDGetError(Exception error);
}

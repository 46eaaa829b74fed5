package oaid;

/**
 * Results arrive through OaidCallback, not as a return value.
 */
public interface OaidProvider {

  /**
   * Check whether OAID is supported by the device.
   */
  boolean isSupported();

  /**
   * Obtain OAID through the callback.
   */
  void requestOaid(OaidCallback callback);
}

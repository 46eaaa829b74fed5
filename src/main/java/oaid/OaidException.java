/*
 * Unchecked exception that wraps either a message or an underlying cause.
 */
package oaid;

public final class OaidException extends RuntimeException {

  public OaidException(String message) {
    super(message);
  }

  public OaidException(Throwable cause) {
    super(cause);
  }
}

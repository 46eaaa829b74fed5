/*
 * Serializable model base whose toString renders the runtime subclass's fields as JSON through
 * Gson.
 */
package app.base;

import com.google.gson.Gson;

import java.io.Serializable;

public class JsonModel implements Serializable {
  @Override
  public String toString() {
    return new Gson().toJson(this);
  }
}

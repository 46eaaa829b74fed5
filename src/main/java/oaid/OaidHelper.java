/*
 * Picks the OAID provider from Build.MANUFACTURER and keeps the last id it delivered in a static
 * field. That field is shared with OAIDUtils, which reads it first and fills it after a lookup.
 * The maker provider reaches the system id service by reflection. The other provider always
 * reports an error.
 */
package oaid;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Chooses the OAID provider of the device's maker and caches the id it gives. Only the Xiaomi
 * family (MIUI's IdProvider) is read; on other devices the OAID is reported unsupported.
 */
public final class OaidHelper {

  /**
   * Volatile, because the id may be written from one thread and read from another.
   */
  public static volatile String oaid;

  /**
   * Asks the provider once at start-up, so later readers find the id in the cache.
   */
  public static void register(Application app) {
    // If the maker is not listed, the provider is the unsupported one, so only a message is
    // logged.
    OaidProvider provider = getProvider(app);
    if (!provider.isSupported()) {
      OaidLogger.log("OAID not supported on " + Build.MANUFACTURER);
      return;
    }
    provider.requestOaid(new OaidCallback() {
      @Override
      public void onOAIDGetComplete(String id) {
        // A successful id is cached here, so OAIDUtils.loadOAID can answer from the cache.
        setOaid(id);
      }

      @Override
      public void onOAIDGetError(Exception error) {
        OaidLogger.log(error);
      }
    });
  }

  public static String getOaid() {
    return oaid;
  }

  public static void setOaid(String id) {
    oaid = id;
  }

  public static OaidProvider getProvider(Context context) {
    // A null manufacturer becomes "", which matches no maker. The name is upper-cased, so for
    // example "Redmi" becomes "REDMI" and matches.
    String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toUpperCase();
    if (maker.equals("XIAOMI") || maker.equals("REDMI") || maker.equals("BLACKSHARK")) {
      return new XiaomiProvider(context);
    }
    return new UnsupportedProvider();
  }

  /**
   * MIUI exposes the id through com.android.id.impl.IdProviderImpl.getOAID(Context).
   */
  static final class XiaomiProvider implements OaidProvider {
    private final Context context;
    private Class<?> idProvider;

    XiaomiProvider(Context context) {
      // The application context is kept, so the provider holds no reference to an activity.
      this.context = context.getApplicationContext();
      try {
        // If the class is not present, idProvider stays null and isSupported returns false.
        idProvider = Class.forName("com.android.id.impl.IdProviderImpl");
      } catch (Exception e) {
        OaidLogger.log(e);
      }
    }

    @Override
    public boolean isSupported() {
      return idProvider != null;
    }

    @Override
    public void requestOaid(OaidCallback callback) {
      if (idProvider == null) {
        callback.onOAIDGetError(new OaidException("Xiaomi IdProvider not exists"));
        return;
      }
      try {
        Method getOaid = idProvider.getMethod("getOAID", Context.class);
        // getOAID is called on a new instance made with the no-argument constructor.
        String id = (String) getOaid.invoke(idProvider.newInstance(), context);
        // An empty id is treated as a failure and passed to onOAIDGetError, so it never reaches
        // the cache.
        if (TextUtils.isEmpty(id)) {
          throw new OaidException("OAID query failed");
        }
        callback.onOAIDGetComplete(id);
      } catch (Exception e) {
        callback.onOAIDGetError(e);
      }
    }
  }

  static final class UnsupportedProvider implements OaidProvider {
    @Override
    public boolean isSupported() {
      return false;
    }

    @Override
    public void requestOaid(OaidCallback callback) {
      // Every request fails here, matching isSupported returning false.
      callback.onOAIDGetError(new OaidException("OAID unsupported"));
    }
  }
}

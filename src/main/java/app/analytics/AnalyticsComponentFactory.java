package app.analytics;

import android.content.Context;

import app.fcm.FcmEventLogger;

import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

/**
 * Shared, stateless component factory that builds the analytics event logger from the container's
 * context.
 */
public final class AnalyticsComponentFactory implements ComponentFactory {
  public static final AnalyticsComponentFactory instance = new AnalyticsComponentFactory();

  @Override
  public final Object create(ComponentContainer container) {
    return new FcmEventLogger(AppMeasurementSdk.getInstance((Context) container.get(Context.class)));
  }
}

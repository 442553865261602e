package app.analytics;

import A3.f_2;
import A3.v_2;

import com.google.firebase.analytics.connector.internal.AnalyticsConnectorRegistrar;

/**
 * Shared, stateless component factory that hands the container to the analytics connector
 * registrar.
 */
public final class AnalyticsComponentFactory implements f_2 {
  public static final AnalyticsComponentFactory instance = new AnalyticsComponentFactory();

  @Override
  public final Object b(v_2 container) {
    return AnalyticsConnectorRegistrar._lambda$getComponents$0(container);
  }
}

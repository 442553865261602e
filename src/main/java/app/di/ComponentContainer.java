/*
 * Restricts a component to the dependencies it declared, in front of a shared runtime
 * HealthContext. The constructor sorts the component's Dependency list into read-only sets by
 * injection code and type. Each of the four lookup methods checks its own set, throws
 * DependencyException naming the type if the type is absent, and otherwise delegates to the
 * runtime. A component with published events is also granted EventPublisher, and that lookup
 * returns a new NoOpPublisher instead of the runtime's object.
 */
package app.di;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import app.events.EventPublisher;
import com.google.firebase.components.DependencyException;
import com.google.firebase.inject.Provider;

public final class ComponentContainer implements HealthContext {

  /**
   * Types allowed through getComponent: direct, non-set dependencies, plus EventPublisher when the
   * component publishes events.
   */
  public final Set declaredInterfaces;
  public final Set providerTypes;
  public final Set setTypes;
  public final Set setProviderTypes;
  /**
   * Every request that passes its declaration check is forwarded here, so the container adds
   * checks but resolves nothing itself.
   */
  public final HealthContext runtime;

  public ComponentContainer(Component component, HealthContext ref) {
    super();
    HashSet declaredInterfaces = new HashSet();
    HashSet providers = new HashSet();
    HashSet deferred = new HashSet();
    Set setTypes = new HashSet();
    Set setProviders = new HashSet();

    // sort each declared dependency by the way it is injected
    Iterator iterator = component.dependencies.iterator();
    while(true) {
      if(!iterator.hasNext()) {
        break;
      }

      Dependency dep = (Dependency)iterator.next();
      // Injection codes follow Dependency.toString (0 direct, 1 provider, 2 deferred), and type 2
      // means set. Example: type 2 with injection 1 goes to setProviders, and type 1 with
      // injection 1 goes to providers. An injection code of 2 goes to deferred whatever its type.
      boolean isDirectInjection = dep.injection == 0;
      boolean isSet = dep.type == 2;
      Class intf = dep.anInterface;
      if(isDirectInjection) {
        if(isSet) {
          setTypes.add(intf);
        }
        else {
          declaredInterfaces.add(intf);
        }
      }
      else if(dep.injection == 2) {
        deferred.add(intf);
      }
      else if(isSet) {
        setProviders.add(intf);
      }
      else {
        providers.add(intf);
      }
    }

    // EventPublisher is added even though no Dependency names it, so that a publishing component
    // can request it.
    if(!component.publishedEvents.isEmpty()) {
      declaredInterfaces.add(EventPublisher.class);
    }

    // The fields hold read-only views, so the membership checks below see only what this
    // constructor collected.
    this.declaredInterfaces = Collections.unmodifiableSet(declaredInterfaces);
    this.providerTypes = Collections.unmodifiableSet(providers);
    Collections.unmodifiableSet(deferred);
    this.setTypes = Collections.unmodifiableSet(setTypes);
    this.setProviderTypes = Collections.unmodifiableSet(setProviders);
    this.runtime = ref;
  }

  /**
   * Undeclared interfaces throw DependencyException naming the type.
   */
  @Override
  public final Object getComponent(Class interface_c) {
    if(!this.declaredInterfaces.contains(interface_c)) {
      StringBuilder message = new StringBuilder();
      message.append("Attempting to request an undeclared dependency ");
      message.append(interface_c);
      message.append(".");
      throw new DependencyException(message.toString());
    }

    // The runtime is queried before the EventPublisher test, so a runtime failure still surfaces
    // for that type.
    Object component = this.runtime.getComponent(interface_c);
    if(!interface_c.equals(EventPublisher.class)) {
      return component;
    }

    // a requested publisher is handed out as a publisher that does nothing
    EventPublisher publisher = (EventPublisher) component;
    return new NoOpPublisher();
  }

  @Override
  public final Provider getProvider(Class type) {
    // Only non-set dependencies with an injection code other than 0 and 2 pass this check.
    if(!this.providerTypes.contains(type)) {
      StringBuilder message = new StringBuilder();
      message.append("Attempting to request an undeclared dependency Provider<");
      message.append(type);
      message.append(">.");
      throw new DependencyException(message.toString());
    }

    return this.runtime.getProvider(type);
  }

  @Override
  public final Set getComponentSet(Class type) {
    // Only set-typed dependencies with direct injection (code 0) pass this check.
    if(!this.setTypes.contains(type)) {
      StringBuilder message = new StringBuilder();
      message.append("Attempting to request an undeclared dependency Set<");
      message.append(type);
      message.append(">.");
      throw new DependencyException(message.toString());
    }

    return this.runtime.getComponentSet(type);
  }

  @Override
  public final Provider getSetProvider(Class type) {
    // Only set-typed dependencies with an injection code other than 0 and 2 pass this check.
    if(!this.setProviderTypes.contains(type)) {
      StringBuilder message = new StringBuilder();
      message.append("Attempting to request an undeclared dependency Provider<Set<");
      message.append(type);
      message.append(">>.");
      throw new DependencyException(message.toString());
    }

    return this.runtime.getSetProvider(type);
  }
}

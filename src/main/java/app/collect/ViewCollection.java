/*
 * Presents one of three backings as a single Collection, chosen once by the constructor that is
 * called: a list of weak references, a k_2 object, or the values of a map. Every method switches
 * on kind and casts backing to the type that constructor stored, so the two fields must always
 * stay paired. In the weak-reference form, add wraps each element, size drops cleared references
 * as it counts, and contains and remove compare against the referents. In the map form, removal
 * first goes through AbstractCollection and falls back to scanning entries and removing by key
 * when that throws UnsupportedOperationException.
 */
package app.collect;

import refs.ProgressOwner;

import java.lang.ref.WeakReference;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

import q3.k_2;
import q3.t_2;

public final class ViewCollection extends AbstractCollection {
  /**
   * Its runtime type depends on kind: ArrayList of WeakReference for 0, k_2 for 1, Map for 2.
   */
  public final Object backing;
  public final int kind;

  // kind: 0=weak-reference list, 1=k_2 values, 2=map values
  public ViewCollection() {
    this.kind = 0;
    // The weak-reference form always starts empty and grows only through add.
    this.backing = new ArrayList<Object>();
  }

  public ViewCollection(k_2 owner) {
    this.kind = 1;
    this.backing = owner;
  }

  public ViewCollection(Map map) {
    this.kind = 2;
    // A null map is rejected here, so the map branches never check for null.
    Objects.requireNonNull(map);
    this.backing = map;
  }

  @Override
  public int size() {
    switch (kind) {
      case 0:
        // Counting also removes cleared references from the list, so size changes the backing;
        // three references with one cleared returns 2 and leaves two in the list.
        ArrayList list = (ArrayList) backing;
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
          WeakReference ref = (WeakReference) iterator.next();
          if (ref.get() == null) {
            iterator.remove();
          }
        }
        return list.size();
      case 1:
        return ((k_2) backing).size();
      default:
        return ((Map) backing).size();
    }
  }

  @Override
  public boolean isEmpty() {
    switch (kind) {
      case 2:
        return ((Map) backing).isEmpty();
      default:
        // AbstractCollection.isEmpty calls size(), so for kind 0 this also prunes cleared
        // references.
        return super.isEmpty();
    }
  }

  @Override
  public boolean contains(Object element) {
    switch (kind) {
      case 0:
        boolean result = false;
        // Null is never searched for, because cleared references also return null from get and
        // would otherwise match.
        if (element != null) {
          ArrayList list = (ArrayList) backing;
          for (Object obj : list) {
            WeakReference ref = (WeakReference) obj;
            if (Intrinsics.areEqual(element, ref.get())) {
              result = true;
              break;
            }
          }
        }
        return result;
      case 2:
        return ((Map) backing).containsValue(element);
      default:
        // For kind 1 this is AbstractCollection's linear scan over iterator().
        return super.contains(element);
    }
  }

  @Override
  public boolean add(Object element) {
    switch (kind) {
      case 0:
        // Only a WeakReference is stored, so this collection alone does not keep the element
        // reachable.
        return ((ArrayList) backing).add(new WeakReference(element));
      default:
        // Fallback for the other kinds (UnsupportedOperationException)
        return super.add(element);
    }
  }

  @Override
  public boolean remove(Object element) {
    switch (kind) {
      case 0:
        boolean result = false;
        if (element != null) {
          ArrayList list = (ArrayList) backing;
          int size = list.size();
          boolean found = false;
          // Only the first matching referent is removed, and the loop stops right after
          // list.remove(i), so the cached size is never used once the list has shrunk.
          for (int i = 0; i < size; i++) {
            WeakReference ref = (WeakReference) list.get(i);
            if (Intrinsics.areEqual(element, ref.get())) {
              list.remove(i);
              result = true;
              found = true;
              break;
            }
          }
          result = found;
        }
        return result;
      case 2:
        // AbstractCollection.remove removes through iterator(); if that iterator refuses, the
        // catch scans the entries instead.
        try {
          return super.remove(element);
        } catch (UnsupportedOperationException e) {
          Map m = (Map) backing;
          Iterator iterator = m.entrySet().iterator();
          while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            // Guava's equal treats two nulls as equal, so a null value in the map can be removed.
            if (com.google.common.base.Objects.equal(element, entry.getValue())) {
              // Returning right away means the entry iterator is never advanced after the map
              // changes; only the first entry with that value goes.
              m.remove(entry.getKey());
              return true;
            }
          }
          return false;
        }
      default:
        return super.remove(element);
    }
  }

  @Override
  public boolean removeAll(Collection elements) {
    switch (kind) {
      case 2:
        try {
          Objects.requireNonNull(elements);
          return super.removeAll(elements);
        } catch (UnsupportedOperationException e) {
          // Fallback if unmodifiable
          HashSet keysToRemove = new HashSet();
          Map map = (Map) backing;
          Set entries = map.entrySet();
          Iterator iterator = entries.iterator();
          while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (elements.contains(entry.getValue())) {
              keysToRemove.add(entry.getKey());
            }
          }
          return map.keySet().removeAll(keysToRemove);
        }
      default:
        return super.removeAll(elements);
    }
  }

  @Override
  public boolean retainAll(Collection elements) {
    switch (kind) {
      case 2:
        try {
          Objects.requireNonNull(elements);
          return super.retainAll(elements);
        } catch (UnsupportedOperationException e) {
          // Keys whose values appear in elements are kept and all others dropped; for {a=1, b=2}
          // and elements {2}, only b remains and true is returned.
          HashSet keysToRetain = new HashSet();
          Map map = (Map) backing;
          Set entries = map.entrySet();
          Iterator iterator = entries.iterator();
          while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (elements.contains(entry.getValue())) {
              keysToRetain.add(entry.getKey());
            }
          }
          return map.keySet().retainAll(keysToRetain);
        }
      default:
        return super.retainAll(elements);
    }
  }

  @Override
  public void clear() {
    // Each kind clears its backing directly, so for kind 2 this empties the underlying map.
    switch (kind) {
      case 0:
        ((ArrayList) backing).clear();
        break;
      case 1:
        ((k_2) backing).clear();
        break;
      default:
        ((Map) backing).clear();
        break;
    }
  }

  @Override
  public Iterator iterator() {
    switch (kind) {
      case 0:
        // The raw iterator over WeakReference objects is handed to ProgressOwner rather than
        // returned as is.
        return new ProgressOwner(((ArrayList) backing).iterator());
      case 1:
        k_2 col = (k_2) backing;
        Map map = col.b();
        // If col.b() returns a map, its values are iterated; otherwise a q3.h built from col and 2
        // is used.
        return map != null ? map.values().iterator() : new q3.h(col, 2);
      default:
        Map map2 = (Map) backing;
        Set entries = map2.entrySet();
        // Entries rather than values() are iterated, wrapped in t_2.
        return new t_2(entries.iterator());
    }
  }
}

/*
 * Keeps a session's named Reference objects in a concurrent map and tracks which of them need
 * inserting, updating or deleting between checkpoints. assignVariable either stores a new
 * reference or copies the new expression into the existing one, then registers its listener.
 * remove detaches the listener and queues references that are not insertable for deletion.
 * getInserts and getUpdates are live filtered views over the map, while updateCounter clears every
 * update flag and empties the delete list, so callers should read inserts, updates and deletes
 * before calling it.
 */
package com.melrotia.dsji.shellobjects;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Hidden;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SymbolTable {

  private static final Log logger = LogFactory.getLog(SymbolTable.class);


  /**
   * Builds the key for an array element, e.g. name "a" and index 3 give "a[3]".
   */
  public static String getIndexRef(final String name, final int index) {
    return String.format("%s[%d]", name, index);
  }

  private final ConcurrentMap<String, Reference> variableMap = Maps.newConcurrentMap();
  /**
   * References taken out of the map that still need a delete; emptied by updateCounter but not by
   * reset.
   */
  private final List<Reference>                  deletedElements = Lists.newArrayList();
  private final AtomicLong                       counter = new AtomicLong(0);

  @Hidden
  public SymbolTable() {}

  private Map<String, Reference> getVariableMap() {
    return this.variableMap;
  }

  private List<Reference> getDeletedElements() {
    return this.deletedElements;
  }

  @Hidden
  public Reference assignVariable(final Reference newElement)
      throws StatementException {
    final String name = newElement.getName();
    Reference currElement;

    // For an existing name the stored Reference object keeps its identity and only its expression
    // is replaced, so holders of that reference see the new value; its listener is detached before
    // the change and added again below.
    if (isDefined(name)) {
      // There already is an element in the symbol table
      currElement = getReference(name);
      currElement.removeListener();
      currElement.setExpr(newElement.getExpr());
    }
    else {
      currElement = newElement;
      // Add element to symbol table
      getVariableMap().put(name, newElement);
    }

    // Add as change property listener
    currElement.addListener();

    // This is newElement only when the name was new; for an existing name newElement itself is
    // never stored.
    return currElement;
  }

  @Hidden
  public Reference getReference(final String name) {
    return getVariableMap().get(name);
  }

  @Hidden
  public GenericExpr getVariable(final String name) {
    final Reference retval = getReference(name);
    // Gives null when the name is not defined.
    return (retval == null) ? null : retval.getExpr();
  }

  @Hidden
  public Set<String> getVariableNames() {
    // The map's live key set, so later assignments and removals show through it.
    return getVariableMap().keySet();
  }

  @Hidden
  public Iterable<Reference> getDeletes() {
    return getDeletedElements();
  }

  @Hidden
  public Iterable<Reference> getInserts() {
    // Lazy view: each iteration re-reads the map, so it reflects the table at iteration time, not
    // at call time.
    return Iterables.filter(getVariableMap().values(), new Predicate<Reference>() {
      @Override
      public boolean apply(Reference reference) {
        return reference.isInsertableElement() && !reference.isReadOnly();
      }
    });
  }

  @Hidden
  public Iterable<Reference> getUpdates() {
    return Iterables.filter(getVariableMap().values(), new Predicate<Reference>() {
      @Override
      public boolean apply(Reference reference) {
        // All three must hold: flagged as updated since the last updateCounter, updatable, and not
        // read-only.
        return reference.isUpdated() && reference.isUpdatableElement() && !reference.isReadOnly();
      }
    });
  }

  public boolean isDefined(final String name) {
    return getVariableMap().containsKey(name);
  }

  @Hidden
  public void addToDeleteList(final Reference reference) {
    getDeletedElements().add(reference);
  }

  public boolean remove(final String name)
      throws StatementException {

    final Reference reference = getVariableMap().remove(name);
    if (reference != null) {
      reference.removeListener();
      // Insertable references are dropped without a delete entry; only the others go to the delete
      // list. A name with nothing stored returns false.
      if (!reference.isInsertableElement())
        addToDeleteList(reference);
      return true;
    }
    else {
      return false;
    }
  }

  @Hidden
  public void updateCounter() {
    getCounter().incrementAndGet();
    // Starts a fresh change set by clearing every update flag and the delete list; inserts are not
    // reset here, since getInserts depends only on isInsertableElement and isReadOnly.
    for (final Reference reference : getVariableMap().values())
      reference.resetUpdateStatus();
    getDeletedElements().clear();
  }

  @Hidden
  private AtomicLong getCounter() {
    return this.counter;
  }

  @Hidden
  public void reset()
      throws StatementException {
    // Listeners are detached before the map is cleared, and cleared references are not added to
    // the delete list.
    for (final Reference reference : getVariableMap().values()) {
      reference.removeListener();
    }
    getVariableMap().clear();
  }
}

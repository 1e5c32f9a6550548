/*
 * Base for admins of connector-like shell objects in one group; it adds a list of ClientListener
 * callbacks to the group admin's name map. The count and the lookups all go through that name map,
 * and getClient and hasClient first reject a null or empty name.
 */
package com.talbetor.shellobjects;

import com.google.common.collect.Lists;
import com.talbetor.jmx.GroupSessionContext;
import com.melrotia.dsji.shellobjects.DsjiShellObject;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Hidden;
import com.melrotia.util.Utils;

import java.util.List;

public abstract class GenericConnectorAdmin<T extends DsjiShellObject>
  extends GroupShellAdmin<T> {

  /**
   * A plain list with no locking here. Listeners are only ever appended, and getClientListeners
   * hands callers the list itself.
   */
  private final List<ClientListener<T>> clientListeners = Lists.newArrayList();

  protected GenericConnectorAdmin(final GroupSessionContext groupSessionContext) {
    super(groupSessionContext);
  }

  @Hidden
  public void addClientListener(final ClientListener<T> listener) {
    getClientListeners().add(listener);
  }

  @Hidden
  public List<ClientListener<T>> getClientListeners() {return clientListeners;}

  @Hidden
  public int getCount() {
    return getNameMapSize();
  }

  @Hidden
  public T getClient(final String name) throws StatementException {
    Utils.checkNotNullOrEmpty(name, "Client name");
    return getFromNameMap(name);
  }

  @Hidden
  public boolean hasClient(final String name) {
    Utils.checkNotNullOrEmpty(name, "Client name");
    return containsName(name);
  }

}

/*
 * Creates and tears down RMI registries in this JVM, at most one per port, and keeps each one by
 * port number so it can later be unexported.
 */
package com.talbetor.bridge;

import com.google.common.collect.Maps;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Map;

public class RegistryManager {
    private final Map<Integer, Registry> registryMap = Maps.newConcurrentMap();

    private Map<Integer, Registry> getRegistryMap() {
        return this.registryMap;
    }

    public void createRegistry(final int port) throws RemoteException {
        // The lock makes the check and the create one step, so two callers for the same port
        // cannot both create a registry. A repeat call for a known port does nothing.
        synchronized (this.getRegistryMap()) {
            if (!this.getRegistryMap().containsKey(port)) {
                final Registry registry = LocateRegistry.createRegistry(port);
                this.getRegistryMap().put(port, registry);
            }
        }
    }

    public void removeRegistry(final int port) {
        synchronized (this.getRegistryMap()) {
            if (this.getRegistryMap().containsKey(port)) {
                final Registry registry = this.getRegistryMap().remove(port);
                try {
                    // Passing true forces the unexport even while calls on the registry are in
                    // progress.
                    UnicastRemoteObject.unexportObject(registry, true);
                } catch (final NoSuchObjectException e) {
                    // Already unexported; nothing left to release.
                }
            }
        }
    }
}

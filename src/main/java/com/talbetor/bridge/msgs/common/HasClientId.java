package com.talbetor.bridge.msgs.common;

/**
 * Carries the client-side id that picks the connector on the client, -1 when none was assigned.
 */
public interface HasClientId
{
    long getClientSideClientId();
}

/*
 * Implementers receive notification text through fireNotificationUpdate.
 */
package com.melrotia.dsji.util;

public interface UpdatesReported {

    void fireNotificationUpdate(String notificationText);
}

/*
 * Subclasses PushService unchanged; the boot receiver starts it by class name.
 */
package com.ixrelor.agri;

import com.push.client.PushService;

public class NotificationServiceNongye extends PushService {

}

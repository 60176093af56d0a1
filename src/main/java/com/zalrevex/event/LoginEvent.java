/*
 * Carries no data; one is posted on the default EventBus when a login succeeds.
 */
package com.zalrevex.event;

public class LoginEvent {
}

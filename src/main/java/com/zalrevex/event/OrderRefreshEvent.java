/*
 * Has no fields or methods, so its class alone is the message.
 */
package com.zalrevex.event;

public class OrderRefreshEvent {
}

/*
 * An empty class: subscribers can tell it apart only by its type.
 */
package com.zalrevex.event;

public class LogoutEvent {
}

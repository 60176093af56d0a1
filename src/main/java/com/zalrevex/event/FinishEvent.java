/*
 * An empty class with no fields, so only its type carries meaning.
 */
package com.zalrevex.event;

public class FinishEvent {
}

/*
 * An empty class with no payload; only its type carries meaning.
 */
package com.zalrevex.event;

public class UserInfoRefreshEvent {
}

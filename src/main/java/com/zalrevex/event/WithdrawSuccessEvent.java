/*
 * Holds no data at all, so receivers act on its type alone.
 */
package com.zalrevex.event;

public class WithdrawSuccessEvent {
}

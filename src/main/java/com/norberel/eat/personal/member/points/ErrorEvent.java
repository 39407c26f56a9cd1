/*
 * Carries a load status over EventBus; isError chooses between showing and hiding.
 */
package com.norberel.eat.personal.member.points;

import com.norberel.common.network.Status;

public final class ErrorEvent {
    public Status status;
    public boolean isError = false;
}

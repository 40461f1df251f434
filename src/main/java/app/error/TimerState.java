/*
 * Immutable timer snapshot with value-based equality, hashing and text form. The mask constructor
 * resets a field when its bit is set: bit 1 sets secondsRemaining to 0 and bit 2 sets isFinished
 * to false. For example, (5, true, 1) gives (0, true). The no-argument constructor passes mask 3,
 * which gives (0, false).
 */
package app.error;

import app.text.StringBuilderUtil;

public final class TimerState {
    public final long secondsRemaining;
    public final boolean isFinished;

    public TimerState(long secondsRemaining, boolean isFinished) {
        this.secondsRemaining = secondsRemaining;
        this.isFinished = isFinished;
    }

    public TimerState(long secondsRemaining, boolean isFinished, int mask) {
        this((mask & 1) != 0 ? 0L : secondsRemaining, (mask & 2) != 0 ? false : isFinished);
    }

    public TimerState() {
        this(0L, false, 3);
    }

    @Override
    public String toString() {
        return StringBuilderUtil.startBuilder("TimerState(secondsRemaining=").append(secondsRemaining)
                .append(", isFinished=").append(isFinished).append(')').toString();
    }

    @Override
    public int hashCode() {
        // Multiplying by 31 keeps states with the same seconds but a different finished flag
        // apart.
        return Long.hashCode(secondsRemaining) * 31 + (isFinished ? 1 : 0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TimerState)) {
            return false;
        }
        TimerState other = (TimerState) o;
        if (secondsRemaining != other.secondsRemaining) {
            return false;
        }
        if (isFinished != other.isFinished) {
            return false;
        }
        return true;
    }
}

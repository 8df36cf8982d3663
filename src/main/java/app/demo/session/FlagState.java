/*
 * Holds a boolean flag with a freeze mode. save() records the flag, forces it true and freezes it,
 * so toggle, activate, reset and clearIfDirty leave it alone until restore() puts the saved value
 * back. activate(0) marks the flag dirty so that a later clearIfDirty can undo it.
 */
package app.demo.session;

public abstract class FlagState {
    private boolean current = false;
    private boolean saved;
    private boolean frozen = false;
    private boolean dirty = false;

    protected FlagState() {
    }

    public final void toggle() {
        if (!this.frozen) {
            this.current = !this.current;
            this.dirty = false;
        }
    }

    public final void activate(int n) {
        if (!this.frozen) {
            this.current = true;
        }
        // The dirty mark is updated even while frozen, so activate(0) during a freeze still lets
        // clearIfDirty clear the restored flag after restore().
        if (n == 0) {
            this.dirty = true;
        } else {
            this.dirty = false;
        }
    }

    public final void reset() {
        if (!this.frozen) {
            this.current = false;
            this.dirty = false;
        }
    }

    public final void clearIfDirty() {
        if (!this.frozen && this.dirty) {
            this.current = false;
            this.dirty = false;
        }
    }

    public final void save() {
        this.saved = this.current;
        this.frozen = true;
        this.current = true;
    }

    public final void restore() {
        this.current = this.saved;
        this.frozen = false;
    }

    public final boolean isCurrent() {
        return this.current;
    }
}

package unnamed;

/**
 * Wraps a delegate item but reports itself disabled: isEnabled returns false whatever the delegate
 * holds.
 */
public final class SessionDelegateWrapper implements SessionDelegate {
    public final AlwaysTrueItem delegate;

    public SessionDelegateWrapper(AlwaysTrueItem result) {
        this.delegate = result;
    }

    @Override
    public final boolean isEnabled() {
        return false;
    }

    @Override
    public final AlwaysTrueItem getDelegate() {
        return this.delegate;
    }
}

package jp.ad.overlay;

final class AdStatusHolder {
// ===========================================================
// Fields
// ===========================================================

    private AdStatus state;

// ===========================================================
// Constructors
// ===========================================================
    private AdStatusHolder(AdLoader owner) {
        // Every holder starts in Initialize, which tryWait accepts.
        state = AdStatus.Initialize;
    }

    // Accessible overload of the private constructor
    AdStatusHolder(AdLoader owner, byte marker) {
        this(owner);
    }

// ===========================================================
// Getter & Setter
// ===========================================================

    /**
     * Get the current state from outside
     *
     * @return current ad acquisition state
     */
    public final AdStatus getState() {
        // Reads, writes and tryWait share this lock, so tryWait's check-and-set cannot interleave
        // with setState.
        synchronized (this) {
            return state;
        }
    }

    /**
     * Ad acquisition State change
     *
     * @param state : current ad acquisition state
     */
    public final void setState(AdStatus state) {
        synchronized (this) {
            this.state = state;
        }
    }

// ===========================================================
// Methods
// ===========================================================

    /**
     * Change the ad acquisition state to acquisition preparation state (Do not acquire if the acquisition operation is in progress)
     *
     * @return true: The state was changed to the acquisition preparation state in this method.
     * false: Already in acquisition preparation state or Since acquisition operation was in progress, the state is not changed here.
     */
    public final boolean tryWait() {
        synchronized (this) {
            boolean result = false;

            // Only Initialize, Received, Failed and Cancelling may move to Waiting. All other
            // states return false and stay unchanged.
            switch (state) {
                case Initialize:
                case Received:
                case Failed:
                case Cancelling:
                    result = true;
                    break;
            }

            if (result) {
                state = AdStatus.Waiting;
            }

            return result;
        }
    }

}

// Stand-in for Forge 1.7.10 (FML): base of the events posted on an EventBus.
package cpw.mods.fml.common.eventhandler;

public class Event {

    private boolean canceled;

    /** Events that may be canceled override this. */
    public boolean isCancelable() {
        return false;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) {
            throw new IllegalStateException(getClass().getName() + " cannot be canceled");
        }
        canceled = cancel;
    }
}

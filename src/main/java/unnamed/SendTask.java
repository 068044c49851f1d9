/*
 * Sends one request on a task and reports its outcome. run dispatches the packet through
 * RequestQueue, using dispatchTo when handler is set, and hands the boolean result to the request
 * itself when it is a BooleanListener. Any exception hides the progress indicator. Outside the
 * silent start-up case, FormPacket requests then go to ErrorLog.handleException, and all others
 * show a notice.
 */
package unnamed;

import FenmeTor.CommandManager;
import FenmeTor.FenmeTorMidlet;

public final class SendTask extends Task implements Executable {
    private Packet request;
    ServerConnection handler;
    
    private SendTask(Packet p, ScreenHandler handler) {
        ResourceStore.getString((short) 310);
        this.request = p;
        System.currentTimeMillis();
    }
    
    public SendTask(Packet p) {
        this(p, null);
    }
    
    public final void run() {
        try {
            boolean result;
            if(this.handler != null) {
                result = RequestQueue.dispatchTo(this.request, this.handler);
            } else {
                result = RequestQueue.dispatch(this.request);
            }
            // Only BooleanListener requests learn the result; others just return.
            if(!(this.request instanceof BooleanListener)) {
                return;
            }
            ((BooleanListener)this.request).onChanged(result);
            return;
        } catch(Exception ex) {
            CommandManager.hideProgress();
            // Failures stay silent while StartState is current and no requests are pending.
            if(FenmeTorMidlet.getInstance().getStateManager().getCurrentState() instanceof StartState && !RequestQueue.hasPending()) {
                return;
            }
                if(this.request instanceof FormPacket) {
                    new StringBuffer(String.valueOf(ResourceStore.getString((short) 306))).append('\n')
                            .append(this.request.getClass().toString()).toString();
                    ErrorLog.handleException(ex);
                } else {
                    FenmeTorMidlet.getInstance().showNotice(ResourceStore.getString((short) 296));
                }
        }
    }
}

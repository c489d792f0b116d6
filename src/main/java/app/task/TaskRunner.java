/*
 * Starts RequestTask async tasks with the shared listener, and keeps the latest task for each
 * FunCode in a static map. getInstance returns the single instance held by TaskRunnerHolder.
 */
package app.task;

import android.os.AsyncTask;

import java.util.HashMap;

import app.exception.funcode.FunCode;
import app.plugin.sdk.exception.funcode.TaskProcessor;
import app.hud.HudCallback;
import com.galravex.pay.net.request.BaseRequest;
import app.plugin.sdk.util.async.RequestTask;

public final class TaskRunner{
	
    public BaseRequest listener = null;
    public static HashMap tasks = new HashMap();
    
    public static TaskRunner getInstance() {
    	return (TaskRunnerHolder.INSTANCE);
    }
    
    public final void setListener(BaseRequest l) {
        this.listener = l;
    }
    
    /**
     * setListener should be called first, or the task gets a null listener.
     */
    public final void execute(TaskProcessor processor, FunCode funcode, HudCallback callback, String... args){
        AsyncTask task = new RequestTask(listener, processor, funcode, callback);
        task.execute(args);
        
        // A later run with the same FunCode replaces the earlier entry. VOUCHER_GET and
        // PREPAY_TRANS stay separate keys despite sharing a code.
        tasks.put(funcode, task);
    }
}

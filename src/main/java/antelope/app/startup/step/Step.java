/*
 * Base for one startup step. setupStep binds the step's type and director, and process runs the
 * subclass's processInner; run lets a step also be used as a Runnable.
 */
package antelope.app.startup.step;

import android.os.Handler;

import antelope.app.startup.director.StartupDirector;

public abstract class Step implements Runnable{
	protected int thisStepType;
	protected StartupDirector director;

	protected Handler messageHandler;
	protected int messageWhat;
	
	public void run(){
		process();
	}
	
	public final void setupStep(int type, StartupDirector startupDirector){
		thisStepType = type;
		director = startupDirector;
	}

	protected abstract boolean processInner();
	
	public final boolean process(){
		Thread currentThread = null;
		int oldPriority = Thread.NORM_PRIORITY;
		// Only when a handler is attached does the step raise the thread's priority while it
		// works. It then posts the boxed result as the message object with messageWhat and
		// restores the old priority.
		if(messageHandler != null){
			currentThread = Thread.currentThread();
			oldPriority = currentThread.getPriority();
			currentThread.setPriority(Thread.MAX_PRIORITY);
		}
		
		boolean result = processInner();
		
		if(messageHandler != null){
			messageHandler.obtainMessage(messageWhat, result).sendToTarget();
			currentThread.setPriority(oldPriority);
		}
		
		return result;
	}
}

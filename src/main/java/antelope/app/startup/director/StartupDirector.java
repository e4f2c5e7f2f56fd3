/*
 * Runs startup steps one after another. beginInitSteps gets the step-type sequence from the
 * IStepFactory singleton, then creates each step, binds it to this director and runs it on the
 * calling thread.
 */
package antelope.app.startup.director;

import android.os.Handler;
import android.os.Message;

import antelope.app.startup.step.IStepFactory;
import antelope.app.startup.step.Step;

public class StartupDirector implements Handler.Callback {
	public static StartupDirector initStartupDirector(){
		StartupDirector director = new StartupDirector();
		return director;
	}
	
	public boolean beginInitSteps(){
		IStepFactory factory = IStepFactory.getInstance();
		// If no factory implementation could be loaded, no steps run and startup still reports
		// success.
		if(factory != null){
			int[] sequences = factory.getStarupTypeSequence();
			for(int oneSeq : sequences){
				Step step = factory.createNewStep(oneSeq, this);
				step.setupStep(oneSeq, this);
				boolean result = step.process();
				// The first false result stops the sequence, so the steps after it never run.
				if(result == false) return false;
			}
		}
		return true;
	}

	@Override
	public boolean handleMessage(Message msg) {
		//Handler messages are not handled here
		return false;
	}
}

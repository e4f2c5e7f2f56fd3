/*
 * Abstract source of startup steps, located at runtime. getInstance loads a fixed implementation
 * class by name through the application's class loader and caches the single instance. The
 * director then calls getStarupTypeSequence once, and createNewStep once for each type returned.
 */
package antelope.app.startup.step;

import antelope.app.BaseApplicationImpl;
import antelope.app.startup.director.StartupDirector;

public abstract class IStepFactory {
	private static IStepFactory stepFactory;
	/**
	 * Set after the first lookup whether it succeeded or not. A missing or failing implementation
	 * is not looked up again, and every later call returns null.
	 */
	private static boolean tryloaded = false;
	
	public static IStepFactory getInstance(){
		if(tryloaded) return stepFactory;
		
		Class<? extends IStepFactory> factory = null;
		try{
			factory = (Class<? extends IStepFactory>) BaseApplicationImpl.class.getClassLoader().loadClass("cn.selrorio.common.StepFactoryImpl");
		}catch(ClassNotFoundException e){
		}
		
		// A class that is not found leaves factory null. An instantiation failure is only printed,
		// so in both cases getInstance returns null.
		if(factory != null){
			try {
				stepFactory = factory.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		tryloaded = true;
		return stepFactory;
	}
	/**
	 * @return startup step types, run in this order at startup
	 */
	public abstract int[] getStarupTypeSequence();
	
	/**
	 * @param type sequence type you return in {@link antelope.app.startup.step.IStepFactory#getStarupTypeSequence()}
	 */
	public abstract Step createNewStep(int type, StartupDirector parent);
}

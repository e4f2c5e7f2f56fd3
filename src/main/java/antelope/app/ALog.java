/*
 * Declares an empty logging class with no members or behavior.
 */
package antelope.app;

public class ALog {

}

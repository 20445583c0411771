// Stand-in for SMSSDK's EventHandler, written from the app's callers.
package cn.smssdk;

/**
 * Told the outcome of each SMSSDK request, on a background thread.
 */
public class EventHandler {

	/**
	 * result is SMSSDK.RESULT_COMPLETE or SMSSDK.RESULT_ERROR; on an error data is a Throwable.
	 */
	public void afterEvent(int event, int result, Object data) {
	}
}

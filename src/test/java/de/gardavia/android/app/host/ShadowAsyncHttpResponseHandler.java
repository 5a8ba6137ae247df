package de.gardavia.android.app.host;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;

/**
 * Part of the JVM host, not of the app: the HTTP library's answers reach the main thread through a
 * handler that holds the response handler weakly. Android's main thread takes them at once; a test
 * runs its main looper only now and then, and a garbage collection in between would drop them. The
 * response handlers of a test are therefore kept until the test ends (robolectric.properties).
 */
@Implements(AsyncHttpResponseHandler.class)
public class ShadowAsyncHttpResponseHandler {
	/**
	 * Strong references, so a collection cannot drop a handler that is still waiting for the
	 * looper. The list grows only until the reset that ends the test.
	 */
	private static final List<Object> KEPT = new ArrayList<Object>();

	@RealObject
	private AsyncHttpResponseHandler realHandler;

	@Implementation
	protected void __constructor__() {
		// The real constructor runs first, so the handler is kept only after it is fully built.
		Shadow.invokeConstructor(AsyncHttpResponseHandler.class, realHandler);
		// Every access to KEPT holds its lock, since ArrayList has no locking of its own.
		synchronized (KEPT) {
			KEPT.add(realHandler);
		}
	}

	/**
	 * Robolectric runs this between tests, so no handler outlives the test that made it.
	 */
	@Resetter
	public static void reset() {
		synchronized (KEPT) {
			KEPT.clear();
		}
	}
}

/*
 * Submits ten StringTask jobs to a cached thread pool through an ExecutorCompletionService and
 * prints their results, then shuts the pool down.
 */
package name.fenvotia.test;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConcurrenceMainTest {
	public static void main(String[] args) throws ExecutionException,
			InterruptedException {
		ExecutorService threadPool = Executors.newCachedThreadPool();
		ExecutorCompletionService<Object> pool = new ExecutorCompletionService<Object>(
				threadPool);
		for (int i = 0; i < 10; i++) {
			pool.submit(new StringTask(i + " "));
		}
		for (int i = 0; i < 10; i++) {
			// take blocks until some task finishes, so results print in completion order, which
			// can differ from the submission order "0 " to "9 ".
			System.out.println(pool.take().get());
		}
		threadPool.shutdown();
	}

}

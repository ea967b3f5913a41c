// Stands in for the platform simulator toolkit's realm: an engine, its node manager and the
// executor thread on which the node manager's work runs.
package org.daldaren.simulator.toolkit;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

public abstract class StandardRealm<Node, Engine> {

	private final Engine engine;
	private final String id;
	private final ThreadPoolExecutor executor;

	/** The one thread of the executor. */
	protected volatile Thread executorThread;

	protected final StandardNodeManager<Node, Engine> nodeManager;

	public StandardRealm(Engine engine, String id) {
		this.engine = engine;
		this.id = id;
		this.executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), r -> {
			Thread t = new Thread(r, "Realm " + id);
			t.setDaemon(true);
			executorThread = t;
			return t;
		});
		executor.prestartCoreThread();
		this.nodeManager = createManager();
	}

	protected abstract StandardNodeManager<Node, Engine> createManager();

	public abstract Logger getLogger();

	public Engine getEngine() {
		return engine;
	}

	public String getId() {
		return id;
	}

	public StandardNodeManager<Node, Engine> getNodeManager() {
		return nodeManager;
	}

	/** Runs the work later on the executor thread; a failure is logged. */
	public void asyncExec(Runnable runnable) {
		executor.execute(() -> {
			try {
				runnable.run();
			} catch (Throwable t) {
				getLogger().error("Realm " + id + " task failed", t);
			}
		});
	}

	/** Ends the executor after the work already queued. */
	public void close() {
		executor.shutdown();
	}
}

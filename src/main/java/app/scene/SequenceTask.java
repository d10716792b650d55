/*
 * Polls a group of task chains side by side and reports ready once each chain has run out.
 */
package app.scene;

import java.util.ArrayList;

/**
 * Runs a list of tasks together: each poll advances every unfinished one, and a task that is
 * ready hands over to the task chained behind it (its parent, as DelayFadeTask wraps a fade).
 * Ready once every chain has finished.
 */
public final class SequenceTask extends Task {

	public final ArrayList<Task> tasks;

	public SequenceTask(ArrayList tasks) {
		super(null);
		// Null entries of the given list are skipped, so every stored slot starts out non-null.
		this.tasks = new ArrayList<>();
		for (Object task : tasks) {
			if (task != null) {
				this.tasks.add((Task) task);
			}
		}

		this.errorCode = "SequenceTask";
	}

	@Override
	public final boolean isReady() {
		for (int i = 0; i < this.tasks.size(); ++i) {
			Task task = this.tasks.get(i);
			// A finished task is replaced without being polled again. A chain whose last task has
			// no parent leaves a null slot, and one poll advances each chain at most one step. An
			// empty list is ready on the first poll.
			if (task != null && (task.finished || task.isReady())) {
				this.tasks.set(i, task.parent);
			}
		}

		for (Task task : this.tasks) {
			if (task != null) {
				return false;
			}
		}

		return true;
	}
}

/*
 * Single shared scheduler that keeps AnimationTickers in an ItemQueue and ticks them in queue
 * order. Each runTasks call walks the queue once and passes the same time value to every unpaused
 * task. Tasks whose onTick returns false are removed and disposed during the walk.
 */
package unnamed;

public class TaskScheduler {
    public ItemQueue tasks =
        new ItemQueue(ItemQueue.MODE_MULTI);
    private static TaskScheduler instance = null;

    /**
     * Creates the one instance on first use; synchronized so that concurrent first calls still
     * share it.
     */
    public static synchronized TaskScheduler getInstance() {
        if (instance==null) {
            instance = new TaskScheduler();
        }
        return instance;
    }


    private TaskScheduler() {
    }

    /**
     * Passing null returns the first task, and otherwise the task after the given one.
     */
    public AnimationTicker nextTask(AnimationTicker task){
        return (AnimationTicker)tasks.nextForward(task);
    }

    public void addTask(AnimationTicker t){
      tasks.add(t);
    }

    public boolean runTasks(int t) {
        boolean hasTasks=false;
        AnimationTicker task=nextTask(null);
        while (task!=null) {
            boolean delTask = false;

            if (!task.paused) {
                try {
                    // A task is dropped when onTick returns false; one that throws is kept.
                    // Paused tasks are kept and skipped.
                    delTask = !task.onTick(t);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    Log.logError("schedule:" + e.toString());
                }
            }

            // The successor is fetched before a possible removal, so the walk does not step from a
            // task that has just left the queue.
            AnimationTicker next=nextTask(task);

            if (delTask) {
                tasks.remove(task);
                task.dispose();
            }
            task=next;
            // Set for every task visited, paused or removed alike, so the result is true whenever
            // the queue held any task at the start of the pass.
            hasTasks=true;
        }
        return hasTasks;
    }
}

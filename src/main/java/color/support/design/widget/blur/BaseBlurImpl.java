/*
 * Base for blur implementations, holding the blur options and a list of AsyncTasks; cancel calls
 * cancel(true) on each listed task, interrupting any that are running, then empties the list.
 */
package color.support.design.widget.blur;

import android.os.AsyncTask;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 统一 {@link #tasks} 列表，方便管理和取消模糊任务
 *
 */
abstract class BaseBlurImpl implements BlurImpl {
    final List tasks = new LinkedList();
    final BlurOptions options;

    public BaseBlurImpl(BlurOptions options) {
        this.options = options;
    }

    @Override
    public void cancel() {
        for (Iterator iterator = tasks.iterator(); iterator.hasNext();) {
            AsyncTask task = (AsyncTask) iterator.next();
            task.cancel(true);
        }
        tasks.clear();
    }

}

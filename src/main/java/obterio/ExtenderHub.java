/*
 * The Composite keeps its registered LogExtenders in a list guarded by that list's lock and
 * publishes a fresh array snapshot after each change. onExtend goes through broadcaster, which
 * loops over the current snapshot without locking, so changes made during a broadcast only affect
 * later calls.
 */
package obterio;

import java.util.ArrayList;
import java.util.List;

/**
 * A container cradles {@link LogExtender} that is also a {@link LogExtender}
 */
public interface ExtenderHub extends LogExtender, ExtenderContainer {

    public static class Composite implements ExtenderHub {

        public final List<LogExtender> extenders = new ArrayList<LogExtender>();
        public final LogExtender[] EMPTY = {};
        /**
         * volatile so other threads see each newly published array; a published array is never
         * changed afterwards.
         */
        public volatile LogExtender[] snapshot = EMPTY;

        @Override
        public void add(LogExtender extender) {
            if (extender == null)
                throw new NullPointerException("extender == null");

            synchronized (extenders) {
                // The same extender may be added twice, and it is then called twice per broadcast.
                extenders.add(extender);
                snapshot = extenders.toArray(new LogExtender[extenders.size()]);
            }
        }

        @Override
        public void remove(LogExtender extender) {
            synchronized (extenders) {
                // List.remove drops only the first occurrence; removing an unknown extender leaves
                // the snapshot as it is.
                if (!extenders.remove(extender))
                    return;
                snapshot = extenders.toArray(new LogExtender[extenders.size()]);
            }
        }

        @Override
        public void clear() {
            synchronized (extenders) {
                extenders.clear();
                snapshot = EMPTY;
            }
        }

        @Override
        public void onExtend(List<String> details, Thread thread) {
            broadcaster.onExtend(details, thread);
        }


        public final LogExtender broadcaster = new LogExtender() {
            @Override
            public void onExtend(List<String> details, Thread thread) {
                // Read once into a local, so one broadcast uses a single consistent array.
                LogExtender[] snapshot = Composite.this.snapshot;
                for (LogExtender extender : snapshot) {
                    extender.onExtend(details, thread);
                }
            }
        };
    }
}

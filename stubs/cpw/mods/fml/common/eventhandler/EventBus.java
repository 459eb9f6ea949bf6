// Stand-in for Forge 1.7.10 (FML), written from this mod's callers: register finds the
// @SubscribeEvent methods of an object; post calls those whose parameter fits, higher priority
// first, and stops once the event is canceled.
package cpw.mods.fml.common.eventhandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EventBus {

    private final List<Handler> handlers = new ArrayList<Handler>();

    public void register(Object target) {
        for (Method method : target.getClass().getMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            if (subscribe != null && method.getParameterTypes().length == 1) {
                method.setAccessible(true);
                handlers.add(new Handler(target, method, subscribe.priority()));
            }
        }
        // A stable sort keeps registration order within one priority.
        Collections.sort(handlers, new Comparator<Handler>() {
            @Override
            public int compare(Handler a, Handler b) {
                return a.priority.compareTo(b.priority);
            }
        });
    }

    /** @return true when a handler canceled the event */
    public boolean post(Event event) {
        for (Handler handler : new ArrayList<Handler>(handlers)) {
            if (event.isCanceled()) {
                break;
            }
            if (!handler.method.getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            try {
                handler.method.invoke(handler.target, event);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                if (cause instanceof Error) throw (Error) cause;
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return event.isCanceled();
    }

    private static final class Handler {
        final Object target;
        final Method method;
        final EventPriority priority;

        Handler(Object target, Method method, EventPriority priority) {
            this.target = target;
            this.method = method;
            this.priority = priority;
        }
    }
}

package app.scheduler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import h.b.m_2;
import h.b.o_2;
import h.b.x.a;

public class Schedulers {
    @Nullable
    public static Schedulers instance;

    /**
     * Creates one shared instance lazily; synchronized so concurrent first calls cannot create
     * two.
     */
    public static synchronized Schedulers getInstance() {
        if (instance == null) {
            instance = new Schedulers();
        }
        return instance;
    }

    @NonNull
    public <T> m_2<T, T> applySchedulers() {
        return upstream -> upstream.b(ioScheduler()).a(mainScheduler());
    }

    @NonNull
    public o_2 ioScheduler() {
        return a.b();
    }

    @NonNull
    public o_2 mainScheduler() {
        return h.b.q.b.a.a();
    }
}

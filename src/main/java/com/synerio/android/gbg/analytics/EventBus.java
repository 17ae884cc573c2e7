/*
 * Provides an in-process publish/subscribe channel over one RxJava PublishSubject, shared through
 * a single static instance. Posters send a bare string key, a key with an Integer, or a key with a
 * String. Each subscribe method listens to the whole stream, keeps only items of its own kind
 * whose key equals the given one, and calls the listener on the Android main thread. Subscribers
 * receive only items posted after they subscribe, and the returned Disposable must be disposed to
 * stop delivery.
 */
package com.synerio.android.gbg.analytics;

public class EventBus {

    private static final EventBus instance = new EventBus();
    private final io.reactivex.subjects.PublishSubject<Object> subject;

    private EventBus() {
        subject = io.reactivex.subjects.PublishSubject.create();
    }

    private io.reactivex.Flowable<Object> observable() {
        // Each call makes a new Flowable over the shared subject; with LATEST, a subscriber that
        // falls behind keeps only the newest pending item and drops older ones.
        return subject.toFlowable(io.reactivex.BackpressureStrategy.LATEST);
    }

    public static EventBus getInstance() {
        return instance;
    }


    private void post(Object o) {
        subject.onNext(o);
    }

    public void postIntEvent(String key, Integer value) {
        post(new IntEvent(key, value));
    }

    public void postEvent(String key) {
        // The key string itself is the event, so subscribeEvent matches it by the type String.
        post(key);
    }

    public void postPairEvent(String key, String value) {
        post(new PairEvent(key, value));
    }

    public io.reactivex.disposables.Disposable subscribeIntEvent(String key, IntListener intListener) {
        return observable()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    // Items of other kinds, such as plain string keys or PairEvent, pass this
                    // filter unseen, so an int subscriber never fires for them even when the key
                    // is the same.
                    if (s instanceof EventBus.IntEvent) {
                        EventBus.IntEvent e = (EventBus.IntEvent) s;
                        if (e.key.compareTo(key) == 0) {
                            // A null listener still subscribes, but matching events are then
                            // dropped.
                            if (intListener != null) {
                                intListener.accept(e.value);
                            }
                        }
                    }
                });
    }

    public io.reactivex.disposables.Disposable subscribeEvent(String key, Callback callback) {
        return observable()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    if (o instanceof String) {
                        String s = (String) o;
                        if (s.compareTo(key) == 0) {
                            if (callback != null) {
                                callback.run();
                            }
                        }
                    }

                });
    }


    public io.reactivex.disposables.Disposable subscribePairEvent(String key, EventBus.StringListener stringListener) {
        return observable()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    if (s instanceof EventBus.PairEvent) {
                        EventBus.PairEvent e = (EventBus.PairEvent) s;
                        if (e.key.compareTo(key) == 0) {
                            if (stringListener != null) {
                                stringListener.accept(e.value);
                            }
                        }
                    }
                });
    }

    public interface Callback {
        void run();
    }

    public interface IntListener {
        void accept(Integer value);
    }
    public interface StringListener {
        void accept(String value);
    }

    public class IntEvent {
        public String key;
        public Integer value;

        public IntEvent(String key, Integer value) {
            this.key = key;
            this.value = value;
        }
    }

    public class PairEvent {
        public String key;
        public String value;
        public PairEvent(String key, String value){
            this.key = key;
            this.value = value;
        }
    }

}

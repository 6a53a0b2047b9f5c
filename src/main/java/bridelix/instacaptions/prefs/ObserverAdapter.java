/*
 * Base observer for RxJava streams that adds each subscription to a shared CompositeDisposable, so
 * disposing that composite cancels every stream it observes. Subclasses override only the
 * callbacks they need, since onNext, onError and onComplete do nothing by default.
 */
package bridelix.instacaptions.prefs;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import kotlin.jvm.internal.Intrinsics;

public abstract class ObserverAdapter <T> implements Observer<T> {

    private CompositeDisposable compositeDisposable;

    public ObserverAdapter(CompositeDisposable compositeDisposable) {
        Intrinsics.checkParameterIsNotNull(compositeDisposable, "compositeDisposable");
        this.compositeDisposable = compositeDisposable;
    }

    /**
     * registers the subscription in the composite so it is disposed with it
     */
    @Override
    public void onSubscribe(Disposable d) {
        Intrinsics.checkParameterIsNotNull(d, "d");
        CompositeDisposable compositeDisposable = this.compositeDisposable;
        if (compositeDisposable != null)
            compositeDisposable.add(d);
    }

    @Override
    public void onNext(T t) {
    }

    /**
     * By default an error ends the stream with no further action; override this to react to it.
     */
    @Override
    public void onError(Throwable e) {
        Intrinsics.checkParameterIsNotNull(e, "e");
    }

    @Override
    public void onComplete() {
    }
}

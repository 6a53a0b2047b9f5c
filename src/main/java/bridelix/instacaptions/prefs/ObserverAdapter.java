package bridelix.instacaptions.prefs;

import a.a.l;

import b.c.b.c_2;

/**
 * Base observer whose callbacks do nothing except register each subscription with the given
 * composite; subclasses override only the callbacks they need.
 */
public abstract class ObserverAdapter <T> implements l<T> {

    private a.a.b.a_2 compositeDisposable;

    public ObserverAdapter(a.a.b.a_2 compositeDisposable) {
        c_2.b(compositeDisposable, "compositeDisposable");
        this.compositeDisposable = compositeDisposable;
    }

    /**
     * registers the subscription in the composite so it is disposed with it
     */
    @Override
    public void a(a.a.b.b_2 d) {
        c_2.b(d, "d");
        a.a.b.a_2 compositeDisposable = this.compositeDisposable;
        if (compositeDisposable != null)
            compositeDisposable.a(d);
    }

    @Override
    public void a_(T t) {
    }

    /**
     * Errors are dropped unless a subclass overrides this.
     */
    @Override
    public void a(Throwable e) {
        c_2.b(e, "e");
    }

    @Override
    public void g_() {
    }
}

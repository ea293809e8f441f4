/*
 * Runs delayed or repeating callbacks on the Android main thread with RxJava. One Disposable is
 * kept for the timer and one for the interval, so cancel can stop both. Each new timer or interval
 * replaces the stored handle of its kind, so cancel reaches only the latest of each.
 */
package com.neusoft.jilinpmi.utils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class RxTimer {

    private Disposable mDisposable;
    private Disposable mDisposable2;
    public interface RxAction {
        public void action(long number);
    }

    public interface RxNetwork{
        public void networkCB(boolean isRetry);
    }

    /**
     * milliseconds毫秒后执行next操作
     *
     * @param milliseconds 延迟毫秒数
     * @param action       回调
     */
    public void timer(long milliseconds, final RxAction action) {
        // Emits a single 0 after the delay and delivers it to action on the main thread. It then
        // completes and disposes itself.
        Observable.timer(milliseconds, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(Long number) {
                        if (action != null) {
                            action.action(number);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        mDisposable.dispose();
                    }

                    @Override
                    public void onComplete() {
                        mDisposable.dispose();
                    }
                });
    }

    public void interval(long intervalTime, final RxAction action) {
        // Emits 0, 1, 2 and so on every intervalTime ms, the first after one full interval. It
        // never completes, so only cancel stops it.
        Observable.interval(intervalTime, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable2 = d;
                    }

                    @Override
                    public void onNext(Long number) {
                        if (action != null) {
                            action.action(number);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }

                });
    }
    public void cancel() {
        // Both handles are checked, so cancel does nothing harmful when nothing was started or the
        // timer already finished.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
        if (mDisposable2 != null && !mDisposable2.isDisposed()){
            mDisposable2.dispose();
        }
    }
}

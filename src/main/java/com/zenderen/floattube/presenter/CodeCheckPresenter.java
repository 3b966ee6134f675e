package com.zenderen.floattube.presenter;

import c.a.g_2;

import com.base.lib.remote.check.CodeChecker;
import com.zenderen.floattube.activity.MainActivity;
import com.zenderen.floattube.utils.ThreadUtils;
import com.zenderen.playtube.R;

import java.util.concurrent.Callable;

public class CodeCheckPresenter extends BasePresenter<CodeCheckView> {
    private MainActivity activity;

    public CodeCheckPresenter(MainActivity context, CodeCheckView v) {
        super(v);
        activity = context;
    }

    /**
     * Runs CodeChecker.check on ThreadUtils.io() with the activity, an encoded string and the
     * disallow_code array. The boolean result goes to showCodeCheck.
     */
    public void checkCode() {
        getDisposables().a(c.a.f_2.a((Callable<g_2<Boolean>>) new Callable<g_2<Boolean>>() {
            @Override
            public g_2<Boolean> call() throws Exception {
                return query();
            }
            public g_2<Boolean> query() throws Exception{
                boolean b = CodeChecker.check(activity, "XvOLlZBiHvHh1VQrT9K6CMcWGe+lmwza5LIZS9MwCS8qRM0mkrbXiHuYKqUtXR8Pdn8YPPCfYJ3XjmINz9wJqgEOKjudZ3L/", R.array.disallow_code);
                return c.a.f_2.a(Boolean.valueOf(b));
            }
        }).a(ThreadUtils.io()).c(new c.a.f.b_2<Boolean>() {
            @Override
            public void a_(Boolean remoteData) {
                deliver(remoteData);
            }

            @Override
            public void f_() {

            }

            public void deliver(Boolean data) {
                getView().showCodeCheck(data);
            }

            @Override
            public void a(Throwable e) {
                e.printStackTrace();
                // An error reports false, so the view cannot tell a failed check from a false
                // result.
                getView().showCodeCheck(false);
            }
        }));
    }
}

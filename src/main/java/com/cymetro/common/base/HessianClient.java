package com.cymetro.common.base;

import com.cymetro.common.task.AsyncTaskBase;
import com.cymetro.mondeerscale.util.Logger;
import com.cymetro.mondeerscale.wankahessian.HessianUtil;

import java.lang.reflect.Method;

/**
 * Service calls made without a screen to report to.
 */
public class HessianClient {

    /**
     * Like BaseActivity.HessianTask without dialog and handler: the last parameter names the
     * UService (searched first) or RService method, the others are its arguments; the reply is
     * only logged.
     */
    public static class HessianTask extends AsyncTaskBase<Object, Void, String> {

        @Override
        protected String doInBackground(Object... params) {
            String methodName = (String) params[params.length - 1];
            Object[] args = new Object[params.length - 1];
            System.arraycopy(params, 0, args, 0, args.length);
            try {
                for (Object service : new Object[]{HessianUtil.getUService(), HessianUtil.getRService()}) {
                    for (Method m : service.getClass().getMethods()) {
                        if (m.getName().equals(methodName)) {
                            return (String) m.invoke(service, args);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "time_out";
        }

        @Override
        protected void onPostExecute(String result) {
            Logger.p("HessianClient", result);
        }
    }
}

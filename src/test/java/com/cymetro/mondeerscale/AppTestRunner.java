package com.cymetro.mondeerscale;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.cymetro.mondeerscale.XMPP.XmppConnectionService;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.lang.reflect.Method;

/**
 * Robolectric's runner, with Hessian left to the test's own class loader: loaded twice, its
 * serializer factory rejects its own serializers. Before each test, binding the XMPP service hands
 * over that service's binder, as Android does (Robolectric hands a null binder otherwise).
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.caucho.")
                .build();
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return Lifecycle.class;
    }

    public static class Lifecycle extends DefaultTestLifecycle {
        @Override
        public void beforeTest(Method method) {
            super.beforeTest(method);
            Application app = RuntimeEnvironment.getApplication();
            XmppConnectionService service = Robolectric.buildService(XmppConnectionService.class).get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(app, XmppConnectionService.class),
                    new ComponentName(app, XmppConnectionService.class), service.onBind(null));
        }
    }
}

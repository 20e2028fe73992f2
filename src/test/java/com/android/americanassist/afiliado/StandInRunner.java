package com.android.americanassist.afiliado;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, with the server stand-in (stubs/backend) and the libraries it runs on
 * loaded outside the Android sandbox, so that one stand-in serves every test class of a run.
 */
public class StandInRunner extends RobolectricTestRunner {

    public StandInRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("backend")
                .doNotAcquirePackage("com.corundumstudio")
                .doNotAcquirePackage("io.netty")
                .doNotAcquirePackage("com.fasterxml")
                .doNotAcquirePackage("com.google.gson")
                .build();
    }
}

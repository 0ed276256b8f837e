package com.melbera.lib.app;

import android.app.Application;

/**
 * The library's application class; the app's own Application extends it.
 */
public class BaseApplication extends Application {
}

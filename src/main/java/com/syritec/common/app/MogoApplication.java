package com.syritec.common.app;

import android.app.Application;

/**
 * Base Application of the apps built on this library.
 */
public class MogoApplication extends Application {
}

package com.renvozo.mtlab.arkernelinterface.callback;

/**
 * Stand-in for the AR kernel's event callback (native AR engine); the stand-in kernel sends no
 * events.
 */
public interface ARKernelCallback {
}
